/*
 * Maps profile entities to and from the subscriber_user_profile table of a Room database, one row
 * per userId and siteId pair. The constructor builds reusable statement holders once: an insert
 * adapter binding 26 columns, an update adapter binding the same 26 plus the two key values for
 * its WHERE clause, and a shared DELETE for clearing the table. Each public method is the Java
 * form of a suspend call: it hands a Callable and the caller's Continuation to
 * CoroutinesRoom.execute, and writes run inside an explicit transaction. getProfile reads one row
 * back into an entity. One LocalDateConverter is shared by both write paths and the read path so
 * birthDate is stored and parsed the same way.
 */
package com.weldaza.fma.core.data.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity;

import converters.LocalDateConverter;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Concrete SubscriberUserProfileDao: every operation here is SQL against subscriber_user_profile
 * on the single database passed to the constructor.
 */
@SuppressWarnings("unchecked")
public final class FamilyAccountsBinding extends SubscriberUserProfileDao {
  /**
   * Database that every statement is compiled against and every transaction is begun and ended on;
   * set once in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Holder for the INSERT OR IGNORE statement; insert reuses it and gets back the new row id.
   */
  private final EntityInsertionAdapter<SubscriberClientProfileEntity> __insertionAdapterOfSubscriberClientProfileEntity;

  /**
   * Shared by both bind methods and getProfile, so birthDate always goes through toDatabaseValue
   * on write and fromDatabaseValue on read.
   */
  private final LocalDateConverter __localDateConverter = new LocalDateConverter();

  /**
   * Holder for the UPDATE OR IGNORE statement keyed on userId and siteId; update reuses it and
   * gets back a changed-row count.
   */
  private final EntityDeletionOrUpdateAdapter<SubscriberClientProfileEntity> __updateAdapterOfSubscriberClientProfileEntity;

  /**
   * Shared statement that clears the whole table; acquired and released around each deleteAll
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  /**
   * Only builds the statement holders, each supplying its SQL through a createQuery override; the
   * database reference must be set first because every holder is constructed with it.
   */
  public FamilyAccountsBinding(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubscriberClientProfileEntity = new EntityInsertionAdapter<SubscriberClientProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers that bind uses: 1 is userId, 2
        // siteId, 4 birthDate, 8 emailOptIn, 26 timestamp. OR IGNORE means a row that would break
        // a table constraint is skipped rather than replacing the stored one.
        return "INSERT OR IGNORE INTO `subscriber_user_profile` (`userId`,`siteId`,`addressLine`,`birthDate`,`city`,`country`,`email`,`emailOptIn`,`emergencyContactInfoEmail`,`emergencyContactInfoName`,`emergencyContactInfoPhone`,`emergencyContactInfoRelationship`,`firstName`,`gender`,`homePhone`,`isCompany`,`isMale`,`lastName`,`liabilityRelease`,`middleName`,`mobilePhone`,`postalCode`,`referredBy`,`state`,`workPhone`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 26 in the column order of the INSERT. Each nullable text field is
      // bound as SQL NULL or as its string, and each boolean as 1 or 0. If a field is reordered or
      // added, both this list and the SQL must change together.
      @Override
      public void bind(SupportSQLiteStatement stmt, SubscriberClientProfileEntity value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getSiteId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSiteId());
        }
        if (value.getAddressLine() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddressLine());
        }
        // birthDate is first turned into a string by the converter; a null string is then stored
        // as NULL, so the column holds text or nothing.
        final String _tmp = __localDateConverter.toDatabaseValue(value.getBirthDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getCity() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCountry());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        // Booleans are stored as integers. For example, emailOptIn true and isCompany false bind
        // placeholder 8 to 1 and placeholder 16 to 0.
        final int _tmp_1 = value.isEmailOptIn() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        if (value.getEmergencyContactEmail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEmergencyContactEmail());
        }
        if (value.getEmergencyContactName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEmergencyContactName());
        }
        if (value.getEmergencyContactPhone() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEmergencyContactPhone());
        }
        if (value.getEmergencyContactRelationship() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getEmergencyContactRelationship());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFirstName());
        }
        if (value.getGender() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getGender());
        }
        if (value.getHomePhone() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHomePhone());
        }
        final int _tmp_2 = value.isCompany() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3 = value.isMale() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        if (value.getLastName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLastName());
        }
        final int _tmp_4 = value.isLiabilityRelease() ? 1 : 0;
        stmt.bindLong(19, _tmp_4);
        if (value.getMiddleName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getMiddleName());
        }
        if (value.getMobilePhone() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMobilePhone());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPostalCode());
        }
        if (value.getReferredBy() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getReferredBy());
        }
        if (value.getState() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getState());
        }
        if (value.getWorkPhone() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getWorkPhone());
        }
        // timestamp is a primitive long, so it has no null branch and is always written.
        stmt.bindLong(26, value.getTimestamp());
      }
    };
    this.__updateAdapterOfSubscriberClientProfileEntity = new EntityDeletionOrUpdateAdapter<SubscriberClientProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // Both SET and WHERE take their key values from the same entity, so the row is found by
        // its own userId and siteId and rewritten in place; an update cannot move a profile to a
        // different key. If no row matches, nothing changes and no row is inserted.
        return "UPDATE OR IGNORE `subscriber_user_profile` SET `userId` = ?,`siteId` = ?,`addressLine` = ?,`birthDate` = ?,`city` = ?,`country` = ?,`email` = ?,`emailOptIn` = ?,`emergencyContactInfoEmail` = ?,`emergencyContactInfoName` = ?,`emergencyContactInfoPhone` = ?,`emergencyContactInfoRelationship` = ?,`firstName` = ?,`gender` = ?,`homePhone` = ?,`isCompany` = ?,`isMale` = ?,`lastName` = ?,`liabilityRelease` = ?,`middleName` = ?,`mobilePhone` = ?,`postalCode` = ?,`referredBy` = ?,`state` = ?,`workPhone` = ?,`timestamp` = ? WHERE `userId` = ? AND `siteId` = ?";
      }

      // Positions 1 to 26 are bound exactly as in the insert adapter; 27 and 28 feed the WHERE
      // clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, SubscriberClientProfileEntity value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getSiteId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSiteId());
        }
        if (value.getAddressLine() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddressLine());
        }
        final String _tmp = __localDateConverter.toDatabaseValue(value.getBirthDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getCity() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCountry());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        final int _tmp_1 = value.isEmailOptIn() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        if (value.getEmergencyContactEmail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEmergencyContactEmail());
        }
        if (value.getEmergencyContactName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEmergencyContactName());
        }
        if (value.getEmergencyContactPhone() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEmergencyContactPhone());
        }
        if (value.getEmergencyContactRelationship() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getEmergencyContactRelationship());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFirstName());
        }
        if (value.getGender() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getGender());
        }
        if (value.getHomePhone() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHomePhone());
        }
        final int _tmp_2 = value.isCompany() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3 = value.isMale() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        if (value.getLastName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLastName());
        }
        final int _tmp_4 = value.isLiabilityRelease() ? 1 : 0;
        stmt.bindLong(19, _tmp_4);
        if (value.getMiddleName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getMiddleName());
        }
        if (value.getMobilePhone() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMobilePhone());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPostalCode());
        }
        if (value.getReferredBy() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getReferredBy());
        }
        if (value.getState() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getState());
        }
        if (value.getWorkPhone() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getWorkPhone());
        }
        stmt.bindLong(26, value.getTimestamp());
        // The key is bound a second time for the WHERE clause. With userId "u1" and siteId "s1",
        // placeholders 1 and 27 get "u1", and 2 and 28 get "s1". A null key binds NULL, and in SQL
        // "userId = NULL" matches no row, so such an update changes 0 rows.
        if (value.getUserId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getUserId());
        }
        if (value.getSiteId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getSiteId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every profile for every user and site is removed.
        final String _query = "DELETE FROM subscriber_user_profile";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM subscriber_user_profile WHERE userId = ? AND siteId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list, so the database supplies no converter instances to this class; the
   * LocalDateConverter field is created here directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Suspend-style insert: the Object result is either the coroutine suspension marker or the row
   * id, and the Long is delivered through the continuation. The true flag tells Room the work is
   * transactional.
   */
  @Override
  public Object insert(final SubscriberClientProfileEntity profile,
      final Continuation<? super Long> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction is only marked successful after the insert returns. If the insert
        // throws, endTransaction in the finally block rolls back instead of committing, and the
        // exception reaches the caller through the continuation.
        __db.beginTransaction();
        try {
          // Returns the new row id. When OR IGNORE skips the row because of a conflict, no row is
          // inserted and the id is -1, so callers can tell a skipped insert from a stored one.
          final long _result = __insertionAdapterOfSubscriberClientProfileEntity.insertAndReturnId(profile);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object update(final SubscriberClientProfileEntity profile,
      final Continuation<? super Integer> arg1) {
    // Suspend-style update; it resumes the continuation with the number of rows changed, which is
    // 0 when no row has the entity's userId and siteId.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity through the update adapter and runs the UPDATE, returning the
          // affected-row count.
          final int _total = __updateAdapterOfSubscriberClientProfileEntity.handle(profile);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> arg0) {
    // Clears the table inside a transaction and completes with Unit, since the deleted count is
    // not returned.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The compiled statement is taken from its holder before the transaction opens and must be
        // handed back afterward.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction and sits in finally, so the statement is returned
          // on both success and failure and later deleteAll calls can reuse it.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, arg0);
  }

  /**
   * Looks up one profile by its userId and siteId and completes with the entity, or with null when
   * no row matches.
   */
  @Override
  public Object getProfile(final String userId, final String siteId,
      final Continuation<? super SubscriberClientProfileEntity> arg2) {
    // SELECT * is safe against column order because each column is located by name below.
    final String _sql = "SELECT * FROM subscriber_user_profile WHERE userId = ? AND siteId = ?";
    // Takes a pooled query object sized for two arguments; it is released in the finally block
    // once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Arguments are bound on the calling thread before execution. A null userId or siteId binds
    // NULL, which the "= ?" test never matches, so the lookup then returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    // Lets cancelling the calling coroutine also cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks this as a plain read that needs no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SubscriberClientProfileEntity>() {
      @Override
      public SubscriberClientProfileEntity call() throws Exception {
        // Runs the bound query. The false argument means the cursor is not copied into memory
        // first, so it must stay open until every column has been read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each index is found by column name and throws if a column is absent, so a table
          // missing any expected column fails here instead of yielding a partly filled entity.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
          final int _cursorIndexOfAddressLine = CursorUtil.getColumnIndexOrThrow(_cursor, "addressLine");
          final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDate");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfEmailOptIn = CursorUtil.getColumnIndexOrThrow(_cursor, "emailOptIn");
          final int _cursorIndexOfEmergencyContactInfoEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "emergencyContactInfoEmail");
          final int _cursorIndexOfEmergencyContactInfoName = CursorUtil.getColumnIndexOrThrow(_cursor, "emergencyContactInfoName");
          final int _cursorIndexOfEmergencyContactInfoPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "emergencyContactInfoPhone");
          final int _cursorIndexOfEmergencyContactInfoRelationship = CursorUtil.getColumnIndexOrThrow(_cursor, "emergencyContactInfoRelationship");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfHomePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "homePhone");
          final int _cursorIndexOfIsCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompany");
          final int _cursorIndexOfIsMale = CursorUtil.getColumnIndexOrThrow(_cursor, "isMale");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfLiabilityRelease = CursorUtil.getColumnIndexOrThrow(_cursor, "liabilityRelease");
          final int _cursorIndexOfMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "middleName");
          final int _cursorIndexOfMobilePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mobilePhone");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
          final int _cursorIndexOfReferredBy = CursorUtil.getColumnIndexOrThrow(_cursor, "referredBy");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfWorkPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "workPhone");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final SubscriberClientProfileEntity _result;
          // Only the first row is read; the key filter makes the result one row or none, and with
          // none the method returns null.
          if(_cursor.moveToFirst()) {
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpSiteId;
            if (_cursor.isNull(_cursorIndexOfSiteId)) {
              _tmpSiteId = null;
            } else {
              _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
            }
            final String _tmpAddressLine;
            if (_cursor.isNull(_cursorIndexOfAddressLine)) {
              _tmpAddressLine = null;
            } else {
              _tmpAddressLine = _cursor.getString(_cursorIndexOfAddressLine);
            }
            // The stored birthDate text is read as-is or as null, then handed to the converter to
            // build the LocalDate.
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBirthDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBirthDate);
            }
            final LocalDate _tmpBirthDate;
            // The converter, not the cursor, decides how the stored text becomes a date, matching
            // toDatabaseValue on the write side.
            _tmpBirthDate = __localDateConverter.fromDatabaseValue(_tmp);
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final boolean _tmpIsEmailOptIn;
            final int _tmp_1;
            // Boolean columns are read as integers, and any nonzero value counts as true, so 1
            // becomes true and 0 becomes false.
            _tmp_1 = _cursor.getInt(_cursorIndexOfEmailOptIn);
            _tmpIsEmailOptIn = _tmp_1 != 0;
            final String _tmpEmergencyContactEmail;
            if (_cursor.isNull(_cursorIndexOfEmergencyContactInfoEmail)) {
              _tmpEmergencyContactEmail = null;
            } else {
              _tmpEmergencyContactEmail = _cursor.getString(_cursorIndexOfEmergencyContactInfoEmail);
            }
            final String _tmpEmergencyContactName;
            if (_cursor.isNull(_cursorIndexOfEmergencyContactInfoName)) {
              _tmpEmergencyContactName = null;
            } else {
              _tmpEmergencyContactName = _cursor.getString(_cursorIndexOfEmergencyContactInfoName);
            }
            final String _tmpEmergencyContactPhone;
            if (_cursor.isNull(_cursorIndexOfEmergencyContactInfoPhone)) {
              _tmpEmergencyContactPhone = null;
            } else {
              _tmpEmergencyContactPhone = _cursor.getString(_cursorIndexOfEmergencyContactInfoPhone);
            }
            final String _tmpEmergencyContactRelationship;
            if (_cursor.isNull(_cursorIndexOfEmergencyContactInfoRelationship)) {
              _tmpEmergencyContactRelationship = null;
            } else {
              _tmpEmergencyContactRelationship = _cursor.getString(_cursorIndexOfEmergencyContactInfoRelationship);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpGender;
            if (_cursor.isNull(_cursorIndexOfGender)) {
              _tmpGender = null;
            } else {
              _tmpGender = _cursor.getString(_cursorIndexOfGender);
            }
            final String _tmpHomePhone;
            if (_cursor.isNull(_cursorIndexOfHomePhone)) {
              _tmpHomePhone = null;
            } else {
              _tmpHomePhone = _cursor.getString(_cursorIndexOfHomePhone);
            }
            final boolean _tmpIsCompany;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsCompany);
            _tmpIsCompany = _tmp_2 != 0;
            final boolean _tmpIsMale;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMale);
            _tmpIsMale = _tmp_3 != 0;
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final boolean _tmpIsLiabilityRelease;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfLiabilityRelease);
            _tmpIsLiabilityRelease = _tmp_4 != 0;
            final String _tmpMiddleName;
            if (_cursor.isNull(_cursorIndexOfMiddleName)) {
              _tmpMiddleName = null;
            } else {
              _tmpMiddleName = _cursor.getString(_cursorIndexOfMiddleName);
            }
            final String _tmpMobilePhone;
            if (_cursor.isNull(_cursorIndexOfMobilePhone)) {
              _tmpMobilePhone = null;
            } else {
              _tmpMobilePhone = _cursor.getString(_cursorIndexOfMobilePhone);
            }
            final String _tmpPostalCode;
            if (_cursor.isNull(_cursorIndexOfPostalCode)) {
              _tmpPostalCode = null;
            } else {
              _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            }
            final String _tmpReferredBy;
            if (_cursor.isNull(_cursorIndexOfReferredBy)) {
              _tmpReferredBy = null;
            } else {
              _tmpReferredBy = _cursor.getString(_cursorIndexOfReferredBy);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpWorkPhone;
            if (_cursor.isNull(_cursorIndexOfWorkPhone)) {
              _tmpWorkPhone = null;
            } else {
              _tmpWorkPhone = _cursor.getString(_cursorIndexOfWorkPhone);
            }
            // The constructor takes 25 values in table-column order without timestamp; timestamp
            // is assigned right after, so a row's stored time replaces whatever the entity was
            // built with.
            _result = new SubscriberClientProfileEntity(_tmpUserId,_tmpSiteId,_tmpAddressLine,_tmpBirthDate,_tmpCity,_tmpCountry,_tmpEmail,_tmpIsEmailOptIn,_tmpEmergencyContactEmail,_tmpEmergencyContactName,_tmpEmergencyContactPhone,_tmpEmergencyContactRelationship,_tmpFirstName,_tmpGender,_tmpHomePhone,_tmpIsCompany,_tmpIsMale,_tmpLastName,_tmpIsLiabilityRelease,_tmpMiddleName,_tmpMobilePhone,_tmpPostalCode,_tmpReferredBy,_tmpState,_tmpWorkPhone);
            _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
          } else {
            // No matching row: the method completes with null instead of throwing.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released, on both normal return and
          // exception, so neither stays held after the read.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg2);
  }
}
