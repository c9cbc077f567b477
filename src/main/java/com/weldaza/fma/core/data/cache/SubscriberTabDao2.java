/*
 * Stores and reads subscriber tab rows in the `subscriber_tab` table through Room, converting each
 * SubscriberTabEntity to a SQL row and back. Single writes go through an insertion adapter, an
 * update adapter or a shared delete statement. Each runs inside its own transaction via
 * CoroutinesRoom.execute and hands its result back through the Continuation. insertAll and
 * replaceTabs instead wrap the parent class's own logic in withTransaction, so the several writes
 * it makes commit or roll back together. Reads come from queryTabs as a Flow whose rows
 * mapCursorToEntity converts. One IntListConverter is shared by the writers and the reader, so
 * `type_group_ids` is written and parsed in the same text format.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity;
import com.weldaza.fma.core.data.remote.model.SubscriberTab;

import converters.IntListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SubscriberTabDao2 extends SubscriberTabDao {
  private final RoomDatabase __db;

  // Uses INSERT OR IGNORE, so a row whose key conflicts with an existing one is skipped rather
  // than replaced.
  private final EntityInsertionAdapter<SubscriberTabEntity> __insertionAdapterOfSubscriberTabEntity;

  // Turns the type group id list into a single text column and back; used by both write adapters
  // and by mapCursorToEntity.
  private final IntListConverter converter = new IntListConverter();

  // Matches an existing row on the (site_id, tab_id) pair taken from the entity itself.
  private final EntityDeletionOrUpdateAdapter<SubscriberTabEntity> __updateAdapterOfSubscriberTabEntity;

  // Reused across calls: deleteTabsForSite acquires it and releases it after each run.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTabs;

  public SubscriberTabDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubscriberTabEntity = new EntityInsertionAdapter<SubscriberTabEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `subscriber_tab` (`tab_id`,`consumer_mode_name`,`sort_order`,`is_reservation`,`is_enrollment`,`is_appointment`,`type_group_ids`,`tab_data`,`site_id`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SubscriberTabEntity entity) {
        // Bind indexes 1 to 10 follow the column order of the INSERT above, so reordering either
        // side would put values in the wrong columns.
        statement.bindLong(1, entity.getTabId());
        if (entity.getConsumerModeName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getConsumerModeName());
        }
        statement.bindLong(3, entity.getSortOrder());
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false;
        // mapCursorToEntity reads any non-zero value back as true.
        final int _tmp = entity.isReservation() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.isEnrollment() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = entity.isAppointment() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final String _tmp_3;
        // A null list and a converter result of null both end up as SQL NULL.
        if (entity.getTypeGroupIds() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = converter.fromIntList(entity.getTypeGroupIds());
        }
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_3);
        }
        if (entity.getTabData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTabData());
        }
        statement.bindLong(9, entity.getSiteId());
        statement.bindLong(10, entity.getTimestamp());
      }
    };
    this.__updateAdapterOfSubscriberTabEntity = new EntityDeletionOrUpdateAdapter<SubscriberTabEntity>(__db) {
      @Override
      public String createQuery() {
        // SET writes the key columns back with the same values the WHERE clause matches, so the
        // key pair itself never changes; an entity whose pair is not stored updates zero rows.
        return "UPDATE OR IGNORE `subscriber_tab` SET `tab_id` = ?,`consumer_mode_name` = ?,`sort_order` = ?,`is_reservation` = ?,`is_enrollment` = ?,`is_appointment` = ?,`type_group_ids` = ?,`tab_data` = ?,`site_id` = ?,`timestamp` = ? WHERE `site_id` = ? AND `tab_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SubscriberTabEntity entity) {
        statement.bindLong(1, entity.getTabId());
        if (entity.getConsumerModeName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getConsumerModeName());
        }
        statement.bindLong(3, entity.getSortOrder());
        final int _tmp = entity.isReservation() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.isEnrollment() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = entity.isAppointment() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final String _tmp_3;
        if (entity.getTypeGroupIds() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = converter.fromIntList(entity.getTypeGroupIds());
        }
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_3);
        }
        if (entity.getTabData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTabData());
        }
        statement.bindLong(9, entity.getSiteId());
        statement.bindLong(10, entity.getTimestamp());
        // Parameters 11 and 12 fill the WHERE clause.
        statement.bindLong(11, entity.getSiteId());
        statement.bindLong(12, entity.getTabId());
      }
    };
    this.__preparedStmtOfDeleteAllTabs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the rows of one site; rows of other sites stay.
        final String _query = "DELETE FROM subscriber_tab WHERE site_id = ?";
        return _query;
      }
    };
  }

  // Returns an empty list; the converter is created directly in a field instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Delegates to the inherited implementation; called inside the transaction opened by insertAll.
  private Object insertAllInTransaction(final List<? extends SubscriberTabEntity> entities,
      Continuation<? super Unit> p1) {
    // Calls the parent's insertAll directly; calling this class's insertAll here would re-enter
    // the override and open another transaction on each call.
    return super.insertAll(entities, p1);
  }

  @Override
  public Object insertAll(final List<? extends SubscriberTabEntity> entities,
      Continuation<? super Unit> p1) {
    // withTransaction runs the parent's inserts in one transaction, so if any insert fails none of
    // them are kept.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> insertAllInTransaction(entities, __cont), p1);
  }

  @Override
  public Object replaceTabs(final long siteId, final List<SubscriberTab> subscriberTabs,
      Continuation<? super Unit> p1) {
    // SubscriberTabDao2.super is needed inside the lambda to reach the parent's replaceTabs; a
    // plain call would recurse into this override.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> SubscriberTabDao2.super.replaceTabs(siteId, subscriberTabs, __cont), p1);
  }

  @Override
  public Object deleteTabsForSite(final long siteId, Continuation<? super Unit> p1) {
    // The true argument marks the call as transactional, so Room runs it on its transaction
    // executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The acquired statement is released in the finally block, so it goes back for reuse even
        // if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTabs.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, siteId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllTabs.release(_stmt);
        }
      }
    }, p1);
  }

  @Override
  protected Flow<List<SubscriberTabEntity>> queryTabs(final RawQuerySql query) {
    // RawQuerySql is assigned directly to a SupportSQLiteQuery, so it must implement that
    // interface.
    final SupportSQLiteQuery _internalQuery = query;
    // The table array names what the Flow observes: any committed write to subscriber_tab makes it
    // run the query again and emit a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"subscriber_tab"}, new Callable<List<SubscriberTabEntity>>() {
      @Override
      public List<SubscriberTabEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
        try {
          // The list is sized up front from the cursor's row count.
          final List<SubscriberTabEntity> _result = new ArrayList<SubscriberTabEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(mapCursorToEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Object insert(final SubscriberTabEntity entity, Continuation<? super Long> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the new row id, or -1 when OR IGNORE skipped the row.
          long _result = __insertionAdapterOfSubscriberTabEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object update(final SubscriberTabEntity entity, Continuation<? super Integer> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, which here is 1 for a match or 0 when no
          // row has the entity's key pair.
          int _total = 0;
          _total += __updateAdapterOfSubscriberTabEntity.handle(entity);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Looks columns up with getColumnIndex, which returns -1 rather than throwing, so a raw query
  // that selects only some columns still maps. For example, SELECT tab_id, site_id yields entities
  // whose other numbers are 0, flags false and texts null. The indexes are looked up again for
  // every row.
  private SubscriberTabEntity mapCursorToEntity(final Cursor cursor) {
    final int _columnIndexOfTabId = cursor.getColumnIndex("tab_id");
    final int _columnIndexOfName = cursor.getColumnIndex("consumer_mode_name");
    final int _columnIndexOfSortOrder = cursor.getColumnIndex("sort_order");
    final int _columnIndexOfReservation = cursor.getColumnIndex("is_reservation");
    final int _columnIndexOfEnrollment = cursor.getColumnIndex("is_enrollment");
    final int _columnIndexOfAppointment = cursor.getColumnIndex("is_appointment");
    final int _columnIndexOfTypeGroupIds = cursor.getColumnIndex("type_group_ids");
    final int _columnIndexOfTabData = cursor.getColumnIndex("tab_data");
    final int _columnIndexOfSiteId = cursor.getColumnIndex("site_id");
    final int _columnIndexOfTimestamp = cursor.getColumnIndex("timestamp");
    final int _tmpTabId;
    if (_columnIndexOfTabId == -1) {
      _tmpTabId = 0;
    } else {
      _tmpTabId = cursor.getInt(_columnIndexOfTabId);
    }
    final String _tmpName;
    if (_columnIndexOfName == -1 || cursor.isNull(_columnIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_columnIndexOfName);
    }
    final int _tmpSortOrder;
    if (_columnIndexOfSortOrder == -1) {
      _tmpSortOrder = 0;
    } else {
      _tmpSortOrder = cursor.getInt(_columnIndexOfSortOrder);
    }
    final boolean _tmpIsReservation;
    if (_columnIndexOfReservation == -1) {
      _tmpIsReservation = false;
    } else {
      final int _tmp;
      _tmp = cursor.getInt(_columnIndexOfReservation);
      _tmpIsReservation = _tmp != 0;
    }
    final boolean _tmpIsEnrollment;
    if (_columnIndexOfEnrollment == -1) {
      _tmpIsEnrollment = false;
    } else {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_columnIndexOfEnrollment);
      _tmpIsEnrollment = _tmp_1 != 0;
    }
    final boolean _tmpIsAppointment;
    if (_columnIndexOfAppointment == -1) {
      _tmpIsAppointment = false;
    } else {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_columnIndexOfAppointment);
      _tmpIsAppointment = _tmp_2 != 0;
    }
    final List<Integer> _tmpTypeGroupIds;
    // A missing column gives a null list without calling the converter; a present but NULL column
    // passes null to converter.toIntList.
    if (_columnIndexOfTypeGroupIds == -1) {
      _tmpTypeGroupIds = null;
    } else {
      final String _tmp_3;
      if (cursor.isNull(_columnIndexOfTypeGroupIds)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getString(_columnIndexOfTypeGroupIds);
      }
      _tmpTypeGroupIds = converter.toIntList(_tmp_3);
    }
    final String _tmpTabData;
    if (_columnIndexOfTabData == -1 || cursor.isNull(_columnIndexOfTabData)) {
      _tmpTabData = null;
    } else {
      _tmpTabData = cursor.getString(_columnIndexOfTabData);
    }
    final long _tmpSiteId;
    if (_columnIndexOfSiteId == -1) {
      _tmpSiteId = 0L;
    } else {
      _tmpSiteId = cursor.getLong(_columnIndexOfSiteId);
    }
    // The timestamp is not a constructor argument, so it is set only when the column is present;
    // otherwise the entity keeps whatever value its constructor gives.
    final SubscriberTabEntity _result = new SubscriberTabEntity(_tmpTabId,_tmpName,_tmpSortOrder,_tmpIsReservation,_tmpIsEnrollment,_tmpIsAppointment,_tmpTypeGroupIds,_tmpTabData,_tmpSiteId);
    if (_columnIndexOfTimestamp != -1) {
      final long _tmpTimestamp;
      _tmpTimestamp = cursor.getLong(_columnIndexOfTimestamp);
      _result.setTimestamp(_tmpTimestamp);
    }
    return _result;
  }
}
