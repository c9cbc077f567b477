/*
 * Keeps the country table, with writes keyed on id. Single inserts and updates each run in their
 * own transaction, and insertAll wraps the inherited bulk insert in one transaction.
 * deleteAllCountries empties the table and reports how many rows it removed. Reads come through
 * raw queries: queryCountriesFlow re-runs whenever the country table changes and queryCountries
 * runs once and can be cancelled. Both hand their cursor to one reader that copes with missing
 * columns.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.CountryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/** Room DAO for country, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CountryDao_Impl extends CountryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CountryEntity> __insertionAdapterOfCountryEntity;

  private final EntityDeletionOrUpdateAdapter<CountryEntity> __updateAdapterOfCountryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCountries;

  public CountryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCountryEntity = new EntityInsertionAdapter<CountryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `country` (`id`,`name`,`code`,`phoneCode`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CountryEntity entity) {
        __bindCountryEntity(statement, entity);
      }
    };
    this.__updateAdapterOfCountryEntity = new EntityDeletionOrUpdateAdapter<CountryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rows are matched by the id bound at parameter 5, so an update rewrites name, code and
        // phoneCode of the country with that id and leaves the others alone.
        return "UPDATE OR IGNORE `country` SET `id` = ?,`name` = ?,`code` = ?,`phoneCode` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CountryEntity entity) {
        __bindCountryEntity(statement, entity);
        statement.bindLong(5, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAllCountries = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM country";
      }
    };
  }

  // Both adapters use this for parameters 1 to 4. Only phoneCode is tested for null and bound as
  // SQL NULL; name and code are always bound as strings.
  private static void __bindCountryEntity(final SupportSQLiteStatement statement,
      final CountryEntity entity) {
    statement.bindLong(1, entity.getId());
    statement.bindString(2, entity.getName());
    statement.bindString(3, entity.getCode());
    if (entity.getPhoneCode() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getPhoneCode());
    }
  }

  @Override
  public Object insert(final CountryEntity obj, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // Yields the new row id, or -1 when a country with the same key is already stored and OR
        // IGNORE skipped it.
        final Long _result = __insertionAdapterOfCountryEntity.insertAndReturnId(obj);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object update(final CountryEntity obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Integer _total = __updateAdapterOfCountryEntity.handle(obj);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<? extends CountryEntity> objs,
      final Continuation<? super Unit> $completion) {
    // withTransaction runs the inherited insertAll body as one transaction, so the whole list is
    // stored together or, if that body throws, none of it is.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> CountryDao_Impl.super.insertAll(objs, __cont), $completion);
  }

  @Override
  public Object deleteAllCountries(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCountries.acquire();
      try {
        __db.beginTransaction();
        try {
          // executeUpdateDelete reports how many rows were removed: for example 250 after a full
          // list was stored, or 0 on a table that is already empty.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfDeleteAllCountries.release(_stmt);
      }
    }, $completion);
  }

  @Override
  protected Flow<List<CountryEntity>> queryCountriesFlow(final RawQuerySql query) {
    // The assignment works because RawQuerySql is itself a SupportSQLiteQuery, so the caller's SQL
    // reaches DBUtil.query unchanged.
    final SupportSQLiteQuery _internalQuery = query;
    // The table list tells Room which changes matter: every write to country re-runs the block and
    // emits a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"country"}, () -> {
      final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
      try {
        return __readCountries(_cursor);
      } finally {
        _cursor.close();
      }
    });
  }

  @Override
  protected Object queryCountries(final RawQuerySql query,
      final Continuation<? super List<CountryEntity>> $completion) {
    final SupportSQLiteQuery _internalQuery = query;
    // The same signal is passed to DBUtil.query below, so cancelling the calling coroutine can
    // abort the running SQL.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
      try {
        return __readCountries(_cursor);
      } finally {
        _cursor.close();
      }
    }, $completion);
  }

  // Raw queries may select fewer columns, so each index may be -1.
  private static List<CountryEntity> __readCountries(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
    final int _cursorIndexOfCode = CursorUtil.getColumnIndex(_cursor, "code");
    final int _cursorIndexOfPhoneCode = CursorUtil.getColumnIndex(_cursor, "phoneCode");
    // The list is sized from getCount before the loop reads each row once with moveToNext.
    final List<CountryEntity> _result = new ArrayList<CountryEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // A missing column takes a default. For a query selecting only name and code, every entity
      // gets id 0 and phoneCode null, while name and code are read from the row.
      final int _tmpId = _cursorIndexOfId == -1 ? 0 : _cursor.getInt(_cursorIndexOfId);
      final String _tmpName = _cursorIndexOfName == -1 ? null : _cursor.getString(_cursorIndexOfName);
      final String _tmpCode = _cursorIndexOfCode == -1 ? null : _cursor.getString(_cursorIndexOfCode);
      // phoneCode needs both tests, because the column can be absent from the query or present
      // with a stored NULL.
      final String _tmpPhoneCode = _cursorIndexOfPhoneCode == -1 || _cursor.isNull(_cursorIndexOfPhoneCode)
          ? null : _cursor.getString(_cursorIndexOfPhoneCode);
      _result.add(new CountryEntity(_tmpId, _tmpName, _tmpCode, _tmpPhoneCode));
    }
    return _result;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
