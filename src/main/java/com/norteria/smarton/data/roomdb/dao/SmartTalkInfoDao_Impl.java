/*
 * Reads and writes smart_talk rows identified by the pair anal_id and smart_talk_type. Two
 * insertion adapters share bindSmartTalkInfo: insert and the varargs insert use the replacing one,
 * and insertSmartTalkInfo uses the aborting one. The update adapter reuses the same nine bindings
 * for its SET clause and adds the key pair at 10 and 11, while delete binds only the key pair.
 * getSmartTalkListRoom returns a LiveData that reads the whole table on the query executor and
 * reads it again after any write to smart_talk through the same database. Each write runs in its
 * own transaction.
 */
package com.norteria.smarton.data.roomdb.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norteria.smarton.data.roomdb.model.SmartTalkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for smart_talk, keyed by anal_id and smart_talk_type; count columns are primitive ints
 * and are never bound as NULL.
 */
public final class SmartTalkInfoDao_Impl extends SmartTalkInfoDao {
  private final RoomDatabase __db;

  /**
   * Backs insert and the varargs insert: it replaces an existing row on a key clash.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSmartTalkInfo;

  /**
   * Backs insertSmartTalkInfo only: it fails instead of overwriting an existing row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSmartTalkInfo_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSmartTalkInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSmartTalkInfo;

  public SmartTalkInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSmartTalkInfo = new EntityInsertionAdapter<SmartTalkInfo>(__db) {
      @Override
      public String createQuery() {
        // REPLACE overwrites an existing row with the same anal_id and smart_talk_type, including
        // all its counts and sort.
        return "INSERT OR REPLACE INTO `smart_talk`(`anal_id`,`anal_nick`,`smart_talk_type`,`corp`,`cnt`,`pay_cnt`,`read_cnt`,`read_pay_cnt`,`sort`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartTalkInfo value) {
        bindSmartTalkInfo(stmt, value);
      }
    };
    this.__insertionAdapterOfSmartTalkInfo_1 = new EntityInsertionAdapter<SmartTalkInfo>(__db) {
      @Override
      public String createQuery() {
        // The plain insert aborts when the anal_id and smart_talk_type pair is already stored.
        return "INSERT OR ABORT INTO `smart_talk`(`anal_id`,`anal_nick`,`smart_talk_type`,`corp`,`cnt`,`pay_cnt`,`read_cnt`,`read_pay_cnt`,`sort`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartTalkInfo value) {
        bindSmartTalkInfo(stmt, value);
      }
    };
    // Binds only the two key columns. If either is null, NULL is bound, and `= NULL` matches
    // nothing, so no row is deleted.
    this.__deletionAdapterOfSmartTalkInfo = new EntityDeletionOrUpdateAdapter<SmartTalkInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `smart_talk` WHERE `anal_id` = ? AND `smart_talk_type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartTalkInfo value) {
        if (value.getAnalId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAnalId());
        }
        if (value.getSmartTalkType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSmartTalkType());
        }
      }
    };
    this.__updateAdapterOfSmartTalkInfo = new EntityDeletionOrUpdateAdapter<SmartTalkInfo>(__db) {
      @Override
      public String createQuery() {
        // The key columns are both new values and the WHERE key, so parameters 1 and 10, and 3 and
        // 11, must match.
        return "UPDATE OR ABORT `smart_talk` SET `anal_id` = ?,`anal_nick` = ?,`smart_talk_type` = ?,`corp` = ?,`cnt` = ?,`pay_cnt` = ?,`read_cnt` = ?,`read_pay_cnt` = ?,`sort` = ? WHERE `anal_id` = ? AND `smart_talk_type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartTalkInfo value) {
        // bindSmartTalkInfo fills parameters 1 to 9 first, then the key is appended at 10 and 11.
        // For anal_id "a" and type "t", parameters 1 and 10 get "a", parameters 3 and 11 get "t",
        // and the row ("a","t") is rewritten in place.
        bindSmartTalkInfo(stmt, value);
        if (value.getAnalId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAnalId());
        }
        if (value.getSmartTalkType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSmartTalkType());
        }
      }
    };
  }

  @Override
  public void insert(SmartTalkInfo info) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSmartTalkInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole array is inserted in one transaction, so a failure on any element rolls back the
   * elements already inserted by this call.
   */
  @Override
  public void insert(SmartTalkInfo... infos) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSmartTalkInfo.insert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * If the key pair already exists, the aborting insert throws. The transaction then ends
   * unmarked, so it is rolled back, and the exception reaches the caller.
   */
  @Override
  public void insertSmartTalkInfo(SmartTalkInfo info) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSmartTalkInfo_1.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SmartTalkInfo info) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSmartTalkInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * If no row has this anal_id and smart_talk_type, the update changes nothing; the affected count
   * from handle is not returned to the caller.
   */
  @Override
  public void update(SmartTalkInfo info) {
    __db.beginTransaction();
    try {
      __updateAdapterOfSmartTalkInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<SmartTalkInfo>> getSmartTalkListRoom() {
    // Every row is delivered, ordered by type and then by sort within each type.
    final String _sql = "SELECT `anal_id`, `anal_nick`, `smart_talk_type`, `corp`, `cnt`, `pay_cnt`, `read_cnt`,`read_pay_cnt`,`sort` FROM smart_talk ORDER BY `smart_talk_type` ASC, `sort` ASC";
    // Acquired once and released only in finalize, because every invalidation reruns this same
    // statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<SmartTalkInfo>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<SmartTalkInfo> compute() {
        // The observer is created lazily on the first compute and kept in a field, because
        // addWeakObserver does not keep it reachable by itself.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("smart_talk") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any write to smart_talk reruns compute off the main thread and republishes the
              // whole list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally on every compute, while the statement is kept for the
        // next run.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAnalId = _cursor.getColumnIndexOrThrow("anal_id");
          final int _cursorIndexOfAnalNick = _cursor.getColumnIndexOrThrow("anal_nick");
          final int _cursorIndexOfSmartTalkType = _cursor.getColumnIndexOrThrow("smart_talk_type");
          final int _cursorIndexOfCorp = _cursor.getColumnIndexOrThrow("corp");
          final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
          final int _cursorIndexOfPayCnt = _cursor.getColumnIndexOrThrow("pay_cnt");
          final int _cursorIndexOfReadCnt = _cursor.getColumnIndexOrThrow("read_cnt");
          final int _cursorIndexOfReadPayCnt = _cursor.getColumnIndexOrThrow("read_pay_cnt");
          final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
          // The list is sized up front from the cursor's row count.
          final List<SmartTalkInfo> _result = new ArrayList<SmartTalkInfo>(_cursor.getCount());
          // An empty table delivers an empty list to observers.
          while(_cursor.moveToNext()) {
            final String _tmpAnalId;
            _tmpAnalId = _cursor.getString(_cursorIndexOfAnalId);
            final String _tmpAnalNick;
_tmpAnalNick = _cursor.getString(_cursorIndexOfAnalNick);
            final String _tmpSmartTalkType;
_tmpSmartTalkType = _cursor.getString(_cursorIndexOfSmartTalkType);
            final String _tmpCorp;
_tmpCorp = _cursor.getString(_cursorIndexOfCorp);
            final int _tmpCnt;
// The counts and sort are read as primitive ints. A stored NULL in these columns cannot surface as
// null here.
_tmpCnt = _cursor.getInt(_cursorIndexOfCnt);
            final int _tmpPayCnt;
_tmpPayCnt = _cursor.getInt(_cursorIndexOfPayCnt);
            final int _tmpReadCnt;
_tmpReadCnt = _cursor.getInt(_cursorIndexOfReadCnt);
            final int _tmpReadPayCnt;
_tmpReadPayCnt = _cursor.getInt(_cursorIndexOfReadPayCnt);
            final int _tmpSort;
_tmpSort = _cursor.getInt(_cursorIndexOfSort);
            // The constructor arguments follow the SELECT column order: anal_id, anal_nick, type,
            // corp, the four counts, then sort.
            _result.add(new SmartTalkInfo(_tmpAnalId,_tmpAnalNick,_tmpSmartTalkType,_tmpCorp,_tmpCnt,_tmpPayCnt,_tmpReadCnt,_tmpReadPayCnt,_tmpSort));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Binds all nine columns in table order: the whole of an insert, the SET part of an update.
   */
  private static void bindSmartTalkInfo(SupportSQLiteStatement stmt, SmartTalkInfo value) {
    // The four text columns are null-checked before binding because bindString is not called with
    // null here. A missing value is stored as SQL NULL.
    if (value.getAnalId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getAnalId());
    }
    if (value.getAnalNick() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getAnalNick());
    }
    if (value.getSmartTalkType() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getSmartTalkType());
    }
    if (value.getCorp() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getCorp());
    }
    // The int getters are widened to long for bindLong, so a cnt of 3 is stored as the integer 3.
    stmt.bindLong(5, value.getCnt());
    stmt.bindLong(6, value.getPayCnt());
    stmt.bindLong(7, value.getReadCnt());
    stmt.bindLong(8, value.getReadPayCnt());
    // sort is written last, at parameter 9. getSmartTalkListRoom orders rows within each
    // smart_talk_type by this value.
    stmt.bindLong(9, value.getSort());
  }
}
