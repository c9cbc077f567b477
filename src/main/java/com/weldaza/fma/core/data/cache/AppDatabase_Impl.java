/*
 * Builds and opens the SQLite cache behind AppDatabase. createOpenHelper gives Room's open helper
 * a delegate that creates every table at schema version 1, writes a fixed identity string into
 * room_master_table, and attaches the invalidation tracker each time the file is opened.
 * dropAllTables, clearAllTables and the tracker all read the same TABLES array, so a table added
 * to createAllTables also needs an entry there. Each DAO accessor builds one implementation bound
 * to this database on first use and returns that same instance afterwards.
 * getRequiredTypeConverters tells Room which converter classes each DAO implementation asks for.
 */
package com.weldaza.fma.core.data.cache;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written like room-compiler 2.6.1 output for [AppDatabase], since no annotation processor runs in
 * this build. The DAO impls are the hand-written ones beside it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // createAllTables stores this in room_master_table, and RoomOpenHelper receives it as both the
  // expected and the legacy hash. When an existing file is opened, Room compares the stored value
  // with it and refuses to open if neither matches, so changing this string makes every installed
  // database fail that check.
  private static final String IDENTITY_HASH = "fma-cache-v1";

  // Lists every table the schema creates, in creation order. dropAllTables, the per-table DELETE
  // in clearAllTables and the invalidation tracker's watched set all come from this array, so a
  // name missing here is neither cleared nor observed.
  private static final String[] TABLES = {"appLinks", "blocked_reviews", "client_assignable_id", "client_credit_card", "country", "site_settings", "staff", "user", "user_site", "user_business_link", "subscriber_user_profile", "subscriber_tab", "wap_global_settings", "wap_locations", "wap_location_info", "wap_promo_groups", "wap_location_info_links", "service_category"};
  // Each DAO is built lazily and kept as one instance. The fields are volatile so that a thread
  // reading a non-null field outside the lock also sees the fully constructed object.
  private volatile AppLinksDao _appLinksDao;
  private volatile BlockedReviewDao _blockedReviewDao;
  private volatile ClientAssignableIdDao _clientAssignableIdDao;
  private volatile ClientCreditCardDao _clientCreditCardDao;
  private volatile CountryDao _countryDao;
  private volatile SiteSettingsDao _siteSettingsDao;
  private volatile StaffDao _staffDao;
  private volatile UserDao _userDao;
  private volatile UserSiteDao _userSiteDao;
  private volatile UserBusinessLinkDao _userBusinessLinkDao;
  private volatile SubscriberUserProfileDao _subscriberUserProfileDao;
  private volatile SubscriberTabDao _subscriberTabDao;
  private volatile WapGlobalSettingsDao _wapGlobalSettingsDao;
  private volatile LocationCacheService _locationCacheService;
  private volatile WapLocationInfoDao _wapLocationInfoDao;
  private volatile CacheServiceCategoryDao _cacheServiceCategoryDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) fixes the schema version at 1. RoomOpenHelper calls createAllTables for a new
    // file and takes Room's migration path for an existing file stored at a different version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS lets this run without failing on a file that already holds
        // some of the tables. Each primary key below is what the DAOs' INSERT OR IGNORE collides
        // on, and that collision is how BaseDao.upsert finds out a row already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `appLinks` (`name` TEXT NOT NULL, `url` TEXT, PRIMARY KEY(`name`))");
        // All three columns form the key, so the same review can be blocked separately for each
        // site and location pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS `blocked_reviews` (`review_id` TEXT NOT NULL, `site_id` TEXT NOT NULL, `location_id` TEXT NOT NULL, PRIMARY KEY(`review_id`, `site_id`, `location_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `client_assignable_id` (`site_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `assignable_id` TEXT NOT NULL, PRIMARY KEY(`site_id`, `client_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `client_credit_card` (`site_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `last_four` TEXT, `card_holder` TEXT, `exp_month` TEXT, `exp_year` TEXT, PRIMARY KEY(`site_id`, `client_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `country` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `code` TEXT NOT NULL, `phoneCode` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `site_settings` (`site_id` TEXT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `type` TEXT NOT NULL, `category` TEXT, PRIMARY KEY(`site_id`, `name`))");
        // Staff are keyed by id and site_id together, so the same staff id can appear once per
        // site.
        db.execSQL("CREATE TABLE IF NOT EXISTS `staff` (`id` INTEGER NOT NULL, `site_id` INTEGER NOT NULL, `user_id` TEXT, `first_name` TEXT, `last_name` TEXT, `email` TEXT, `phone` TEXT, `photo_url` TEXT, `bio` TEXT, `subscriber_id` TEXT, `created_on` TEXT, `is_hidden` INTEGER NOT NULL, PRIMARY KEY(`id`, `site_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `identity_user_id` TEXT NOT NULL, `username` TEXT, `first_name` TEXT, `last_name` TEXT, `country` TEXT, `mobile_phone` TEXT, `profile_image_url` TEXT, `birth_date` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_site` (`id` INTEGER NOT NULL, `connect_user_id` TEXT, `site_id` INTEGER NOT NULL, `site_name` TEXT, `site_client_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Here id is nullable and not part of the key; rows are keyed by cache_id alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_business_link` (`cache_id` TEXT NOT NULL, `id` TEXT, `client_id` TEXT, `site_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`cache_id`))");
        // One profile is kept per userId and siteId pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS `subscriber_user_profile` (`userId` TEXT NOT NULL, `siteId` TEXT NOT NULL, `addressLine` TEXT, `birthDate` TEXT, `city` TEXT, `country` TEXT, `email` TEXT, `emailOptIn` INTEGER NOT NULL, `emergencyContactInfoEmail` TEXT, `emergencyContactInfoName` TEXT, `emergencyContactInfoPhone` TEXT, `emergencyContactInfoRelationship` TEXT, `firstName` TEXT, `gender` TEXT, `homePhone` TEXT, `isCompany` INTEGER NOT NULL, `isMale` INTEGER NOT NULL, `lastName` TEXT, `liabilityRelease` INTEGER NOT NULL, `middleName` TEXT, `mobilePhone` TEXT, `postalCode` TEXT, `referredBy` TEXT, `state` TEXT, `workPhone` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`userId`, `siteId`))");
        // Tabs are keyed by site_id and tab_id, so a tab id only needs to be unique within its
        // site.
        db.execSQL("CREATE TABLE IF NOT EXISTS `subscriber_tab` (`tab_id` INTEGER NOT NULL, `consumer_mode_name` TEXT, `sort_order` INTEGER NOT NULL, `is_reservation` INTEGER NOT NULL, `is_enrollment` INTEGER NOT NULL, `is_appointment` INTEGER NOT NULL, `type_group_ids` TEXT, `tab_data` TEXT, `site_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`site_id`, `tab_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `wap_global_settings` (`id` INTEGER NOT NULL, `show_signed_in_visits_only` INTEGER NOT NULL, `show_visit_class_count` INTEGER NOT NULL, `defer_add_user` INTEGER NOT NULL, `hide_home_screen` INTEGER NOT NULL, `video_tab` TEXT, `sync_credit_card_with_profile` INTEGER NOT NULL, `enable_metrics` INTEGER NOT NULL, `whats_hot_label` TEXT, `enable_achievements_feature` INTEGER NOT NULL, `enable_invite_a_friend` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `wap_locations` (`id` INTEGER NOT NULL, `location_name` TEXT NOT NULL, `country` TEXT NOT NULL, `city` TEXT NOT NULL, `state` TEXT NOT NULL, `address` TEXT NOT NULL, `site_id` INTEGER NOT NULL, `location_id` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `is_favorite` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Only the settings_ columns accept NULL; every other column is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `wap_location_info` (`id` INTEGER NOT NULL, `site_id` INTEGER NOT NULL, `location_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `address` TEXT NOT NULL, `address2` TEXT NOT NULL, `comments` TEXT NOT NULL, `phone` TEXT NOT NULL, `email` TEXT NOT NULL, `website` TEXT NOT NULL, `monday` TEXT NOT NULL, `tuesday` TEXT NOT NULL, `wednesday` TEXT NOT NULL, `thursday` TEXT NOT NULL, `friday` TEXT NOT NULL, `saturday` TEXT NOT NULL, `sunday` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `fitmetrix_club_id` TEXT NOT NULL, `fitmetrix_studio_id` TEXT NOT NULL, `settings_enableCancellation` INTEGER, `settings_enableSpots` INTEGER, `settings_enablePromo` INTEGER, `settings_enableWaitlist` INTEGER, `settings_enableRecurring` INTEGER, `settings_enableSelfBooking` INTEGER, `settings_enableOnlineBooking` INTEGER, `settings_enableFamilyBooking` INTEGER, `settings_enableGuestBooking` INTEGER, `settings_enableLiveEdit` INTEGER, `settings_enableSubscriberClientCheckIn` INTEGER, `settings_hasMasterLocation` INTEGER, `settings_helpUrl` TEXT, `settings_barcodeType` TEXT, PRIMARY KEY(`id`))");
        // Keyed by gym id and promo group id, so one promo group can be listed once for each gym.
        db.execSQL("CREATE TABLE IF NOT EXISTS `wap_promo_groups` (`promo_group_id` INTEGER NOT NULL, `group_name` TEXT NOT NULL, `description` TEXT NOT NULL, `promo_group_gym_id` INTEGER NOT NULL, `gym_sort_order` INTEGER NOT NULL, PRIMARY KEY(`promo_group_gym_id`, `promo_group_id`))");
        // This is the only table whose key SQLite assigns; AUTOINCREMENT also keeps it from
        // reusing the id of a deleted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `wap_location_info_links` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gym_id` INTEGER NOT NULL, `label` TEXT NOT NULL, `url` TEXT NOT NULL)");
        // is_auto_pay is part of the key, so one program can hold two rows per site: one with
        // auto-pay and one without.
        db.execSQL("CREATE TABLE IF NOT EXISTS `service_category` (`site_id` INTEGER NOT NULL, `program_id` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `is_auto_pay` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, PRIMARY KEY(`site_id`, `program_id`, `is_auto_pay`))");
        // Room's own bookkeeping table is not in TABLES, so clearAllTables and dropAllTables leave
        // it in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the row RoomOpenHelper reads the identity hash from. INSERT OR REPLACE
        // overwrites that row instead of adding a second one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      // Drops every table named in TABLES. Room calls this when it throws the schema away, for
      // example during a destructive migration.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        for (final String _table : TABLES) {
          // IF EXISTS keeps the loop going past a table that was never created.
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Runs on every open. It stores the opened database in RoomDatabase's field before the
        // tracker is set up on it.
        mDatabase = db;
        // Without this call, flows built with CoroutinesRoom.createFlow, such as
        // observeCategories, would never re-emit after writes.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Reports the schema as valid without inspecting the tables, so RoomOpenHelper's schema
        // check after creation or migration always passes.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // Names the file from the builder's configuration (AppDatabase.NAME in CacheModule) and
    // attaches the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    // The factory comes from Room's configuration, so whichever SQLite helper factory the builder
    // was given is the one that opens the file.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are declared, so only the names in TABLES can be observed.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, before any data is
    // touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction, so if any of them fails, every table is left as it
      // was.
      super.beginTransaction();
      for (final String _table : TABLES) {
        // DELETE removes only the rows; the table definitions stay.
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, even when a DELETE throws. If setTransactionSuccessful has
      // not run by then, this rolls the deletes back.
      super.endTransaction();
      // Forces the write-ahead log into the main file so the VACUUM below can reclaim the freed
      // pages. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when clearAllTables was
      // called from within an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO type to the converter classes its implementation reports; Room checks these
    // against the converters given to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // AppLinksDao_Impl, BlockedReviewDao_Impl and CacheServiceCategoryDao_Impl all report empty
    // lists, so those DAOs need no converter.
    _typeConvertersMap.put(AppLinksDao.class, AppLinksDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BlockedReviewDao.class, BlockedReviewDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClientAssignableIdDao.class, ClientAssignableIdDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClientCreditCardDao.class, ClientCreditCardDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CountryDao.class, CountryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SiteSettingsDao.class, SiteSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StaffDao.class, StaffDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    // Each value comes from the same class the matching getter constructs, including
    // UserSiteDaoImpl, UserBusinessLinkDao2 and FamilyAccountsBinding.
    _typeConvertersMap.put(UserSiteDao.class, UserSiteDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserBusinessLinkDao.class, UserBusinessLinkDao2.getRequiredConverters());
    _typeConvertersMap.put(SubscriberUserProfileDao.class, FamilyAccountsBinding.getRequiredConverters());
    _typeConvertersMap.put(SubscriberTabDao.class, SubscriberTabDao2.getRequiredConverters());
    _typeConvertersMap.put(WapGlobalSettingsDao.class, WapGlobalSettingsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LocationCacheService.class, LocationCacheService_Impl.getRequiredConverters());
    _typeConvertersMap.put(WapLocationInfoDao.class, WapLocationInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CacheServiceCategoryDao.class, CacheServiceCategoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AppLinksDao appLinksDao() {
    // This is double-checked lazy creation. The unlocked read serves every call after the first,
    // and the second null check inside the lock stops two racing first callers from each building
    // an instance. Every getter below follows the same pattern.
    if (_appLinksDao != null) {
      return _appLinksDao;
    }
    synchronized (this) {
      if (_appLinksDao == null) {
        // The DAO keeps this database and runs all of its transactions and queries through it.
        _appLinksDao = new AppLinksDao_Impl(this);
      }
      return _appLinksDao;
    }
  }

  @Override
  public BlockedReviewDao blockedReviewDao() {
    if (_blockedReviewDao != null) {
      return _blockedReviewDao;
    }
    synchronized (this) {
      if (_blockedReviewDao == null) {
        _blockedReviewDao = new BlockedReviewDao_Impl(this);
      }
      return _blockedReviewDao;
    }
  }

  @Override
  public ClientAssignableIdDao clientAssignableIdDao() {
    if (_clientAssignableIdDao != null) {
      return _clientAssignableIdDao;
    }
    synchronized (this) {
      if (_clientAssignableIdDao == null) {
        _clientAssignableIdDao = new ClientAssignableIdDao_Impl(this);
      }
      return _clientAssignableIdDao;
    }
  }

  @Override
  public ClientCreditCardDao clientCreditCardDao() {
    if (_clientCreditCardDao != null) {
      return _clientCreditCardDao;
    }
    synchronized (this) {
      if (_clientCreditCardDao == null) {
        _clientCreditCardDao = new ClientCreditCardDao_Impl(this);
      }
      return _clientCreditCardDao;
    }
  }

  @Override
  public CountryDao countryDao() {
    if (_countryDao != null) {
      return _countryDao;
    }
    synchronized (this) {
      if (_countryDao == null) {
        _countryDao = new CountryDao_Impl(this);
      }
      return _countryDao;
    }
  }

  @Override
  public SiteSettingsDao siteSettingsDao() {
    if (_siteSettingsDao != null) {
      return _siteSettingsDao;
    }
    synchronized (this) {
      if (_siteSettingsDao == null) {
        _siteSettingsDao = new SiteSettingsDao_Impl(this);
      }
      return _siteSettingsDao;
    }
  }

  @Override
  public StaffDao staffDao() {
    if (_staffDao != null) {
      return _staffDao;
    }
    synchronized (this) {
      if (_staffDao == null) {
        _staffDao = new StaffDao_Impl(this);
      }
      return _staffDao;
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    }
    synchronized (this) {
      if (_userDao == null) {
        _userDao = new UserDao_Impl(this);
      }
      return _userDao;
    }
  }

  @Override
  public UserSiteDao userSiteDao() {
    if (_userSiteDao != null) {
      return _userSiteDao;
    }
    synchronized (this) {
      if (_userSiteDao == null) {
        _userSiteDao = new UserSiteDaoImpl(this);
      }
      return _userSiteDao;
    }
  }

  @Override
  public UserBusinessLinkDao userBusinessLinkDao() {
    if (_userBusinessLinkDao != null) {
      return _userBusinessLinkDao;
    }
    synchronized (this) {
      if (_userBusinessLinkDao == null) {
        _userBusinessLinkDao = new UserBusinessLinkDao2(this);
      }
      return _userBusinessLinkDao;
    }
  }

  @Override
  public SubscriberUserProfileDao subscriberUserProfileDao() {
    if (_subscriberUserProfileDao != null) {
      return _subscriberUserProfileDao;
    }
    synchronized (this) {
      if (_subscriberUserProfileDao == null) {
        _subscriberUserProfileDao = new FamilyAccountsBinding(this);
      }
      return _subscriberUserProfileDao;
    }
  }

  @Override
  public SubscriberTabDao subscriberTabDao() {
    if (_subscriberTabDao != null) {
      return _subscriberTabDao;
    }
    synchronized (this) {
      if (_subscriberTabDao == null) {
        _subscriberTabDao = new SubscriberTabDao2(this);
      }
      return _subscriberTabDao;
    }
  }

  @Override
  public WapGlobalSettingsDao wapGlobalSettingsDao() {
    if (_wapGlobalSettingsDao != null) {
      return _wapGlobalSettingsDao;
    }
    synchronized (this) {
      if (_wapGlobalSettingsDao == null) {
        _wapGlobalSettingsDao = new WapGlobalSettingsDaoImpl(this);
      }
      return _wapGlobalSettingsDao;
    }
  }

  @Override
  public LocationCacheService locationCacheService() {
    if (_locationCacheService != null) {
      return _locationCacheService;
    }
    synchronized (this) {
      if (_locationCacheService == null) {
        _locationCacheService = new LocationCacheService_Impl(this);
      }
      return _locationCacheService;
    }
  }

  @Override
  public WapLocationInfoDao wapLocationInfoDao() {
    if (_wapLocationInfoDao != null) {
      return _wapLocationInfoDao;
    }
    synchronized (this) {
      if (_wapLocationInfoDao == null) {
        _wapLocationInfoDao = new WapLocationInfoDao_Impl(this);
      }
      return _wapLocationInfoDao;
    }
  }

  @Override
  public CacheServiceCategoryDao cacheServiceCategoryDao() {
    if (_cacheServiceCategoryDao != null) {
      return _cacheServiceCategoryDao;
    }
    synchronized (this) {
      if (_cacheServiceCategoryDao == null) {
        _cacheServiceCategoryDao = new CacheServiceCategoryDao_Impl(this);
      }
      return _cacheServiceCategoryDao;
    }
  }
}
