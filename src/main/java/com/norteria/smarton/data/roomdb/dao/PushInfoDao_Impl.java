/*
 * Reads and writes the push_info table through Room. The constructor builds three statement
 * adapters over PushInfo: insert-or-replace, delete by no, and a full-row update keyed by no. Each
 * write method runs one adapter inside a transaction that is committed only when no exception
 * escapes. insert(PushInfo) and insertPushInfo take the same path through the same replacing
 * adapter. getPushInfo is a one-shot lookup rather than an observable: it queries on the calling
 * thread and releases its statement before returning.
 */
package com.norteria.smarton.data.roomdb.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norteria.smarton.data.roomdb.model.PushInfo;

public final class PushInfoDao_Impl extends PushInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPushInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPushInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPushInfo;

  public PushInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR REPLACE, a PushInfo whose no matches a stored row replaces that row's
    // push_seq and push_type.
    this.__insertionAdapterOfPushInfo = new EntityInsertionAdapter<PushInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `push_info`(`no`,`push_seq`,`push_type`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushInfo value) {
        // A null no is bound as NULL instead of being unboxed, which would throw.
        if (value.getNo() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getNo());
        }
        if (value.getPushSeq() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPushSeq());
        }
        if (value.getPushType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPushType());
        }
      }
    };
    this.__deletionAdapterOfPushInfo = new EntityDeletionOrUpdateAdapter<PushInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `push_info` WHERE `no` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushInfo value) {
        if (value.getNo() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getNo());
        }
      }
    };
    // no is bound at parameter 1 as the new value and again at parameter 4 as the WHERE key, so
    // the row keeps its no and only push_seq and push_type change.
    this.__updateAdapterOfPushInfo = new EntityDeletionOrUpdateAdapter<PushInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `push_info` SET `no` = ?,`push_seq` = ?,`push_type` = ? WHERE `no` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushInfo value) {
        if (value.getNo() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getNo());
        }
        if (value.getPushSeq() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPushSeq());
        }
        if (value.getPushType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPushType());
        }
        if (value.getNo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getNo());
        }
      }
    };
  }

  @Override
  public void insert(PushInfo info) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows go in under one transaction. If any insert throws, the transaction ends without being
   * marked successful and every row from this call is rolled back.
   */
  @Override
  public void insert(PushInfo... infos) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushInfo.insert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same adapter and transaction handling as insert(PushInfo), so a duplicate no replaces the
   * stored row here too.
   */
  @Override
  public void insertPushInfo(PushInfo info) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PushInfo info) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPushInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PushInfo info) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPushInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PushInfo getPushInfo(String pushSeq) {
    final String _sql = "SELECT `no`, `push_seq`, `push_type` FROM push_info WHERE push_seq = ? ORDER BY `no` DESC LIMIT 1";
    // The single placeholder is push_seq. The statement and cursor are both released in the
    // finally block because the query runs only once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pushSeq binds NULL, and push_seq = NULL matches no row in SQL, so the method then
    // returns null.
    if (pushSeq == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pushSeq);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNo = _cursor.getColumnIndexOrThrow("no");
      final int _cursorIndexOfPushSeq = _cursor.getColumnIndexOrThrow("push_seq");
      final int _cursorIndexOfPushType = _cursor.getColumnIndexOrThrow("push_type");
      final PushInfo _result;
      // The row with the highest no, the latest inserted for this push_seq, is read; no match
      // yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpPushSeq;
        _tmpPushSeq = _cursor.getString(_cursorIndexOfPushSeq);
        final String _tmpPushType;
_tmpPushType = _cursor.getString(_cursorIndexOfPushType);
        // PushInfo is built from push_seq and push_type only, and no is assigned afterwards
        // through setNo.
        _result = new PushInfo(_tmpPushSeq,_tmpPushType);
        final Long _tmpNo;
        // isNull keeps a NULL no as null, since getLong yields a primitive that cannot express
        // absence.
        if (_cursor.isNull(_cursorIndexOfNo)) {
          _tmpNo = null;
        } else {
          _tmpNo = _cursor.getLong(_cursorIndexOfNo);
        }
        _result.setNo(_tmpNo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
