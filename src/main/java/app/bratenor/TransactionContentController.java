/*
 * Drives the screen for entering, editing or deleting one transaction record, and keeps account
 * balances and budget expensed amounts in line with it. The short extra under ACTION_INTENT picks
 * the mode. A new record starts on a category page, then money entry, then the content page; an
 * edited record is loaded by its "_id" extra and opens straight on the content page. The public
 * setters and getters write and read the shared m_Data, most setters then return to the content
 * page, and m_PageIndex records which page has focus so the back key can step backwards. Values
 * captured at load time are the baseline for balance deltas and budget recalculation on save or
 * delete, and the caller receives a MainScreen intent with RESULT_OK.
 */
package app.bratenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import app.bratenor.DataDefine.stTransactionData;

import java.util.Calendar;
import java.util.Vector;

public class TransactionContentController extends Activity 
{
	/**
	 * Key of the short extra that selects the mode; onCreate acts only on INTENT_NEW and
	 * INTENT_EDIT, so any other value loads no data and shows no page.
	 */
	public static final String ACTION_INTENT = "Action_Intent";
	public static final short INTENT_NEW = 1;
	public static final short INTENT_EDIT = 2;
	public static final short INTENT_BILL = 3;
	
	// page definition
	private final short PAGE_CATEGORY = 1;
	/**
	 * Values held in m_PageIndex; 1 to 3 are full pages, and 4 to 9 are popups that the back key
	 * always closes back to the content page.
	 */
	private final short PAGE_MONEY = 2;
	private final short PAGE_CONTENT = 3;
	private final short PAGE_MONEYPOPUP = 4;
	private final short PAGE_CATEGRYPUPUP = 5;
	private final short PAGE_DATEPOPUP = 6;
	private final short PAGE_ACCOUNTPOPUP = 7;
	private final short PAGE_DESCRIPTIONPOPUP = 8;
	private final short PAGE_ITEMSPOPUP = 9;
	
	private Context m_Context = null;
	private short m_Intent = 0;
	/**
	 * Stays 0 until onCreate or a goto/popup method sets it; onKeyDown ignores 0 because no case
	 * matches it.
	 */
	private short m_PageIndex = 0;
	/**
	 * Record id from the "_id" extra in edit mode; 0 means nothing is loaded.
	 */
	private long m_ID = 0;
	private stTransactionData m_Data = null;
	/**
	 * Copied from m_Data at the end of onCreate and never changed afterwards, so save and delete
	 * measure against the record as it was first shown, not against later edits.
	 */
	private float m_InitMoney = 0;
	private long m_InitPayAccount = 0;
	private int m_InitCategoryIndex = 0;
	private Vector<Long> m_InitRelativeBudgetIdList = null; // ids of the budgets covering the record when it was loaded
	
	private RelativeLayout m_ParentLayout = null; 
	private CategoryList m_PageCategoryList = null;
	private InputMoneyPanel m_PageInputMoney = null;
	private TransactionContent m_PageContent = null;
	private CalendarScreen m_PageCalendar = null;
	private DescriptionScreen m_PageDescriptionScreen = null;
	private AccountSelection m_PageAccount = null;
	private ItemsScreen m_PageItemHistory = null;
	
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Read before anything else so that the mode is known once the layout exists.
    	Bundle Extras = getIntent().getExtras();
    	
        // A window feature has to be requested before any content view is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    	
    	super.onCreate(savedInstanceState);
    	
    	// initiate data members
    	m_Context = this;
    	
    	setContentView(R.layout.transactionscreen);
 
    	// Container that every page object is given in setOnFocus, so only the page focused last
    	// is shown there.
    	m_ParentLayout = (RelativeLayout)findViewById(R.id.TransactionContainer);
    	
    	if(Extras != null)
    	{
    		m_Intent = Extras.getShort(ACTION_INTENT);
    		if(INTENT_NEW == m_Intent)
    		{
    			// initiate data members
    			Calendar calendar = Calendar.getInstance();
    			
    	    	m_Data = new stTransactionData();
    	    	// Starts at 0, which setCategory would never accept, so a category has to be
    	    	// picked on the first page.
    	    	m_Data.CategoryIndex = 0;
    	    	// Default pay account id 1, with its name taken from the string resources.
    	    	m_Data.PayAccount = 1;
    	    	m_Data.AccountName = m_Context.getString(R.string.default_account);
    	    	// Packs the date into one int as year*10000 + month*100 + day; Calendar.MONTH
    	    	// counts from 0, so 1 is added and month index 11 becomes 12.
    	    	m_Data.Date = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 +
    	    	                                                                       calendar.get(Calendar.DAY_OF_MONTH);
    	    	
    			m_PageIndex = PAGE_CATEGORY;
    			if(null == m_PageCategoryList)
    				m_PageCategoryList = new CategoryList(this);
    			
    			m_PageCategoryList.setOnFocus(m_ParentLayout);
    		}
    		else if(INTENT_EDIT == m_Intent)
    		{
    			// initiate data members
    			m_ID = Extras.getLong("_id");
    	    	// With an id of 0 nothing is loaded, m_Data stays null and no page gets focus.
    	    	if(0 != m_ID)
    	    	{
    		    	m_Data = new stTransactionData();
    		    	// Must come before getIninRelativeBudgetID, because the budget lookup uses the
    		    	// category, item and date this call loads.
    		    	fetchTransaction();
    		    	getIninRelativeBudgetID();
    		    	
    		    	m_PageIndex = PAGE_CONTENT;
    		    	if(null == m_PageContent)
    		    		m_PageContent = new TransactionContent(this);
    		    	
    		    	m_PageContent.setOnFocus(m_ParentLayout);
    	    	}
    		}
    		// Baseline for the balance and budget deltas in saveTransaction and for the reversals
    		// on delete; no record is loaded for another action or an id of 0.
    		if(null != m_Data)
    		{
    			m_InitMoney = m_Data.Money;
    			m_InitPayAccount = m_Data.PayAccount;
    			m_InitCategoryIndex = m_Data.CategoryIndex;
    		}
    	}
    }
    
    /**
     * Fills m_Data from the stored row for m_ID. If the database cannot be opened or the cursor
     * has no row, m_Data keeps whatever values its constructor gave it.
     */
    private void fetchTransaction()
    {
    	DbAdapter Db = new DbAdapter(m_Context);
    	Cursor c = null;
    	
    	if(null == Db)
    		return;
    	
    	if(null == Db.open())
    		return;
    	
		c = Db.getTransactionRecord(m_ID);
		if(c != null)
		{
			if(c.moveToFirst())
			{
				if(null != m_Data)
				{
					// The id is narrowed to int here, and that int is the key later used to update
					// and delete the row.
					m_Data.ID = (int)m_ID;
	    			m_Data.CategoryIndex = c.getInt(c.getColumnIndexOrThrow("CategoryIndex"));
	    			m_Data.ItemIndex = c.getLong(c.getColumnIndexOrThrow("ItemIndex"));
	    			m_Data.Item = c.getString(c.getColumnIndexOrThrow("Item"));
	    			m_Data.Money = c.getFloat(c.getColumnIndexOrThrow("Money"));
	    			m_Data.ShopName = c.getString(c.getColumnIndexOrThrow("ShopName"));
	    			m_Data.PayAccount = c.getLong(c.getColumnIndexOrThrow("PayAccount"));
	    			m_Data.AccountName = c.getString(c.getColumnIndexOrThrow("AccountName"));
	    			m_Data.Date = c.getInt(c.getColumnIndexOrThrow("Date"));
	    			m_Data.Description = c.getString(c.getColumnIndexOrThrow("Description"));
				}
			}
			//close cursor
			c.close();
		}

		Db.close();
    }
    
    /**
     * Lets the back key walk the pages backwards. In new mode money goes back to category and
     * content goes back to money; in edit mode content is the first page, so back from there
     * finishes. From any popup, back returns to the content page.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean bFlag = true;
    	Intent i = null;
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if(m_Intent == INTENT_NEW)
    		{
	    		switch(m_PageIndex)
	    		{
	    		    case PAGE_CATEGORY:
	    		    	i = new Intent(m_Context, MainScreen.class);
	    		    	// Finishing here returns RESULT_OK with no extras, unlike saveTransaction,
	    		    	// which adds the id, date and category.
	    		    	setResult(RESULT_OK, i);	    		    	
	    				finish();
	    				break;
	    				
	    		    case PAGE_MONEY:
	    		    	gotoCategory();
	    		    	break;
	    		    	
	    		    case PAGE_CONTENT:
	    		    	gotoInputMoney();
	    		    	break;
	    		    	
	    		    case PAGE_MONEYPOPUP:
	    		    case PAGE_CATEGRYPUPUP:
	    		    case PAGE_DATEPOPUP:
	    		    case PAGE_ACCOUNTPOPUP:
	    		    case PAGE_DESCRIPTIONPOPUP:
	    		    case PAGE_ITEMSPOPUP:
	    		    	gotoTransactionContent();
	    		    	break;
	    		    	
	    				
	    				default:
	    					break;
	    		}
    		}
    		else if(m_Intent == INTENT_EDIT)
    		{
    			switch(m_PageIndex)
	    		{
	    		    case PAGE_CONTENT:
	    		    	i = new Intent(m_Context, MainScreen.class);
	    		    	setResult(RESULT_OK, i);	    		    	
	    				finish();
	    				break;

	    		    case PAGE_MONEYPOPUP:
	    		    case PAGE_CATEGRYPUPUP:
	    		    case PAGE_DATEPOPUP:
	    		    case PAGE_ACCOUNTPOPUP:
	    		    case PAGE_DESCRIPTIONPOPUP:
						case PAGE_ITEMSPOPUP:
	    		    	gotoTransactionContent();
	    	    	break;


						default:
	    					break;
    		  } 
    		}
    	}
    	else
    		bFlag = super.onKeyDown(keyCode, event);
    	
    	// The back key is always consumed, so its default finish never runs; other keys get the
    	// default handling.
    	return bFlag;
    }    
    /**
     * Accepts only categories 1 to 13. The same CategoryList object serves both as the first page
     * and as a popup, so m_PageIndex decides where to go next: forward to money entry, or back to
     * the content page. On any other page the value is stored and the focus stays.
     */
    public void setCategory(int Category)
    {
    	if(Category < 1 || Category > 13)
    		return;
    	
    	m_Data.CategoryIndex = Category;
    	if(m_PageIndex == PAGE_CATEGORY)
    		gotoInputMoney();
    	else if(m_PageIndex == PAGE_CATEGRYPUPUP)
    		gotoTransactionContent();
    }
    public int getCategory()
    {
    	return m_Data.CategoryIndex;
    }
    /**
     * Written as a negated comparison so that NaN is rejected as well as negative amounts, since
     * every comparison with NaN is false.
     */
    public void setMoney(float Money)
    {
    	if(!(Money >= 0))
    		return;
    	
    	m_Data.Money = Money;
    	gotoTransactionContent();
    }
    public float getMoney()
    {
    	return m_Data.Money;
    }
    /**
     * Item ids of 0 or below are ignored; a valid id and its name are stored together before
     * returning to the content page.
     */
    public void setItem(long ItemID, String Item)
    {
    	if(ItemID <= 0)
    		return;
    	
    	m_Data.ItemIndex = ItemID;
    	m_Data.Item = Item;
    	
    	gotoTransactionContent();
    }
    /**
     * Stores only the name, without changing ItemIndex or the page; saveTransaction later turns
     * the name into an id through addItem.
     */
    public void setItemName(String Item)
    {
    	if(null != Item)
    		m_Data.Item = Item; 
    }
    public void setShopName(String name)
    {
    	if(null != name)
    		m_Data.ShopName = name;
    }
    /**
     * Only an id of 0 is rejected; the name is stored as given, even when null.
     */
    public void setAccount(long AccountID, String AccountName)
    {
    	if(0 == AccountID)
    		return;
    	
    	m_Data.PayAccount = AccountID;
    	m_Data.AccountName = AccountName;
    	
    	gotoTransactionContent();
    }
    public String getAccountName()
    {   	 
    	return m_Data.AccountName;
    }
    public long getAccountID()
    {
    	return m_Data.PayAccount;
    }
    /**
     * The month is packed as given with no +1, so it matches onCreate's packing only when it
     * counts from 1; for example month 7, day 4 adds 704 to Year*10000.
     */
    public void setDate(int Year, int Month, int Date)
    {
    	m_Data.Date = Year * 10000 + Month * 100 + Date;
    	gotoTransactionContent();
    }
    public int getDate()
    {
    	return m_Data.Date;
    }
    public String getDescription()
    {	
    	return m_Data.Description;
    }
    /**
     * A null description is ignored, and then the page does not change.
     */
    public void setDescription(String description)
    {
    	if(description != null)
    	{
    		m_Data.Description = description;
    		gotoTransactionContent();
    	}	
    }
    /**
     * Returns the live object, so any change made through it is what saveTransaction writes.
     */
    public stTransactionData getTransactionData()
    {
    	return m_Data;
    }
    /**
     * Writes m_Data, adjusts account balances, recalculates budgets and finishes with the result
     * intent. Balances are changed only after a successful write, and only on accounts whose
     * Count_Enable is above 0. The budget step runs whenever the database opened, whatever the
     * outcome of the write.
     */
    public void saveTransaction()
    {
    	DbAdapter Db = null;
    	Intent i = null;
    	Cursor c = null;
    	long id = 0;
    	boolean bSuccess = false;
    	
    	Db = new DbAdapter(this);
    	if((Db != null) && (Db.open() != null))
    	{
	    	// Resolves the item name to an id within the category; a positive id replaces
	    	// ItemIndex before the record is written, so the saved row points at that item.
	    	id = Db.addItem(m_Data.CategoryIndex, m_Data.Item, true);
	    		
	    	if(id > 0)
	    		m_Data.ItemIndex = id;
	    	
			if(INTENT_EDIT == m_Intent)
			{
				// Updates the row keyed by the int id fetched at load time.
				bSuccess = Db.updateTransaction(m_Data.ID, m_Data);
				
				if(bSuccess)
					id = m_Data.ID;
			}
			else if(INTENT_NEW == m_Intent)
			{
			    // A positive row id from the insert counts as success.
			    id = Db.addNewTransaction(m_Data);
				if(id > 0)
					bSuccess = true;
			}
			
			if(bSuccess)// update the balance of the affected accounts
			{   	
				float CurrentAmount = 0.0f;
				int bEnable = 0;
				int AccountType = 0;
				String Account = null;
				
				c = Db.fetchAccount(m_Data.PayAccount);
		    	if(null != c)
		    	{
		    		if(c.moveToFirst())
		    		{    				
		    			bEnable = c.getInt(c.getColumnIndexOrThrow("Count_Enable"));
		    			if(bEnable > 0)
		    			{
		        			CurrentAmount = c.getFloat(c.getColumnIndexOrThrow("Money"));
		        			AccountType = c.getInt(c.getColumnIndexOrThrow("Type"));
		        			Account = c.getString(c.getColumnIndexOrThrow("Name"));
		        			
		        			// The account changed, so the whole saved amount is booked on the new
		        			// account and the old account is restored below; for example, moving
		        			// an expense of 40 lowers the new account by 40 and raises the old one
		        			// by 40.
		        			if (m_InitPayAccount != m_Data.PayAccount)
		        			{
		        				if(m_Data.CategoryIndex == DbAdapter.Category_INCOME)
		        					CurrentAmount += m_Data.Money;
		        				else
		        					CurrentAmount -= m_Data.Money;
		        			}
		        			else if((m_InitCategoryIndex == DbAdapter.Category_INCOME) != (m_Data.CategoryIndex == DbAdapter.Category_INCOME))
		        			{
		        				// Same account, kind changed: the loaded amount is taken back with
		        				// the loaded category's sign and the saved amount booked with the new one.
		        				if(m_Data.CategoryIndex == DbAdapter.Category_INCOME)
		        					CurrentAmount += m_Data.Money + m_InitMoney;
		        				else
		        					CurrentAmount -= m_Data.Money + m_InitMoney;
		        			}
		        			else
		        			{
		        				// Same account and kind: only the difference is applied, e.g. loaded
		        				// 30, saved 50, category not 8, so the balance drops by 20.
		        				if(m_Data.CategoryIndex == DbAdapter.Category_INCOME)
		        				    CurrentAmount += m_Data.Money - m_InitMoney ;
		        				else
		        					CurrentAmount -= m_Data.Money - m_InitMoney;
		        			}	
		        				
		    				// Writes the single net result of the three cases, so the balance is
		    				// read and written only once.
		    				Db.updateAccountBalance(m_Data.PayAccount, CurrentAmount);	    				
		    			}
		    		}
		    		// close cursor
		    		c.close();
		    	}
		    	
		    	// Only an edit can have moved the record away from a previous account, so new
		    	// records never reach this block.
		    	if((m_InitPayAccount != m_Data.PayAccount)&&(INTENT_EDIT == m_Intent))
		    	{
		        	CurrentAmount = 0.0f;
		        	bEnable = 0;
		        	// The cursor from the first account has been closed already, so the variable
		        	// can be reused for this lookup.
		        	c = Db.fetchAccount(m_InitPayAccount);
		        	if(null != c)
		        	{
		        		if(c.moveToFirst())
		        		{    				
		        			bEnable = c.getInt(c.getColumnIndexOrThrow("Count_Enable"));
		        			if(bEnable > 0)
		        			{
		            			CurrentAmount = c.getFloat(c.getColumnIndexOrThrow("Money"));
		            			AccountType = c.getInt(c.getColumnIndexOrThrow("Type"));
		            			Account = c.getString(c.getColumnIndexOrThrow("Name"));
		            			
		        				// The previous account gets the loaded amount back with the
		        				// opposite of the loaded category's sign, so it ends as if the
		        				// record had never been booked there.
		        				if(m_InitCategoryIndex == DbAdapter.Category_INCOME)
		        					CurrentAmount -= m_InitMoney;
		        				else
		        					CurrentAmount += m_InitMoney;
		        				
		        				Db.updateAccountBalance(m_InitPayAccount, CurrentAmount);	    				
		        			}
		        		}
		        		// close cursor
		        		c.close();
		        	}
		    	}  					
			}
	    	    	
	    	// close Db;
	    	Db.close();
	    
			float MoneyChanged = m_Data.Money - m_InitMoney;
			
			// handle relative budget data be consistent
			if(INTENT_NEW == m_Intent)
			{
				// A new record has no earlier budget list, so only the budgets that cover it now
				// are recalculated.
				checkBudgetAfterAdd();
			}
			else if(INTENT_EDIT == m_Intent)
			{
			    // Called after the database handle above is closed; it opens its own connection
			    // and works from the stored rows.
			    checkBudgetAfterEdit(m_Data.CategoryIndex, (int)m_Data.ItemIndex, MoneyChanged);
			}
    	}
		
    	// set return data and return to the caller
    	i = new Intent(m_Context, MainScreen.class);
		// On success this carries the saved transaction id, and the date and category let the
		// caller locate the record.
		i.putExtra("_id", id);
	    i.putExtra("Date", m_Data.Date);
	    i.putExtra("CategoryIndex", m_Data.CategoryIndex);
		((Activity)m_Context).setResult(RESULT_OK, i);			
		finish();	    	
    }
    /**
     * In edit mode deletion waits for confirmation. A record that was never saved is simply
     * dropped by finishing without a result, which the caller receives as RESULT_CANCELED.
     */
    public void deleteTransaction()
    {
    	if(INTENT_EDIT == m_Intent)
    	{
    		// popup a dialog to confirm the deletion
			AlertDialog.Builder Dialog = new AlertDialog.Builder(this);
			Dialog.setMessage(getString(R.string.DeleteTransactionRec));		
			Dialog.setPositiveButton(R.string.Text_YES, new MyDeleteDialogListener()); 
			Dialog.setNegativeButton(R.string.Text_NO, new MyDeleteDialogListener()); 
			Dialog.show();   
    	}
    	else if(INTENT_NEW == m_Intent)
    	{
    		finish();
    	}
    }
    /**
     * Every goto and popup method creates its page object on first use and reuses it afterwards,
     * and sets m_PageIndex before giving the page focus so that onKeyDown and setCategory see the
     * right page.
     */
    public void gotoInputMoney()
    {
    	if(null == m_PageInputMoney)
    	    m_PageInputMoney = new InputMoneyPanel(this);
    	m_PageIndex = PAGE_MONEY;
    	
    	m_PageInputMoney.setOnFocus(m_ParentLayout);
    }
    public void gotoCategory()
    {
    	if(null == m_PageCategoryList)
    		m_PageCategoryList = new CategoryList(m_Context);
    	m_PageIndex = PAGE_CATEGORY;
    	
    	m_PageCategoryList.setOnFocus(m_ParentLayout); 	
    }
    public void gotoTransactionContent()
    {
    	if(null == m_PageContent)
    		m_PageContent = new TransactionContent(this);
    	
    	m_PageIndex = PAGE_CONTENT;
    	m_PageContent.setOnFocus(m_ParentLayout);
    }
    /**
     * Reuses the same CategoryList as the first page; only PAGE_CATEGRYPUPUP tells setCategory to
     * return to the content page instead of moving on to money entry.
     */
    public void popupCategory()
    {
    	if(null == m_PageCategoryList)
    		m_PageCategoryList = new CategoryList(this);
    	m_PageIndex = PAGE_CATEGRYPUPUP;
    	
    	m_PageCategoryList.setOnFocus(m_ParentLayout);	
    }
    /**
     * Shares the InputMoneyPanel with the full money page; the popup index makes the back key
     * return to the content page instead of the category page.
     */
    public void popupMoney()
    {
    	if(null == m_PageInputMoney)
            m_PageInputMoney = new InputMoneyPanel(this);
    	m_PageIndex = PAGE_MONEYPOPUP;
    	
    	m_PageInputMoney.setOnFocus(m_ParentLayout);
    }
    
    public void popupAccount()
    {
    	if(null == m_PageAccount)
    		m_PageAccount = new AccountSelection(m_Context);
    	m_PageIndex = PAGE_ACCOUNTPOPUP;
    	
    	m_PageAccount.setOnFocus(m_ParentLayout);
    }
    
    public void popupCalendar()
    {
    	if(null == m_PageCalendar)
		    m_PageCalendar = new CalendarScreen(this);
    	m_PageIndex = PAGE_DATEPOPUP;
    	
    	m_PageCalendar.setOnFocus(m_ParentLayout);
    }
    public void popupDescription()
    {
    	if(null == m_PageDescriptionScreen)
		    m_PageDescriptionScreen = new DescriptionScreen(this);
    	m_PageIndex = PAGE_DESCRIPTIONPOPUP;
    	
    	m_PageDescriptionScreen.setOnFocus(m_ParentLayout);
    }
    public void popupItemHistory()
    {
    	if(null == m_PageItemHistory)
		    m_PageItemHistory = new ItemsScreen(this);
    	m_PageIndex = PAGE_ITEMSPOPUP;
    	
    	m_PageItemHistory.setOnFocus(m_ParentLayout);
    }
    public short getActionIntent()
    {
    	return m_Intent;
    }
    
	/**
	 * Recalculates every budget that covers the record as saved, using its category, item and
	 * date, and removes those ids from the list of budgets found at load time. It then
	 * recalculates the ones left over, which covered the old version only, so a change of
	 * category, item or date updates both sides.
	 */
	private void checkBudgetAfterEdit(int Category, int ItemIndex, float Money)
	{
		DbAdapter Db = null;
		Cursor c = null;
		
		Db = new DbAdapter(this);
		if((null != Db) && (null != Db.open()))
		{
			c = Db.checkBudget(Category, ItemIndex, m_Data.Date);
			if(null != c)
			{
				if(c.moveToFirst())
				{
					long id = 0;
					
					// Walks the rows by count after moveToFirst, moving forward once per pass.
					for(int i = 0; i < c.getCount(); i++)
					{
						// a budget that still covers the record is dropped from the initial list;
						// its expensed amount is recalculated either way.
						id = c.getLong(c.getColumnIndexOrThrow("_id"));
						if(null != m_InitRelativeBudgetIdList)
						{
							// Because id is a long, which cannot narrow to int, this call goes to
							// remove(Object) and drops the matching id, not an element by index.
							if(m_InitRelativeBudgetIdList.contains(id))
								m_InitRelativeBudgetIdList.remove(id);
							
							recalculateBudget(Db, id);
						}
						else
						{
							// recalculate expensed amount of this budget from database
							recalculateBudget(Db, id);
						}
						
						c.moveToNext();
					}
				}
				c.close();
			}
			Db.close();
		}
	    // After the loop the initial list holds only budgets that covered the record before the
	    // edit and no longer do; each is recalculated too.
	    RecalculateInitRelativeBudget();
	}
	
	// Recalculates the expensed amount of a budget over its own category, item and period.
	private void recalculateBudget(DbAdapter Db, long id)
	{
		// Each expensed amount is summed again from the stored transactions over the budget's own
		// period, so the result does not depend on the old or new amounts.
		Cursor b = Db.fetchBudget(id);
		if(b.moveToFirst())
		{
			Db.updateExpensed(id, Db.getSum(b.getInt(b.getColumnIndexOrThrow("CategoryIndex")),
					b.getInt(b.getColumnIndexOrThrow("ItemIndex")), b.getInt(b.getColumnIndexOrThrow("PeriodBegin")),
					b.getInt(b.getColumnIndexOrThrow("PeriodEnd"))));
		}
		b.close();
	}
	
	/**
	 * Looks up the budgets that match the new record's category, item and date.
	 */
	private void checkBudgetAfterAdd()
	{
		DbAdapter Db = null;
		Cursor c = null;
		
		Db = new DbAdapter(this);
		if(null == Db)
			return;
		
		if(null == Db.open())
			return;
		
		c = Db.checkBudget(m_Data.CategoryIndex, (int)m_Data.ItemIndex, m_Data.Date);
		
		if(c != null)
		{
			if(c.moveToFirst())
			{
				long id = 0;
				for(int i = 0; i < c.getCount(); i++)
				{
				    id = c.getLong(c.getColumnIndexOrThrow("_id"));
	    			// Every budget that may cover the new record is recalculated.
	    			recalculateBudget(Db, id);
	    					
	    			c.moveToNext();
				}
			}
			c.close();
		}
				
		Db.close();
	}
	
	/**
	 * Runs after the row is deleted, so the recalculated sums no longer include it. It uses the
	 * budget ids captured at load time, and does nothing if that list is null or empty.
	 */
	private void checkBudgetAfterDelete(int Category, int ItemIndex)
	{
		DbAdapter Db = null;
		
		// This first adapter is replaced before it is opened, so only the second one is used.
		Db = new DbAdapter(this);
		if((m_InitRelativeBudgetIdList != null) && (m_InitRelativeBudgetIdList.size() > 0))
		{
			Db = new DbAdapter(m_Context);
			if(Db != null)
			{
				if(Db.open() != null)
				{
					for(int i = 0; i < m_InitRelativeBudgetIdList.size(); i++)
					{
						long id = m_InitRelativeBudgetIdList.get(i);
						// Recalculates every budget that may have covered the record when it
						// was loaded.
						recalculateBudget(Db, id);
					}
					Db.close();
					// Cleared once each budget is recalculated.
					m_InitRelativeBudgetIdList.clear();
				}
			}
		}	
	}
	
	/**
	 * Captures which budgets cover the record as loaded. The list is created before the database
	 * is opened, so it is non-null, though possibly empty, even when opening fails.
	 */
	private void getIninRelativeBudgetID()
	{
		DbAdapter Db = null;
		Cursor c = null;
		
		Db = new DbAdapter(this);
		m_InitRelativeBudgetIdList = new Vector<Long>(5);
		
		if(null == Db)
			return;
		
		if(null == Db.open())
			return;
		
		c = Db.checkBudget(m_Data.CategoryIndex, (int)m_Data.ItemIndex, m_Data.Date);
		if(null != c)
		{
			if(c.moveToFirst())
			{
				long id = 0;
				for(int i = 0; i < c.getCount(); i++)
				{
				    id = c.getLong(c.getColumnIndexOrThrow("_id"));
				    m_InitRelativeBudgetIdList.add(id);	
				    
					c.moveToNext();
				}
			}
			c.close();
		}
			
		Db.close();
	}
	
	/**
	 * Recalculates the leftover load-time budgets and then empties the list, so a second call does
	 * nothing.
	 */
	private void RecalculateInitRelativeBudget()
	{
		if((m_InitRelativeBudgetIdList != null) && (m_InitRelativeBudgetIdList.size() > 0))
		{
			DbAdapter Db = new DbAdapter(m_Context);
			if(Db != null)
			{
				if(Db.open() != null)
				{
					for(int i = 0; i < m_InitRelativeBudgetIdList.size(); i++)
					{
						long id = m_InitRelativeBudgetIdList.get(i);
						recalculateBudget(Db, id);
					}
					Db.close();
					m_InitRelativeBudgetIdList.clear();
				}
			}
		}
	}
	/**
	 * One listener class serves both dialog buttons; the negative button only closes the dialog
	 * and leaves the record, the balances and the activity untouched.
	 */
	private class MyDeleteDialogListener implements DialogInterface.OnClickListener 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			DbAdapter Db = null;
			int bEnable = 0;
			Intent i = null;
			boolean accountValid = true;
			
			switch(which)
			{
			case DialogInterface.BUTTON_POSITIVE:
				Db = new DbAdapter(m_Context);
				if((Db != null) && (Db.open() != null))
				{
					Cursor c = null;
					// Uses the account, amount and category from load time rather than the current
					// m_Data, so edits made on the page before deleting do not change the
					// reversal.
					c = Db.fetchAccount(m_InitPayAccount);
			    	if(null != c)
			    	{
			    		if(c.moveToFirst())
			    		{    				
			    			bEnable = c.getInt(c.getColumnIndexOrThrow("Count_Enable"));
			    			if(bEnable > 0)
			    			{
	        	    			float Balance = Db.fetchAccountBalance(m_InitPayAccount);
	        	    			// A balance of 0 together with CODE_FAILED is read as a failed
	        	    			// lookup, and then the balance is left unchanged.
	        	    			if((Balance == 0) && (Db.getErrorCode() == DbAdapter.CODE_FAILED))
	        	    			{
	        	    				accountValid = false;
	        	    			}
	        	    			if(accountValid)
	        	    			{
			        				// Reverses the sign used when saving, by the loaded category:
			        				// category 8 is taken back out, any other category is added back.
			        				if(m_InitCategoryIndex == DbAdapter.Category_INCOME)
			        					Balance -= m_InitMoney;
			        				else
			        					Balance += m_InitMoney;
		        				
			        				Db.updateAccountBalance(m_InitPayAccount, Balance); 
	        	    			}			    				
			    			}
			    		}
			    		// close cursor
			    		c.close();
			    	}
				    	
					// The row is deleted even when the account is not counted or its balance could
					// not be read.
					Db.deleteTransaction(m_Data.ID);
					Db.close();
				}
				
				// Runs after the connection above is closed; the budget step opens its own.
				checkBudgetAfterDelete(m_Data.CategoryIndex, (int)m_Data.ItemIndex);
		    	
		    	// set return data and return to the caller
		    	i = new Intent(m_Context, MainScreen.class);
				// The record no longer exists, so id 0 is returned; it is put as an int here,
				// while saveTransaction puts a long.
				i.putExtra("_id", 0);
				((Activity)m_Context).setResult(RESULT_OK, i);			
				finish();
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	}
}
