/*
 * Stores and reads the money-notes data in a single SQLite database with seven tables:
 * transactions, categories, items, accounts, bill reminders, budgets and account transfers. The
 * private helper creates all the tables the first time the database is opened, and open() must run
 * before any other method because every query goes through the shared m_Db handle it sets. Each
 * public method builds ContentValues or a WHERE string from the column-name constants and calls
 * insert, query, update or delete on that handle. Methods return a Cursor the caller must close,
 * the new row id from insert, or true when at least one row changed.
 */
package app.bratenor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.bratenor.DataDefine.stBillReminderData;
import app.bratenor.DataDefine.stTransactionData;

/**
 * One instance wraps one open connection: call open(), use the CRUD methods, then close(). The
 * same column constant, such as KEY_MONEY or KEY_DATE, names a column in several tables.
 */
public class DbAdapter {
	/**
	 * Used to create the open helper and to read the default account name string resource.
	 */
	private final Context m_Context;
	
	DbAdapter(Context context) {
		m_Context = context;
	}
	
	/**
	 * Table names are joined into SQL text and passed to the query helpers; the create statements
	 * below must use the same names for queries to find the tables.
	 */
	private static final String TABLE_TRANSACTION = "Table_Transactions";
	private static final String TABLE_CATEGORY	  = "Table_Category";
	private static final String TABLE_ITEM		  = "Table_Items";
	private static final String TABLE_ACCOUNTS	  = "Table_Accounts"; 
	private static final String TABLE_BILLREMINDER = "Table_billReminder";
	private static final String TABLE_BUDGET      = "Table_Budgets";
	private static final String TABLE_TRANSFER     = "Table_Transfer";
	
	// Table transaction column name
	public static final String KEY_ID			 = "_id";
	/**
	 * The transaction table stores both the item index and the item name text, so a row keeps its
	 * name even if the item row changes later.
	 */
	public static final String KEY_CATEGORY	     = "CategoryIndex";
	public static final String KEY_ITEMINDEX     = "ItemIndex";
	public static final String KEY_ITEMNAME		 = "Item";
	public static final String KEY_MONEY		 = "Money";
	public static final String KEY_DATE			 = "Date";
	public static final String KEY_PAYACCOUNT    = "PayAccount";
	public static final String KEY_ACCOUNTNAME   = "AccountName";
	public static final String KEY_SHOPNAME      = "ShopName";
	public static final String KEY_DESCRIPTION   = "Description";
	public static final String KEY_RATING		 = "Rating";
	public static final String KEY_GPS			 = "GPS";
	
	// Table item column name
	public static final String KEY_NAME			 = "Name";
	/**
	 * Set to 1 when addItem inserts a new item; no method here changes it after that.
	 */
	public static final String KEY_USAGECOUNTER  = "UsageCounter";
	
	// Table Bill reminder column name
	public static final String KEY_TIME          = "Time";
	/**
	 * Repeat and AlarmOn are plain integers; this class stores whatever the caller passes.
	 */
	public static final String KEY_REPEAT        = "Repeat";
	public static final String KEY_BILLALARMONOFF= "AlarmOn";
	
	// Table account column name
	public static final String KEY_TYPE			 = "Type";
	/**
	 * Stored by addNewAccount and updateAccount as an integer; the default account gets 0.
	 */
	public static final String KEY_ENABLE	     = "Count_Enable";
	
	// Table Budget column name
	public static final String KEY_PERIODINDEX   = "Period_Index";
	/**
	 * Budget rows keep both a period setting and the concrete window PeriodBegin..PeriodEnd that
	 * checkBudget compares dates against.
	 */
	public static final String KEY_PERIOD        = "Period";
	public static final String KEY_BUDGET        = "Budget";
	public static final String KEY_EXPENSED      = "Budget_Expensed";
	public static final String KEY_EXPIREDATE    = "ExpireDate";
	public static final String KEY_PERIODBEGIN   = "PeriodBegin";
	public static final String KEY_PERIODEND     = "PeriodEnd";
	
	// Table account transfer column name
	public static final String KEY_ACCOUNTID_EX  = "Acc_Export";
	/**
	 * A transfer row records both sides of a move between two accounts, with each side's id, name
	 * and balance.
	 */
	public static final String KEY_ACCOUNTID_IM  = "Acc_Import";
	public static final String KEY_ACCOUNTNAME_EX= "AccName_Export";
	public static final String KEY_ACCOUNTNAME_IM= "AccName_Import";
	public static final String KEY_BALANCE_EX    = "Balance_Export";
	public static final String KEY_BALANCE_IM    = "Balance_Import";
	
	// Create table statement
	private static final String CREATE_TABLE_TRANSACTION =
			"create table " + TABLE_TRANSACTION + " (" + 
			KEY_ID + " integer primary key autoincrement, " + 
			KEY_CATEGORY  + " Integer not null, " +
			KEY_ITEMINDEX + " Integer not null, " +
			KEY_ITEMNAME  + " Text not null, " + 
			KEY_MONEY     + " float not null," +
            KEY_DATE      + " Integer not null, " + 
			KEY_PAYACCOUNT+ " Integer not null, " + 
			KEY_ACCOUNTNAME +" Text not null, " +
			KEY_SHOPNAME  + " Text not null, " +
			KEY_DESCRIPTION +" Text not null," +
            KEY_GPS       + " Text not null, " + 
			KEY_RATING    + " float not null" +
            ");";
			
	/**
	 * Each table has an autoincrement _id, which the id-based fetch, update and delete methods
	 * match with "_id=" plus the number.
	 */
	private static final String CREATE_TABLE_CATEGORY =
			"create table " + TABLE_CATEGORY + "(" + 
			KEY_ID   + " integer primary key autoincrement," + 
			KEY_NAME + " text not null" + 
			");";
	private static final String CREATE_TABLE_ITEMS = 
			"create table " + TABLE_ITEM + "(" +
			KEY_ID + " integer primary key autoincrement," +
			KEY_NAME + " text not null, " + 
			KEY_CATEGORY + " Integer not null, " + 
			KEY_USAGECOUNTER + " integer not null" +
			");";
	
	private static final String CREATE_TABLE_ACCOUNTS = 
			"create table " + TABLE_ACCOUNTS + "(" +
			KEY_ID + " integer primary key autoincrement," +
			KEY_TYPE + " Integer not null, " + 
			KEY_NAME + " text not null, " + 
			KEY_MONEY + " float not null, " + 
			KEY_ENABLE + " Integer not null" +
			");";
	
	/**
	 * Holds one reminder per row: the due date goes in Date and the alarm time in Time.
	 */
	private static final String CREATE_TABLE_BILLREMINDER = 
			"create table " + "Table_BillReminder" + "(" +
			KEY_ID + " integer primary key autoincrement," +
			KEY_NAME + " Text not null, " + 
			KEY_DATE + " Integer not null, " +
			KEY_TIME + " Integer not null, " + 
			KEY_MONEY + " float not null, " + 
			KEY_REPEAT + " Integer not null, " +
			KEY_BILLALARMONOFF + " Integer not null" +
			");";
	
	/**
	 * Budget and transfer use IF NOT EXISTS, so running these statements on a database that
	 * already has those tables does not fail.
	 */
	private static final String CREATE_TABLE_BUDGET = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_BUDGET + " (" +
			KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			KEY_NAME + " Text NOT NULL," +
			KEY_CATEGORY + " INTEGER NOT NULL, " +
			KEY_ITEMINDEX + " INTEGER NOT NULL, " +
			KEY_PERIODINDEX + " INTEGER NOT NULL, " + 
			KEY_PERIOD + " INTEGER NOT NULL, " +  
			KEY_BUDGET + " FLOAT NOT NULL," + 
			KEY_EXPENSED + " FLOAT NOT NULL," + 
			KEY_EXPIREDATE + " INTEGER NOT NULL," +
			KEY_PERIODBEGIN + " INTEGER NOT NULL," +
			KEY_PERIODEND + " INTEGER NOT NULL " + 
			");";
	
	/**
	 * Money is the amount moved; the two balance columns hold whatever balances the caller passes
	 * when adding the record.
	 */
	private static final String CREATE_TABLE_TRANSFER = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_TRANSFER + " (" +
			KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			KEY_ACCOUNTID_EX + " INTEGER NOT NULL, " +
			KEY_ACCOUNTID_IM + " INTEGER NOT NULL, " + 
			KEY_ACCOUNTNAME_EX + " TEXT NOT NULL, " +
			KEY_ACCOUNTNAME_IM + " TEXT NOT NULL, " + 
			KEY_BALANCE_EX + " FLOAT NOT NULL, " + 
			KEY_BALANCE_IM + " FLOAT NOT NULL, " + 
			KEY_MONEY + " FLOAT NOT NULL, " + 
			KEY_DATE + " INTEGER NOT NULL" + 
			");";
			
	/**
	 * Opens the database file, creating it and all the tables through onCreate when it does not
	 * exist yet.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		private static final String m_DATABASE_NAME = "dMoneyNotes";

		/**
		 * SQLiteOpenHelper compares this with the version stored in the file to choose between
		 * onCreate and onUpgrade.
		 */
		private static final int m_DATABASE_VERSION = 7;
		
		DbHelper (Context context) {
			super(context, m_DATABASE_NAME, null, m_DATABASE_VERSION);
		}
		/**
		 * Runs once, when the file is first created; the seven statements run in order on the same
		 * handle.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_TRANSACTION);
			db.execSQL(CREATE_TABLE_CATEGORY);
			db.execSQL(CREATE_TABLE_ITEMS);
			db.execSQL(CREATE_TABLE_ACCOUNTS);
			db.execSQL(CREATE_TABLE_BILLREMINDER);
			db.execSQL(CREATE_TABLE_BUDGET);
			db.execSQL(CREATE_TABLE_TRANSFER);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}

	}
	
	/**
	 * Starts at CODE_OK and is set to CODE_FAILED only by fetchAccountBalance when the account row
	 * is missing. No method here sets it back, so getErrorCode reports whether any balance lookup
	 * has failed since this adapter was built.
	 */
	private int m_ErrorCode = CODE_OK;
	
	public static final int CODE_OK		 = 0;
	public static final int CODE_FAILED  = 999;
	
	/**
	 * Account type codes stored in the Type column; the default account created in fetchAllAccount
	 * uses Account_CASH.
	 */
	public static final int Account_CASH       = 1;
	public static final int Account_BANK	   = 2;
	public static final int Account_CREDITCARD = 3;
	public static final int Account_PREPAID	   = 4;
	public static final int Account_OTHERS	   = 5;
	
	/**
	 * Category codes stored in CategoryIndex. The filters in this class treat category 0 as "all
	 * categories", so 0 must not be given to a real category.
	 */
	public static final int Category_FOOD      = 1;
	public static final int Category_CLOSE     = 2;
	public static final int Category_HOUSE	   = 3;
	public static final int Category_TRANS	   = 4;
	public static final int Category_EDUCATION = 5;
	public static final int Category_FUN	   = 6;
	public static final int Category_OTHERS	   = 7;
	public static final int Category_INCOME    = 8;
	public static final int Category_MEDICAL   = 9;
	public static final int Category_INVESTMENT=10;
	public static final int Category_INSURANCE =11;
	public static final int Category_DEPOSIT   =12;
	public static final int Category_DEBT	   =13;
	public static final int Category_TRANSFER  =14;
	
	/**
	 * Null until open() runs; every data method dereferences it, so calling one before open()
	 * throws NullPointerException.
	 */
	private SQLiteDatabase m_Db;
	private DbHelper	   m_DbHelper;
	
	/**
	 * getWritableDatabase creates or opens the file and may throw SQLException; returning this
	 * lets callers chain new DbAdapter(ctx).open().
	 */
	public DbAdapter open() throws SQLException {
		m_DbHelper = new DbHelper(m_Context);
		m_Db = m_DbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the helper and with it the database; calling close() before open() throws
	 * NullPointerException, since m_DbHelper is still null.
	 */
	public void close() {
		m_DbHelper.close();
	}
	
	// Transaction CRUD
	public Cursor fetchAllTransactions(int CategoryIndex, int interval_start, int interval_end) {
		// Returns the id, category, item, money and date columns, sorted by Date ascending.
		// CategoryIndex 0 and a zero start or end each mean "no filter" for that part.
		String[] strColumns = new String[] {
				KEY_ID,     KEY_CATEGORY, KEY_ITEMINDEX, KEY_ITEMNAME,
				KEY_MONEY,  KEY_DATE
			};
		String strCmd = "";
		// A nonzero category becomes the first clause, for example "CategoryIndex=3".
		if (CategoryIndex != 0) {
			strCmd = KEY_CATEGORY + "=" + CategoryIndex;
		} 
		// Both bounds must be nonzero to filter by date. With category 3 and bounds 100 and 200
		// the clause becomes "CategoryIndex=3 and Date between 100 and 200"; BETWEEN includes both
		// ends.
		if (interval_start != 0 && interval_end != 0) {
			if (strCmd.length() != 0) {
			strCmd = strCmd + " and " + KEY_DATE + " between " + interval_start + " and " + interval_end;
			} else {
			strCmd = KEY_DATE + " between " + interval_start + " and " + interval_end;
			}
		}
		
		
		// An empty clause is passed as null, which selects every row.
		if (strCmd.length() == 0) {
			return m_Db.query(TABLE_TRANSACTION, strColumns, null, null,
							  null, null, KEY_DATE);
		} else {
			return m_Db.query(TABLE_TRANSACTION, strColumns, strCmd, null,
							  null, null, KEY_DATE);
		}
	}
	
	/**
	 * Applies the same filter rules as fetchAllTransactions, but adds the account, shop and
	 * description columns and leaves the rows in no set order.
	 */
	public Cursor fetchAllTransactionsFullData(int CategoryIndex, int interval_start, int interval_end) {
		String[] strColumns = new String[] {
				KEY_ID,     KEY_CATEGORY, KEY_ITEMINDEX, KEY_ITEMNAME,
				KEY_MONEY,  KEY_DATE,     KEY_PAYACCOUNT, KEY_ACCOUNTNAME,
				KEY_SHOPNAME,KEY_DESCRIPTION
		};
		String strCmd = "";
		if (CategoryIndex != 0) {
			strCmd = KEY_CATEGORY + "=" + CategoryIndex;
		} 
		// Both bounds must be nonzero, just as in fetchAllTransactions; a single zero bound leaves
		// the date unfiltered.
		if (interval_start != 0 && interval_end != 0) {
			if (strCmd.length() != 0) {
			strCmd = strCmd + " and " + KEY_DATE + " between " + interval_start + " and " + interval_end;
			} else {
			strCmd = KEY_DATE + " between " + interval_start + " and " + interval_end;
			}
		}
		
		Cursor c;
		if (strCmd.length() == 0) {
			c =  m_Db.query(TABLE_TRANSACTION, strColumns, null, null,
							  null, null, null);
		} else {
			c =  m_Db.query(TABLE_TRANSACTION, strColumns, strCmd, null,
							  null, null, null);
		}
	
		return c;
	}
	
	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long addNewTransaction(stTransactionData Data) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CATEGORY, Data.CategoryIndex);
		initialValues.put(KEY_ITEMINDEX, Data.ItemIndex);
		initialValues.put(KEY_ITEMNAME, Data.Item);
		initialValues.put(KEY_MONEY, Data.Money);
		initialValues.put(KEY_DATE, Data.Date);
		initialValues.put(KEY_PAYACCOUNT, Data.PayAccount);
		initialValues.put(KEY_ACCOUNTNAME, Data.AccountName);
		initialValues.put(KEY_SHOPNAME, Data.ShopName);
		initialValues.put(KEY_DESCRIPTION, Data.Description);
		// GPS and Rating are NOT NULL columns with no default, so fixed values are put here;
		// updateTransaction never changes them.
		initialValues.put(KEY_GPS, "");
		initialValues.put(KEY_RATING, 0);
		
		return m_Db.insert(TABLE_TRANSACTION, null, initialValues);
	}

	/**
	 * The cursor holds at most one row, since _id is the primary key; it is empty when the id does
	 * not exist.
	 */
	public Cursor getTransactionRecord(long nID) {
		String[] strColumns = new String[] {
				KEY_ID,     KEY_CATEGORY, KEY_ITEMINDEX, KEY_ITEMNAME,
				KEY_MONEY,  KEY_DATE,     KEY_PAYACCOUNT, KEY_ACCOUNTNAME,
				KEY_SHOPNAME,KEY_DESCRIPTION
		};
		
		return m_Db.query(TABLE_TRANSACTION, 
						  strColumns, 
						  KEY_ID + "=" + nID, 
						  null, 
						  null, 
						  null, 
						  null);
	}
	
	/**
	 * True only when a row with that id existed and was removed.
	 */
	public boolean deleteTransaction(long nID) {
		return m_Db.delete(TABLE_TRANSACTION, KEY_ID + "=" + nID, null) > 0;
	}
	
	/**
	 * Both bounds zero deletes every transaction. Otherwise the rows with Date between the two
	 * bounds, inclusive, are deleted.
	 */
	public boolean deleteMassTransaction(int Interval_Start, int Interval_End) {
		boolean bRet = false;
		if (Interval_Start == 0 && Interval_End == 0) {
			bRet = m_Db.delete(TABLE_TRANSACTION, null,
					null) > 0;
		} else {
			// Unlike the fetch methods, only one zero bound does not widen this to all rows; for
			// example 0 and 500 deletes Date between 0 and 500.
			String strCmd = KEY_DATE + " between " + Interval_Start + " and " + Interval_End;
		 bRet = m_Db.delete(TABLE_TRANSACTION, strCmd,
										null) > 0;
		}					
		return bRet;
	}

	/**
	 * Rewrites every column except GPS and Rating of the row with this id; returns false when no
	 * row matched.
	 */
	public boolean updateTransaction(long nID, stTransactionData Data) {
		boolean bRet = false;
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CATEGORY, Data.CategoryIndex);
		initialValues.put(KEY_ITEMINDEX, Data.ItemIndex);
		initialValues.put(KEY_ITEMNAME, Data.Item);
		initialValues.put(KEY_MONEY, Data.Money);
		initialValues.put(KEY_DATE, Data.Date);
		initialValues.put(KEY_PAYACCOUNT, Data.PayAccount);
		initialValues.put(KEY_ACCOUNTNAME, Data.AccountName);
		initialValues.put(KEY_SHOPNAME, Data.ShopName);
		initialValues.put(KEY_DESCRIPTION, Data.Description);
		
		if (m_Db.update(TABLE_TRANSACTION, initialValues, 
				KEY_ID + "=" + nID, null) > 0) {
			bRet = true;
		}

		return bRet;
	}
	
	/**
	 * Returns the smallest Date in the transaction table, or 0 if the cursor gives no first row.
	 */
	public int getOldestTransaction() {
		int Date = 0;
		// The aggregate is read back by its exact expression text, so the getColumnIndexOrThrow
		// call must use the same "min(Date)" string. With no transactions the aggregate is NULL.
		String[] strColumns = new String[] {
				KEY_ID, "min(" + KEY_DATE + ")"
		};
		Cursor c = m_Db.query(TABLE_TRANSACTION, strColumns,
							  null, null, null, null, null, null);
		
		if (c != null && c.moveToFirst()) {
			Date = c.getInt(c.getColumnIndexOrThrow("min(" + KEY_DATE + ")"));
			c.close();
		}
		return Date;
	}
	// End transaction CRUD
	
	// fetch all category
	public Cursor fetchCategory() {
		// Returns every category row's id and name, in no set order.
		String[] strColumns = new String[] {KEY_ID, KEY_NAME};
		return m_Db.query(TABLE_CATEGORY, strColumns, null, null,
						  null, null, null);
	}
	
	/**
	 * Returns items sorted by name; category 0 returns the items of all categories.
	 */
	public Cursor fetchItems(int CategoryIndex) {
		String[] strColumns = new String[] {KEY_ID, KEY_NAME, KEY_CATEGORY, KEY_USAGECOUNTER};
		Cursor c;
		if (CategoryIndex != 0) {
			String strCmd = KEY_CATEGORY + "=" + CategoryIndex;
			c = m_Db.query(TABLE_ITEM, strColumns, strCmd, null, null, null, KEY_NAME);
		} else {
			c = m_Db.query(TABLE_ITEM, strColumns, null, null, null, null, KEY_NAME);
		}
		return c;
	}
	
	/**
	 * With CheckExist set, an item with the same category and name is reused: its id is returned
	 * and nothing is inserted. Otherwise a new row is added with usage counter 1, and the insert
	 * id (-1 on failure) is returned.
	 */
	public long addItem(int CategoryIndex, String Name, boolean CheckExist) {
		String[] strColumns = new String[] {KEY_ID, KEY_NAME, KEY_CATEGORY};
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CATEGORY, CategoryIndex);
		initialValues.put(KEY_NAME, Name);
		initialValues.put(KEY_USAGECOUNTER, 1);
		
		if (CheckExist) {
			
			String strCmd = KEY_CATEGORY + "=" + CategoryIndex + " AND " + KEY_NAME;
			// The name is embedded as an SQL string literal, so each single quote is doubled;
			// "Kid's toy" becomes 'Kid''s toy'.
			strCmd = strCmd + "='" + Name.replace("'", "''") + "'";
		
			Cursor c = m_Db.query(TABLE_ITEM, strColumns, strCmd, 
								  null, null, null, null);			
			// Only the first match is used when more than one row has the same category and name.
			if (c != null && c.moveToFirst()) {
				int id = c.getInt(c.getColumnIndexOrThrow(KEY_ID));
				c.close();
				return id;
			}
			if (c != null)
				c.close();
		} 
		// Reached when CheckExist is false or when no match was found.
		return m_Db.insert(TABLE_ITEM, null, initialValues);
	}
	
	/**
	 * True only when a row with this id existed and was removed.
	 */
	public boolean deleteItem(long ItemID) {
		
		String strCmd = KEY_ID + "=" + ItemID;
		return m_Db.delete(TABLE_ITEM, strCmd, null) > 0; 
	}
	
	/**
	 * Changes only the name. An id of 0 or an empty name returns false without touching the
	 * database, and a null Name throws NullPointerException at the length check.
	 */
	public boolean updateItem(int ItemID, String Name) {
		boolean bRet = false;
		if (ItemID != 0 && Name.length() > 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_NAME, Name);
			bRet = m_Db.update(TABLE_ITEM, initialValues, 
					KEY_ID + "=" + ItemID, null) > 0;
		}
		return bRet;
	}

	// Account CRUD
	public Cursor fetchAllAccount() {
		// Returns all accounts. When the table is empty, it first inserts a default cash account
		// and returns a cursor over that one row.
		String[] strColumns = new String[] {KEY_ID, KEY_TYPE, KEY_NAME, KEY_MONEY, KEY_ENABLE};
		Cursor c = m_Db.query(TABLE_ACCOUNTS, strColumns, null, null,
				  null, null, null);
		
		// No account yet: create the default cash account
		if (c == null || c.getCount() == 0) {
			// The default name comes from the string resource, so it follows the device language
			// at the time it is created.
			String dafault = m_Context.getString(R.string.default_account);
			ContentValues initialValues = new ContentValues();
			// The default account is given _id 1 explicitly, with a zero balance and 0 in
			// Count_Enable.
			initialValues.put(KEY_ID, 1);
			initialValues.put(KEY_TYPE, Account_CASH);
			initialValues.put(KEY_NAME, dafault);
			initialValues.put(KEY_MONEY, 0);
			initialValues.put(KEY_ENABLE, 0);
			 
			long id = m_Db.insert(TABLE_ACCOUNTS, null, initialValues);
			
			// If the insert fails, the empty cursor from the first query is returned unchanged.
			if (id > 0) {
				if (c != null)
					c.close();
				c = m_Db.query(TABLE_ACCOUNTS, strColumns, KEY_ID + "=" + id, null,
						null, null, null);
			}
			 
		}
		return c;
	}
	
	/**
	 * The cursor is empty when no account has this id.
	 */
	public Cursor fetchAccount(long id) {
		String strCmd = KEY_ID + "=" + id;
		String[] strColumns = new String[] {KEY_ID, KEY_TYPE, KEY_NAME, KEY_MONEY, KEY_ENABLE};
		
		return m_Db.query(TABLE_ACCOUNTS, strColumns, strCmd, null, null, null, null);
	}
	
	/**
	 * Returns the new row id, or -1 on failure; type is expected to be one of the Account_ codes.
	 */
	public long addNewAccount(int type, String name, float money, int enable) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_MONEY, money);
		initialValues.put(KEY_ENABLE, enable);
		return m_Db.insert(TABLE_ACCOUNTS, null, initialValues);
	}
	
	/**
	 * True only when a row with this id was removed.
	 */
	public boolean deleteAccount(long id) {
		String strCmd = KEY_ID + "=" + id;
		return m_Db.delete(TABLE_ACCOUNTS, strCmd, null) > 0;
	}
	
	/**
	 * Overwrites type, name, balance and the enable flag of one account; false when no row
	 * matched.
	 */
	public boolean updateAccount(long id, int type, String name, float money, int enable) {
		String strCmd = KEY_ID + "=" + id;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_MONEY, money);
		initialValues.put(KEY_ENABLE, enable);
		return m_Db.update(TABLE_ACCOUNTS, initialValues, strCmd, null) > 0;
	}
	
	/**
	 * Returns the stored Money of one account. A missing account yields 0 and sets m_ErrorCode to
	 * CODE_FAILED, so a 0 result can be told apart from a real zero balance through getErrorCode.
	 */
	public float fetchAccountBalance(long id) {
		float Balance = 0;
		
		String[] strColumns = new String[] {KEY_MONEY};
		Cursor c = m_Db.query(TABLE_ACCOUNTS, strColumns, 
							  KEY_ID + "=" + id, null, null, null, null);
		
		if (c != null && c.moveToFirst()) {
			Balance =  c.getFloat(c.getColumnIndexOrThrow(KEY_MONEY));
			c.close();
		} else {
			// The cursor is closed on both paths.
			m_ErrorCode = CODE_FAILED;
			if (c != null)
				c.close();
		}
		return Balance;
	}
	
	/**
	 * Writes the given value as the new balance; it does not add to the old one.
	 */
	public boolean updateAccountBalance(long id, float money) {
		String strCmd = KEY_ID + "=" + id;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MONEY, money);
		return m_Db.update(TABLE_ACCOUNTS, initialValues, strCmd, null) > 0;
	}
	// End account CRUD
	
	// Account transfer record CRUD
	public long addTransferRecord(long AcoountID_Exp, long AccountID_Imp, String AccountName_Exp,  
						  String AccountName_Imp, float Amount, float Balance_Exp, float Balance_Imp, int Date) {
		// Only inserts the record; balances in the account table are not touched here, and
		// updateAccountBalance is the method here that changes them. Returns the new row id or -1.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ACCOUNTID_EX, AcoountID_Exp);
		initialValues.put(KEY_ACCOUNTID_IM, AccountID_Imp);
		initialValues.put(KEY_ACCOUNTNAME_EX, AccountName_Exp);
		initialValues.put(KEY_ACCOUNTNAME_IM, AccountName_Imp);
		initialValues.put(KEY_MONEY, Amount);
		initialValues.put(KEY_BALANCE_EX, Balance_Exp);
		initialValues.put(KEY_BALANCE_IM, Balance_Imp);
		initialValues.put(KEY_DATE, Date);
		
		return m_Db.insert(TABLE_TRANSFER, null, initialValues);
	}
	
	/**
	 * Newest Date first; rows with the same Date are ordered by higher _id first, so a later
	 * insert comes before an earlier one. The projection leaves out _id.
	 */
	public Cursor fetchAllTransferRecord() {
		String[] strColumns = new String[] {KEY_ACCOUNTNAME_EX, KEY_ACCOUNTNAME_IM, KEY_BALANCE_EX, KEY_BALANCE_IM, KEY_DATE, KEY_MONEY};
		return m_Db.query(TABLE_TRANSFER, strColumns, 
				  null, null, null, null, KEY_DATE + " DESC, " + KEY_ID + " DESC");
	}
	// End account transfer record CRUD
	
	// Bill Reminder CRUD
	public Cursor fetchAllBillReminder() {
		// Returns every reminder, in no set order.
		String[] strColumns = new String[] {
				KEY_ID, KEY_NAME, KEY_MONEY, KEY_DATE, KEY_TIME, KEY_REPEAT, KEY_BILLALARMONOFF};
		
		return m_Db.query(TABLE_BILLREMINDER, strColumns, null, null , 
				null, null, null);
		
	}
	
	/**
	 * Returns at most one row; empty when the id does not exist.
	 */
	public Cursor fetchBillReminder(long id) {
		String[] strColumns = new String[] {
				KEY_ID, KEY_NAME, KEY_MONEY, KEY_DATE, KEY_TIME, KEY_REPEAT, KEY_BILLALARMONOFF};
		return m_Db.query(TABLE_BILLREMINDER, strColumns,
				KEY_ID + "=" + id, null, null, null, null);
	}
	
	/**
	 * True only when a row with this id was removed.
	 */
	public boolean daleteBillReminder(long id) {
		String strCmd = KEY_ID + "=" + id;
		return m_Db.delete(TABLE_BILLREMINDER, strCmd, null) > 0;
	}
	
	/**
	 * Maps DueDate to the Date column and AlarmTime to the Time column; returns the new row id or
	 * -1.
	 */
	public long addBillReminder(stBillReminderData Data) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, Data.Name);
		initialValues.put(KEY_MONEY, Data.Money);
		initialValues.put(KEY_DATE, Data.DueDate);
		initialValues.put(KEY_TIME, Data.AlarmTime);
		initialValues.put(KEY_REPEAT, Data.Repeat); 
		initialValues.put(KEY_BILLALARMONOFF, Data.AlarmOnOff);
		
		return m_Db.insert(TABLE_BILLREMINDER, null, initialValues);
	}
	
	public boolean updateBillReminder(long id, stBillReminderData Data) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, Data.Name);
		initialValues.put(KEY_MONEY, Data.Money);
		initialValues.put(KEY_DATE, Data.DueDate);
		initialValues.put(KEY_TIME, Data.AlarmTime);
		initialValues.put(KEY_REPEAT, Data.Repeat); 
		initialValues.put(KEY_BILLALARMONOFF, Data.AlarmOnOff);
		
		// The row is chosen by Data.id; all six data columns are overwritten, and the result is
		// true when at least one row matched.
		return m_Db.update(TABLE_BILLREMINDER, initialValues, KEY_ID + "=" + Data.id, null) > 0;
	}
	// End Bill Reminder CRUD
	
	// Budget CRUD
	public long addBudget(String Name, int Category, int ItemIndex, int Period, 
						  int PeriodIndex, float Budget, float Expensed,
						  int ExpireDate, int PeriodBegin, int PeriodEnd) {
		// Returns the new row id or -1. The Expensed value is stored as given; BudgetAddExpensed
		// adds to it later.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, Name);
		initialValues.put(KEY_CATEGORY, Category);
		initialValues.put(KEY_ITEMINDEX, ItemIndex);
		initialValues.put(KEY_PERIOD, Period);
		initialValues.put(KEY_PERIODINDEX, PeriodIndex);
		initialValues.put(KEY_BUDGET, Budget);
		initialValues.put(KEY_EXPENSED, Expensed);
		initialValues.put(KEY_EXPIREDATE, ExpireDate);
		initialValues.put(KEY_PERIODBEGIN, PeriodBegin);
		initialValues.put(KEY_PERIODEND, PeriodEnd);
		return m_Db.insert(TABLE_BUDGET, null, initialValues);
	}
	
	/**
	 * Returns every budget with all its columns, in no set order.
	 */
	public Cursor fetchAllBudgets() {
		String[] strColumns = new String[] {KEY_ID, KEY_NAME, KEY_CATEGORY, KEY_ITEMINDEX,
				KEY_PERIODINDEX, KEY_PERIOD, KEY_BUDGET, KEY_EXPENSED,
				KEY_EXPIREDATE, KEY_PERIODBEGIN, KEY_PERIODEND};
		return m_Db.query(TABLE_BUDGET, strColumns, null, null, null, null, null); 
	}
	
	/**
	 * Returns at most one row; empty when the id does not exist.
	 */
	public Cursor fetchBudget(long ID) {
		String[] strColumns = new String[] {KEY_ID, KEY_NAME, KEY_CATEGORY, KEY_ITEMINDEX,
				KEY_PERIODINDEX, KEY_PERIOD, KEY_BUDGET, KEY_EXPENSED,
				KEY_EXPIREDATE, KEY_PERIODBEGIN, KEY_PERIODEND};
		return m_Db.query(TABLE_BUDGET, strColumns, KEY_ID + "=" + ID, null, null, null, null);
	}
	
	/**
	 * True only when a row with this id was removed.
	 */
	public boolean deleteBudget(long ID) {
		return m_Db.delete(TABLE_BUDGET, KEY_ID + "=" + ID, null) > 0;
	}
	
	/**
	 * Overwrites all ten data columns of one budget; false when no row matched.
	 */
	public boolean updateBudget(long ID, String Name, int Category, int ItemIndex, int Period, 
			  int PeriodIndex, float Budget, float Expensed,
			  int ExpireDate, int PeriodBegin, int PeriodEnd) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, Name);
		initialValues.put(KEY_CATEGORY, Category);
		initialValues.put(KEY_ITEMINDEX, ItemIndex);
		initialValues.put(KEY_PERIOD, Period);
		initialValues.put(KEY_PERIODINDEX, PeriodIndex);
		initialValues.put(KEY_BUDGET, Budget);
		initialValues.put(KEY_EXPENSED, Expensed);
		initialValues.put(KEY_EXPIREDATE, ExpireDate);
		initialValues.put(KEY_PERIODBEGIN, PeriodBegin);
		initialValues.put(KEY_PERIODEND, PeriodEnd);
		
		return m_Db.update(TABLE_BUDGET, initialValues, KEY_ID + "=" + ID, null) > 0;
	}
	
	/**
	 * Sets the spent amount to this value, replacing the old one.
	 */
	public boolean updateExpensed(long ID, float Expensed) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EXPENSED, Expensed);
		return m_Db.update(TABLE_BUDGET, initialValues, KEY_ID + "=" + ID, null) > 0;
	}
	
	/**
	 * Moves a budget to a new window by rewriting ExpireDate, PeriodBegin and PeriodEnd together,
	 * leaving the spent amount unchanged.
	 */
	public boolean updateExpireDate(long ID, int ExpireDate, int PeriodBegin, int PeriodEnd) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EXPIREDATE, ExpireDate);
		initialValues.put(KEY_PERIODBEGIN, PeriodBegin);
		initialValues.put(KEY_PERIODEND, PeriodEnd);
		return m_Db.update(TABLE_BUDGET, initialValues, KEY_ID + "=" + ID, null) > 0;
		
	}
	
	/**
	 * Returns the _id, PeriodBegin and PeriodEnd of each budget for this category, or for category
	 * 0, whose window contains Date. Both ends of the window count, so PeriodBegin 100 and
	 * PeriodEnd 200 match Date 100 and Date 200.
	 */
	public Cursor checkBudget(int Category, int ItemIndex, int Date) {
		String Cmd = "SELECT _id,PeriodBegin,PeriodEnd FROM Table_Budgets WHERE (CategoryIndex=" + Category + " OR CategoryIndex=0" + 
				" OR (CategoryIndex=" + Category + " AND ItemIndex=" + ItemIndex + ")) " ;
		// The date test is joined with AND to the whole parenthesised category test, so it applies
		// to every branch.
		Cmd = Cmd + "AND PeriodBegin<=" + Date + " AND PeriodEnd>=" + Date + ";"; 
		return m_Db.rawQuery(Cmd, null);
	}
	
	/**
	 * Adds Expensed to the stored spent amount of one budget by reading it first and writing back
	 * the total. An unknown id changes nothing.
	 */
	public void BudgetAddExpensed(long id, float Expensed) {
		String[] strColumns = new String[] {KEY_EXPENSED };
		Cursor c = m_Db.query(TABLE_BUDGET, strColumns, KEY_ID + "=" + id, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			float ExpensedData = c.getFloat(c.getColumnIndexOrThrow(KEY_EXPENSED));
			// For example, a stored 120.5 plus 30 is written back as 150.5; a negative Expensed
			// lowers the total.
			ExpensedData = ExpensedData + Expensed;
			updateExpensed(id, ExpensedData);
			c.close();
		} else if (c != null) {
			c.close();
		}
	}
	// End Budget CRUD
	public float getSum(int Category, int Item, int PeriodBegin, int PeriodEnd) {
		// Sums Money over transactions with Date in PeriodBegin..PeriodEnd, inclusive. SUM over no
		// matching rows yields NULL.
		float Sum = 0f;
		String strCmd;
		// Category 0 sums all transactions, Item 0 sums one category, and a nonzero Item sums by
		// ItemIndex alone. For example, Category 2, Item 0 and the range 100 to 200 gives "WHERE
		// CategoryIndex=2 AND Date BETWEEN 100 AND 200".
		if (Category == 0) {
			strCmd = "SELECT SUM(Money) FROM Table_Transactions WHERE Date BETWEEN " + PeriodBegin + " AND " + PeriodEnd; 
		} else if (Item == 0) {
			strCmd = "SELECT SUM(Money) FROM Table_Transactions WHERE CategoryIndex=" + Category + 
					 " AND Date BETWEEN " + PeriodBegin + " AND " + PeriodEnd;
		} else {
			strCmd  = "SELECT SUM(Money) FROM Table_Transactions WHERE ItemIndex=" + Item + 
					  " AND Date BETWEEN " + PeriodBegin + " AND " + PeriodEnd;
		}
	
		Cursor c = m_Db.rawQuery(strCmd, null);
		// The aggregate query always returns one row, read by position 0; Sum keeps 0 only if the
		// cursor has no first row.
		if (c != null && c.moveToFirst()) {
			Sum = c.getFloat(0);
			c.close();
		} 
		
		return Sum;
	}
	
	/**
	 * Returns CODE_OK or CODE_FAILED; see m_ErrorCode for when it changes.
	 */
	public int getErrorCode() {
		return m_ErrorCode;
	}
}
