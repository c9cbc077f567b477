/*
 * Caches user profiles in the user table and reads one back by identity_user_id, either once or as
 * a flow that re-emits after writes. Writes bind all nine columns in one order through
 * __bindUserEntity, converting birth_date to text with the LocalDateConverter field. Reads go
 * through __readUser, which converts it back with the same instance. Inserts ignore conflicting
 * rows, updates match on id, and deleteAllUsers empties the table; each write runs in its own
 * transaction.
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
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.UserEntity;

import converters.LocalDateConverter;

import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/** Room DAO for user, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl extends UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  // One instance serves both directions: toDatabaseValue when binding birth_date and
  // fromDatabaseValue when reading it.
  private final LocalDateConverter __localDateConverter = new LocalDateConverter();

  private final EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUsers;

  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `user` (`id`,`identity_user_id`,`username`,`first_name`,`last_name`,`country`,`mobile_phone`,`profile_image_url`,`birth_date`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserEntity entity) {
        __bindUserEntity(statement, entity);
      }
    };
    this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR IGNORE `user` SET `id` = ?,`identity_user_id` = ?,`username` = ?,`first_name` = ?,`last_name` = ?,`country` = ?,`mobile_phone` = ?,`profile_image_url` = ?,`birth_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserEntity entity) {
        __bindUserEntity(statement, entity);
        // Position 10 is the WHERE id, taken from the same entity, so id is rewritten to itself
        // and only the other eight columns change.
        statement.bindString(10, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM user";
      }
    };
  }

  // Value i goes to position 1 + i, so birth_date, last in the array, lands on 9 after conversion
  // to text. Any null in the array is bound as SQL NULL.
  private void __bindUserEntity(final SupportSQLiteStatement statement, final UserEntity entity) {
    final String[] _values = {entity.getId(), entity.getIdentityUserId(), entity.getUsername(),
        entity.getFirstName(), entity.getLastName(), entity.getCountry(), entity.getMobilePhone(),
        entity.getProfileImageUrl(), __localDateConverter.toDatabaseValue(entity.getBirthDate())};
    for (int _i = 0; _i < _values.length; _i++) {
      if (_values[_i] == null) {
        statement.bindNull(1 + _i);
      } else {
        statement.bindString(1 + _i, _values[_i]);
      }
    }
  }

  // Column names are listed in the order of the constructor's arguments, so _text[8] holds
  // birth_date for the converter.
  private UserEntity __readUser(final Cursor _cursor) {
    final String[] _columns = {"id", "identity_user_id", "username", "first_name", "last_name",
        "country", "mobile_phone", "profile_image_url", "birth_date"};
    final String[] _text = new String[_columns.length];
    // Only the first row is read; no row gives null.
    if (!_cursor.moveToFirst()) {
      return null;
    }
    // A column missing from the result throws through getColumnIndexOrThrow, and a NULL cell stays
    // null instead of being read as a string.
    for (int _i = 0; _i < _columns.length; _i++) {
      final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _columns[_i]);
      _text[_i] = _cursor.isNull(_index) ? null : _cursor.getString(_index);
    }
    return new UserEntity(_text[0], _text[1], _text[2], _text[3], _text[4], _text[5], _text[6],
        _text[7], __localDateConverter.fromDatabaseValue(_text[8]));
  }

  @Override
  public Object insert(final UserEntity obj, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // Gives the new row id, or -1 when OR IGNORE skipped a conflicting user.
        final Long _result = __insertionAdapterOfUserEntity.insertAndReturnId(obj);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object update(final UserEntity obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // Counts the rows whose id matched, which is 0 when none did or the update was ignored.
        final Integer _total = __updateAdapterOfUserEntity.handle(obj);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Flow<UserEntity> getUserFlow(final String identityUserId) {
    // LIMIT 1 keeps the result to one row even if several users share the identity id, and
    // __readUser reads only that row anyway.
    final String _sql = "SELECT * FROM user WHERE identity_user_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, identityUserId);
    // Room re-runs call() after any write to user, so the flow emits the fresh user, or null once
    // the row is gone, for example after deleteAllUsers.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user"}, new java.util.concurrent.Callable<UserEntity>() {
      @Override
      public UserEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readUser(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query stays bound for the flow's lifetime and goes back to the pool only when
        // the callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public Object getUser(final String identityUserId,
      final Continuation<? super UserEntity> $completion) {
    final String _sql = "SELECT * FROM user WHERE identity_user_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, identityUserId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        return __readUser(_cursor);
      } finally {
        _cursor.close();
        // The one-shot read releases its query right after closing the cursor, inside a finally so
        // a read that throws still releases it.
        _statement.release();
      }
    }, $completion);
  }

  @Override
  public Object deleteAllUsers(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUsers.acquire();
      try {
        __db.beginTransaction();
        try {
          // Returns how many users were removed; an empty table gives 0.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      } finally {
        // The shared statement is released even if the transaction threw, so the next delete can
        // acquire it.
        __preparedStmtOfDeleteAllUsers.release(_stmt);
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because LocalDateConverter is created by this DAO itself rather than provided.
    return Collections.emptyList();
  }
}
