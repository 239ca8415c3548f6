package com.q61.vb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data access for the ritualsdata table. Writes are suspend calls that run in a transaction, and
 * reads are either observed through LiveData or done as a blocking call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RitDAO_Impl implements RitDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DataRituals> __insertionAdapterOfDataRituals;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRitual;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRitualAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRitualImage;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRitualName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRitualDesc;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRitualStateChange;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRitualType;

  // All statements are built once per database and reused. Each SharedSQLiteStatement compiles its
  // SQL lazily on first acquire.
  public RitDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataRituals = new EntityInsertionAdapter<DataRituals>(__db) {
      @Override
      public String createQuery() {
        // The id goes through nullif(?, 0), so an entity whose id is still 0 is stored with a NULL
        // id and the database picks the key. Any other id is written as given, and INSERT OR
        // REPLACE then deletes any row it conflicts with before inserting, so a re-insert
        // overwrites rather than fails.
        return "INSERT OR REPLACE INTO `ritualsdata` (`id`,`goalName`,`goalTimeline`,`imagePath`,`ritualName`,`ritualDescription`,`days`,`ritualUID`,`goalUID`,`type`,`count`,`completed`,`ritGoal`,`cat`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataRituals value) {
        // Binding slots 1 to 15 must follow the column list in createQuery one to one. If a column
        // is added or moved there without moving its bind here, values land in the wrong column
        // with no error.
        stmt.bindLong(1, value.getId());
        if (value.getGoalName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGoalName());
        }
        if (value.getGoalTimeline() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGoalTimeline());
        }
        if (value.getImagePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImagePath());
        }
        if (value.getRitualName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRitualName());
        }
        if (value.getRitualDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRitualDescription());
        }
        if (value.getDays() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDays());
        }
        if (value.getRitualUID() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRitualUID());
        }
        if (value.getGoalUID() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGoalUID());
        }
        stmt.bindLong(10, value.getType());
        stmt.bindLong(11, value.getCount());
        if (value.getCompleted() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCompleted());
        }
        if (value.getRitGoal() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRitGoal());
        }
        if (value.getCat() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCat());
        }
        if (value.getTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTime());
        }
      }
    };
    // One full-row update keyed on ritualUID. Every listed column is overwritten, so callers must
    // pass current values for fields they do not mean to change.
    this.__preparedStmtOfUpdateRitual = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders run in SET order, with ritualUID last at slot 14. This order differs
        // from the method's parameter list, where type and count come after the strings.
        final String _query = "UPDATE ritualsdata SET goalName = ?,goalTimeline = ?,imagePath = ?,ritualName = ?,ritualDescription = ? ,days = ?,goalUID = ? ,completed = ? ,ritGoal = ?,cat = ?,time = ?,type = ?,count = ?   WHERE `ritualUID` = ?  ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRitualAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ritualsdata WHERE `ritualUID` = ?";
        return _query;
      }
    };
    // The narrower updates below change a single column for the row or rows with the given
    // ritualUID and leave the rest untouched.
    this.__preparedStmtOfUpdateRitualImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ritualsdata SET imagePath = ? WHERE `ritualUID` = ?  ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRitualName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ritualsdata SET ritualName = ? WHERE `ritualUID` = ?  ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRitualDesc = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ritualsdata SET ritualDescription = ? WHERE `ritualUID` = ?  ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRitualStateChange = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // completed and count change in one statement, so a reader never sees one updated without
        // the other.
        final String _query = "UPDATE ritualsdata SET completed = ?, count= ? WHERE `ritualUID` = ?  ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRitualType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ritualsdata SET type = ?  WHERE `ritualUID` = ?  ";
        return _query;
      }
    };
  }

  @Override
  public Object insertRitual(final DataRituals dataRituals,
      Continuation<? super Unit> continuation) {
    // true makes Room run the callable on its transaction executor. The returned Object is the
    // suspend result for the caller's continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The single insert is still wrapped in a transaction. A failure rolls back, and a success
        // commits before Unit is returned.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDataRituals.insert(dataRituals);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateRitual(final String goalName, final String goalTimeline,
      final String imagePath, final String ritTitle, final String ritDesc, final String dateRange,
      final String goalUID, final String ritCompleted, final String ritGoal, final String ritCat,
      final String ritTime, final int ritType, final int ritCount, final String ritualUID,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Slot numbers here must track the placeholder order in the UPDATE text. For example,
        // ritType goes to slot 12 and ritCount to slot 13, even though they are declared near the
        // end of the parameter list.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRitual.acquire();
        int _argIndex = 1;
        if (goalName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, goalName);
        }
        _argIndex = 2;
        if (goalTimeline == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, goalTimeline);
        }
        _argIndex = 3;
        if (imagePath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, imagePath);
        }
        _argIndex = 4;
        if (ritTitle == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritTitle);
        }
        _argIndex = 5;
        if (ritDesc == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritDesc);
        }
        _argIndex = 6;
        if (dateRange == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, dateRange);
        }
        _argIndex = 7;
        if (goalUID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, goalUID);
        }
        _argIndex = 8;
        if (ritCompleted == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritCompleted);
        }
        _argIndex = 9;
        if (ritGoal == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritGoal);
        }
        _argIndex = 10;
        if (ritCat == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritCat);
        }
        _argIndex = 11;
        if (ritTime == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritTime);
        }
        _argIndex = 12;
        _stmt.bindLong(_argIndex, ritType);
        _argIndex = 13;
        _stmt.bindLong(_argIndex, ritCount);
        _argIndex = 14;
        // A null ritualUID binds NULL, and "ritualUID = NULL" never matches in SQL. The update
        // then changes no row and reports no error.
        if (ritualUID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritualUID);
        }
        // The statement runs inside its own transaction. If executeUpdateDelete throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the change back.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // The statement goes back to its shared holder only after the transaction has ended.
          // Skipping the release means later calls cannot reuse the cached statement.
          __preparedStmtOfUpdateRitual.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteRitualAll(final String ritualUID, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRitualAll.acquire();
        int _argIndex = 1;
        // A null ritualUID deletes nothing, because comparing with NULL never matches. Every row
        // whose ritualUID equals the argument is removed, not just the first.
        if (ritualUID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritualUID);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteRitualAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateRitualImage(final String imagePath, final String ritualUID,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRitualImage.acquire();
        int _argIndex = 1;
        if (imagePath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, imagePath);
        }
        _argIndex = 2;
        if (ritualUID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritualUID);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateRitualImage.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateRitualName(final String ritTitle, final String ritualUID,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRitualName.acquire();
        int _argIndex = 1;
        if (ritTitle == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritTitle);
        }
        _argIndex = 2;
        if (ritualUID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritualUID);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateRitualName.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateRitualDesc(final String ritDesc, final String ritualUID,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRitualDesc.acquire();
        int _argIndex = 1;
        if (ritDesc == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritDesc);
        }
        _argIndex = 2;
        if (ritualUID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritualUID);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateRitualDesc.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateRitualStateChange(final String ritCompleted, final int ritCount,
      final String ritualUID, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Slot 1 is completed, slot 2 is count and slot 3 is ritualUID, matching the SET and WHERE
        // order.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRitualStateChange.acquire();
        int _argIndex = 1;
        if (ritCompleted == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritCompleted);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, ritCount);
        _argIndex = 3;
        if (ritualUID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritualUID);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateRitualStateChange.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateRitualType(final int ritType, final String ritualUID,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // type is bound as a long from an int, so every int value fits without loss.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRitualType.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ritType);
        _argIndex = 2;
        if (ritualUID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ritualUID);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateRitualType.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<DataRituals>> getRituals() {
    // time is written and read as a String. Unless the column converts it, rows sort as text, so
    // "10:00" comes before "9:00".
    final String _sql = "SELECT * from ritualsdata ORDER BY time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the ritualsdata table and re-runs this query on each change to it. The
    // same _statement object is reused for every run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ritualsdata"}, false, new Callable<List<DataRituals>>() {
      @Override
      public List<DataRituals> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column is looked up by name and throws if it is missing. A schema that no longer
          // matches fails here instead of reading the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
          final int _cursorIndexOfGoalTimeline = CursorUtil.getColumnIndexOrThrow(_cursor, "goalTimeline");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfRitualName = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualName");
          final int _cursorIndexOfRitualDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualDescription");
          final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
          final int _cursorIndexOfRitualUID = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualUID");
          final int _cursorIndexOfGoalUID = CursorUtil.getColumnIndexOrThrow(_cursor, "goalUID");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfRitGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "ritGoal");
          final int _cursorIndexOfCat = CursorUtil.getColumnIndexOrThrow(_cursor, "cat");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          // The list is presized to the row count, and an empty table yields an empty list, never
          // null.
          final List<DataRituals> _result = new ArrayList<DataRituals>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpGoalName;
            if (_cursor.isNull(_cursorIndexOfGoalName)) {
              _tmpGoalName = null;
            } else {
              _tmpGoalName = _cursor.getString(_cursorIndexOfGoalName);
            }
            final String _tmpGoalTimeline;
            if (_cursor.isNull(_cursorIndexOfGoalTimeline)) {
              _tmpGoalTimeline = null;
            } else {
              _tmpGoalTimeline = _cursor.getString(_cursorIndexOfGoalTimeline);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final String _tmpRitualName;
            if (_cursor.isNull(_cursorIndexOfRitualName)) {
              _tmpRitualName = null;
            } else {
              _tmpRitualName = _cursor.getString(_cursorIndexOfRitualName);
            }
            final String _tmpRitualDescription;
            if (_cursor.isNull(_cursorIndexOfRitualDescription)) {
              _tmpRitualDescription = null;
            } else {
              _tmpRitualDescription = _cursor.getString(_cursorIndexOfRitualDescription);
            }
            final String _tmpDays;
            if (_cursor.isNull(_cursorIndexOfDays)) {
              _tmpDays = null;
            } else {
              _tmpDays = _cursor.getString(_cursorIndexOfDays);
            }
            final String _tmpRitualUID;
            if (_cursor.isNull(_cursorIndexOfRitualUID)) {
              _tmpRitualUID = null;
            } else {
              _tmpRitualUID = _cursor.getString(_cursorIndexOfRitualUID);
            }
            final String _tmpGoalUID;
            if (_cursor.isNull(_cursorIndexOfGoalUID)) {
              _tmpGoalUID = null;
            } else {
              _tmpGoalUID = _cursor.getString(_cursorIndexOfGoalUID);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final String _tmpCompleted;
            if (_cursor.isNull(_cursorIndexOfCompleted)) {
              _tmpCompleted = null;
            } else {
              _tmpCompleted = _cursor.getString(_cursorIndexOfCompleted);
            }
            final String _tmpRitGoal;
            if (_cursor.isNull(_cursorIndexOfRitGoal)) {
              _tmpRitGoal = null;
            } else {
              _tmpRitGoal = _cursor.getString(_cursorIndexOfRitGoal);
            }
            final String _tmpCat;
            if (_cursor.isNull(_cursorIndexOfCat)) {
              _tmpCat = null;
            } else {
              _tmpCat = _cursor.getString(_cursorIndexOfCat);
            }
            final String _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
            }
            final DataRituals _item = new DataRituals(_tmpGoalName,_tmpGoalTimeline,_tmpImagePath,_tmpRitualName,_tmpRitualDescription,_tmpDays,_tmpRitualUID,_tmpGoalUID,_tmpType,_tmpCount,_tmpCompleted,_tmpRitGoal,_tmpCat,_tmpTime);
            // The constructor takes no id, so the id is set afterwards from its own column.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object outlives any single run because the LiveData may query again. It is
      // returned to the pool only when this callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<DataRituals> getRitualsAll() {
    // With no ORDER BY, the row order is whatever SQLite returns and may change.
    final String _sql = "SELECT * from ritualsdata";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a blocking read. The assert throws if it is called from inside a suspending
    // transaction, where blocking this way is not allowed.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGoalName = CursorUtil.getColumnIndexOrThrow(_cursor, "goalName");
      final int _cursorIndexOfGoalTimeline = CursorUtil.getColumnIndexOrThrow(_cursor, "goalTimeline");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
      final int _cursorIndexOfRitualName = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualName");
      final int _cursorIndexOfRitualDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualDescription");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
      final int _cursorIndexOfRitualUID = CursorUtil.getColumnIndexOrThrow(_cursor, "ritualUID");
      final int _cursorIndexOfGoalUID = CursorUtil.getColumnIndexOrThrow(_cursor, "goalUID");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final int _cursorIndexOfRitGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "ritGoal");
      final int _cursorIndexOfCat = CursorUtil.getColumnIndexOrThrow(_cursor, "cat");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<DataRituals> _result = new ArrayList<DataRituals>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpGoalName;
        if (_cursor.isNull(_cursorIndexOfGoalName)) {
          _tmpGoalName = null;
        } else {
          _tmpGoalName = _cursor.getString(_cursorIndexOfGoalName);
        }
        final String _tmpGoalTimeline;
        if (_cursor.isNull(_cursorIndexOfGoalTimeline)) {
          _tmpGoalTimeline = null;
        } else {
          _tmpGoalTimeline = _cursor.getString(_cursorIndexOfGoalTimeline);
        }
        final String _tmpImagePath;
        if (_cursor.isNull(_cursorIndexOfImagePath)) {
          _tmpImagePath = null;
        } else {
          _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
        }
        final String _tmpRitualName;
        if (_cursor.isNull(_cursorIndexOfRitualName)) {
          _tmpRitualName = null;
        } else {
          _tmpRitualName = _cursor.getString(_cursorIndexOfRitualName);
        }
        final String _tmpRitualDescription;
        if (_cursor.isNull(_cursorIndexOfRitualDescription)) {
          _tmpRitualDescription = null;
        } else {
          _tmpRitualDescription = _cursor.getString(_cursorIndexOfRitualDescription);
        }
        final String _tmpDays;
        if (_cursor.isNull(_cursorIndexOfDays)) {
          _tmpDays = null;
        } else {
          _tmpDays = _cursor.getString(_cursorIndexOfDays);
        }
        final String _tmpRitualUID;
        if (_cursor.isNull(_cursorIndexOfRitualUID)) {
          _tmpRitualUID = null;
        } else {
          _tmpRitualUID = _cursor.getString(_cursorIndexOfRitualUID);
        }
        final String _tmpGoalUID;
        if (_cursor.isNull(_cursorIndexOfGoalUID)) {
          _tmpGoalUID = null;
        } else {
          _tmpGoalUID = _cursor.getString(_cursorIndexOfGoalUID);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        final String _tmpCompleted;
        if (_cursor.isNull(_cursorIndexOfCompleted)) {
          _tmpCompleted = null;
        } else {
          _tmpCompleted = _cursor.getString(_cursorIndexOfCompleted);
        }
        final String _tmpRitGoal;
        if (_cursor.isNull(_cursorIndexOfRitGoal)) {
          _tmpRitGoal = null;
        } else {
          _tmpRitGoal = _cursor.getString(_cursorIndexOfRitGoal);
        }
        final String _tmpCat;
        if (_cursor.isNull(_cursorIndexOfCat)) {
          _tmpCat = null;
        } else {
          _tmpCat = _cursor.getString(_cursorIndexOfCat);
        }
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        final DataRituals _item = new DataRituals(_tmpGoalName,_tmpGoalTimeline,_tmpImagePath,_tmpRitualName,_tmpRitualDescription,_tmpDays,_tmpRitualUID,_tmpGoalUID,_tmpType,_tmpCount,_tmpCompleted,_tmpRitGoal,_tmpCat,_tmpTime);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when reading throws, so neither is
      // left open.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since every field maps straight to a string or integer column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
