/*
 * Maps ChartEntity objects to rows of the `charts` table and back, for a RoomDatabase passed in at
 * construction. The constructor builds one reusable adapter or shared statement for each kind of
 * write: insert, delete by id, update by id, and delete all. Suspending writes run inside an
 * explicit transaction through CoroutinesRoom. Reads run a SELECT, find every column index by
 * name, and rebuild each row into a ChartEntity, using the same LocationConverter instance as the
 * writes to turn the stored birthPlace string into a LocationSelection. Reads come in three forms:
 * a Flow that re-queries whenever `charts` changes, suspending one-shot queries, and blocking
 * "Sync" variants.
 */
package com.example.aiprophet.data;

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

import com.example.aiprophet.model.LocationSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Each abstract ChartDao method is implemented here as SQL run against the `charts` table; the
 * suspending methods take a Continuation and return Object, following the Kotlin calling
 * convention for suspend functions.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChartDao_Impl implements ChartDao {
  // Database that every adapter, shared statement and query in this class is bound to;
  // transactions are begun and ended on it directly.
  private final RoomDatabase __db;

  // Builds and binds the INSERT used by insert, so a write does not have to assemble the SQL each
  // time.
  private final EntityInsertionAdapter<ChartEntity> __insertionAdapterOfChartEntity;

  // One converter serves both directions: bind() turns a LocationSelection into the string stored
  // in `birthPlace`, and every read turns that string back. The two conversions must stay inverses
  // of each other, or a chart that is saved and reloaded will come back with a different birth
  // place.
  private final LocationConverter __locationConverter = new LocationConverter();

  // Deletes one row chosen by id; the other fields of the entity passed in play no part.
  private final EntityDeletionOrUpdateAdapter<ChartEntity> __deletionAdapterOfChartEntity;

  // Rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<ChartEntity> __updateAdapterOfChartEntity;

  // Holds a single statement that is handed out by acquire() and returned by release(), so
  // deleteAllCharts does not compile the SQL again on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCharts;

  // Every adapter is created here, before any DAO method can run, and each one keeps a reference
  // to __db.
  public ChartDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChartEntity = new EntityInsertionAdapter<ChartEntity>(__db) {
      @Override
      protected String createQuery() {
        // The placeholder order here must match the bind indexes below. nullif(?, 0) stores NULL
        // in place of an id of 0 and stores any other id as given. For example, id 0 becomes NULL,
        // which lets SQLite choose the key when `id` is an integer primary key, while id 7 is
        // written as 7. OR ABORT makes a conflict, such as an id that already exists, end the
        // statement with an exception.
        return "INSERT OR ABORT INTO `charts` (`id`,`name`,`birthDateTimeStr`,`genderStr`,`lunarDate`,`birthPlace`,`yearStem`,`yearBranch`,`monthStem`,`monthBranch`,`dayStem`,`dayBranch`,`hourStem`,`hourBranch`,`relationshipType`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ChartEntity value) {
        // Index 1 feeds the nullif placeholder, so an entity built with id 0 gets its key from the
        // database.
        stmt.bindLong(1, value.getId());
        // bindString on Android's SQLite binding throws IllegalArgumentException for a null value.
        // That means each string bound in this method, the converted birthPlace included, must be
        // non-null.
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getBirthDateTimeStr());
        stmt.bindString(4, value.getGenderStr());
        stmt.bindString(5, value.getLunarDate());
        // birthPlace is stored as text produced by the shared converter; the read paths run the
        // result back through toLocationSelection.
        final String _tmp = __locationConverter.fromLocationSelection(value.getBirthPlace());
        stmt.bindString(6, _tmp);
        stmt.bindString(7, value.getYearStem());
        stmt.bindString(8, value.getYearBranch());
        stmt.bindString(9, value.getMonthStem());
        stmt.bindString(10, value.getMonthBranch());
        stmt.bindString(11, value.getDayStem());
        stmt.bindString(12, value.getDayBranch());
        stmt.bindString(13, value.getHourStem());
        stmt.bindString(14, value.getHourBranch());
        stmt.bindString(15, value.getRelationshipType());
        // createdAt is written as a long; getAllCharts and getAllChartsSync sort by this column,
        // newest first.
        stmt.bindLong(16, value.getCreatedAt());
      }
    };
    this.__deletionAdapterOfChartEntity = new EntityDeletionOrUpdateAdapter<ChartEntity>(__db) {
      @Override
      protected String createQuery() {
        // Only the id decides which row is removed. If no row has that id, nothing is deleted and
        // no error is raised.
        return "DELETE FROM `charts` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ChartEntity value) {
        // The single placeholder receives the entity's id; all other fields are ignored.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfChartEntity = new EntityDeletionOrUpdateAdapter<ChartEntity>(__db) {
      @Override
      protected String createQuery() {
        // Has 17 placeholders: 16 for the SET list, in the same order as the INSERT columns, plus
        // one for WHERE. OR ABORT ends the statement with an exception if the new values break a
        // constraint.
        return "UPDATE OR ABORT `charts` SET `id` = ?,`name` = ?,`birthDateTimeStr` = ?,`genderStr` = ?,`lunarDate` = ?,`birthPlace` = ?,`yearStem` = ?,`yearBranch` = ?,`monthStem` = ?,`monthBranch` = ?,`dayStem` = ?,`dayBranch` = ?,`hourStem` = ?,`hourBranch` = ?,`relationshipType` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ChartEntity value) {
        // The SET indexes 1 to 16 follow the same order as the insertion bind, so a column added
        // to one adapter must be added to the other at the same position.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getBirthDateTimeStr());
        stmt.bindString(4, value.getGenderStr());
        stmt.bindString(5, value.getLunarDate());
        final String _tmp = __locationConverter.fromLocationSelection(value.getBirthPlace());
        stmt.bindString(6, _tmp);
        stmt.bindString(7, value.getYearStem());
        stmt.bindString(8, value.getYearBranch());
        stmt.bindString(9, value.getMonthStem());
        stmt.bindString(10, value.getMonthBranch());
        stmt.bindString(11, value.getDayStem());
        stmt.bindString(12, value.getDayBranch());
        stmt.bindString(13, value.getHourStem());
        stmt.bindString(14, value.getHourBranch());
        stmt.bindString(15, value.getRelationshipType());
        stmt.bindLong(16, value.getCreatedAt());
        // The WHERE placeholder takes the same id that index 1 writes into `id`, so an update
        // never moves a row to a different key.
        stmt.bindLong(17, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllCharts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause and no parameters, so each run removes every row in `charts`.
        final String _query = "DELETE FROM charts";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ChartEntity chart, final Continuation<? super Long> $completion) {
    // Passing true runs the callable as a transaction on the CoroutinesRoom write path; the Long
    // is the value returned from insertAndReturnId.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Begin, mark successful, then end in finally. If the insert throws, for example on an OR
        // ABORT conflict, setTransactionSuccessful is skipped, so endTransaction rolls back and
        // the exception reaches the caller.
        __db.beginTransaction();
        try {
          // Returns the row id of the new row. For an entity with id 0, that is the key SQLite
          // picked because of the nullif in the INSERT.
          final Long _result = __insertionAdapterOfChartEntity.insertAndReturnId(chart);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final ChartEntity chart, final Continuation<? super Unit> $completion) {
    // Uses the same transaction pattern as insert; nothing comes back to the caller except Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle() binds the id and runs the DELETE. The affected-row count it returns is
          // discarded, so deleting a chart that is not stored cannot be told apart from a
          // successful delete.
          __deletionAdapterOfChartEntity.handle(chart);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final ChartEntity chart, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Also discards the affected-row count, so updating an id that has no row completes
          // without inserting anything.
          __updateAdapterOfChartEntity.handle(chart);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllCharts(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The acquired statement has to be released on every path, hence the outer try/finally
        // that wraps the transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCharts.acquire();
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is not used; an empty table simply deletes zero rows.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release runs after endTransaction, whether or not the DELETE succeeded, so the shared
          // statement can be acquired again on the next call.
          __preparedStmtOfDeleteAllCharts.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<ChartEntity>> getAllCharts() {
    // Sorts newest first by createdAt; rows with equal createdAt values have no defined order
    // among themselves.
    final String _sql = "SELECT * FROM charts ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow watches the `charts` table, and every insert, update or delete there makes
    // CoroutinesRoom run call() again and emit a fresh list. Passing false means the query runs
    // outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"charts"}, new Callable<List<ChartEntity>>() {
      @Override
      public List<ChartEntity> call() throws Exception {
        // A new cursor is opened on each run of the Flow, while the same _statement is reused
        // across all runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each index is looked up by name once, before the loop. getColumnIndexOrThrow throws if
          // a column is missing, so a schema that lacks any of these sixteen columns fails here
          // rather than while reading a row.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfBirthDateTimeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDateTimeStr");
          final int _cursorIndexOfGenderStr = CursorUtil.getColumnIndexOrThrow(_cursor, "genderStr");
          final int _cursorIndexOfLunarDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lunarDate");
          final int _cursorIndexOfBirthPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "birthPlace");
          final int _cursorIndexOfYearStem = CursorUtil.getColumnIndexOrThrow(_cursor, "yearStem");
          final int _cursorIndexOfYearBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "yearBranch");
          final int _cursorIndexOfMonthStem = CursorUtil.getColumnIndexOrThrow(_cursor, "monthStem");
          final int _cursorIndexOfMonthBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "monthBranch");
          final int _cursorIndexOfDayStem = CursorUtil.getColumnIndexOrThrow(_cursor, "dayStem");
          final int _cursorIndexOfDayBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "dayBranch");
          final int _cursorIndexOfHourStem = CursorUtil.getColumnIndexOrThrow(_cursor, "hourStem");
          final int _cursorIndexOfHourBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "hourBranch");
          final int _cursorIndexOfRelationshipType = CursorUtil.getColumnIndexOrThrow(_cursor, "relationshipType");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // The list is sized to the cursor's row count; an empty table produces an empty list,
          // never null.
          final List<ChartEntity> _result = new ArrayList<ChartEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChartEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpBirthDateTimeStr;
            _tmpBirthDateTimeStr = _cursor.getString(_cursorIndexOfBirthDateTimeStr);
            final String _tmpGenderStr;
            _tmpGenderStr = _cursor.getString(_cursorIndexOfGenderStr);
            final String _tmpLunarDate;
            _tmpLunarDate = _cursor.getString(_cursorIndexOfLunarDate);
            final LocationSelection _tmpBirthPlace;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfBirthPlace);
            // Turns the stored text back into a LocationSelection through the same converter that
            // bind() used on the write path.
            _tmpBirthPlace = __locationConverter.toLocationSelection(_tmp);
            final String _tmpYearStem;
            _tmpYearStem = _cursor.getString(_cursorIndexOfYearStem);
            final String _tmpYearBranch;
            _tmpYearBranch = _cursor.getString(_cursorIndexOfYearBranch);
            final String _tmpMonthStem;
            _tmpMonthStem = _cursor.getString(_cursorIndexOfMonthStem);
            final String _tmpMonthBranch;
            _tmpMonthBranch = _cursor.getString(_cursorIndexOfMonthBranch);
            final String _tmpDayStem;
            _tmpDayStem = _cursor.getString(_cursorIndexOfDayStem);
            final String _tmpDayBranch;
            _tmpDayBranch = _cursor.getString(_cursorIndexOfDayBranch);
            final String _tmpHourStem;
            _tmpHourStem = _cursor.getString(_cursorIndexOfHourStem);
            final String _tmpHourBranch;
            _tmpHourBranch = _cursor.getString(_cursorIndexOfHourBranch);
            final String _tmpRelationshipType;
            _tmpRelationshipType = _cursor.getString(_cursorIndexOfRelationshipType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // The arguments must follow the order of ChartEntity's constructor. Several are
            // Strings, so two swapped String arguments would still compile but would put the
            // values into the wrong fields.
            _item = new ChartEntity(_tmpId,_tmpName,_tmpBirthDateTimeStr,_tmpGenderStr,_tmpLunarDate,_tmpBirthPlace,_tmpYearStem,_tmpYearBranch,_tmpMonthStem,_tmpMonthBranch,_tmpDayStem,_tmpDayBranch,_tmpHourStem,_tmpHourBranch,_tmpRelationshipType,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays alive because the next change to
          // the table reruns this same callable with it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is returned to Room's pool only when the callable is garbage-collected,
        // since it has to last as long as the Flow can re-query.
        _statement.release();
      }
    });
  }

  @Override
  public List<ChartEntity> getAllChartsSync() {
    // Runs the same query as getAllCharts, but once and blocking the calling thread, with no
    // change observation.
    final String _sql = "SELECT * FROM charts ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This throws if the calling thread is inside a suspending Room transaction, where a blocking
    // query like this one is not permitted.
    __db.assertNotSuspendingTransaction();
    // The query runs on the caller's thread, so this must not be called where blocking database
    // work is forbidden.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBirthDateTimeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDateTimeStr");
      final int _cursorIndexOfGenderStr = CursorUtil.getColumnIndexOrThrow(_cursor, "genderStr");
      final int _cursorIndexOfLunarDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lunarDate");
      final int _cursorIndexOfBirthPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "birthPlace");
      final int _cursorIndexOfYearStem = CursorUtil.getColumnIndexOrThrow(_cursor, "yearStem");
      final int _cursorIndexOfYearBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "yearBranch");
      final int _cursorIndexOfMonthStem = CursorUtil.getColumnIndexOrThrow(_cursor, "monthStem");
      final int _cursorIndexOfMonthBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "monthBranch");
      final int _cursorIndexOfDayStem = CursorUtil.getColumnIndexOrThrow(_cursor, "dayStem");
      final int _cursorIndexOfDayBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "dayBranch");
      final int _cursorIndexOfHourStem = CursorUtil.getColumnIndexOrThrow(_cursor, "hourStem");
      final int _cursorIndexOfHourBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "hourBranch");
      final int _cursorIndexOfRelationshipType = CursorUtil.getColumnIndexOrThrow(_cursor, "relationshipType");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final List<ChartEntity> _result = new ArrayList<ChartEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpBirthDateTimeStr;
        _tmpBirthDateTimeStr = _cursor.getString(_cursorIndexOfBirthDateTimeStr);
        final String _tmpGenderStr;
        _tmpGenderStr = _cursor.getString(_cursorIndexOfGenderStr);
        final String _tmpLunarDate;
        _tmpLunarDate = _cursor.getString(_cursorIndexOfLunarDate);
        final LocationSelection _tmpBirthPlace;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfBirthPlace);
        _tmpBirthPlace = __locationConverter.toLocationSelection(_tmp);
        final String _tmpYearStem;
        _tmpYearStem = _cursor.getString(_cursorIndexOfYearStem);
        final String _tmpYearBranch;
        _tmpYearBranch = _cursor.getString(_cursorIndexOfYearBranch);
        final String _tmpMonthStem;
        _tmpMonthStem = _cursor.getString(_cursorIndexOfMonthStem);
        final String _tmpMonthBranch;
        _tmpMonthBranch = _cursor.getString(_cursorIndexOfMonthBranch);
        final String _tmpDayStem;
        _tmpDayStem = _cursor.getString(_cursorIndexOfDayStem);
        final String _tmpDayBranch;
        _tmpDayBranch = _cursor.getString(_cursorIndexOfDayBranch);
        final String _tmpHourStem;
        _tmpHourStem = _cursor.getString(_cursorIndexOfHourStem);
        final String _tmpHourBranch;
        _tmpHourBranch = _cursor.getString(_cursorIndexOfHourBranch);
        final String _tmpRelationshipType;
        _tmpRelationshipType = _cursor.getString(_cursorIndexOfRelationshipType);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item = new ChartEntity(_tmpId,_tmpName,_tmpBirthDateTimeStr,_tmpGenderStr,_tmpLunarDate,_tmpBirthPlace,_tmpYearStem,_tmpYearBranch,_tmpMonthStem,_tmpMonthBranch,_tmpDayStem,_tmpDayBranch,_tmpHourStem,_tmpHourBranch,_tmpRelationshipType,_tmpCreatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released after the cursor closes, on both the success path and the
      // failure path, because this query object is used just once.
      _statement.release();
    }
  }

  @Override
  public Object getChartById(final long chartId, final Continuation<? super ChartEntity> $completion) {
    // The chartId is bound as a parameter and is never placed into the SQL text.
    final String _sql = "SELECT * FROM charts WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chartId);
    // The signal lets cancellation of the calling coroutine cancel the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false makes this a plain read outside a transaction; the Continuation receives the
    // ChartEntity or null.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChartEntity>() {
      @Override
      public ChartEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfBirthDateTimeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDateTimeStr");
          final int _cursorIndexOfGenderStr = CursorUtil.getColumnIndexOrThrow(_cursor, "genderStr");
          final int _cursorIndexOfLunarDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lunarDate");
          final int _cursorIndexOfBirthPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "birthPlace");
          final int _cursorIndexOfYearStem = CursorUtil.getColumnIndexOrThrow(_cursor, "yearStem");
          final int _cursorIndexOfYearBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "yearBranch");
          final int _cursorIndexOfMonthStem = CursorUtil.getColumnIndexOrThrow(_cursor, "monthStem");
          final int _cursorIndexOfMonthBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "monthBranch");
          final int _cursorIndexOfDayStem = CursorUtil.getColumnIndexOrThrow(_cursor, "dayStem");
          final int _cursorIndexOfDayBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "dayBranch");
          final int _cursorIndexOfHourStem = CursorUtil.getColumnIndexOrThrow(_cursor, "hourStem");
          final int _cursorIndexOfHourBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "hourBranch");
          final int _cursorIndexOfRelationshipType = CursorUtil.getColumnIndexOrThrow(_cursor, "relationshipType");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final ChartEntity _result;
          // Only the first row is read. When no row has the given id, the result is null, not an
          // exception.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpBirthDateTimeStr;
            _tmpBirthDateTimeStr = _cursor.getString(_cursorIndexOfBirthDateTimeStr);
            final String _tmpGenderStr;
            _tmpGenderStr = _cursor.getString(_cursorIndexOfGenderStr);
            final String _tmpLunarDate;
            _tmpLunarDate = _cursor.getString(_cursorIndexOfLunarDate);
            final LocationSelection _tmpBirthPlace;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfBirthPlace);
            _tmpBirthPlace = __locationConverter.toLocationSelection(_tmp);
            final String _tmpYearStem;
            _tmpYearStem = _cursor.getString(_cursorIndexOfYearStem);
            final String _tmpYearBranch;
            _tmpYearBranch = _cursor.getString(_cursorIndexOfYearBranch);
            final String _tmpMonthStem;
            _tmpMonthStem = _cursor.getString(_cursorIndexOfMonthStem);
            final String _tmpMonthBranch;
            _tmpMonthBranch = _cursor.getString(_cursorIndexOfMonthBranch);
            final String _tmpDayStem;
            _tmpDayStem = _cursor.getString(_cursorIndexOfDayStem);
            final String _tmpDayBranch;
            _tmpDayBranch = _cursor.getString(_cursorIndexOfDayBranch);
            final String _tmpHourStem;
            _tmpHourStem = _cursor.getString(_cursorIndexOfHourStem);
            final String _tmpHourBranch;
            _tmpHourBranch = _cursor.getString(_cursorIndexOfHourBranch);
            final String _tmpRelationshipType;
            _tmpRelationshipType = _cursor.getString(_cursorIndexOfRelationshipType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new ChartEntity(_tmpId,_tmpName,_tmpBirthDateTimeStr,_tmpGenderStr,_tmpLunarDate,_tmpBirthPlace,_tmpYearStem,_tmpYearBranch,_tmpMonthStem,_tmpMonthBranch,_tmpDayStem,_tmpDayBranch,_tmpHourStem,_tmpHourBranch,_tmpRelationshipType,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This query is one-shot, unlike the Flow, so the statement goes back to the pool as
          // soon as the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public ChartEntity getChartByIdSync(final long chartId) {
    // Blocking version of getChartById: same SQL and same mapping, with null for an unknown id.
    final String _sql = "SELECT * FROM charts WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chartId);
    // Like getAllChartsSync, this refuses to run while the calling thread is inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBirthDateTimeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDateTimeStr");
      final int _cursorIndexOfGenderStr = CursorUtil.getColumnIndexOrThrow(_cursor, "genderStr");
      final int _cursorIndexOfLunarDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lunarDate");
      final int _cursorIndexOfBirthPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "birthPlace");
      final int _cursorIndexOfYearStem = CursorUtil.getColumnIndexOrThrow(_cursor, "yearStem");
      final int _cursorIndexOfYearBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "yearBranch");
      final int _cursorIndexOfMonthStem = CursorUtil.getColumnIndexOrThrow(_cursor, "monthStem");
      final int _cursorIndexOfMonthBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "monthBranch");
      final int _cursorIndexOfDayStem = CursorUtil.getColumnIndexOrThrow(_cursor, "dayStem");
      final int _cursorIndexOfDayBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "dayBranch");
      final int _cursorIndexOfHourStem = CursorUtil.getColumnIndexOrThrow(_cursor, "hourStem");
      final int _cursorIndexOfHourBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "hourBranch");
      final int _cursorIndexOfRelationshipType = CursorUtil.getColumnIndexOrThrow(_cursor, "relationshipType");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final ChartEntity _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpBirthDateTimeStr;
        _tmpBirthDateTimeStr = _cursor.getString(_cursorIndexOfBirthDateTimeStr);
        final String _tmpGenderStr;
        _tmpGenderStr = _cursor.getString(_cursorIndexOfGenderStr);
        final String _tmpLunarDate;
        _tmpLunarDate = _cursor.getString(_cursorIndexOfLunarDate);
        final LocationSelection _tmpBirthPlace;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfBirthPlace);
        _tmpBirthPlace = __locationConverter.toLocationSelection(_tmp);
        final String _tmpYearStem;
        _tmpYearStem = _cursor.getString(_cursorIndexOfYearStem);
        final String _tmpYearBranch;
        _tmpYearBranch = _cursor.getString(_cursorIndexOfYearBranch);
        final String _tmpMonthStem;
        _tmpMonthStem = _cursor.getString(_cursorIndexOfMonthStem);
        final String _tmpMonthBranch;
        _tmpMonthBranch = _cursor.getString(_cursorIndexOfMonthBranch);
        final String _tmpDayStem;
        _tmpDayStem = _cursor.getString(_cursorIndexOfDayStem);
        final String _tmpDayBranch;
        _tmpDayBranch = _cursor.getString(_cursorIndexOfDayBranch);
        final String _tmpHourStem;
        _tmpHourStem = _cursor.getString(_cursorIndexOfHourStem);
        final String _tmpHourBranch;
        _tmpHourBranch = _cursor.getString(_cursorIndexOfHourBranch);
        final String _tmpRelationshipType;
        _tmpRelationshipType = _cursor.getString(_cursorIndexOfRelationshipType);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result = new ChartEntity(_tmpId,_tmpName,_tmpBirthDateTimeStr,_tmpGenderStr,_tmpLunarDate,_tmpBirthPlace,_tmpYearStem,_tmpYearBranch,_tmpMonthStem,_tmpMonthBranch,_tmpDayStem,_tmpDayBranch,_tmpHourStem,_tmpHourBranch,_tmpRelationshipType,_tmpCreatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object getChartCountByRelationshipType(final String relationshipType,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) yields exactly one row even when nothing matches; relationshipType is compared by
    // exact string equality.
    final String _sql = "SELECT COUNT(*) FROM charts WHERE relationshipType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, relationshipType);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The else branch returns 0 if no row comes back. With COUNT(*), a matching set of zero
          // rows also reads as 0 from column 0.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Column 0 is the only column in the result. For example, three charts with the given
            // relationshipType give 3.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getPersonalChart(final Continuation<? super ChartEntity> $completion) {
    // Matches the fixed relationshipType literal written into the SQL, so callers bind no
    // arguments. LIMIT 1 with no ORDER BY lets SQLite choose which matching row comes back when
    // there are several.
    final String _sql = "SELECT * FROM charts WHERE relationshipType = '本人' LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChartEntity>() {
      @Override
      public ChartEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfBirthDateTimeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDateTimeStr");
          final int _cursorIndexOfGenderStr = CursorUtil.getColumnIndexOrThrow(_cursor, "genderStr");
          final int _cursorIndexOfLunarDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lunarDate");
          final int _cursorIndexOfBirthPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "birthPlace");
          final int _cursorIndexOfYearStem = CursorUtil.getColumnIndexOrThrow(_cursor, "yearStem");
          final int _cursorIndexOfYearBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "yearBranch");
          final int _cursorIndexOfMonthStem = CursorUtil.getColumnIndexOrThrow(_cursor, "monthStem");
          final int _cursorIndexOfMonthBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "monthBranch");
          final int _cursorIndexOfDayStem = CursorUtil.getColumnIndexOrThrow(_cursor, "dayStem");
          final int _cursorIndexOfDayBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "dayBranch");
          final int _cursorIndexOfHourStem = CursorUtil.getColumnIndexOrThrow(_cursor, "hourStem");
          final int _cursorIndexOfHourBranch = CursorUtil.getColumnIndexOrThrow(_cursor, "hourBranch");
          final int _cursorIndexOfRelationshipType = CursorUtil.getColumnIndexOrThrow(_cursor, "relationshipType");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final ChartEntity _result;
          // The result is null when no chart has that relationshipType; otherwise one row is
          // mapped, the same way as in getChartById.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpBirthDateTimeStr;
            _tmpBirthDateTimeStr = _cursor.getString(_cursorIndexOfBirthDateTimeStr);
            final String _tmpGenderStr;
            _tmpGenderStr = _cursor.getString(_cursorIndexOfGenderStr);
            final String _tmpLunarDate;
            _tmpLunarDate = _cursor.getString(_cursorIndexOfLunarDate);
            final LocationSelection _tmpBirthPlace;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfBirthPlace);
            _tmpBirthPlace = __locationConverter.toLocationSelection(_tmp);
            final String _tmpYearStem;
            _tmpYearStem = _cursor.getString(_cursorIndexOfYearStem);
            final String _tmpYearBranch;
            _tmpYearBranch = _cursor.getString(_cursorIndexOfYearBranch);
            final String _tmpMonthStem;
            _tmpMonthStem = _cursor.getString(_cursorIndexOfMonthStem);
            final String _tmpMonthBranch;
            _tmpMonthBranch = _cursor.getString(_cursorIndexOfMonthBranch);
            final String _tmpDayStem;
            _tmpDayStem = _cursor.getString(_cursorIndexOfDayStem);
            final String _tmpDayBranch;
            _tmpDayBranch = _cursor.getString(_cursorIndexOfDayBranch);
            final String _tmpHourStem;
            _tmpHourStem = _cursor.getString(_cursorIndexOfHourStem);
            final String _tmpHourBranch;
            _tmpHourBranch = _cursor.getString(_cursorIndexOfHourBranch);
            final String _tmpRelationshipType;
            _tmpRelationshipType = _cursor.getString(_cursorIndexOfRelationshipType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new ChartEntity(_tmpId,_tmpName,_tmpBirthDateTimeStr,_tmpGenderStr,_tmpLunarDate,_tmpBirthPlace,_tmpYearStem,_tmpYearBranch,_tmpMonthStem,_tmpMonthBranch,_tmpDayStem,_tmpDayBranch,_tmpHourStem,_tmpHourBranch,_tmpRelationshipType,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The empty list means this DAO asks the database for no converter instances. It creates its own
  // LocationConverter in a field instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
