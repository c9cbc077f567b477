/*
 * Reads and writes rows of the client_assignable_id table, which maps a site_id and client_id pair
 * to one assignable_id string. The constructor builds two statement adapters over the shared
 * RoomDatabase. insert and update each run their adapter inside a write transaction through
 * CoroutinesRoom.execute. getAssignableId runs a pooled two-argument SELECT and maps at most one
 * row back to an entity, so Kotlin callers see plain suspend functions.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.ClientAssignableIdEntity;

import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

/** Room DAO for client_assignable_id, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientAssignableIdDao_Impl extends ClientAssignableIdDao {
  // Both adapters and the query use this database, and the begin and end transaction calls below
  // go through it so that the adapter writes fall inside them.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClientAssignableIdEntity> __insertionAdapterOfClientAssignableIdEntity;

  private final EntityDeletionOrUpdateAdapter<ClientAssignableIdEntity> __updateAdapterOfClientAssignableIdEntity;

  public ClientAssignableIdDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientAssignableIdEntity = new EntityInsertionAdapter<ClientAssignableIdEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE skips a row whose key already exists instead of failing, and insertAndReturnId
        // then yields -1 instead of a row id.
        return "INSERT OR IGNORE INTO `client_assignable_id` (`site_id`,`client_id`,`assignable_id`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ClientAssignableIdEntity entity) {
        statement.bindString(1, entity.getSiteId());
        statement.bindString(2, entity.getClientId());
        statement.bindString(3, entity.getAssignableId());
      }
    };
    this.__updateAdapterOfClientAssignableIdEntity = new EntityDeletionOrUpdateAdapter<ClientAssignableIdEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The WHERE clause finds the row by the entity's own site_id and client_id pair. OR IGNORE
        // skips the change instead of throwing if it would break a constraint.
        return "UPDATE OR IGNORE `client_assignable_id` SET `site_id` = ?,`client_id` = ?,`assignable_id` = ? WHERE `site_id` = ? AND `client_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ClientAssignableIdEntity entity) {
        statement.bindString(1, entity.getSiteId());
        statement.bindString(2, entity.getClientId());
        statement.bindString(3, entity.getAssignableId());
        // Parameters 4 and 5 repeat the key from 1 and 2. For site s1 and client c1, the statement
        // sets assignable_id on the row keyed s1/c1 and writes the same key values back.
        statement.bindString(4, entity.getSiteId());
        statement.bindString(5, entity.getClientId());
      }
    };
  }

  @Override
  public Object insert(final ClientAssignableIdEntity obj, final Continuation<? super Long> $completion) {
    // The true flag runs the block on Room's write path. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Long _result = __insertionAdapterOfClientAssignableIdEntity.insertAndReturnId(obj);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object update(final ClientAssignableIdEntity obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // handle returns the number of rows changed: 1 when a row with this site and client
        // exists, and 0 when none does or the update was ignored.
        final Integer _total = __updateAdapterOfClientAssignableIdEntity.handle(obj);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object getAssignableId(final String siteId, final String clientId,
      final Continuation<? super ClientAssignableIdEntity> $completion) {
    final String _sql = "SELECT * FROM client_assignable_id WHERE site_id = ? AND client_id = ? LIMIT 1";
    // The pooled statement is sized for two bind arguments and is handed back with release in the
    // finally below, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, siteId);
    _statement.bindString(2, clientId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
        final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
        final int _cursorIndexOfAssignableId = CursorUtil.getColumnIndexOrThrow(_cursor, "assignable_id");
        final ClientAssignableIdEntity _result;
        // LIMIT 1 leaves at most one row, so a pair that is not stored yields null instead of an
        // entity.
        if (_cursor.moveToFirst()) {
          _result = new ClientAssignableIdEntity(_cursor.getString(_cursorIndexOfSiteId),
              _cursor.getString(_cursorIndexOfClientId), _cursor.getString(_cursorIndexOfAssignableId));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
