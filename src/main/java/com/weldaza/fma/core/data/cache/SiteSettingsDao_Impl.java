/*
 * Stores and reads the cached settings of a site in site_settings. Inserts and updates both bind
 * through __bindSetting, so columns 1 to 5 keep one order in both statements. deleteSettings
 * removes every row of one site, and storeSettings runs the parent class's store logic inside one
 * transaction. Both reads map rows through __readSettings, which uses the same type converter as
 * the writes: one is a one-shot load and the other a flow that re-queries after writes.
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
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.GenericCachedSiteSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/** Room DAO for site_settings, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SiteSettingsDao_Impl extends SiteSettingsDao {
  private final RoomDatabase __db;

  // Inserts with OR IGNORE: a row that would break a constraint of site_settings is skipped, and
  // insertAndReturnId then gives -1 instead of a row id.
  private final EntityInsertionAdapter<GenericCachedSiteSetting> __insertionAdapterOfGenericCachedSiteSetting;

  // One converter instance serves both directions: fromType when binding column 4 and toType when
  // reading the type column.
  private final GenericCachedSiteSetting.SiteSettingType.TypeConverter __typeConverter = new GenericCachedSiteSetting.SiteSettingType.TypeConverter();

  private final EntityDeletionOrUpdateAdapter<GenericCachedSiteSetting> __updateAdapterOfGenericCachedSiteSetting;

  // One compiled DELETE is shared across calls; every acquire must be followed by release so the
  // next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSettings;

  public SiteSettingsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGenericCachedSiteSetting = new EntityInsertionAdapter<GenericCachedSiteSetting>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `site_settings` (`site_id`,`name`,`value`,`type`,`category`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GenericCachedSiteSetting entity) {
        __bindSetting(statement, entity);
      }
    };
    this.__updateAdapterOfGenericCachedSiteSetting = new EntityDeletionOrUpdateAdapter<GenericCachedSiteSetting>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR IGNORE `site_settings` SET `site_id` = ?,`name` = ?,`value` = ?,`type` = ?,`category` = ? WHERE `site_id` = ? AND `name` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GenericCachedSiteSetting entity) {
        // Placeholders 6 and 7 fill the WHERE. SET and WHERE both take site_id and name from the
        // same entity, so the row is found by its own key and those two columns are rewritten
        // unchanged. An update that would break a constraint is ignored and counts as 0 rows.
        __bindSetting(statement, entity);
        statement.bindString(6, entity.getSiteId());
        statement.bindString(7, entity.getName());
      }
    };
    this.__preparedStmtOfDeleteSettings = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM site_settings WHERE site_id=?";
      }
    };
  }

  // Binds columns 1 to 5 in the order both INSERT and UPDATE list them: site_id, name, value,
  // type, category. Only category is checked for null and bound as SQL NULL; the other four go
  // straight to bindString.
  private void __bindSetting(final SupportSQLiteStatement statement,
      final GenericCachedSiteSetting entity) {
    statement.bindString(1, entity.getSiteId());
    statement.bindString(2, entity.getName());
    statement.bindString(3, entity.getValue());
    statement.bindString(4, __typeConverter.fromType(entity.getType()));
    if (entity.getCategory() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getCategory());
    }
  }

  // Resolves the five column indices once, then builds one setting per row. A missing column
  // throws through getColumnIndexOrThrow, and an empty cursor gives an empty list.
  private List<GenericCachedSiteSetting> __readSettings(final Cursor _cursor) {
    final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
    final List<GenericCachedSiteSetting> _result = new ArrayList<GenericCachedSiteSetting>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final GenericCachedSiteSetting _item = new GenericCachedSiteSetting(
          _cursor.getString(_cursorIndexOfSiteId), _cursor.getString(_cursorIndexOfName),
          _cursor.getString(_cursorIndexOfValue),
          __typeConverter.toType(_cursor.getString(_cursorIndexOfType)));
      // category is not a constructor argument; it is set after construction.
      _item.setCategory(_cursor.isNull(_cursorIndexOfCategory) ? null : _cursor.getString(_cursorIndexOfCategory));
      _result.add(_item);
    }
    return _result;
  }

  @Override
  public Object storeSettings(final String siteId, final List<? extends SiteSetting> settings,
      final Continuation<? super Unit> $completion) {
    // Runs the parent class's storeSettings inside withTransaction, so every write the parent body
    // makes through this database commits together, or none does if it throws.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> SiteSettingsDao_Impl.super.storeSettings(siteId, settings, __cont), $completion);
  }

  @Override
  protected Flow<List<GenericCachedSiteSetting>> observeSettings(final String siteId) {
    final String _sql = "SELECT * FROM site_settings WHERE site_id=?";
    // Takes a pooled query sized for one argument; it stays bound to siteId for the life of the
    // flow, because each re-run of call() reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, siteId);
    // Room re-runs call() and emits a fresh list whenever a write invalidates site_settings.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"site_settings"}, new Callable<List<GenericCachedSiteSetting>>() {
      @Override
      public List<GenericCachedSiteSetting> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readSettings(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query goes back to the pool only when the callable is garbage collected, since the
        // flow may query again at any time.
        _statement.release();
      }
    });
  }

  @Override
  protected Object loadSettings(final String siteId,
      final Continuation<? super List<GenericCachedSiteSetting>> $completion) {
    final String _sql = "SELECT * FROM site_settings WHERE site_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, siteId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        return __readSettings(_cursor);
      } finally {
        _cursor.close();
        // Release follows close so the pooled query is not reused while its cursor is open. Unlike
        // the flow, a one-shot load gives it back at once.
        _statement.release();
      }
    }, $completion);
  }

  @Override
  public Object deleteSettings(final String siteId, final Continuation<? super Unit> $completion) {
    // Passing true runs the work on Room's transaction executor. The explicit transaction inside
    // rolls the delete back if executeUpdateDelete throws, and a site with no rows simply deletes
    // nothing.
    return CoroutinesRoom.execute(__db, true, () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSettings.acquire();
      _stmt.bindString(1, siteId);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfDeleteSettings.release(_stmt);
      }
    }, $completion);
  }

  @Override
  protected Object insertSetting(final GenericCachedSiteSetting setting,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // Gives the new row id, or -1 when OR IGNORE skipped the row. setTransactionSuccessful is
        // reached only if the insert did not throw; otherwise endTransaction rolls back.
        final Long _result = __insertionAdapterOfGenericCachedSiteSetting.insertAndReturnId(setting);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  protected Object updateSetting(final GenericCachedSiteSetting setting,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // handle returns the number of rows changed, which is 0 when no row has the entity's
        // site_id and name or when the update was ignored.
        final Integer _total = __updateAdapterOfGenericCachedSiteSetting.handle(setting);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because the converter this DAO needs is created here as a field rather than provided
    // from outside.
    return Collections.emptyList();
  }
}
