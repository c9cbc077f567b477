/*
 * Stores which reviews are blocked for each site and location, and lists them back. insert and
 * update go through two statement adapters, each inside its own write transaction.
 * getBlockedReviewIds runs one parameterised SELECT on a read path that can be cancelled. All
 * three columns are strings and together form the key, so an entity is only ever matched by the
 * exact triple.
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
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.BlockedReviewEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

/** Room DAO for blocked_reviews, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BlockedReviewDao_Impl extends BlockedReviewDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BlockedReviewEntity> __insertionAdapterOfBlockedReviewEntity;

  private final EntityDeletionOrUpdateAdapter<BlockedReviewEntity> __updateAdapterOfBlockedReviewEntity;

  public BlockedReviewDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlockedReviewEntity = new EntityInsertionAdapter<BlockedReviewEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE makes blocking the same triple twice a no-op that returns -1.
        return "INSERT OR IGNORE INTO `blocked_reviews` (`review_id`,`site_id`,`location_id`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BlockedReviewEntity entity) {
        statement.bindString(1, entity.getReviewId());
        statement.bindString(2, entity.getSiteId());
        statement.bindString(3, entity.getLocationId());
      }
    };
    this.__updateAdapterOfBlockedReviewEntity = new EntityDeletionOrUpdateAdapter<BlockedReviewEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column is in the key and is set to the value it is matched on. A successful update
        // therefore leaves the row unchanged and only reports 1 when the triple exists.
        return "UPDATE OR IGNORE `blocked_reviews` SET `review_id` = ?,`site_id` = ?,`location_id` = ? WHERE `review_id` = ? AND `site_id` = ? AND `location_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BlockedReviewEntity entity) {
        statement.bindString(1, entity.getReviewId());
        statement.bindString(2, entity.getSiteId());
        statement.bindString(3, entity.getLocationId());
        // Parameters 4 to 6 repeat the key for the WHERE clause, in the same order as 1 to 3.
        statement.bindString(4, entity.getReviewId());
        statement.bindString(5, entity.getSiteId());
        statement.bindString(6, entity.getLocationId());
      }
    };
  }

  @Override
  public Object insert(final BlockedReviewEntity obj, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Long _result = __insertionAdapterOfBlockedReviewEntity.insertAndReturnId(obj);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object update(final BlockedReviewEntity obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Integer _total = __updateAdapterOfBlockedReviewEntity.handle(obj);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object getBlockedReviewIds(final String siteId, final String locationId,
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT review_id FROM blocked_reviews WHERE site_id = ? AND location_id = ?";
    // The 2 is the number of ? placeholders. The query object comes from Room's pool and must be
    // released once it has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, siteId);
    _statement.bindString(2, locationId);
    // Cancelling the calling coroutine can then cancel the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read with no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // The list is sized from the row count; when no rows match, the result is an empty list,
        // never null.
        final List<String> _result = new ArrayList<String>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
        }
        return _result;
      } finally {
        _cursor.close();
        // The statement goes back to the pool only after the cursor is closed, and this happens
        // even when reading throws.
        _statement.release();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
