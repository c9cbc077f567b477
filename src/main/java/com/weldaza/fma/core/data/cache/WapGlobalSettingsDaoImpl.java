/*
 * Stores and reads `GlobalSettingsEntity` rows in `wap_global_settings` through Room, one row per
 * integer `id`. The table holds eight boolean flags, two nullable text labels and a timestamp.
 * Booleans are written as 0/1 integers and read back as "nonzero means true". Reads come either as
 * a `Flow` that re-emits on any change to the table or as a one-shot suspend call. Both return
 * null when the id has no row. Insert ignores an existing key and update matches on `id`, each in
 * its own transaction on the shared database.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class WapGlobalSettingsDaoImpl extends WapGlobalSettingsDao {
  /**
   * Shared by the adapters and every query; used to open the transactions around inserts and
   * updates.
   */
  private final RoomDatabase database;

  /**
   * INSERT OR IGNORE: inserting an id that already exists changes nothing instead of replacing the
   * stored settings.
   */
  private final EntityInsertionAdapter<GlobalSettingsEntity> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<GlobalSettingsEntity> deleteOrUpdateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public WapGlobalSettingsDaoImpl(@NonNull final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<GlobalSettingsEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Twelve columns, twelve placeholders. `bind` fills them strictly in this order, so adding
        // a column means changing both.
        return "INSERT OR IGNORE INTO `wap_global_settings` (`id`,`show_signed_in_visits_only`,`show_visit_class_count`,`defer_add_user`,`hide_home_screen`,`video_tab`,`sync_credit_card_with_profile`,`enable_metrics`,`whats_hot_label`,`enable_achievements_feature`,`enable_invite_a_friend`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GlobalSettingsEntity entity) {
        statement.bindLong(1, entity.getId());
        final int _tmp;
        // SQLite has no boolean type, so each flag is stored as an integer. For example,
        // `getShowSignedInVisitsOnly()` returning true binds 1 in slot 2, and false binds 0.
        _tmp = entity.getShowSignedInVisitsOnly() ? 1 : 0;
        statement.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.getShowVisitClassCount() ? 1 : 0;
        statement.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.getDeferAddUser() ? 1 : 0;
        statement.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = entity.getHideHomeScreen() ? 1 : 0;
        statement.bindLong(5, _tmp_3);
        // `video_tab` and `whats_hot_label` are the only nullable columns, so only they need a
        // NULL branch.
        if (entity.getVideoTab() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getVideoTab());
        }
        final int _tmp_4;
        _tmp_4 = entity.getSyncCreditCardWithProfile() ? 1 : 0;
        statement.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = entity.getEnableMetrics() ? 1 : 0;
        statement.bindLong(8, _tmp_5);
        if (entity.getWhatsHotLabel() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getWhatsHotLabel());
        }
        final int _tmp_6;
        _tmp_6 = entity.getEnableAchievementsFeature() ? 1 : 0;
        statement.bindLong(10, _tmp_6);
        final int _tmp_7;
        _tmp_7 = entity.getEnableInviteAFriend() ? 1 : 0;
        statement.bindLong(11, _tmp_7);
        // The timestamp is bound last, matching its place in the column list.
        statement.bindLong(12, entity.getTimestamp());
      }
    };
    // Rewrites every column of the row whose `id` matches. OR IGNORE turns a constraint violation
    // into zero changed rows instead of an exception.
    this.deleteOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<GlobalSettingsEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Thirteen placeholders: twelve SET values plus the WHERE id.
        return "UPDATE OR IGNORE `wap_global_settings` SET `id` = ?,`show_signed_in_visits_only` = ?,`show_visit_class_count` = ?,`defer_add_user` = ?,`hide_home_screen` = ?,`video_tab` = ?,`sync_credit_card_with_profile` = ?,`enable_metrics` = ?,`whats_hot_label` = ?,`enable_achievements_feature` = ?,`enable_invite_a_friend` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GlobalSettingsEntity entity) {
        statement.bindLong(1, entity.getId());
        final int _tmp;
        _tmp = entity.getShowSignedInVisitsOnly() ? 1 : 0;
        statement.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.getShowVisitClassCount() ? 1 : 0;
        statement.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.getDeferAddUser() ? 1 : 0;
        statement.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = entity.getHideHomeScreen() ? 1 : 0;
        statement.bindLong(5, _tmp_3);
        if (entity.getVideoTab() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getVideoTab());
        }
        final int _tmp_4;
        _tmp_4 = entity.getSyncCreditCardWithProfile() ? 1 : 0;
        statement.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = entity.getEnableMetrics() ? 1 : 0;
        statement.bindLong(8, _tmp_5);
        if (entity.getWhatsHotLabel() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getWhatsHotLabel());
        }
        final int _tmp_6;
        _tmp_6 = entity.getEnableAchievementsFeature() ? 1 : 0;
        statement.bindLong(10, _tmp_6);
        final int _tmp_7;
        _tmp_7 = entity.getEnableInviteAFriend() ? 1 : 0;
        statement.bindLong(11, _tmp_7);
        statement.bindLong(12, entity.getTimestamp());
        // Slot 13 is the WHERE key. Slot 1 gets the same id, so an update never moves a row to
        // another key.
        statement.bindLong(13, entity.getId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM wap_global_settings";
        return _query;
      }
    };
  }

  /**
   * Empty because every column maps to a primitive or a `String`.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * The id is bound once when the flow is built, so every emission reads the same row. A changed
   * id needs a new flow.
   */
  @Override
  public Flow<GlobalSettingsEntity> getGlobalSettingsFlow(final int id) {
    final String _sql = "SELECT * FROM wap_global_settings where id = ?";
    // Acquired once and kept for the flow's whole life, since each re-run reuses the bound query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Passing `false` reads outside a transaction. Any write to `wap_global_settings`, even to
    // another id's row, makes the flow re-run and emit again.
    return CoroutinesRoom.createFlow(database, false, new String[]{"wap_global_settings"}, new Callable<GlobalSettingsEntity>() {
      @Override
      @Nullable
      public GlobalSettingsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name on each run; a column missing from the result
          // throws `IllegalArgumentException`.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfShowSignedInVisitsOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "show_signed_in_visits_only");
          final int _cursorIndexOfShowVisitClassCount = CursorUtil.getColumnIndexOrThrow(_cursor, "show_visit_class_count");
          final int _cursorIndexOfDeferAddUser = CursorUtil.getColumnIndexOrThrow(_cursor, "defer_add_user");
          final int _cursorIndexOfHideHomeScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_home_screen");
          final int _cursorIndexOfVideoTab = CursorUtil.getColumnIndexOrThrow(_cursor, "video_tab");
          final int _cursorIndexOfSyncCreditCardWithProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_credit_card_with_profile");
          final int _cursorIndexOfEnableMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_metrics");
          final int _cursorIndexOfWhatsHotLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "whats_hot_label");
          final int _cursorIndexOfEnableAchievementsFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_achievements_feature");
          final int _cursorIndexOfEnableInviteAFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_invite_a_friend");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final GlobalSettingsEntity _result;
          // Only the first matching row is mapped; any further rows are ignored.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            // `id` is read as `int`, matching the method's `int` parameter, though it is bound
            // with `bindLong`.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpShowSignedInVisitsOnly;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShowSignedInVisitsOnly);
            // Any nonzero stored value reads as true. So 1 gives true, 0 gives false, and a stray
            // 2 would also give true.
            _tmpShowSignedInVisitsOnly = _tmp != 0;
            final boolean _tmpShowVisitClassCount;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShowVisitClassCount);
            _tmpShowVisitClassCount = _tmp_1 != 0;
            final boolean _tmpDeferAddUser;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDeferAddUser);
            _tmpDeferAddUser = _tmp_2 != 0;
            final boolean _tmpHideHomeScreen;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfHideHomeScreen);
            _tmpHideHomeScreen = _tmp_3 != 0;
            final String _tmpVideoTab;
            if (_cursor.isNull(_cursorIndexOfVideoTab)) {
              _tmpVideoTab = null;
            } else {
              _tmpVideoTab = _cursor.getString(_cursorIndexOfVideoTab);
            }
            final boolean _tmpSyncCreditCardWithProfile;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSyncCreditCardWithProfile);
            _tmpSyncCreditCardWithProfile = _tmp_4 != 0;
            final boolean _tmpEnableMetrics;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEnableMetrics);
            _tmpEnableMetrics = _tmp_5 != 0;
            final String _tmpWhatsHotLabel;
            if (_cursor.isNull(_cursorIndexOfWhatsHotLabel)) {
              _tmpWhatsHotLabel = null;
            } else {
              _tmpWhatsHotLabel = _cursor.getString(_cursorIndexOfWhatsHotLabel);
            }
            final boolean _tmpEnableAchievementsFeature;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEnableAchievementsFeature);
            _tmpEnableAchievementsFeature = _tmp_6 != 0;
            final boolean _tmpEnableInviteAFriend;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfEnableInviteAFriend);
            _tmpEnableInviteAFriend = _tmp_7 != 0;
            // The constructor takes the eleven non-timestamp values in table order; the timestamp
            // is set separately below.
            _result = new GlobalSettingsEntity(_tmpId,_tmpShowSignedInVisitsOnly,_tmpShowVisitClassCount,_tmpDeferAddUser,_tmpHideHomeScreen,_tmpVideoTab,_tmpSyncCreditCardWithProfile,_tmpEnableMetrics,_tmpWhatsHotLabel,_tmpEnableAchievementsFeature,_tmpEnableInviteAFriend);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result.setTimestamp(_tmpTimestamp);
          } else {
            // No row for the id emits null, so collectors must handle a null value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Release waits until the callable is collected, because every re-run of the flow needs
        // the statement.
        _statement.release();
      }
    });
  }

  /**
   * One-shot version of the flow query. It suspends until the single row is read and resumes with
   * the entity, or null if no row has the id.
   */
  @Override
  public Object getGlobalSettings(final int id,
      final Continuation<? super GlobalSettingsEntity> continuation) {
    final String _sql = "SELECT * FROM wap_global_settings where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Lets Room abort the running SQLite query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing `false` means the read needs no transaction; it runs on Room's query executor.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<GlobalSettingsEntity>() {
      @Override
      @Nullable
      public GlobalSettingsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfShowSignedInVisitsOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "show_signed_in_visits_only");
          final int _cursorIndexOfShowVisitClassCount = CursorUtil.getColumnIndexOrThrow(_cursor, "show_visit_class_count");
          final int _cursorIndexOfDeferAddUser = CursorUtil.getColumnIndexOrThrow(_cursor, "defer_add_user");
          final int _cursorIndexOfHideHomeScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_home_screen");
          final int _cursorIndexOfVideoTab = CursorUtil.getColumnIndexOrThrow(_cursor, "video_tab");
          final int _cursorIndexOfSyncCreditCardWithProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_credit_card_with_profile");
          final int _cursorIndexOfEnableMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_metrics");
          final int _cursorIndexOfWhatsHotLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "whats_hot_label");
          final int _cursorIndexOfEnableAchievementsFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_achievements_feature");
          final int _cursorIndexOfEnableInviteAFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_invite_a_friend");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final GlobalSettingsEntity _result;
          // Same mapping as the flow: nonzero integers become true, and NULL text becomes null.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpShowSignedInVisitsOnly;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShowSignedInVisitsOnly);
            _tmpShowSignedInVisitsOnly = _tmp != 0;
            final boolean _tmpShowVisitClassCount;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShowVisitClassCount);
            _tmpShowVisitClassCount = _tmp_1 != 0;
            final boolean _tmpDeferAddUser;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDeferAddUser);
            _tmpDeferAddUser = _tmp_2 != 0;
            final boolean _tmpHideHomeScreen;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfHideHomeScreen);
            _tmpHideHomeScreen = _tmp_3 != 0;
            final String _tmpVideoTab;
            if (_cursor.isNull(_cursorIndexOfVideoTab)) {
              _tmpVideoTab = null;
            } else {
              _tmpVideoTab = _cursor.getString(_cursorIndexOfVideoTab);
            }
            final boolean _tmpSyncCreditCardWithProfile;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSyncCreditCardWithProfile);
            _tmpSyncCreditCardWithProfile = _tmp_4 != 0;
            final boolean _tmpEnableMetrics;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEnableMetrics);
            _tmpEnableMetrics = _tmp_5 != 0;
            final String _tmpWhatsHotLabel;
            if (_cursor.isNull(_cursorIndexOfWhatsHotLabel)) {
              _tmpWhatsHotLabel = null;
            } else {
              _tmpWhatsHotLabel = _cursor.getString(_cursorIndexOfWhatsHotLabel);
            }
            final boolean _tmpEnableAchievementsFeature;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEnableAchievementsFeature);
            _tmpEnableAchievementsFeature = _tmp_6 != 0;
            final boolean _tmpEnableInviteAFriend;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfEnableInviteAFriend);
            _tmpEnableInviteAFriend = _tmp_7 != 0;
            _result = new GlobalSettingsEntity(_tmpId,_tmpShowSignedInVisitsOnly,_tmpShowVisitClassCount,_tmpDeferAddUser,_tmpHideHomeScreen,_tmpVideoTab,_tmpSyncCreditCardWithProfile,_tmpEnableMetrics,_tmpWhatsHotLabel,_tmpEnableAchievementsFeature,_tmpEnableInviteAFriend);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result.setTimestamp(_tmpTimestamp);
          } else {
            // An absent row resumes the caller with null rather than throwing.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the one read, because this query is never re-run, unlike the
          // flow's.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Resumes with the new row id, or -1 when a row with that id already existed and the insert was
   * ignored.
   */
  @Override
  public Object insert(final GlobalSettingsEntity settings,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // `setTransactionSuccessful` is reached only if the insert returned normally. Otherwise
        // the `endTransaction` in the finally block rolls back.
        database.beginTransaction();
        try {
          final Long _result = insertionAdapter.insertAndReturnId(settings);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Resumes with the number of rows changed: 1 when the id exists, 0 when it doesn't or a
   * constraint blocked the write.
   */
  @Override
  public Object update(final GlobalSettingsEntity settings,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        database.beginTransaction();
        try {
          // `handle` binds the entity into the shared UPDATE and returns its change count, all
          // inside the transaction opened above.
          final Integer _total = deleteOrUpdateAdapter.handle(settings);
          database.setTransactionSuccessful();
          return _total;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }
}
