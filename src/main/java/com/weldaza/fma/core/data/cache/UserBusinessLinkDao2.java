/*
 * Reads and writes rows of the `user_business_link` table through Room. getBusinessLink looks up
 * one link by id and site. insert and update each write one UserBusinessLink in their own
 * transaction. Every method hands its result back through a coroutine Continuation rather than
 * returning it directly. A shared DELETE statement for the whole table is prepared in the
 * constructor alongside the two adapters.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.UserBusinessLink;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserBusinessLinkDao2 extends UserBusinessLinkDao {
  private final RoomDatabase __db;

  // INSERT OR IGNORE skips a conflicting row instead of replacing it.
  private final EntityInsertionAdapter<UserBusinessLink> __insertionAdapterOfUserBusinessLink;

  // Finds the row to change by cache_id.
  private final EntityDeletionOrUpdateAdapter<UserBusinessLink> __updateAdapterOfUserBusinessLink;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserBusinessLinkDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserBusinessLink = new EntityInsertionAdapter<UserBusinessLink>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `user_business_link` (`cache_id`,`id`,`client_id`,`site_id`,`timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserBusinessLink entity) {
        // Each nullable string is bound as SQL NULL when absent.
        if (entity.getCacheId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCacheId());
        }
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getId());
        }
        if (entity.getClientId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getClientId());
        }
        statement.bindLong(4, entity.getSiteId());
        statement.bindLong(5, entity.getTimestamp());
      }
    };
    this.__updateAdapterOfUserBusinessLink = new EntityDeletionOrUpdateAdapter<UserBusinessLink>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `user_business_link` SET `cache_id` = ?,`id` = ?,`client_id` = ?,`site_id` = ?,`timestamp` = ? WHERE `cache_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserBusinessLink entity) {
        if (entity.getCacheId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCacheId());
        }
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getId());
        }
        if (entity.getClientId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getClientId());
        }
        statement.bindLong(4, entity.getSiteId());
        statement.bindLong(5, entity.getTimestamp());
        // Parameter 6 fills the WHERE clause. Because `cache_id = NULL` is never true in SQL, an
        // entity with a null cache id updates no rows.
        if (entity.getCacheId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCacheId());
        }
      }
    };
    // Has no WHERE clause, so it removes the rows of every site.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_business_link";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object getBusinessLink(final String clientId, final long siteId,
      Continuation<? super UserBusinessLink> p2) {
    // The clientId argument is matched against the `id` column, not `client_id`.
    final String _sql = "SELECT * FROM user_business_link WHERE id = ? AND site_id = ?";
    // Takes a pooled query object sized for two arguments; it is released in the finally block
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (clientId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, siteId);
    // The signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserBusinessLink>() {
      @Override
      public UserBusinessLink call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The OrThrow lookups throw if a column is missing; SELECT * returns every column of the
          // table, so all five are present.
          final int _cursorIndexOfCacheId = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
          final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final UserBusinessLink _result;
          // Reads only the first matching row; with no match the result is null.
          if(_cursor.moveToFirst()) {
            final String _tmpCacheId;
            if (_cursor.isNull(_cursorIndexOfCacheId)) {
              _tmpCacheId = null;
            } else {
              _tmpCacheId = _cursor.getString(_cursorIndexOfCacheId);
            }
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpClientId;
            if (_cursor.isNull(_cursorIndexOfClientId)) {
              _tmpClientId = null;
            } else {
              _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
            }
            final long _tmpSiteId;
            // site_id is read without a NULL check, as a plain long.
            _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
            _result = new UserBusinessLink(_tmpCacheId,_tmpId,_tmpClientId,_tmpSiteId);
            final long _tmpTimestamp;
            // The timestamp is set after construction because the constructor takes only the other
            // four fields.
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result.setTimestamp(_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p2);
  }

  @Override
  public Object insert(final UserBusinessLink entity, Continuation<? super Long> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the new row id, or -1 when OR IGNORE skipped the row.
          long _result = __insertionAdapterOfUserBusinessLink.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object update(final UserBusinessLink entity, Continuation<? super Integer> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          // handle returns how many rows changed: 1 when a row with the entity's cache id exists,
          // otherwise 0.
          _total += __updateAdapterOfUserBusinessLink.handle(entity);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }
}
