/*
 * Reads and writes appLinks rows for AppLinksDao. The two adapters hold the insert and update SQL
 * and bind an AppLinkEntity's name and url into it. insert and update each make one adapter call,
 * inside their own transaction, on Room's write path. Because both statements use OR IGNORE, a
 * name that already exists makes insert return -1, and an update that would clash changes nothing;
 * BaseDao.upsert relies on both behaviours.
 */
package com.weldaza.fma.core.data.cache;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.AppLinkEntity;

import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

/** Room DAO for appLinks, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppLinksDao_Impl extends AppLinksDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppLinkEntity> __insertionAdapterOfAppLinkEntity;

  private final EntityDeletionOrUpdateAdapter<AppLinkEntity> __updateAdapterOfAppLinkEntity;

  public AppLinksDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppLinkEntity = new EntityInsertionAdapter<AppLinkEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR IGNORE, a duplicate name is a no-op, and insertAndReturnId yields -1 instead of
        // throwing.
        return "INSERT OR IGNORE INTO `appLinks` (`name`,`url`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppLinkEntity entity) {
        statement.bindString(1, entity.getName());
        // url is nullable, so a null is bound as SQL NULL instead of being passed to bindString.
        if (entity.getUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUrl());
        }
      }
    };
    this.__updateAdapterOfAppLinkEntity = new EntityDeletionOrUpdateAdapter<AppLinkEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR IGNORE `appLinks` SET `name` = ?,`url` = ? WHERE `name` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppLinkEntity entity) {
        statement.bindString(1, entity.getName());
        if (entity.getUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUrl());
        }
        // Parameter 3 is the WHERE key. The row is found by the entity's own name, so an update
        // can never move a row to a different name.
        statement.bindString(3, entity.getName());
      }
    };
  }

  @Override
  public Object insert(final AppLinkEntity obj, final Continuation<? super Long> $completion) {
    // true marks this as a write, so CoroutinesRoom runs it on the database's transaction
    // dispatcher.
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Long _result = __insertionAdapterOfAppLinkEntity.insertAndReturnId(obj);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object update(final AppLinkEntity obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // handle returns the number of rows changed: 1 when the name exists, 0 when it does not.
        final Integer _total = __updateAdapterOfAppLinkEntity.handle(obj);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
