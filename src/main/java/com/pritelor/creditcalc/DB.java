/*
 * Keeps loan data in an SQLite database with three tables: loan parameter rows keyed by a text
 * table name, extra-payment rows that carry the same name plus a date, and correction rows that
 * pair a before date with an after date. open() builds the helper, whose onCreate makes all three
 * tables and whose onUpgrade runs the column-adding steps UPDATE21 and UPDATE22. Every other
 * method works through the handle that open() sets, so open() must run first. Each insert and
 * update runs in its own transaction, while the deletes do not. importDB and exportDB copy the
 * database file between app storage and a given path, and import closes and then reopens the
 * connection.
 */
package com.pritelor.creditcalc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * One instance holds at most one connection at a time, in mDB; open() replaces it and close()
 * releases it, and the handle is not shared with other instances.
 */
public class DB {

	// имя БД
	public static final String DB_NAME = "mydb";
	/**
	 * The helper compares this number with the version stored in the file, and a lower stored
	 * version triggers onUpgrade. The loop there only acts on steps 21 and 22, so raising this
	 * number needs a matching new step in that loop.
	 */
	public static final int DB_VERSION = 22;
	
	// имя таблицы №1
	public static final String DB_TABLE_DOP_PAYMENT = "graph";
	// имя таблицы №2
	public static final String DB_TABLE_LOAN_PARAMETR = "prefdata";
	// имя таблицы №3
	public static final String DB_TABLE_CORRECTION = "correction";
	
	// имена столбцов
	public static final String COLUMN_ID = "_id";
	/**
	 * Shared by two tables: in graph it is the key that every updateRecDop overload matches on,
	 * and in prefdata the loaders map it to setDateOfTheFirstPayment.
	 */
	public static final String COLUMN_DATE = "date";
	/**
	 * Links all three tables: a prefdata row's tablename is the value that graph and correction
	 * rows carry, and deleteExtraPaymentWithoutSave compares on it.
	 */
	public static final String COLUMN_TABLE_NAME = "tablename";
	public static final String COLUMN_DOP_UMSUM = "um_sum";
	public static final String COLUMN_DOP_UMTERM = "um_term";
	public static final String COLUMN_DOP_IZMPERCENT = "izm_percent";
	public static final String COLUMN_DOP_COM = "comission";
	public static final String COLUMN_DOP_STRAHOVKA = "strahovka";
	/**
	 * Written from getТолько_проценты in the DopPayList overloads, for every payment type.
	 */
	public static final String COLUMN_BAKS = "baks";
	/**
	 * Written from getУчитывать_в_счет_долга only when the payment type is 0 or 1; other types
	 * leave it unset.
	 */
	public static final String COLUMN_TODEBT = "todebt";
	public static final String COLUMN_IZM_PAYMENT = "izm_payment";
	
	// имена столбцов
	public static final String COLUMN_NAME_CREDIT = "namecredit";
	public static final String COLUMN_SUMCREDIT = "sumcredit";
	public static final String COLUMN_TERMCREDIT = "termcredit";
	public static final String COLUMN_PERCENT = "percent";
	/**
	 * Read back through setTypeOfPayment and written from getTypeOfPayment.
	 */
	public static final String COLUMN_RADIO = "radio";
	public static final String COLUMN_PERVVZNOS = "pervvznos";
	public static final String COLUMN_EDCOM = "edcom";
	public static final String COLUMN_EZHCOM = "ezhcom";
	/**
	 * Holds the issue date (DateOfIssue); the first-payment date lives in COLUMN_DATE instead.
	 */
	public static final String COLUMN_DATA_VIDACHI = "date_vidachi";
	public static final String COLUMN_WEEKENDCHECK = "weekendcheck";
	public static final String COLUMN_LAST_DAY_MONTH = "last_day_month";
	/**
	 * Maps to FirstInterestOnly, not to a payment amount; the down payment is stored in
	 * COLUMN_PERVVZNOS.
	 */
	public static final String COLUMN_FIRSTPAYMENT = "firstpaycheck";
	public static final String COLUMN_SIMPLE_INTEREST = "simple_interest";
	public static final String COLUMN_RAIFFEISEN = "raiffeisen";
	
	// имена столбцов
	public static final String COLUMN_DATE_BEFORE = "date_before";
	public static final String COLUMN_DATE_AFTER = "date_after";

	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS ";

	/**
	 * Because _id is "integer primary key", it aliases the rowid and insert assigns it when cv
	 * leaves it out, as every insert here does.
	 */
	private static final String DB_CREATE_DOP_PAYMENT =
			"create table if not exists " + DB_TABLE_DOP_PAYMENT + "(" +
			COLUMN_ID + " integer primary key, " +
			COLUMN_DATE + " integer, " +
			COLUMN_TABLE_NAME + " text, " +
			COLUMN_DOP_UMSUM + " real, " +
			COLUMN_DOP_UMTERM + " real, " +
			COLUMN_DOP_STRAHOVKA + " real, " +
			COLUMN_DOP_COM + " real, " +
			COLUMN_DOP_IZMPERCENT + " real, " +
			COLUMN_BAKS + " integer, " +
			COLUMN_TODEBT + " integer, " +
			COLUMN_IZM_PAYMENT + " real" +
			");";

	/**
	 * Columns declared "long" get numeric affinity in SQLite, so the millisecond values written
	 * through ContentValues stay integers.
	 */
	private static final String DB_CREATE_LOAN_PARAMETR =
			"create table if not exists " + DB_TABLE_LOAN_PARAMETR + "(" +
			COLUMN_ID + " integer primary key, " +
			COLUMN_TABLE_NAME + " text, " +
			COLUMN_NAME_CREDIT + " text, " +
			COLUMN_SUMCREDIT + " real, " +
			COLUMN_DATE + " integer, " +
			COLUMN_TERMCREDIT + " integer, " +
			COLUMN_PERCENT + " real, " +
			COLUMN_RADIO + " integer," +
			COLUMN_PERVVZNOS + " real, " +
			COLUMN_EDCOM + " real, " +
			COLUMN_EZHCOM + " real, " +
			COLUMN_DATA_VIDACHI + " long, " +
			COLUMN_WEEKENDCHECK + " long, " +
			COLUMN_FIRSTPAYMENT + " long, " +
			COLUMN_LAST_DAY_MONTH + " long, " +
			COLUMN_SIMPLE_INTEREST + " integer, " +
			COLUMN_RAIFFEISEN + " integer" +
			");";

	/**
	 * "if not exists" matters because UPDATE22 runs this statement again on databases that may
	 * already have the table.
	 */
	private static final String DB_CREATE_CORRECTION =
			"create table if not exists "
					+ DB_TABLE_CORRECTION 
					+ "("
					+ COLUMN_ID + " integer primary key, "
					+ COLUMN_TABLE_NAME + " text, "
					+ COLUMN_DATE_BEFORE + " long not null unique, "
					+ COLUMN_DATE_AFTER + " long not null unique"
					+ ");";
	
	/**
	 * Used for the database path, string resources and toasts, and passed to the helper on every
	 * open().
	 */
	private final Context mCtx;

	/**
	 * Both stay null until open() runs, and every query and write method dereferences mDB
	 * directly.
	 */
	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;

	public DB(Context ctx) {
		mCtx = ctx;
	}

	// открыть подключение
	public boolean open() {
		// Closing first means a repeated open() releases the old helper and handle and does not
		// leave them behind.
		this.close();
		mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
		// getWritableDatabase is the call that runs onCreate on a new file or onUpgrade on an
		// older one, before mDB is assigned.
		mDB = mDBHelper.getWritableDatabase();
		
		Log.e("OPEN DB", String.valueOf(mDB.isOpen()));

		return mDB.isOpen();
	}

	// закрыть подключение
	public void close() {
		// The helper's close also closes the database it opened, so the isOpen check keeps the
		// second close from acting on a handle that is already closed.
		if (mDBHelper!=null) mDBHelper.close();
		if (mDB != null && mDB.isOpen()) mDB.close();
	}
	
	// получить все данные из таблицы
	public Cursor getAllData(String Db_table1) {
		// Selects every column and row in storage order; the caller owns the returned cursor and
		// must close it.
		return mDB.query(Db_table1, null, null, null, null, null, null);
	}

	/**
	 * position is a zero-based row index in unsorted storage order. When no row sits at that
	 * index, the method returns a LoanParametr holding only the defaults of its own constructor. A
	 * null position throws when moveToPosition unboxes it.
	 */
	public LoanParametr getLpFromDB(Integer position)
	{
		LoanParametr lp = new LoanParametr();

		Cursor c = getAllData(DB_TABLE_LOAN_PARAMETR);

		if (c.moveToPosition(position)) {

			lp.setNameTable(c.getString(c.getColumnIndex(DB.COLUMN_TABLE_NAME)));
			lp.setNameCredit(c.getString(c.getColumnIndex(DB.COLUMN_NAME_CREDIT)));
			lp.setSumm(c.getDouble(c.getColumnIndex(DB.COLUMN_SUMCREDIT)));
			lp.setDateOfIssue(c.getLong(c.getColumnIndex(DB.COLUMN_DATA_VIDACHI)));
			lp.setDateOfTheFirstPayment(c.getLong(c.getColumnIndex(DB.COLUMN_DATE)));
			lp.setTerm(c.getInt(c.getColumnIndex(DB.COLUMN_TERMCREDIT)));
			lp.setPercent(c.getDouble(c.getColumnIndex(DB.COLUMN_PERCENT)));
			lp.setTypeOfPayment(c.getInt(c.getColumnIndex(DB.COLUMN_RADIO)));
			lp.setFirstPayment(c.getDouble(c.getColumnIndex(DB.COLUMN_PERVVZNOS)));
			lp.setEDcom(c.getDouble(c.getColumnIndex(DB.COLUMN_EDCOM)));
			lp.setEzhcom(c.getDouble(c.getColumnIndex(DB.COLUMN_EZHCOM)));
			// The column is declared long but is read as int, as are the next four flags.
			lp.setFirstInterestOnly(c.getInt(c.getColumnIndex(DB.COLUMN_FIRSTPAYMENT)));
			lp.setWeekend(c.getInt(c.getColumnIndex(DB.COLUMN_WEEKENDCHECK)));
			lp.setLastDayMonth(c.getInt(c.getColumnIndex(DB.COLUMN_LAST_DAY_MONTH)));
			lp.setSimpleInterest(c.getInt(c.getColumnIndex(DB.COLUMN_SIMPLE_INTEREST)));
			lp.setRaiffeisen(c.getInt(c.getColumnIndex(DB.COLUMN_RAIFFEISEN)));

		}
		c.close();
		return lp;
	}

	/**
	 * Loads the loan whose tablename equals the argument, or returns a default LoanParametr when
	 * none matches.
	 */
	public LoanParametr getLpFromDBForName(String tableName)
	{
		LoanParametr lp = new LoanParametr();

		// The sort column is null, so the order clause becomes the text "null ASC".
		Cursor c = getAllDataForCulomn(DB_TABLE_LOAN_PARAMETR,DB.COLUMN_TABLE_NAME+"=?",new String [] {tableName},null);

		if (c.moveToFirst()) {
			// определяем номера столбцов по имени в выборке
			int columnTableNameIndex = c.getColumnIndex(DB.COLUMN_TABLE_NAME);

			while (!c.isAfterLast())
			{
				// The where clause already restricts rows to this name, so the first row read
				// passes this test.
				if (c.getString(columnTableNameIndex).equals(tableName))
				{
					lp.setNameTable(c.getString(c.getColumnIndex(DB.COLUMN_TABLE_NAME)));
					lp.setNameCredit(c.getString(c.getColumnIndex(DB.COLUMN_NAME_CREDIT)));
					lp.setSumm(c.getDouble(c.getColumnIndex(DB.COLUMN_SUMCREDIT)));
					lp.setDateOfIssue(c.getLong(c.getColumnIndex(DB.COLUMN_DATA_VIDACHI)));
					lp.setDateOfTheFirstPayment(c.getLong(c.getColumnIndex(DB.COLUMN_DATE)));
					lp.setTerm(c.getInt(c.getColumnIndex(DB.COLUMN_TERMCREDIT)));
					lp.setPercent(c.getDouble(c.getColumnIndex(DB.COLUMN_PERCENT)));
					lp.setTypeOfPayment(c.getInt(c.getColumnIndex(DB.COLUMN_RADIO)));
					lp.setFirstPayment(c.getDouble(c.getColumnIndex(DB.COLUMN_PERVVZNOS)));
					lp.setEDcom(c.getDouble(c.getColumnIndex(DB.COLUMN_EDCOM)));
					lp.setEzhcom(c.getDouble(c.getColumnIndex(DB.COLUMN_EZHCOM)));
					lp.setFirstInterestOnly(c.getInt(c.getColumnIndex(DB.COLUMN_FIRSTPAYMENT)));
					lp.setWeekend(c.getInt(c.getColumnIndex(DB.COLUMN_WEEKENDCHECK)));
					lp.setLastDayMonth(c.getInt(c.getColumnIndex(DB.COLUMN_LAST_DAY_MONTH)));
					lp.setSimpleInterest(c.getInt(c.getColumnIndex(DB.COLUMN_SIMPLE_INTEREST)));
					lp.setRaiffeisen(c.getInt(c.getColumnIndex(DB.COLUMN_RAIFFEISEN)));
					// Only the first matching row is used, even though prefdata has no unique
					// constraint on tablename.
					break;
				}
				c.moveToNext();
			}
		}
		c.close();
		return lp;
	}

	// получить данные из таблицы по условию, отсортированные по столбцу
	public Cursor getAllDataForCulomn(String Db_table1, String selection, String[] selectionArgs, String columnDate) {
		return mDB.query(Db_table1, null, selection, selectionArgs, null, null, (columnDate+" ASC"));
	}
	
	// удалить одну строку
	public void delOneRec(String tablename, String columnname, String id) {
		mDB.delete(tablename,  columnname + " = ?" , new String[] {id});
	}
	
	/**
	 * Inserts one graph row with all ten values; a null boxed argument is stored as SQL NULL.
	 */
	public void addRecDop(Long date, String table_name, Double DOP_UMSUM, Double DOP_UMTERM, Double DOP_IZMPERCENT,
						  Double DOP_COM, Double DOP_STRAHOVKA, Integer DOP_BAKS, Integer DOP_TODEBT, Double DOP_IZM_PAYMENT) {

		// insert reports failure by returning -1 rather than throwing, so the transaction is still
		// marked successful and committed.
		mDB.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(DB.COLUMN_DATE, date);
		cv.put(DB.COLUMN_TABLE_NAME, table_name);
		cv.put(DB.COLUMN_DOP_UMSUM, DOP_UMSUM);
		cv.put(DB.COLUMN_DOP_UMTERM, DOP_UMTERM);
		cv.put(DB.COLUMN_DOP_IZMPERCENT, DOP_IZMPERCENT);
		cv.put(DB.COLUMN_DOP_COM, DOP_COM);
		cv.put(DB.COLUMN_DOP_STRAHOVKA, DOP_STRAHOVKA);
		cv.put(DB.COLUMN_BAKS, DOP_BAKS);
		cv.put(DB.COLUMN_TODEBT, DOP_TODEBT);
		cv.put(DB.COLUMN_IZM_PAYMENT, DOP_IZM_PAYMENT);
		mDB.insert(DB_TABLE_DOP_PAYMENT, null, cv);
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}
	
	/**
	 * Maps the payment type code to a column. Type 0 writes the value to um_sum and 0 to um_term,
	 * type 1 the reverse, and types 2 to 5 each write a single column. For example, type 3 with
	 * value 500 stores strahovka 500 and leaves the other value columns NULL.
	 */
	public void
    addRecDop(String table_name, DopPayList dopPayList) {
		mDB.beginTransaction();
		ContentValues cv = new ContentValues();
		
		// A null payment date leaves the date column NULL, and the updateRecDop overloads match
		// rows by that column.
		if (dopPayList.getДата_платежа()!=null)
			cv.put(DB.COLUMN_DATE, dopPayList.getДата_платежа()); 

		if (table_name!=null)
			cv.put(DB.COLUMN_TABLE_NAME, table_name); 
		
		// A value of zero or less writes none of the value columns, whatever the type.
		if (dopPayList.getЗначение()>0d)
		{
			if (dopPayList.getТип_погашения()==0){
				cv.put(DB.COLUMN_DOP_UMSUM, dopPayList.getЗначение());
				cv.put(DB.COLUMN_DOP_UMTERM, 0d);
			} else if (dopPayList.getТип_погашения()==1){
				cv.put(DB.COLUMN_DOP_UMSUM, 0d);
				cv.put(DB.COLUMN_DOP_UMTERM, dopPayList.getЗначение());
			} else if (dopPayList.getТип_погашения()==2){
				cv.put(DB.COLUMN_DOP_IZMPERCENT, dopPayList.getЗначение());
			} else if (dopPayList.getТип_погашения()==3){
				cv.put(DB.COLUMN_DOP_STRAHOVKA, dopPayList.getЗначение());
			} else if (dopPayList.getТип_погашения()==4){
				cv.put(DB.COLUMN_DOP_COM, dopPayList.getЗначение());
			} else if (dopPayList.getТип_погашения()==5){
				cv.put(DB.COLUMN_IZM_PAYMENT, dopPayList.getЗначение());
			}
		}

		// todebt is written only for the two term and sum types, while baks below is written for
		// every type.
		if (dopPayList.getТип_погашения()==0 || dopPayList.getТип_погашения()==1 )
			cv.put(DB.COLUMN_TODEBT, dopPayList.getУчитывать_в_счет_долга());
		cv.put(DB.COLUMN_BAKS, dopPayList.getТолько_проценты());

		mDB.insert(DB_TABLE_DOP_PAYMENT, null, cv);
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}
	
	/**
	 * Only non-null arguments become columns, so a null leaves that column unchanged. The where
	 * clause matches every graph row with this date, whatever its tablename. For example, date 5
	 * gives "date = 5", and a null date gives "date = null", which matches no row.
	 */
	public void updateRecDop(Long date, String table_name, Double DOP_UMSUM, Double DOP_UMTERM, Double DOP_IZMPERCENT,
							 Double DOP_COM, Double DOP_STRAHOVKA, Integer DOP_BAKS, Integer DOP_TODEBT, Double DOP_IZM_PAYMENT) {

		mDB.beginTransaction();
		ContentValues cv = new ContentValues();
		
		if (date!= null) 
			cv.put(DB.COLUMN_DATE, date); 

		if (table_name!= null)
			cv.put(DB.COLUMN_TABLE_NAME, table_name); 
		
		if (DOP_UMSUM!= null)
			cv.put(DB.COLUMN_DOP_UMSUM, DOP_UMSUM); 
		
		if (DOP_UMTERM!= null)
			cv.put(DB.COLUMN_DOP_UMTERM, DOP_UMTERM); 
		
		if (DOP_IZMPERCENT!= null)
			cv.put(DB.COLUMN_DOP_IZMPERCENT, DOP_IZMPERCENT); 
		
		if (DOP_COM!= null)
			cv.put(DB.COLUMN_DOP_COM, DOP_COM); 
		
		if (DOP_STRAHOVKA!= null)
			cv.put(DB.COLUMN_DOP_STRAHOVKA, DOP_STRAHOVKA); 
		
		if (DOP_BAKS!= null)
			cv.put(DB.COLUMN_BAKS, DOP_BAKS); 

		if (DOP_TODEBT!= null)
			cv.put(DB.COLUMN_TODEBT, DOP_TODEBT);

		if (DOP_IZM_PAYMENT!= null)
			cv.put(DB.COLUMN_IZM_PAYMENT, DOP_IZM_PAYMENT);


		// The date is appended into the where text rather than bound as an argument, so the match
		// compares numbers directly.
		mDB.update(DB_TABLE_DOP_PAYMENT, cv, "date = " + date, null);
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}
	
	/**
	 * Uses the same type-to-column mapping as the DopPayList insert, then updates the rows whose
	 * date equals the payment date.
	 */
	public void
    updateRecDop(String table_name, DopPayList dopPayList) {
		mDB.beginTransaction();
		ContentValues cv = new ContentValues();
		
		if (dopPayList.getДата_платежа()!=null)
			cv.put(DB.COLUMN_DATE, dopPayList.getДата_платежа()); 

		if (table_name!=null)
			cv.put(DB.COLUMN_TABLE_NAME, table_name); 
		
		if (dopPayList.getЗначение()>0d)
		{
			if (dopPayList.getТип_погашения()==0){
				cv.put(DB.COLUMN_DOP_UMSUM, dopPayList.getЗначение());
				cv.put(DB.COLUMN_DOP_UMTERM, 0d);
			} else if (dopPayList.getТип_погашения()==1){
				cv.put(DB.COLUMN_DOP_UMSUM, 0d);
				cv.put(DB.COLUMN_DOP_UMTERM, dopPayList.getЗначение());
			} else if (dopPayList.getТип_погашения()==2){
				cv.put(DB.COLUMN_DOP_IZMPERCENT, dopPayList.getЗначение());
			} else if (dopPayList.getТип_погашения()==3){
				cv.put(DB.COLUMN_DOP_STRAHOVKA, dopPayList.getЗначение());
			} else if (dopPayList.getТип_погашения()==4){
				cv.put(DB.COLUMN_DOP_COM, dopPayList.getЗначение());
			} else if (dopPayList.getТип_погашения()==5){
				cv.put(DB.COLUMN_IZM_PAYMENT, dopPayList.getЗначение());
			}
		}

		if (dopPayList.getТип_погашения()==0 || dopPayList.getТип_погашения()==1 )
			cv.put(DB.COLUMN_TODEBT, dopPayList.getУчитывать_в_счет_долга());
		cv.put(DB.COLUMN_BAKS, dopPayList.getТолько_проценты());

		// A null payment date produces "date = null", which matches no row, so nothing is updated.
		mDB.update(DB_TABLE_DOP_PAYMENT, cv, "date = " + dopPayList.getДата_платежа(), null);
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}
	
	/**
	 * Sets a single caller-named column on every graph row with this date; column_name must be a
	 * real graph column.
	 */
	public void
    updateRecDop(Long date, String column_name, Integer value) {
		mDB.beginTransaction();
		ContentValues cv = new ContentValues();
		
		
		cv.put(column_name, value); 
		mDB.update(DB_TABLE_DOP_PAYMENT, cv, "date = " + date, null);
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}
	
	
	/**
	 * Writes all sixteen columns except _id. tablename is not unique in prefdata, so calling this
	 * twice with one name stores two rows, and the loaders then read only the first one.
	 */
	public void addRecPref(LoanParametr lp) {
		mDB.beginTransaction();
		ContentValues cv = new ContentValues();

		    cv.put(DB.COLUMN_TABLE_NAME, lp.getNameTable());
			cv.put(DB.COLUMN_NAME_CREDIT, lp.getNameCredit());
			cv.put(DB.COLUMN_SUMCREDIT, lp.getSumm());
			cv.put(DB.COLUMN_DATE, lp.getDateOfTheFirstPayment());
			cv.put(DB.COLUMN_TERMCREDIT, lp.getTerm());
			cv.put(DB.COLUMN_PERCENT, lp.getPercent());
			cv.put(DB.COLUMN_RADIO, lp.getTypeOfPayment());
			cv.put(DB.COLUMN_PERVVZNOS, lp.getFirstPayment());
			cv.put(DB.COLUMN_EDCOM, lp.getEDcom());
			cv.put(DB.COLUMN_EZHCOM, lp.getEzhcom());
			cv.put(DB.COLUMN_DATA_VIDACHI, lp.getDateOfIssue());
			
			cv.put(DB.COLUMN_WEEKENDCHECK, lp.getWeekend());
			cv.put(DB.COLUMN_LAST_DAY_MONTH, lp.getLastDayMonth());
			cv.put(DB.COLUMN_FIRSTPAYMENT, lp.getFirstInterestOnly());
			cv.put(COLUMN_SIMPLE_INTEREST, lp.getSimpleInterest());
			cv.put(COLUMN_RAIFFEISEN, lp.getRaiffeisen());


			mDB.insert(DB_TABLE_LOAN_PARAMETR, null, cv);



		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}
	
	
	/**
	 * Overwrites every column of each prefdata row whose tablename equals lp's, and writes that
	 * same name back. When no row matches, nothing is inserted.
	 */
	public void
		updateRecPref(LoanParametr lp) {
		mDB.beginTransaction();

		ContentValues cv = new ContentValues();

		cv.put(DB.COLUMN_TABLE_NAME, lp.getNameTable());
		cv.put(DB.COLUMN_NAME_CREDIT, lp.getNameCredit());
		cv.put(DB.COLUMN_SUMCREDIT, lp.getSumm());
		cv.put(DB.COLUMN_DATE, lp.getDateOfTheFirstPayment());
		cv.put(DB.COLUMN_TERMCREDIT, lp.getTerm());
		cv.put(DB.COLUMN_PERCENT, lp.getPercent());
		cv.put(DB.COLUMN_RADIO, lp.getTypeOfPayment());
		cv.put(DB.COLUMN_PERVVZNOS, lp.getFirstPayment());
		cv.put(DB.COLUMN_EDCOM, lp.getEDcom());
		cv.put(DB.COLUMN_EZHCOM, lp.getEzhcom());
		cv.put(DB.COLUMN_DATA_VIDACHI, lp.getDateOfIssue());

		cv.put(DB.COLUMN_WEEKENDCHECK, lp.getWeekend());
		cv.put(DB.COLUMN_LAST_DAY_MONTH, lp.getLastDayMonth());
		cv.put(DB.COLUMN_FIRSTPAYMENT, lp.getFirstInterestOnly());
		cv.put(COLUMN_SIMPLE_INTEREST, lp.getSimpleInterest());
		cv.put(COLUMN_RAIFFEISEN, lp.getRaiffeisen());

		String uslovie = COLUMN_TABLE_NAME + " = ?";

		mDB.update(DB_TABLE_LOAN_PARAMETR, cv,  uslovie, new String [] {lp.getNameTable()});

		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}
	
	
	
	/**
	 * Changes only namecredit, on rows whose tablename equals lp's.
	 */
	public void 
		updateNameCreditPref(LoanParametr lp) {
		mDB.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(DB.COLUMN_NAME_CREDIT, lp.getNameCredit()); 
		mDB.update(DB_TABLE_LOAN_PARAMETR, cv, "tablename = ?", new String[] {lp.getNameTable()});
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}
	
	/**
	 * Empties the whole table outside a transaction; the name is concatenated into SQL, so it must
	 * be one of the table constants.
	 */
	public void delRec(String Db_table1){
		mDB.execSQL("delete from "+Db_table1);
	}
	
	
	/**
	 * Returns true only when insert yields a row id. A duplicate before or after date breaks the
	 * unique constraint, insert returns -1, and the result is false.
	 */
	public boolean addRecCorrection(String table_name, Long dateBefore, Long dateAfter){


		// insert into correction(tablename, date_before, date_after) values (?, ?, ?);
		boolean isOk = false;
		try {
			mDB.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_TABLE_NAME, table_name);
			cv.put(COLUMN_DATE_BEFORE, dateBefore);
			cv.put(COLUMN_DATE_AFTER, dateAfter);
			// Any exception returns false at once, but the finally block still ends the
			// transaction.
			if (mDB.insert(DB_TABLE_CORRECTION, null, cv) != -1)
				isOk = true;

			mDB.setTransactionSuccessful();
		}
		catch (Exception e) {return false;}
		finally {
			mDB.endTransaction();
		}
		return isOk;
	}
	
	/**
	 * Changes the dates on every correction row with this table name; a null date leaves that
	 * column as it is.
	 */
	public boolean updateRecCorrection(String TableName, Long dateBefore, Long dateAfter) {

		boolean isOk;
		try {
			mDB.beginTransaction();
			ContentValues cv = new ContentValues();
			if (dateBefore != null)
				cv.put(DB.COLUMN_DATE_BEFORE, dateBefore);
			if (dateAfter != null)
				cv.put(DB.COLUMN_DATE_AFTER, dateAfter);

			// The count of changed rows is ignored, so the method returns true even when no row
			// matched. When both dates are null, cv is empty, update throws, and the catch returns
			// false.
			mDB.update(DB_TABLE_CORRECTION, cv, "tablename = ?", new String[] {TableName});
			mDB.setTransactionSuccessful();
			isOk = true;
		}
		catch (Exception e) {return false;}
		finally {
			mDB.endTransaction();
		}
		return isOk;
	}
	
	/**
	 * Removes graph rows whose tablename has no prefdata row. For example, with loans A and B and
	 * payments tagged A and C, only the C row is deleted. When prefdata is empty, the first graph
	 * row wipes the whole table.
	 */
	public void deleteExtraPaymentWithoutSave()
	{
		Cursor c = getAllData(DB.DB_TABLE_LOAN_PARAMETR);
		
		Cursor cursor = getAllData(DB.DB_TABLE_DOP_PAYMENT);
		if (cursor.getCount()!=0)
	        while (cursor.moveToNext()){
	        	boolean b = false;
	        		if (c.getCount()!=0){
	        			// Rewinds the loan cursor for each payment row, because the inner do-while
	        			// leaves it past the end.
	        			c.moveToFirst();
	        			do {
	        				if (cursor.getString(cursor.getColumnIndex(DB.COLUMN_TABLE_NAME)).equals(c.getString(c.getColumnIndex(DB.COLUMN_TABLE_NAME)))) {
	        					b = true;
	        					break;
	        				}
	        				
	        			} while(c.moveToNext());
	        			// b stays false only when no loan name matched, and only then is this
	        			// payment row deleted by its _id.
	        			if (!b)
	        				delOneRec(DB.DB_TABLE_DOP_PAYMENT, DB.COLUMN_ID, cursor.getString(cursor.getColumnIndex(DB.COLUMN_ID)));
	        			
	        		} else delRec(DB.DB_TABLE_DOP_PAYMENT);
	        		
        	}
		c.close();
		cursor.close();
	}
	
	/**
	 * A non-static inner class, so onUpgrade can reach the outer mCtx for resources as well as its
	 * own context for the toast.
	 */
	private class DBHelper extends SQLiteOpenHelper {

		Context context;
		
		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);

			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// A new file gets all three tables at the current schema, so onUpgrade runs only for
			// files created at a lower version.
			db.execSQL(DB_CREATE_DOP_PAYMENT);
			db.execSQL(DB_CREATE_LOAN_PARAMETR);
			db.execSQL(DB_CREATE_CORRECTION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, 
				int oldVersion, int newVersion) {

			Log.e("onUpgrade", String.valueOf(oldVersion) +" " +String.valueOf(newVersion));

			try {
				db.beginTransaction();

				// The loop starts at 1, not oldVersion, so both steps run on every upgrade. Each
				// step checks whether its columns exist before adding them, so repeating a step
				// adds nothing. For example, an upgrade from 21 to 22 also runs UPDATE21, which
				// finds todebt and skips it.
				for (int i = 1; i <= newVersion; i++) {
					if (i == 21) {
						UPDATE21(db);
						Log.e("onUpgrade", "UPDATEFROM20TO21 " + String.valueOf(i));
					} else if (i == 22) {
						UPDATE22(db);
						Log.e("onUpgrade", "DB_CREATE_CORRECTION " + String.valueOf(i));
					}
					Log.e("onUpgrade", String.valueOf(i));

				}
				// All steps share one transaction, so an exception in either step rolls back both,
				// and the toast is shown only after success.
				db.setTransactionSuccessful();
				Toast.makeText(context, mCtx.getResources().getString(R.string.база_успешно_обновлена), Toast.LENGTH_LONG).show();
			}
			finally {db.endTransaction();}


		}
	}



	/**
	 * The query reads no rows and serves only to get the column list; -1 from getColumnIndex means
	 * todebt is missing, so it is added.
	 */
	public void  UPDATE21(SQLiteDatabase db) {
		Cursor cursor = db.query(DB.DB_TABLE_DOP_PAYMENT, null, null, null, null, null, null);
		int indexTODEBT = cursor.getColumnIndex(DB.COLUMN_TODEBT);
		if (indexTODEBT == -1) {
			db.execSQL("alter table " + DB.DB_TABLE_DOP_PAYMENT + " add column " + DB.COLUMN_TODEBT + " integer;");

		}
		cursor.close();

	}

        /**
         * Creates correction when it is absent, adds simple_interest and raiffeisen to prefdata,
         * and adds izm_payment to graph.
         */
        public void  UPDATE22(SQLiteDatabase db) {
            db.execSQL(DB_CREATE_CORRECTION);
            Cursor cursor = db.query(DB.DB_TABLE_LOAN_PARAMETR, null, null, null, null, null, null);
            int columnIndex = cursor.getColumnIndex(DB.COLUMN_SIMPLE_INTEREST);
            if (columnIndex == -1) {
                db.execSQL("alter table " + DB.DB_TABLE_LOAN_PARAMETR + " add column " + DB.COLUMN_SIMPLE_INTEREST + " integer;");

            }

            // The first cursor's column list was taken before the alter, and the alter adds a
            // different column, so the raiffeisen check still reads correctly.
            columnIndex = cursor.getColumnIndex(DB.COLUMN_RAIFFEISEN);
            if (columnIndex == -1) {
                db.execSQL("alter table " + DB.DB_TABLE_LOAN_PARAMETR + " add column " + DB.COLUMN_RAIFFEISEN + " integer;");

            }

            cursor.close();
            cursor = db.query(DB.DB_TABLE_DOP_PAYMENT, null, null, null, null, null, null);
            columnIndex = cursor.getColumnIndex(DB.COLUMN_IZM_PAYMENT);
            if (columnIndex == -1) {
                db.execSQL("alter table " + DB.DB_TABLE_DOP_PAYMENT + " add column " + DB.COLUMN_IZM_PAYMENT + " real;");

            }
            cursor.close();
        }



	/**
	 * Replaces the app database with the file at path and then reopens it.
	 */
	public void importDB(String path) {

		File sd = Environment.getExternalStorageDirectory();
		String DBPath = mCtx.getDatabasePath(DB_NAME).getParent() + "/";
	    // When external storage is not writable, the method does nothing and shows no message.
	    if (sd.canWrite()) {

	        try {
				// проверка, что файл является базой данных
				SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.OPEN_READWRITE).close();
				// The own connection is closed before the file under it is replaced.
				close();
			    File currentDB = new File(path);
	            File backupDB = new File(DBPath, DB_NAME);

	            Log.e("currentDB", backupDB.getPath() + " " + String.valueOf(backupDB.exists()));
	            Log.e("currentDB", currentDB.getPath() + " " + String.valueOf(currentDB.exists()));

	            try {
	            boolean imported = true;
	            FileInputStream in = new FileInputStream(currentDB);

		        // The copy is named after the source file, so a source called mydb writes straight
		        // over the live database.
		        FileOutputStream out = new FileOutputStream(DBPath + currentDB.getName());

		            byte[] buffer = new byte[1024];
		            int read;
		            while ((read = in.read(buffer)) != -1) {
		                out.write(buffer, 0, read);
		            }
		            in.close();
		            out.flush();
		            out.close();

					// When the names differ, the copy takes the database's name: mydb is deleted
					// and the copy is renamed to it.
					if (!currentDB.getName().equals(backupDB.getName())){
						File currentDB1 = new File(DBPath + currentDB.getName());
						Log.e("currentDB", "удалился");
						File backupDB1 = new File(DBPath, DB_NAME);
						Log.e("currentDB", currentDB1.getPath() + " " + String.valueOf(currentDB1.exists()));
						Log.e("currentDB", backupDB1.getPath() + " " + String.valueOf(backupDB1.exists()));
						// && short-circuits, so a failed delete skips the rename, and imported
						// becomes false.
						imported = backupDB1.delete() && currentDB1.renameTo(backupDB1);
						Log.e("currentDB", imported ? "получилось" : "не получилось");

						Log.e("currentDB", currentDB1.getPath() + " " + String.valueOf(currentDB1.exists()));
						Log.e("currentDB", backupDB1.getPath() + " " + String.valueOf(backupDB1.exists()));
					}
					else {

						 // The names already match here, so this copies the same bytes into mydb a
						 // second time.
						 FileChannel src = new FileInputStream(currentDB).getChannel();
						 FileChannel dst = new FileOutputStream(backupDB).getChannel();
						 dst.transferFrom(src, 0, src.size());
						 src.close();
						 dst.close();
					}

					 
		            // Reopening runs onUpgrade if the imported file has an older version. A copy that
		            // could not take the database's place is reported as an error.
		            if (open() && imported) {
		            	Toast.makeText(mCtx, mCtx.getResources().getString(R.string.базы_успешно_погружены), Toast.LENGTH_LONG).show();
						 }
		            else Toast.makeText(mCtx, mCtx.getResources().getString(R.string.ошибка_открытия_базы_данных), Toast.LENGTH_LONG).show();


	            } 	catch (Exception e) {
	  	          // Exceptions from the copy are logged and shown as text, and the connection is
	  	          // left closed when they happen before open().
	  	          Log.e("log_tag", e.toString());
	  	         Toast.makeText(mCtx, e.toString(), Toast.LENGTH_LONG).show();
	             
	        }

		} catch (SQLException e) {
			// An SQLException from opening the source marks it as an invalid database file, and
			// the copy never starts.
			Toast.makeText(mCtx, mCtx.getResources().getString(R.string.некорректный_файл_баз_данных) + " " + path, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}


        }
    }
	
	
	/**
	 * Copies the live database file to path/mydb, overwriting any file already there, while the
	 * connection stays open.
	 */
	public void exportDB(String path){
	    try {
	        File sd = Environment.getExternalStorageDirectory();
	 
	        if (sd.canWrite()) {
	            // path is used as a directory, and the file always takes the name DB_NAME.
	            String backupDBPath = path + "/" + DB_NAME + "";
	            File currentDB = mCtx.getDatabasePath(DB_NAME);
	            File backupDB = new File(backupDBPath);
	 
	            FileChannel src = new FileInputStream(currentDB).getChannel();
	            FileChannel dst = new FileOutputStream(backupDB).getChannel();
	            dst.transferFrom(src, 0, src.size());
	            src.close();
	            dst.close();
	            Toast.makeText(mCtx, mCtx.getResources().getString(R.string.базы_успешно_выгружены_в) + backupDBPath, Toast.LENGTH_LONG).show();
	 
	        }
	    } catch (Exception e) {
	    	// Any failure, such as a missing directory, is shown only as a toast of the exception
	    	// text.
	    	Toast.makeText(mCtx, e.toString(), Toast.LENGTH_LONG).show();
	    }
	}
}
