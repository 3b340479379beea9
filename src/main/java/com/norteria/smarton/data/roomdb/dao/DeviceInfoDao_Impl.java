/*
 * Reads and writes the device_info table through Room. The constructor builds four statement
 * holders that turn a DeviceInfo into bound SQL: insert-or-replace, delete by no, a full-row
 * update keyed by no, and an update of reg_id on row no = 1 only. Each write method runs one
 * statement inside its own transaction, which is committed only when the statement returns without
 * throwing. getDeviceInfo returns an observable that reads row 1 on the query executor and reads
 * it again after each write to device_info through the same RoomDatabase. All members share __db,
 * which owns the connection and the invalidation tracking.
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
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norteria.smarton.data.roomdb.model.DeviceInfo;

import java.util.Set;

public final class DeviceInfoDao_Impl extends DeviceInfoDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so inserting a DeviceInfo whose no is already stored overwrites that
   * row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDeviceInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDeviceInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDeviceInfo;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFcmToken;

  public DeviceInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceInfo = new EntityInsertionAdapter<DeviceInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `device_info`(`no`,`own_num`,`corp`,`reg_id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfo value) {
        // bindLong takes a primitive long, so a null Long would fail on unboxing; each nullable
        // getter is checked first and stored as SQL NULL instead.
        if (value.getNo() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getNo());
        }
        if (value.getOwn_num() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwn_num());
        }
        if (value.getCorp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCorp());
        }
        if (value.getReg_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReg_id());
        }
      }
    };
    // Only the no value is bound for a delete. A DeviceInfo with a null no binds NULL, and `no` =
    // NULL is never true in SQL, so nothing is deleted.
    this.__deletionAdapterOfDeviceInfo = new EntityDeletionOrUpdateAdapter<DeviceInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `device_info` WHERE `no` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfo value) {
        if (value.getNo() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getNo());
        }
      }
    };
    // The same no is bound both as the new value (parameter 1) and as the WHERE key (parameter 5),
    // so this update rewrites the other columns of the matching row but cannot move a row to a
    // different no.
    this.__updateAdapterOfDeviceInfo = new EntityDeletionOrUpdateAdapter<DeviceInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `device_info` SET `no` = ?,`own_num` = ?,`corp` = ?,`reg_id` = ? WHERE `no` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfo value) {
        if (value.getNo() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getNo());
        }
        if (value.getOwn_num() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwn_num());
        }
        if (value.getCorp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCorp());
        }
        if (value.getReg_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReg_id());
        }
        // The key is bound again after the four SET values because the WHERE clause is the fifth
        // placeholder. With no = 1, parameters 1 and 5 are both 1.
        if (value.getNo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getNo());
        }
      }
    };
    // The SQL is fixed to `no` = 1, so only that row's reg_id ever changes. If row 1 does not
    // exist, the statement affects nothing and raises no error.
    this.__preparedStmtOfUpdateFcmToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device_info SET `reg_id` = ?  WHERE `no` = 1";
        return _query;
      }
    };
  }

  @Override
  public void insert(DeviceInfo info) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(DeviceInfo... infos) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceInfo.insert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DeviceInfo info) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDeviceInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DeviceInfo info) {
    __db.beginTransaction();
    try {
      __updateAdapterOfDeviceInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFcmToken(String fcmToken) {
    // The shared statement is acquired before the transaction starts and released in the finally
    // block, so it goes back to the pool even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFcmToken.acquire();
    __db.beginTransaction();
    try {
      if (fcmToken == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, fcmToken);
      }
      // The affected-row count returned here is discarded, so callers cannot tell whether row 1
      // existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFcmToken.release(_stmt);
    }
  }

  @Override
  public LiveData<DeviceInfo> getDeviceInfo() {
    final String _sql = "SELECT `no`, `own_num`,`corp`,`reg_id` FROM device_info WHERE `no` = 1 ORDER BY `no` DESC";
    // Acquired once with zero arguments and kept for the life of the LiveData, because every
    // invalidation runs the same query again. It is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<DeviceInfo>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected DeviceInfo compute() {
        // The observer is created on the first compute and kept in a field. The tracker holds it
        // only weakly, so this reference keeps it alive while the LiveData lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("device_info") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the value stale, which schedules another compute on the query executor. Each
              // write to device_info therefore republishes row 1.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfNo = _cursor.getColumnIndexOrThrow("no");
          final int _cursorIndexOfOwnNum = _cursor.getColumnIndexOrThrow("own_num");
          final int _cursorIndexOfCorp = _cursor.getColumnIndexOrThrow("corp");
          final int _cursorIndexOfRegId = _cursor.getColumnIndexOrThrow("reg_id");
          final DeviceInfo _result;
          // Only the first row is read. When row 1 is absent, observers receive null rather than
          // an empty DeviceInfo.
          if(_cursor.moveToFirst()) {
            final Long _tmpNo;
            // isNull is checked before getLong so that a NULL no stays null in the boxed Long
            // instead of becoming a number.
            if (_cursor.isNull(_cursorIndexOfNo)) {
              _tmpNo = null;
            } else {
              _tmpNo = _cursor.getLong(_cursorIndexOfNo);
            }
            final String _tmpOwn_num;
            _tmpOwn_num = _cursor.getString(_cursorIndexOfOwnNum);
            final String _tmpCorp;
_tmpCorp = _cursor.getString(_cursorIndexOfCorp);
            final String _tmpReg_id;
_tmpReg_id = _cursor.getString(_cursorIndexOfRegId);
            _result = new DeviceInfo(_tmpNo,_tmpOwn_num,_tmpCorp,_tmpReg_id);
          } else {
            _result = null;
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
}
