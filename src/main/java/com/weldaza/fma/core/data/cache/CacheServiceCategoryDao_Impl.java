/*
 * Implements CacheServiceCategoryDao against service_category. The insert and update adapters
 * share one binding helper, a reusable DELETE statement serves deleteCategories, and
 * observeCategories builds a flow that re-queries whenever the table changes. insertAll and
 * upsertAll run the inherited BaseDao loops inside one Room transaction, so each element's insert
 * or update nests inside it. Booleans are stored as 1 or 0, and the key is site_id, program_id and
 * is_auto_pay.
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

import com.weldaza.fma.core.data.cache.entities.ServiceCategoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/** Room DAO for service_category, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheServiceCategoryDao_Impl extends CacheServiceCategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServiceCategoryEntity> __insertionAdapterOfServiceCategoryEntity;

  private final EntityDeletionOrUpdateAdapter<ServiceCategoryEntity> __updateAdapterOfServiceCategoryEntity;

  // A compiled DELETE reused across calls. acquire hands out the shared statement, or a fresh one
  // when another call is holding it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCategories;

  public CacheServiceCategoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceCategoryEntity = new EntityInsertionAdapter<ServiceCategoryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `service_category` (`site_id`,`program_id`,`name`,`type`,`is_auto_pay`,`sort_order`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ServiceCategoryEntity entity) {
        // Both adapters bind columns 1 to 6 through the same helper, so the column order in the
        // two SQL strings must match it.
        __bindServiceCategoryEntity(statement, entity);
      }
    };
    this.__updateAdapterOfServiceCategoryEntity = new EntityDeletionOrUpdateAdapter<ServiceCategoryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR IGNORE `service_category` SET `site_id` = ?,`program_id` = ?,`name` = ?,`type` = ?,`is_auto_pay` = ?,`sort_order` = ? WHERE `site_id` = ? AND `program_id` = ? AND `is_auto_pay` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ServiceCategoryEntity entity) {
        __bindServiceCategoryEntity(statement, entity);
        // Parameters 7 to 9 are the WHERE key. Because is_auto_pay is part of that key, changing
        // an entity's auto-pay flag cannot update its old row; an upsert inserts a second row
        // instead.
        statement.bindLong(7, entity.getSiteId());
        statement.bindLong(8, entity.getProgramId());
        statement.bindLong(9, entity.isAutoPay() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteCategories = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM service_category WHERE site_id = ?";
      }
    };
  }

  // Positions follow the column list in both SQL strings: site_id, program_id, name, type,
  // is_auto_pay, sort_order. name and type may be NULL.
  private static void __bindServiceCategoryEntity(final SupportSQLiteStatement statement,
      final ServiceCategoryEntity entity) {
    statement.bindLong(1, entity.getSiteId());
    statement.bindLong(2, entity.getProgramId());
    if (entity.getName() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getName());
    }
    if (entity.getType() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getType());
    }
    // true is stored as 1 and false as 0, which matches how observeCategories reads the column
    // back.
    statement.bindLong(5, entity.isAutoPay() ? 1 : 0);
    statement.bindLong(6, entity.getSortOrder());
  }

  @Override
  public Object insert(final ServiceCategoryEntity obj, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Long _result = __insertionAdapterOfServiceCategoryEntity.insertAndReturnId(obj);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object update(final ServiceCategoryEntity obj,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Integer _total = __updateAdapterOfServiceCategoryEntity.handle(obj);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<? extends ServiceCategoryEntity> objs,
      final Continuation<? super Unit> $completion) {
    // withTransaction runs BaseDao's loop inside one transaction, so either every category is
    // inserted or, if one throws, none are.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> CacheServiceCategoryDao_Impl.super.insertAll(objs, __cont), $completion);
  }

  @Override
  public Object upsertAll(final List<? extends ServiceCategoryEntity> objs,
      final Continuation<? super Unit> $completion) {
    // Same wrapping as insertAll: the inner insert and update transactions nest inside this one
    // and commit together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> CacheServiceCategoryDao_Impl.super.upsertAll(objs, __cont), $completion);
  }

  @Override
  public Object deleteCategories(final long siteId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      // The statement is bound before the try and released in the outer finally, whether the
      // delete succeeds or throws.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCategories.acquire();
      _stmt.bindLong(1, siteId);
      try {
        __db.beginTransaction();
        try {
          // The count of deleted rows is discarded; deleting for a site with no categories changes
          // nothing.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfDeleteCategories.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Flow<List<ServiceCategoryEntity>> observeCategories(final long siteId,
      final Long categoryId) {
    final String _sql = "SELECT * FROM service_category WHERE site_id = ? AND (? IS NULL OR program_id = ?) ORDER BY sort_order";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, siteId);
    // categoryId fills both the IS NULL test and the comparison. With siteId 5 and categoryId 12,
    // the query returns site 5's rows for program 12. With a null categoryId, "? IS NULL" is true
    // and all of site 5's rows come back, ordered by sort_order.
    if (categoryId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindLong(2, categoryId);
    }
    if (categoryId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindLong(3, categoryId);
    }
    // The callable re-runs each time service_category is written. The one bound statement serves
    // every run, so it is released in finalize instead of after each query.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"service_category"}, new Callable<List<ServiceCategoryEntity>>() {
      @Override
      public List<ServiceCategoryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
          final int _cursorIndexOfProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "program_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfIsAutoPay = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_pay");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          // With no rows the result is an empty list, which asResultFlow turns into Unavailable.
          final List<ServiceCategoryEntity> _result = new ArrayList<ServiceCategoryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            final String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            _result.add(new ServiceCategoryEntity(_cursor.getLong(_cursorIndexOfSiteId),
                _cursor.getLong(_cursorIndexOfProgramId), _tmpName, _tmpType,
                _cursor.getInt(_cursorIndexOfIsAutoPay) != 0, _cursor.getInt(_cursorIndexOfSortOrder)));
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
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
