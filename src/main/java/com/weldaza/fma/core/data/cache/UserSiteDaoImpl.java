/*
 * Persists `UserSite` rows in the `user_site` table through Room. Writes run on Room's coroutine
 * executor: single inserts ignore rows whose key already exists, updates match on `id`, and a
 * delete-all clears the table. `getAllUserSites` returns a `Flow` that re-queries whenever
 * `user_site` changes. `upsertAll` reuses the base class's logic but wraps the whole batch in one
 * transaction, so a failing item rolls back the rest. Every operation shares the one
 * `RoomDatabase` handle passed to the constructor.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.UserSite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class UserSiteDaoImpl extends UserSiteDao {
  /**
   * Shared by every adapter, statement and query below, and used to open the explicit transactions
   * around each write.
   */
  private final RoomDatabase database;

  /**
   * INSERT OR IGNORE makes a conflicting insert a silent no-op. On Android, `insertAndReturnId`
   * then yields -1 instead of a new row id.
   */
  private final EntityInsertionAdapter<UserSite> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<UserSite> deleteOrUpdateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public UserSiteDaoImpl(@NonNull final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<UserSite>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column order here fixes the placeholder indexes used by `bind`, so the two must
        // change together.
        return "INSERT OR IGNORE INTO `user_site` (`id`,`connect_user_id`,`site_id`,`site_name`,`site_client_id`,`timestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserSite entity) {
        statement.bindLong(1, entity.getId());
        // `connect_user_id` and `site_name` are the only nullable columns; a null getter binds SQL
        // NULL rather than calling `bindString` with null.
        if (entity.getConnectUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getConnectUserId());
        }
        statement.bindLong(3, entity.getSiteId());
        if (entity.getSiteName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSiteName());
        }
        statement.bindLong(5, entity.getSiteClientId());
        statement.bindLong(6, entity.getTimestamp());
      }
    };
    // Updates the row whose `id` equals the entity's id. OR IGNORE skips a row that would violate
    // a constraint instead of throwing.
    this.deleteOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<UserSite>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR IGNORE `user_site` SET `id` = ?,`connect_user_id` = ?,`site_id` = ?,`site_name` = ?,`site_client_id` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserSite entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getConnectUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getConnectUserId());
        }
        statement.bindLong(3, entity.getSiteId());
        if (entity.getSiteName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSiteName());
        }
        statement.bindLong(5, entity.getSiteClientId());
        statement.bindLong(6, entity.getTimestamp());
        // The seventh placeholder is the WHERE key. Binding the same id into slot 1 leaves the key
        // unchanged.
        statement.bindLong(7, entity.getId());
      }
    };
    // One compiled statement reused across calls; callers must pair `acquire` with `release`.
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM user_site";
        return _query;
      }
    };
  }

  /**
   * Empty because every column maps to a primitive or a `String`.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Runs the base DAO's default implementation; called inside a transaction.
  private Object upsertAllInternal(final List<? extends UserSite> userSites,
      final Continuation<? super Unit> continuation) {
    return super.upsertAll(userSites, continuation);
  }

  /**
   * `withTransaction` suspends until the transaction commits. It hands the lambda a continuation
   * tied to that transaction, and the base logic must use that continuation for its writes to join
   * the same transaction.
   */
  @Override
  public Object upsertAll(final List<? extends UserSite> userSites,
      final Continuation<? super Unit> continuation) {
    return RoomDatabaseKt.withTransaction(database, (__cont) -> {
        return upsertAllInternal(userSites, __cont);
    }, continuation);
  }

  @Override
  public Flow<List<UserSite>> getAllUserSites() {
    final String _sql = "SELECT * FROM user_site";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passing `false` reads outside a transaction. The table-name array is what triggers a new
    // emission after any write to `user_site`.
    return CoroutinesRoom.createFlow(database, false, new String[]{"user_site"}, new Callable<List<UserSite>>() {
      @Override
      @NonNull
      public List<UserSite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes are looked up by name on each run; a missing column throws instead of reading
          // the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConnectUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "connect_user_id");
          final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
          final int _cursorIndexOfSiteName = CursorUtil.getColumnIndexOrThrow(_cursor, "site_name");
          final int _cursorIndexOfSiteClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_client_id");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Sized to the row count; an empty table yields an empty list, never null.
          final List<UserSite> _result = new ArrayList<UserSite>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpConnectUserId;
            if (_cursor.isNull(_cursorIndexOfConnectUserId)) {
              _tmpConnectUserId = null;
            } else {
              _tmpConnectUserId = _cursor.getString(_cursorIndexOfConnectUserId);
            }
            final int _tmpSiteId;
            // `site_id` and `site_client_id` are read back as `int`, though `bind` writes them
            // with `bindLong`.
            _tmpSiteId = _cursor.getInt(_cursorIndexOfSiteId);
            final String _tmpSiteName;
            if (_cursor.isNull(_cursorIndexOfSiteName)) {
              _tmpSiteName = null;
            } else {
              _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
            }
            final int _tmpSiteClientId;
            _tmpSiteClientId = _cursor.getInt(_cursorIndexOfSiteClientId);
            // The timestamp is not a constructor argument, so it is set on the built object
            // afterwards.
            final UserSite _item = new UserSite(_tmpId,_tmpConnectUserId,_tmpSiteId,_tmpSiteName,_tmpSiteClientId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.setTimestamp(_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared query is only released when this callable is collected, because each flow
        // re-run needs it again.
        _statement.release();
      }
    });
  }

  @Override
  public Object deleteAllUserSites(final Continuation<? super Unit> continuation) {
    // Passing `true` runs the work in Room's transaction context. The explicit begin/end below
    // still brackets the delete.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Without `setTransactionSuccessful`, `endTransaction` rolls back. The statement goes
          // back to the pool even if the delete threw.
          database.endTransaction();
          deleteAllStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Resumes with the new row id, or -1 when the insert was ignored.
   */
  @Override
  public Object insert(final UserSite userSite, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          final Long _result = insertionAdapter.insertAndReturnId(userSite);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Resumes with the number of rows changed: 0 when no row has the entity's id or a constraint
   * blocked the write.
   */
  @Override
  public Object update(final UserSite userSite, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        database.beginTransaction();
        try {
          final Integer _total = deleteOrUpdateAdapter.handle(userSite);
          database.setTransactionSuccessful();
          return _total;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }
}
