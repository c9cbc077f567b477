/*
 * Caches staff rows in the staff table, writes them one entity at a time, and reads them back by
 * page or by id. Both adapters bind through __bindStaffEntity, so columns 1 to 12 keep one order,
 * and both reads build entities through __entityCursorConverter_StaffEntity. __textColumns ties
 * the nine text columns to the same positions used for binding (3 to 11) and for the StaffEntity
 * constructor, so all three must change together. Every write runs in its own transaction, and
 * every read releases its pooled query when done.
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

import com.weldaza.fma.core.data.cache.entities.StaffEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

/** Room DAO for staff, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StaffDao_Impl extends StaffDao {
  // The order is fixed: index i here is bind position 3 + i and text argument i of the
  // constructor. For example, created_on is index 8 and bind position 11.
  private static final String[] __textColumns = {"user_id", "first_name", "last_name", "email",
      "phone", "photo_url", "bio", "subscriber_id", "created_on"};

  private final RoomDatabase __db;

  // Inserts with OR IGNORE: a conflicting staff row is left as it was, and insertAndReturnId gives
  // -1.
  private final EntityInsertionAdapter<StaffEntity> __insertionAdapterOfStaffEntity;

  private final EntityDeletionOrUpdateAdapter<StaffEntity> __updateAdapterOfStaffEntity;

  public StaffDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStaffEntity = new EntityInsertionAdapter<StaffEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `staff` (`id`,`site_id`,`user_id`,`first_name`,`last_name`,`email`,`phone`,`photo_url`,`bio`,`subscriber_id`,`created_on`,`is_hidden`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StaffEntity entity) {
        __bindStaffEntity(statement, entity);
      }
    };
    this.__updateAdapterOfStaffEntity = new EntityDeletionOrUpdateAdapter<StaffEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR IGNORE `staff` SET `id` = ?,`site_id` = ?,`user_id` = ?,`first_name` = ?,`last_name` = ?,`email` = ?,`phone` = ?,`photo_url` = ?,`bio` = ?,`subscriber_id` = ?,`created_on` = ?,`is_hidden` = ? WHERE `id` = ? AND `site_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StaffEntity entity) {
        __bindStaffEntity(statement, entity);
        // Positions 13 and 14 fill the WHERE, so a row is matched by the entity's own id and
        // site_id together; the same id under another site is not touched.
        statement.bindLong(13, entity.getStaffId());
        statement.bindLong(14, entity.getSiteId());
      }
    };
  }

  private static void __bindStaffEntity(final SupportSQLiteStatement statement,
      final StaffEntity entity) {
    statement.bindLong(1, entity.getStaffId());
    statement.bindLong(2, entity.getSiteId());
    final String[] _values = {entity.getUserId(), entity.getFirstName(), entity.getLastName(),
        entity.getEmail(), entity.getPhone(), entity.getPhotoUrl(), entity.getBio(),
        entity.getSubscriberId(), entity.getCreatedOn()};
    // A null text value is bound as SQL NULL, because bindString does not accept null.
    for (int _i = 0; _i < _values.length; _i++) {
      if (_values[_i] == null) {
        statement.bindNull(3 + _i);
      } else {
        statement.bindString(3 + _i, _values[_i]);
      }
    }
    // is_hidden is stored as 1 or 0, and reading treats any non-zero value as true.
    statement.bindLong(12, entity.isHidden() ? 1 : 0);
  }

  // Reads the row the cursor is already on without moving it, so callers must position the cursor
  // first. Column indices are resolved again on every call.
  private static StaffEntity __entityCursorConverter_StaffEntity(final Cursor _cursor) {
    final String[] _text = new String[__textColumns.length];
    for (int _i = 0; _i < __textColumns.length; _i++) {
      final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, __textColumns[_i]);
      _text[_i] = _cursor.isNull(_index) ? null : _cursor.getString(_index);
    }
    return new StaffEntity(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "site_id")),
        _text[0], _text[1], _text[2], _text[3], _text[4], _text[5], _text[6], _text[7], _text[8],
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden")) != 0);
  }

  @Override
  public Object insert(final StaffEntity obj, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Long _result = __insertionAdapterOfStaffEntity.insertAndReturnId(obj);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object update(final StaffEntity obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // Gives the number of rows changed, 0 if no staff row has that id and site_id.
        final Integer _total = __updateAdapterOfStaffEntity.handle(obj);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object getStaffPage(final String siteId, final int pageSize,
      final Continuation<? super List<StaffEntity>> $completion) {
    final String _sql = "SELECT * FROM staff WHERE staff.site_id = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, siteId);
    // pageSize goes into LIMIT: 0 yields an empty list, and SQLite treats a negative limit as no
    // limit, so every staff row of the site comes back.
    _statement.bindLong(2, pageSize);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<StaffEntity> _result = new ArrayList<StaffEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entityCursorConverter_StaffEntity(_cursor));
        }
        return _result;
      } finally {
        _cursor.close();
        // The pooled query is released only after the cursor is closed, whether the read finished
        // or threw.
        _statement.release();
      }
    }, $completion);
  }

  @Override
  public Object getStaff(final long staffId, final String siteId,
      final Continuation<? super StaffEntity> $completion) {
    final String _sql = "SELECT * FROM staff WHERE staff.id = ? AND staff.site_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, staffId);
    _statement.bindString(2, siteId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Only the first match is read; no match returns null to the caller.
        return _cursor.moveToFirst() ? __entityCursorConverter_StaffEntity(_cursor) : null;
      } finally {
        _cursor.close();
        _statement.release();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because this DAO uses no type converters and stores booleans and strings directly.
    return Collections.emptyList();
  }
}
