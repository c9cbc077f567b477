/*
 * Backs the location DAO with the eleven-column wap_locations table. insertRows writes a whole
 * list in one transaction using INSERT OR REPLACE. The two raw-query readers run the caller's SQL
 * either once or as a Flow that re-runs on every table change, and countFlow watches the row count
 * the same way. Both readers share one cursor mapper that requires every column to be present.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.CachedWapLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/** Room DAO for wap_locations, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationCacheService_Impl extends LocationCacheService {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CachedWapLocation> __insertionAdapterOfCachedWapLocation;

  public LocationCacheService_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedWapLocation = new EntityInsertionAdapter<CachedWapLocation>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE lets a reloaded location overwrite the stored row with the same key instead
        // of being skipped.
        return "INSERT OR REPLACE INTO `wap_locations` (`id`,`location_name`,`country`,`city`,`state`,`address`,`site_id`,`location_id`,`latitude`,`longitude`,`is_favorite`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CachedWapLocation entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getLocationName());
        statement.bindString(3, entity.getCountry());
        statement.bindString(4, entity.getCity());
        statement.bindString(5, entity.getState());
        statement.bindString(6, entity.getAddress());
        statement.bindLong(7, entity.getSiteId());
        statement.bindLong(8, entity.getLocationId());
        statement.bindDouble(9, entity.getLatitude());
        statement.bindDouble(10, entity.getLongitude());
        // The boolean is stored as 1 or 0, and __readLocations turns it back with getInt != 0.
        statement.bindLong(11, entity.isFavorite() ? 1 : 0);
      }
    };
  }

  @Override
  protected Object insertRows(final List<CachedWapLocation> rows,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // All rows go in one transaction. If any row throws, endTransaction rolls back the whole
        // list, not just that row.
        __insertionAdapterOfCachedWapLocation.insert(rows);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  protected Flow<List<CachedWapLocation>> queryLocationsFlow(final RawQuerySql query) {
    // Watching wap_locations means every insert re-runs the raw query and emits the new list to
    // observeLocations collectors.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"wap_locations"}, () -> {
      final Cursor _cursor = DBUtil.query(__db, query, false, null);
      try {
        return __readLocations(_cursor);
      } finally {
        _cursor.close();
      }
    });
  }

  @Override
  protected Object queryLocations(final RawQuerySql query,
      final Continuation<? super List<CachedWapLocation>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      // Passing the signal lets cancelling the caller's coroutine abort the query in progress.
      final Cursor _cursor = DBUtil.query(__db, query, false, _cancellationSignal);
      try {
        return __readLocations(_cursor);
      } finally {
        _cursor.close();
      }
    }, $completion);
  }

  @Override
  protected Flow<Integer> countFlow() {
    // The query is built once per countFlow call and reused on every re-run of the block below.
    final RawQuerySql _statement = new RawQuerySql("SELECT COUNT(*) FROM wap_locations");
    return CoroutinesRoom.createFlow(__db, false, new String[] {"wap_locations"}, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // COUNT(*) yields one row, read at column 0. On an empty table it is 0, which keeps
        // awaitLocations waiting.
        return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
      } finally {
        _cursor.close();
      }
    });
  }

  // Uses getColumnIndexOrThrow, so a raw query lacking any of the eleven columns throws instead of
  // defaulting. The SELECT * built in LocationCacheService supplies them all.
  private static List<CachedWapLocation> __readLocations(final Cursor _cursor) {
    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "location_name");
    final int _country = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
    final int _city = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
    final int _state = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
    final int _address = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
    final int _siteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
    final int _locationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
    final int _latitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
    final int _longitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
    final int _favorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
    // The list is presized from getCount. The loop then builds one CachedWapLocation per row in
    // cursor order, which keeps the query's ORDER BY and LIMIT.
    final List<CachedWapLocation> _result = new ArrayList<CachedWapLocation>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new CachedWapLocation(_cursor.getLong(_id), _cursor.getString(_name),
          _cursor.getString(_country), _cursor.getString(_city), _cursor.getString(_state),
          _cursor.getString(_address), _cursor.getLong(_siteId), _cursor.getLong(_locationId),
          _cursor.getDouble(_latitude), _cursor.getDouble(_longitude), _cursor.getInt(_favorite) != 0));
    }
    return _result;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
