/*
 * Stores one card summary per site_id and client_id pair in client_credit_card: last four digits,
 * holder name, expiry month and expiry year, each of which may be null. Insert and update share
 * one binding routine, and update adds the key again for its WHERE clause. getCreditCard reads one
 * row back, and deleteAllCreditCards empties the table through a reusable shared statement. Every
 * write runs inside a transaction, so a failure leaves the table as it was.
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
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldaza.fma.core.data.cache.entities.ClientCreditCardEntity;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room DAO for client_credit_card, written like room-compiler 2.6.1 output. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientCreditCardDao_Impl extends ClientCreditCardDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClientCreditCardEntity> __insertionAdapterOfClientCreditCardEntity;

  private final EntityDeletionOrUpdateAdapter<ClientCreditCardEntity> __updateAdapterOfClientCreditCardEntity;

  // Holds the compiled DELETE so that repeated clears reuse it. Each use must pair acquire with
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCreditCards;

  public ClientCreditCardDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientCreditCardEntity = new EntityInsertionAdapter<ClientCreditCardEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE skips a card whose key is already stored, so insert leaves the existing card
        // in place and returns -1. Changing a stored card has to go through update.
        return "INSERT OR IGNORE INTO `client_credit_card` (`site_id`,`client_id`,`last_four`,`card_holder`,`exp_month`,`exp_year`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ClientCreditCardEntity entity) {
        __bindClientCreditCardEntity(statement, entity);
      }
    };
    this.__updateAdapterOfClientCreditCardEntity = new EntityDeletionOrUpdateAdapter<ClientCreditCardEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR IGNORE `client_credit_card` SET `site_id` = ?,`client_id` = ?,`last_four` = ?,`card_holder` = ?,`exp_month` = ?,`exp_year` = ? WHERE `site_id` = ? AND `client_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ClientCreditCardEntity entity) {
        // Parameters 1 to 6 are filled exactly as insert fills them. Parameters 7 and 8 then
        // select the row by the same site and client, so the key columns are written back
        // unchanged.
        __bindClientCreditCardEntity(statement, entity);
        statement.bindString(7, entity.getSiteId());
        statement.bindString(8, entity.getClientId());
      }
    };
    this.__preparedStmtOfDeleteAllCreditCards = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM client_credit_card";
      }
    };
  }

  // Binds the two key strings directly, then walks the four optional fields in column order,
  // mapping array slot i to parameter 3 + i. A null card holder sits in slot 1 and becomes
  // bindNull(4), so it is stored as SQL NULL.
  private static void __bindClientCreditCardEntity(final SupportSQLiteStatement statement,
      final ClientCreditCardEntity entity) {
    statement.bindString(1, entity.getSiteId());
    statement.bindString(2, entity.getClientId());
    // This order must match the column list in both statements: last_four, card_holder, exp_month,
    // exp_year.
    final String[] _values = {entity.getLastFour(), entity.getCardHolder(), entity.getExpMonth(), entity.getExpYear()};
    for (int _i = 0; _i < _values.length; _i++) {
      if (_values[_i] == null) {
        statement.bindNull(3 + _i);
      } else {
        statement.bindString(3 + _i, _values[_i]);
      }
    }
  }

  @Override
  public Object insert(final ClientCreditCardEntity obj, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // Returns the new row id, or -1 when OR IGNORE skipped the row. If the insert throws
        // first, endTransaction rolls the transaction back.
        final Long _result = __insertionAdapterOfClientCreditCardEntity.insertAndReturnId(obj);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object update(final ClientCreditCardEntity obj, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        // Counts the rows the UPDATE changed, which is 0 when no stored card has this site and
        // client.
        final Integer _total = __updateAdapterOfClientCreditCardEntity.handle(obj);
        __db.setTransactionSuccessful();
        return _total;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object getCreditCard(final String siteId, final String clientId,
      final Continuation<? super ClientCreditCardEntity> $completion) {
    final String _sql = "SELECT * FROM client_credit_card WHERE site_id = ? AND client_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, siteId);
    _statement.bindString(2, clientId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a read outside any transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
        final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
        final int _cursorIndexOfLastFour = CursorUtil.getColumnIndexOrThrow(_cursor, "last_four");
        final int _cursorIndexOfCardHolder = CursorUtil.getColumnIndexOrThrow(_cursor, "card_holder");
        final int _cursorIndexOfExpMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "exp_month");
        final int _cursorIndexOfExpYear = CursorUtil.getColumnIndexOrThrow(_cursor, "exp_year");
        final ClientCreditCardEntity _result;
        if (_cursor.moveToFirst()) {
          // The key columns are read directly. Each optional column is checked with isNull first,
          // so a stored NULL comes back as null.
          _result = new ClientCreditCardEntity(_cursor.getString(_cursorIndexOfSiteId),
              _cursor.getString(_cursorIndexOfClientId),
              _cursor.isNull(_cursorIndexOfLastFour) ? null : _cursor.getString(_cursorIndexOfLastFour),
              _cursor.isNull(_cursorIndexOfCardHolder) ? null : _cursor.getString(_cursorIndexOfCardHolder),
              _cursor.isNull(_cursorIndexOfExpMonth) ? null : _cursor.getString(_cursorIndexOfExpMonth),
              _cursor.isNull(_cursorIndexOfExpYear) ? null : _cursor.getString(_cursorIndexOfExpYear));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    }, $completion);
  }

  @Override
  public Object deleteAllCreditCards(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      // The statement is taken before the transaction and released in the outer finally, so it
      // goes back to the shared holder even if the delete or the commit throws.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCreditCards.acquire();
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // The row count from executeUpdateDelete is dropped, so callers learn only that the
          // clear finished.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfDeleteAllCreditCards.release(_stmt);
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
