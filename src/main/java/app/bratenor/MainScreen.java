/*
 * Hosts the main screen with two tabs, transactions and budgets, each run by its own UI controller
 * that takes over the shared content layout when its tab gains focus and releases it when the
 * other tab is touched. The transactions controller gets menu and activity-result events, and key
 * events on that tab go to the default Activity handling. On the budgets tab, key events go to the
 * budget controller instead. A static Handler turns REFRESH_LIST messages into a flag, and
 * onResume reads that flag and a counter in shared preferences to decide whether to refresh the
 * transactions page. The helpers load transactions for a category and date range, total income and
 * expense, and label each row from an item-ID-to-name map; getItemNameTable must run before
 * refreshList, which looks names up in that map.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bratenor.DataDefine.stTransactionData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MainScreen extends Activity implements View.OnTouchListener
{
	/**
	 * Request codes, the handler's message code and preference keys; m_Handler reacts only to
	 * REFRESH_LIST.
	 */
	public static final int ACTIVITY_SET_CATEGORY		= 1;
	public static final int ACTIVITY_SET_PERIOD			= 2;
	public static final int ACTIVITY_EDIT				= 3;
	public static final int ACTIVITY_REFRESH			= 4;
	public static final int ACTIVITY_ADD_CATEGORY		= 5;		
	public static final int ACTIVITY_ADD_EXPENSE		= 6;
	public static final int ACTIVITY_ADD_CONTENT		= 7;
	public static final int REFRESH_LIST				= 1;
	/**
	 * Name of the private preference file; SP_REFRESH_LIST in it is read and reset to 0 on every
	 * resume.
	 */
	public static final String	SETTING_PREF			= "SETTING_PREF";		
	public static final String	SP_REFRESH_LIST			= "SP_REFRESH_LIST";
	public static final String	SP_CATEGORY				= "SP_CATEGORY";
	public static final String	SP_INTERVAL_START		= "SP_INTERVAL_START";
	public static final String	SP_INTERVAL_END			= "SP_INTERVAL_END";
	public static final String	SP_INTERVAL_INDEX		= "SP_INTERVAL_INDEX";
	public static final String	SP_OLDEST_REC			= "SP_OLDEST_REC";
	private Button m_btnAdd;
	private Button m_btnCategory;		
	private Button m_btnFunctions;
	
	/**
	 * Tab identifiers; m_TabID chooses which controller receives menus, key events and activity
	 * results.
	 */
	private final short		TAB_TRANSACTIONS	= 1;
	private final short		TAB_BUDGETS			= 2;
	private short			m_TabID				= TAB_TRANSACTIONS;
	
	private ListView				TransactionList;
	private Context					m_Ctx						= null;
	private RelativeLayout   	    m_PageContentLayout			= null;
	private dxIconAdapter 			m_iconAdapter;
	private DbAdapter				m_DbAdapter;
	private GestureOverlayView		m_GestureOverlayView		= null;	
	private Button 					m_TabTransaction			= null;
	private Button					m_TabBudget					= null;
	private TextView				m_TextIncomeCount;
	private TextView				m_TextExpenseCount;
	private TextView				m_Title;
	private TextView				m_Period;
	private Button					m_btnNext;
	private Button					m_btnPrevious;
	private Button					m_btnPeriod;
	private boolean					m_Refresh					= true;
	private int						m_LanguageID				= 1033;
	private int						m_TargetCategory			= 0;
	private int						m_Interval_Start			= 0;
	private int						m_Interval_End				= 0;
	private int						m_PeriodIndex				= 0;
	/**
	 * Dates are held as integers in the form year*10000 + month*100 + day, so numeric order
	 * matches calendar order.
	 */
	private int						m_FirstRecDate				= 80000000;				
	private int						m_LastRecDate				= 0;
	private int						m_Today						= 0;
	private float					m_Income					= 0;
	private float					m_Expense					= 0;
	private SharedPreferences		SP_Setting;		
	private Map<Integer, String>	mapItemNameTable			= null; 
	private ArrayList<stTransactionData>	TransactionDataList	= null;
	private MainListUIController	m_TransactionPage;
	private MainBudgetUIController	m_BudgetPage;
	private SetPeriodScreen			m_SetPeriodDialog			= null;
	private stTransactionData		NewTransactionData			= null;			
	private GestureDetector			m_GestureDetector			= null;
	private GestureLibrary			m_GestureLib				= null;
	private static Handler			m_Handler 					= null;
	private boolean					m_bRefreshList 				= false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {   
    	// Window features must be requested before setContentView adds any content.
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);    	
        setContentView(R.layout.main);
        
        //Window Handle, Containers for Each Function
        m_Ctx				= this;
        m_PageContentLayout = (RelativeLayout)findViewById(R.id.MainContent);
        m_TransactionPage	= new MainListUIController(m_Ctx);
        m_BudgetPage		= new MainBudgetUIController(m_Ctx);
        // The transactions page is shown first, which matches the default m_TabID.
        m_TransactionPage.setOnFocus(m_PageContentLayout); //initial page
        
        //Top Tabs
        m_TabTransaction = (Button)findViewById(R.id.Main_TabTransaction);
        m_TabBudget		 = (Button)findViewById(R.id.Main_TabBudget);
        // Both tab buttons report their touches to this activity's onTouch.
        m_TabTransaction.setOnTouchListener(this);
        m_TabBudget.setOnTouchListener(this);
        
    	//Handler        
        m_Handler = new Handler()
        {
            public void handleMessage(Message msg) 
            {
                switch (msg.what) 
                {                
                	case (REFRESH_LIST):
                	{
                		m_bRefreshList = true;
                		break;
                	}
                }
            }
        };
    }
    
    @Override
	public void onResume()
	{
    	super.onResume();
    	
    	if (m_bRefreshList == true)
    	{ 
    		if (m_TransactionPage != null)
				m_TransactionPage.refresh();    		
    	}
    	
    	// A missing SP_REFRESH_LIST reads as 4, so the first resume with no stored value refreshes
    	// the list. Writing 0 afterwards means later resumes refresh only after some writer stores
    	// a positive value again.
    	SP_Setting = getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
		if (SP_Setting != null)
		{
			int Refresh = SP_Setting.getInt(SP_REFRESH_LIST, 4);
			// The preference-driven refresh happens only while the transactions tab is active, but
			// the counter is still reset on either tab.
			if (Refresh > 0 && m_TabID == TAB_TRANSACTIONS)
			{
				m_TransactionPage.refresh();
			}
			SP_Setting.edit().putInt(SP_REFRESH_LIST, 0).commit();
		}
	}
    
    @Override
    public void onDestroy()
    {
    	// The static handler holds this activity, so it goes with it.
    	m_Handler = null;
    	super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
        m_bRefreshList = false;
    }
    
    public static Handler getHandler()
    {
    	return m_Handler;
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) 
    {   
    	// Only the transactions tab adds menu items. Returning true on the budgets tab leaves the
    	// menu empty.
    	switch (m_TabID)
   		{
   			case TAB_TRANSACTIONS:
   				m_TransactionPage.onCreateOptionsMenu(menu);
   				break;
	    	default:
	        	break;
   		}
    	
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Every selection is reported as handled, whichever tab is active.
    	switch (m_TabID)
   		{
   			case TAB_TRANSACTIONS:
   				m_TransactionPage.onOptionsItemSelected(item);
   				break;
	    	default:
	        	break;
   		}
	    	
    	return true;
    }
      
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean bRet = false; 
    	
    	// On the budgets tab, a Back that the budget controller does not consume closes the
    	// activity.
    	switch (m_TabID)
   		{
   			case TAB_TRANSACTIONS:
   				// Default handling applies here, so Back closes the activity as usual.
   				bRet = super.onKeyDown(keyCode, event);
   				break;
	    	case TAB_BUDGETS:
	    		bRet = m_BudgetPage.onKeyDown(keyCode, event);
	    		if (bRet == false && keyCode == KeyEvent.KEYCODE_BACK)
	    			finish();
	        	break;
	    	default:
	        	break;
   		}
	     
    	return bRet;
    }    
    
    private void setFocusTab()
    {
    	// The outer frame's background changes with the tab, and the chosen controller then claims
    	// the content layout.
    	RelativeLayout MainLayout = (RelativeLayout)findViewById(R.id.MainFrame);
   		switch(m_TabID)
   		{
   			case TAB_TRANSACTIONS:
   			{
   				if (MainLayout != null)
   					MainLayout.setBackgroundResource(R.drawable.main_background);
   				
   				m_TransactionPage.setOnFocus(m_PageContentLayout);
   				break;
   			}
	    	case TAB_BUDGETS:
	    	{
	    		if (MainLayout != null)
   					MainLayout.setBackgroundResource(R.drawable.background);
	    		m_BudgetPage.setOnFocus(m_PageContentLayout);
	        	break;
	    	}
	    	// Any unknown tab ID falls back to the transactions page.
	    	default:
	        	m_TransactionPage.setOnFocus(m_PageContentLayout);        	
   		}
    }
    
    private void refreshList()
    {
    	// Amounts show at most two decimals and drop a zero fraction: 3.0 shows as "3" and 12.5 as
    	// "12.5". Grouping follows the default locale.
    	NumberFormat nf = NumberFormat.getInstance();
    	nf.setMaximumFractionDigits(2);
    	nf.setMinimumFractionDigits(0);
    	// Totals restart at zero so repeated calls do not accumulate.
    	m_Income	= 0;
    	m_Expense	= 0;
    	
    	DbAdapter Db = new DbAdapter(this);
		if (Db.open() != null)
		{
	    	Cursor c;
			
			c = Db.fetchAllTransactions(m_TargetCategory, m_Interval_Start, m_Interval_End);
			// The activity manages the cursor while rows are read; management stops before the
			// cursor is closed.
			startManagingCursor(c);
			
			TransactionDataList = null;
			TransactionDataList = new ArrayList<stTransactionData>();	
			
			if (c != null)
			{
			    if (c.moveToFirst())
			    {
					// Column positions are looked up once and reused for every row.
					final int IndexID		= c.getColumnIndex("_id");
			    	final int IndexCategory	= c.getColumnIndex("CategoryIndex");
			    	final int IndexItem		= c.getColumnIndex("ItemIndex");
			    	final int IndexMoney	= c.getColumnIndex("Money");
			    	final int IndexDate		= c.getColumnIndex("Date");	
			    	int i;
			    	
			        for (i = 0; i < c.getCount(); i++)
			        {        	       	
			        	stTransactionData Data = new stTransactionData();
			        	Data.ID				= c.getInt(IndexID);
			        	Data.CategoryIndex	= c.getInt(IndexCategory);
			            Data.ItemIndex		= c.getInt(IndexItem);			 
			            
			            // The name map built by getItemNameTable takes priority; the row's own
			            // Item column is used only when the map has no entry for that item index.
			            String tempItem = mapItemNameTable.get((int) Data.ItemIndex);
			            if (tempItem != null)
			            	Data.Item = tempItem;
			            else
			            	Data.Item = c.getString(c.getColumnIndexOrThrow("Item"));
			            
			            Data.Money			= c.getFloat(IndexMoney);
			            Data.Date			= c.getInt(IndexDate);
			            
			            // Only the income category adds to income; every other category counts as
			            // expense.
			            if (Data.CategoryIndex == DbAdapter.Category_INCOME)
			            	m_Income += Data.Money;
			            else
			            	m_Expense += Data.Money;
			            
			            TransactionDataList.add(Data);
			            c.moveToNext();
			        }   
				    stopManagingCursor(c);
				    c.close();
			    }
			}
			
			m_TextIncomeCount.setText(nf.format(m_Income));
	        m_TextExpenseCount.setText(nf.format(m_Expense));
	        
	        Calendar calendar = Calendar.getInstance();
	    	// Calendar months are zero-based, hence the +1, so today is encoded the same way as
	    	// stored dates.
	    	m_Today = 	calendar.get(Calendar.YEAR)*10000  + 
				    			(calendar.get(Calendar.MONTH) + 1)*100 + 
				    			 calendar.get(Calendar.DATE);
	    	// A result of 0 is treated as an empty table, and today becomes the earliest date.
	    	m_FirstRecDate		= Db.getOldestTransaction();
	    	if (m_FirstRecDate == 0)
	    		m_FirstRecDate	= m_Today;
	    	
	        m_iconAdapter = null;        
	        // A new adapter is built over the freshly filled list on every call.
	        m_iconAdapter = new dxIconAdapter(this, TransactionDataList);
	        	        
	        Db.close(); 
		}
    }
    
    private void getItemNameTable()
    {
    	DbAdapter Db = new DbAdapter(this);
    	if (Db.open() != null)
		{
	    	// Loads all item rows so that IDs can be mapped to display names.
	    	Cursor c_item = Db.fetchItems(0);
	    	
	    	mapItemNameTable = null;
	    	mapItemNameTable = new HashMap<Integer, String>();
	        if (c_item != null)
	        {
       	        if (c_item.moveToFirst())
			    {
		        	final int Index_ID	= c_item.getColumnIndexOrThrow("_id");
		        	final int Index_Name= c_item.getColumnIndexOrThrow("Name");
		        	
		        	//Items
		            if (Index_ID >= 0 && Index_Name >= 0)
		            {
			            for (int i = 0; i < c_item.getCount(); i++)
	        			{
		            		int ID				= c_item.getInt(Index_ID);
		            		String ItemName		= c_item.getString(Index_Name);
		            		// If two rows share an ID, the later row's name overwrites the earlier
		            		// one.
		            		mapItemNameTable.put(ID, ItemName);
		            		c_item.moveToNext();
	        			}	        	        		
		            }        	     
	       	        c_item.close();
        	    }
	        }  
	        Db.close();
		}
    }
    	
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returning true consumes every touch on the tab buttons, so their default press handling
		// never runs.
		boolean bRet = true;
		
		switch (v.getId())
		{
			case R.id.Main_TabTransaction:
				// Only a press on the inactive tab switches tabs; touching the tab already active
				// does nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN && m_TabID == TAB_BUDGETS)
				{
					m_TabID = TAB_TRANSACTIONS;
					
					m_TabTransaction.setBackgroundResource(R.drawable.main_tabtransactions_on);
					m_TabBudget.setBackgroundResource(R.drawable.main_tabbudget_off);
					
					// ARGB colours: the lighter one marks the active tab and the darker one the
					// inactive tab.
					m_TabTransaction.setTextColor(0xffcdbea5);	
					m_TabBudget.setTextColor(0xffa08a7a);
					
					// The old page gives up focus before setFocusTab hands the layout to the new
					// one.
					m_BudgetPage.setLoseFocus();
					setFocusTab();
				}
				break;
			case R.id.Main_TabBudget:
				if (event.getAction() == MotionEvent.ACTION_DOWN  && m_TabID == TAB_TRANSACTIONS)
				{
					m_TabID = TAB_BUDGETS;
					
					m_TabBudget.setBackgroundResource(R.drawable.main_tabbudget_on);					
					m_TabTransaction.setBackgroundResource(R.drawable.main_tabtransactions_off);
					
					m_TabTransaction.setTextColor(0xffa08a7a);	
					m_TabBudget.setTextColor(0xffcdbea5);
					
					m_TransactionPage.setLoseFocus();
					setFocusTab();
				}				
				break;			
			default:			
				break;
		}		
		
		return bRet;
	}
	
	@Override
     protected void onActivityResult(int requestCode, int resultCode, 
                                     Intent intent)
	{		
    	// Results go to the transactions controller only; on the budgets tab they are dropped.
    	switch(m_TabID)
   		{
   			case TAB_TRANSACTIONS:
   				m_TransactionPage.onActivityResult(requestCode, resultCode, intent);
   				break;
	    	case TAB_BUDGETS:
	    		
	    		break;
	    	default:
	    		
	        	break;
   		}		
	}
	
	/**
	 * A point counts as a hit only if it lies strictly inside the view, so the edges miss: with
	 * width 100, x=50 hits while x=0 and x=100 do not.
	 */
	private boolean isHit(View v, float x, float y)
	{
		boolean bRet = false;
		
		if (x >  0 && x < v.getWidth() &&
			y >  0 && y < v.getHeight())
			bRet = true;
		
		return bRet;
	}
}
