/*
 * Concrete Room database over device_info, push_info and smart_talk. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates or drops the schema at version 1 and records the opened
 * database. The invalidation tracker watches the same table list. Each DAO getter builds its
 * *_Impl lazily, once per instance, and clearAllTables empties all three tables in one
 * transaction.
 */
package com.norteria.smarton.data.roomdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.norteria.smarton.data.roomdb.dao.DeviceInfoDao;
import com.norteria.smarton.data.roomdb.dao.DeviceInfoDao_Impl;
import com.norteria.smarton.data.roomdb.dao.PushInfoDao;
import com.norteria.smarton.data.roomdb.dao.PushInfoDao_Impl;
import com.norteria.smarton.data.roomdb.dao.SmartTalkInfoDao;
import com.norteria.smarton.data.roomdb.dao.SmartTalkInfoDao_Impl;

/**
 * The database class that Room.databaseBuilder looks up by name: it creates the tables that the
 * DAO *_Impl statements use and hands out those DAOs.
 */
public final class RoomInstance_Impl extends RoomInstance {
  /**
   * Drop, clear and invalidation tracking all read this list, so a table added to createAllTables
   * must also be added here.
   */
  private static final String[] TABLES = {"device_info", "push_info", "smart_talk"};

  /**
   * volatile lets the double-checked creation in deviceInfoDao publish a fully built DAO to other
   * threads. The same holds for the two fields below.
   */
  private volatile DeviceInfoDao _deviceInfoDao;

  private volatile PushInfoDao _pushInfoDao;

  private volatile SmartTalkInfoDao _smartTalkInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper checks version 1 and the identity string "tg_db_1" against the stored
    // database when it opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_info` (`no` INTEGER PRIMARY KEY AUTOINCREMENT, `own_num` TEXT NOT NULL, `corp` TEXT NOT NULL, `reg_id` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `push_info` (`no` INTEGER PRIMARY KEY AUTOINCREMENT, `push_seq` TEXT NOT NULL, `push_type` TEXT NOT NULL)");
        // The composite key lets one anal_id hold one row per smart_talk_type, so inserting the
        // same pair twice conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `smart_talk` (`anal_id` TEXT NOT NULL, `anal_nick` TEXT NOT NULL, `smart_talk_type` TEXT NOT NULL, `corp` TEXT NOT NULL, `cnt` INTEGER NOT NULL, `pay_cnt` INTEGER NOT NULL, `read_cnt` INTEGER NOT NULL, `read_pay_cnt` INTEGER NOT NULL, `sort` INTEGER NOT NULL, PRIMARY KEY(`anal_id`, `smart_talk_type`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        for (String table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Keeps the opened handle and starts invalidation tracking on it, so observers of these
        // tables hear of later writes.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    }, "tg_db_1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Rejects a call from the main thread, because this blocks on disk.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      // Either all three tables are emptied or, if a DELETE throws, endTransaction rolls back and
      // none are.
      beginTransaction();
      for (String table : TABLES) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public DeviceInfoDao deviceInfoDao() {
    // The unlocked read skips the lock after the first call. The second check inside the lock
    // stops two threads from both creating a DAO.
    if (_deviceInfoDao == null) {
      synchronized (this) {
        if (_deviceInfoDao == null) {
          _deviceInfoDao = new DeviceInfoDao_Impl(this);
        }
      }
    }
    return _deviceInfoDao;
  }

  @Override
  public PushInfoDao pushInfoDao() {
    if (_pushInfoDao == null) {
      synchronized (this) {
        if (_pushInfoDao == null) {
          _pushInfoDao = new PushInfoDao_Impl(this);
        }
      }
    }
    return _pushInfoDao;
  }

  @Override
  public SmartTalkInfoDao smartTalkInfoDao() {
    if (_smartTalkInfoDao == null) {
      synchronized (this) {
        if (_smartTalkInfoDao == null) {
          _smartTalkInfoDao = new SmartTalkInfoDao_Impl(this);
        }
      }
    }
    return _smartTalkInfoDao;
  }
}
