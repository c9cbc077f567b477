/*
 * Caches a gym's location record in wap_location_info, and its social links and promo groups in
 * two child tables, all keyed by the gym id. __bindInfo binds the 35 location columns in the order
 * COLUMNS lists them. The INSERT OR IGNORE, INSERT OR REPLACE and UPDATE statements all share that
 * order, while __queryInfo reads the columns back by name. Reads go through __readInfo, which
 * opens a transaction and assembles the location and both lists into one LocationInfoEntity for
 * both the one-shot read and the observed flow. storeWapInfo runs the parent class's store logic
 * in a single transaction.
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
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.EntityWapLocationInfo;
import com.weldaza.fma.core.data.cache.entities.LocationInfoEntity;
import com.weldaza.fma.core.data.remote.model.GymSettings;
import com.weldaza.fma.core.domain.WapLocationInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dto.PromoGroupDto;
import dto.SocialLinkDto;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/** Room DAO for wap_location_info and its promo groups and links, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WapLocationInfoDao_Impl extends WapLocationInfoDao {
  // All three location statements share this list. Its 35 names map one-to-one onto the positions
  // 1 to 35 bound by __bindInfo, so adding, removing or moving a column means changing both, plus
  // the placeholder counts.
  private static final String COLUMNS = "`id`,`site_id`,`location_id`,`title`,`address`,`address2`,`comments`,`phone`,`email`,`website`,`monday`,`tuesday`,`wednesday`,`thursday`,`friday`,`saturday`,`sunday`,`latitude`,`longitude`,`fitmetrix_club_id`,`fitmetrix_studio_id`,`settings_enableCancellation`,`settings_enableSpots`,`settings_enablePromo`,`settings_enableWaitlist`,`settings_enableRecurring`,`settings_enableSelfBooking`,`settings_enableOnlineBooking`,`settings_enableFamilyBooking`,`settings_enableGuestBooking`,`settings_enableLiveEdit`,`settings_enableSubscriberClientCheckIn`,`settings_hasMasterLocation`,`settings_helpUrl`,`settings_barcodeType`";

  // The twelve nullable flags, in the order of bind positions 22 to 33 and of the first twelve
  // GymSettings constructor arguments. Each is read from the column named settings_ plus the name.
  private static final String[] SETTINGS = {"enableCancellation", "enableSpots", "enablePromo", "enableWaitlist", "enableRecurring", "enableSelfBooking", "enableOnlineBooking", "enableFamilyBooking", "enableGuestBooking", "enableLiveEdit", "enableSubscriberClientCheckIn", "hasMasterLocation"};

  private final RoomDatabase __db;

  // Used by insert: OR IGNORE leaves an existing conflicting row untouched and returns -1.
  private final EntityInsertionAdapter<EntityWapLocationInfo> __insertionAdapterOfInfo;

  // Used by insertLocationInfo: OR REPLACE deletes a conflicting row and writes the new one in its
  // place.
  private final EntityInsertionAdapter<EntityWapLocationInfo> __replaceAdapterOfInfo;

  private final EntityDeletionOrUpdateAdapter<EntityWapLocationInfo> __updateAdapterOfInfo;

  private final EntityInsertionAdapter<PromoGroupDto> __insertionAdapterOfPromoGroupDto;

  private final EntityInsertionAdapter<SocialLinkDto> __insertionAdapterOfSocialLinkDto;

  private final SharedSQLiteStatement __preparedStmtOfDeletePromoGroups;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLocationLinks;

  public WapLocationInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInfo = infoAdapter(__db, "INSERT OR IGNORE");
    this.__replaceAdapterOfInfo = infoAdapter(__db, "INSERT OR REPLACE");
    this.__updateAdapterOfInfo = new EntityDeletionOrUpdateAdapter<EntityWapLocationInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The parenthesised list assigns COLUMNS to the 35 placeholders by position; placeholder
        // 36 is the WHERE id.
        return "UPDATE OR IGNORE `wap_location_info` SET (" + COLUMNS + ") = (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EntityWapLocationInfo entity) {
        __bindInfo(statement, entity);
        // The WHERE id comes from the same entity, so the row keeps its id and every other column
        // is overwritten.
        statement.bindLong(36, entity.getId());
      }
    };
    this.__insertionAdapterOfPromoGroupDto = new EntityInsertionAdapter<PromoGroupDto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `wap_promo_groups` (`promo_group_id`,`group_name`,`description`,`promo_group_gym_id`,`gym_sort_order`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PromoGroupDto entity) {
        statement.bindLong(1, entity.getPromoGroupId());
        statement.bindString(2, entity.getGroupName());
        statement.bindString(3, entity.getDescription());
        statement.bindLong(4, entity.getGymId());
        statement.bindLong(5, entity.getGymSortOrder());
      }
    };
    this.__insertionAdapterOfSocialLinkDto = new EntityInsertionAdapter<SocialLinkDto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns a bound 0 into NULL, so a link whose id is 0 is written with a NULL id. Any
        // other id is kept, and with OR REPLACE a clashing row is replaced.
        return "INSERT OR REPLACE INTO `wap_location_info_links` (`id`,`gym_id`,`label`,`url`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SocialLinkDto entity) {
        statement.bindLong(1, entity.getWapSocialLinkId());
        statement.bindLong(2, entity.getGymId());
        statement.bindString(3, entity.getLabel());
        statement.bindString(4, entity.getUrl());
      }
    };
    this.__preparedStmtOfDeletePromoGroups = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM wap_promo_groups where promo_group_gym_id = ?";
      }
    };
    this.__preparedStmtOfDeleteLocationLinks = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM wap_location_info_links where gym_id = ?";
      }
    };
  }

  // Builds a location insert adapter for the given conflict verb; for example, "INSERT OR IGNORE"
  // gives "INSERT OR IGNORE INTO `wap_location_info` (...)". Both adapters bind through
  // __bindInfo.
  private static EntityInsertionAdapter<EntityWapLocationInfo> infoAdapter(final RoomDatabase db,
      final String verb) {
    return new EntityInsertionAdapter<EntityWapLocationInfo>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        return verb + " INTO `wap_location_info` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EntityWapLocationInfo entity) {
        __bindInfo(statement, entity);
      }
    };
  }

  // The layout is fixed: 1 to 3 are the ids, 4 to 17 the fourteen text values (title at 4 through
  // sunday at 17), 18 and 19 latitude and longitude, 20 and 21 the fitmetrix ids, 22 to 33 the
  // flags, 34 helpUrl and 35 barcodeType.
  private static void __bindInfo(final SupportSQLiteStatement s, final EntityWapLocationInfo e) {
    s.bindLong(1, e.getId());
    s.bindLong(2, e.getSiteId());
    s.bindLong(3, e.getLocationId());
    final String[] texts = {e.getTitle(), e.getAddress(), e.getAddress2(), e.getComments(), e.getPhone(),
        e.getEmail(), e.getWebsite(), e.getMonday(), e.getTuesday(), e.getWednesday(), e.getThursday(),
        e.getFriday(), e.getSaturday(), e.getSunday()};
    // These fourteen values go through bindString, which does not accept null, so none of them may
    // be null here.
    for (int i = 0; i < texts.length; i++) {
      s.bindString(4 + i, texts[i]);
    }
    s.bindDouble(18, e.getLatitude());
    s.bindDouble(19, e.getLongitude());
    s.bindString(20, e.getFitmetrixClubId());
    s.bindString(21, e.getFitmetrixStudioId());
    final GymSettings g = e.getSettings();
    final Boolean[] flags = {g.getEnableCancellation(), g.getEnableSpots(), g.getEnablePromo(),
        g.getEnableWaitlist(), g.getEnableRecurring(), g.getEnableSelfBooking(),
        g.getEnableOnlineBooking(), g.getEnableFamilyBooking(), g.getEnableGuestBooking(),
        g.getEnableLiveEdit(), g.getEnableSubscriberClientCheckIn(), g.getHasMasterLocation()};
    // A null flag is stored as NULL, true as 1 and false as 0. For example, enablePromo, index 2,
    // lands on position 24.
    for (int i = 0; i < flags.length; i++) {
      if (flags[i] == null) {
        s.bindNull(22 + i);
      } else {
        s.bindLong(22 + i, flags[i] ? 1 : 0);
      }
    }
    if (g.getHelpUrl() == null) {
      s.bindNull(34);
    } else {
      s.bindString(34, g.getHelpUrl());
    }
    if (g.getBarcodeType() == null) {
      s.bindNull(35);
    } else {
      s.bindString(35, g.getBarcodeType());
    }
  }

  @Override
  public Object insert(final EntityWapLocationInfo obj, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Long _result = __insertionAdapterOfInfo.insertAndReturnId(obj);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object update(final EntityWapLocationInfo obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        final Integer _total = __updateAdapterOfInfo.handle(obj);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object storeWapInfo(final WapLocationInfoEntity info, final Continuation<? super Unit> $completion) {
    // Runs the parent's storeWapInfo inside withTransaction, so every write it makes through this
    // database commits together or is rolled back if it throws.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> WapLocationInfoDao_Impl.super.storeWapInfo(info, __cont), $completion);
  }

  @Override
  public Object insertLocationInfo(final EntityWapLocationInfo info,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // OR REPLACE overwrites any conflicting location row, whereas insert keeps it.
        __replaceAdapterOfInfo.insert(info);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object insertPromoGroups(final List<PromoGroupDto> groups,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // The whole list is written in one transaction. A promo group that conflicts with a stored
        // row replaces it, and an empty list writes nothing.
        __insertionAdapterOfPromoGroupDto.insert(groups);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object insertLocationLinks(final List<SocialLinkDto> groups,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // All links are written in one transaction, so a failure part way through rolls back those
        // already written.
        __insertionAdapterOfSocialLinkDto.insert(groups);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object deletePromoGroups(final int gymId, final Continuation<? super Integer> $completion) {
    return __delete(__preparedStmtOfDeletePromoGroups, gymId, $completion);
  }

  @Override
  public Object deleteLocationLinks(final int gymId, final Continuation<? super Integer> $completion) {
    return __delete(__preparedStmtOfDeleteLocationLinks, gymId, $completion);
  }

  // The shared body of both deletes binds gymId as the single argument and runs the DELETE in a
  // transaction. It returns the number of rows removed, 0 when the gym has none.
  private Object __delete(final SharedSQLiteStatement statement, final int gymId,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      final SupportSQLiteStatement _stmt = statement.acquire();
      _stmt.bindLong(1, gymId);
      try {
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      } finally {
        // Released in the outer finally so the shared statement can be acquired again even when
        // the delete threw.
        statement.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object getWapLocationInfo(final int gymId,
      final Continuation<? super LocationInfoEntity> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing true runs the read on Room's transaction executor, where __readInfo opens its own
    // transaction.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, () -> __readInfo(gymId), $completion);
  }

  @Override
  public Flow<LocationInfoEntity> observeWapLocationInfo(final int gymId) {
    // The flow re-runs after a write to any of the three tables, because a change to links or
    // promo groups alone also changes the assembled result.
    return CoroutinesRoom.createFlow(__db, true,
        new String[] {"wap_location_info_links", "wap_promo_groups", "wap_location_info"}, () -> __readInfo(gymId));
  }

  // The @Transaction read of the row and its two relations.
  @Nullable
  private LocationInfoEntity __readInfo(final int gymId) {
    // One transaction lets the three queries see the same state, so a concurrent write cannot land
    // between reading the location and reading its lists.
    __db.beginTransaction();
    try {
      final EntityWapLocationInfo _location = __queryInfo(gymId);
      // No location row means null, and the two child tables are then not queried at all, even if
      // they hold rows for that gym.
      final LocationInfoEntity _result = _location == null ? null
          : new LocationInfoEntity(_location, __queryLinks(gymId), __queryPromoGroups(gymId));
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns a pooled one-argument query bound to gymId. The caller owns it and must release it
  // after closing the cursor, as each query method does in its finally.
  private RoomSQLiteQuery __byGym(final String sql, final int gymId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    _statement.bindLong(1, gymId);
    return _statement;
  }

  @Nullable
  private EntityWapLocationInfo __queryInfo(final int gymId) {
    final RoomSQLiteQuery _statement = __byGym("SELECT * FROM wap_location_info WHERE id = ?", gymId);
    final Cursor c = DBUtil.query(__db, _statement, false, null);
    try {
      if (!c.moveToFirst()) {
        return null;
      }
      final Boolean[] flags = new Boolean[SETTINGS.length];
      for (int i = 0; i < SETTINGS.length; i++) {
        final int index = CursorUtil.getColumnIndexOrThrow(c, "settings_" + SETTINGS[i]);
        // NULL stays null rather than false, mirroring how __bindInfo stores a null flag, and any
        // non-zero value reads as true.
        flags[i] = c.isNull(index) ? null : c.getInt(index) != 0;
      }
      final GymSettings _settings = new GymSettings(flags[0], flags[1], flags[2], flags[3], flags[4],
          flags[5], flags[6], flags[7], flags[8], flags[9], flags[10], flags[11],
          c.getString(CursorUtil.getColumnIndexOrThrow(c, "settings_helpUrl")), null,
          c.getString(CursorUtil.getColumnIndexOrThrow(c, "settings_barcodeType")));
      return new EntityWapLocationInfo(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "id")),
          c.getLong(CursorUtil.getColumnIndexOrThrow(c, "site_id")),
          c.getInt(CursorUtil.getColumnIndexOrThrow(c, "location_id")),
          __text(c, "title"), __text(c, "address"), __text(c, "address2"), __text(c, "comments"),
          __text(c, "phone"), __text(c, "email"), __text(c, "website"), __text(c, "monday"),
          __text(c, "tuesday"), __text(c, "wednesday"), __text(c, "thursday"), __text(c, "friday"),
          __text(c, "saturday"), __text(c, "sunday"),
          c.getDouble(CursorUtil.getColumnIndexOrThrow(c, "latitude")),
          c.getDouble(CursorUtil.getColumnIndexOrThrow(c, "longitude")),
          __text(c, "fitmetrix_club_id"), __text(c, "fitmetrix_studio_id"), _settings);
    } finally {
      c.close();
      _statement.release();
    }
  }

  // Reads a text column by name, resolving its index on each call.
  private static String __text(final Cursor c, final String column) {
    return c.getString(CursorUtil.getColumnIndexOrThrow(c, column));
  }

  private List<SocialLinkDto> __queryLinks(final int gymId) {
    // Links come back ordered by id, so the list keeps a stable order across flow emissions.
    final RoomSQLiteQuery _statement = __byGym("SELECT * FROM wap_location_info_links WHERE gym_id = ? ORDER BY id", gymId);
    final Cursor c = DBUtil.query(__db, _statement, false, null);
    try {
      final List<SocialLinkDto> _result = new ArrayList<SocialLinkDto>(c.getCount());
      while (c.moveToNext()) {
        _result.add(new SocialLinkDto(c.getLong(CursorUtil.getColumnIndexOrThrow(c, "id")),
            c.getInt(CursorUtil.getColumnIndexOrThrow(c, "gym_id")), __text(c, "label"), __text(c, "url")));
      }
      return _result;
    } finally {
      c.close();
      _statement.release();
    }
  }

  private List<PromoGroupDto> __queryPromoGroups(final int gymId) {
    // Ordered by gym_sort_order; rows with equal sort order have no fixed order relative to each
    // other.
    final RoomSQLiteQuery _statement = __byGym("SELECT * FROM wap_promo_groups WHERE promo_group_gym_id = ? ORDER BY gym_sort_order", gymId);
    final Cursor c = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PromoGroupDto> _result = new ArrayList<PromoGroupDto>(c.getCount());
      while (c.moveToNext()) {
        _result.add(new PromoGroupDto(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "promo_group_id")),
            __text(c, "group_name"), __text(c, "description"),
            c.getInt(CursorUtil.getColumnIndexOrThrow(c, "promo_group_gym_id")),
            c.getInt(CursorUtil.getColumnIndexOrThrow(c, "gym_sort_order"))));
      }
      return _result;
    } finally {
      c.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because this DAO converts every column itself and needs no provided converters.
    return Collections.emptyList();
  }
}
