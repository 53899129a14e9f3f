/*
 * Runs the main transaction list screen: it loads the data first, then builds the views, and
 * afterwards reacts to touches and to results from other screens. The constructor encodes today as
 * a year*10000+month*100+day integer, reads the oldest transaction date and the saved period type,
 * loads the item name map and fills TransactionDataList with the income and expense totals.
 * setOnFocus inflates the layout into a parent group, hooks every button to one touch listener and
 * shows the fetched data, so it must run before refresh, menu or touch handling, which use those
 * view fields. Category buttons change m_CategoryIndex; the period label, manual dialog, arrows
 * and swipes change m_Period and m_PeriodBegin/m_PeriodEnd; each path ends in refreshList and
 * showPeriod. Arrows and swipes move m_Period at once, but the query bounds are copied only when
 * the slide animation ends.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.dalnoRen.DxPeriod;
import app.bratenor.DataDefine.stTransactionData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MainListUIController {

	/**
	 * Request codes: ACTION_NEW_TRANSACTION and ACTION_EDIT_TRANSACTION are passed to
	 * startActivityForResult and matched again in onActivityResult, so their values must stay
	 * distinct.
	 */
	public static final int ACTION_CHOOSE_CATEGORY		= 1;
	public static final int ACTION_INPUT_MONEY			= 2;
	public static final int ACTION_NEW_TRANSACTION		= 3;
	public static final int ACTION_EDIT_TRANSACTION		= 4;
	public static final int ACTION_EXPORT				= 5;

	//-----
	private Context m_Context = null;
	/**
	 * Opened and closed around each query in the constructor, fetchListData and getItemNameTable,
	 * so no connection stays open between calls.
	 */
	private DbAdapter m_DbAdapter = null;

	//-----
	private Button  m_BtnAdd			= null;
	private Button  m_BtnMenu			= null;
	private Button  m_BtnNext			= null;
	private Button  m_BtnPrevious		= null;
	private Button  m_ManualPeriod		= null;
	private Button  m_BtnAll			= null;
	private Button  m_BtnFood			= null;
	private Button  m_BtnClothing		= null;
	private Button  m_BtnHousing		= null;
	private Button  m_BtnTransport		= null;
	private Button  m_BtnEducation		= null;
	private Button  m_BtnEntertainment	= null;
	private Button  m_BtnInvestment		= null;
	private Button  m_BtnInsurance		= null;
	private Button  m_BtnDeposit		= null;
	private Button  m_BtnDebt			= null;
	private Button  m_BtnMedical		= null;
	private Button  m_BtnOthers			= null;
	private Button  m_BtnIncome			= null;
	/**
	 * The category button now drawn with its "_on" image; handlers compare against it so tapping
	 * the selected category again does not re-query.
	 */
	private Button	m_BtnFocusCategory	= null;

	/**
	 * Show the totals that fetchListData accumulates, formatted with nf.
	 */
	private TextView m_TextIncome	= null;
	private TextView m_TextExpense	= null;
	/**
	 * Shows the current range and is also touchable: each tap moves to the next period type.
	 */
	private TextView m_TextPeriod	= null;

	/**
	 * Receives a new dxIconAdapter on every refreshList and is the view that slides during period
	 * changes.
	 */
	private ListView m_List						= null;
	private ViewGroup m_ParentLayout			= null;
	private GestureOverlayView m_GestureOverlayView	= null;

	//-----
	private MyOnTouchlistener m_TouchListener = null;

	//-----
	private SetPeriodScreen m_SetPeriodDialog = null;
	/**
	 * Holds the range for the current period type: DateBegin/DateEnd are the yyyymmdd bounds, and
	 * the m_Year1..m_Day_Month2 fields feed showPeriod; Next and Previous move it by one step.
	 */
	private DxPeriod m_Period = null;

	// Internal variables
	private int m_CategoryIndex			= 0;

	/**
	 * Query bounds handed to fetchAllTransactions; kept apart from m_Period because arrows and
	 * swipes change m_Period first and copy its bounds here only in AnimListener.onAnimationEnd.
	 */
	private int m_PeriodBegin	= 0;
	private int m_PeriodEnd		= 0;
	/**
	 * Both dates use the same yyyymmdd integer form, so plain integer comparison orders them;
	 * m_OldestDate only moves earlier, in onActivityResult.
	 */
	private int m_Today			= 0;
	private int m_OldestDate	= 0;
	/**
	 * Written to preferences when the label cycles or a manual range is chosen; a saved MANUAL
	 * value is turned back into ALL by the constructor.
	 */
	private int m_PeriodIndex	= 0; // ALL="0", MONTH="1", WEEK="2", DAY="3", MANUAL="4"
	/**
	 * Replaced with a new adapter over TransactionDataList in setOnFocus and in each refreshList.
	 */
	private dxIconAdapter m_iconAdapter	= null;

	// Database variables
	private ArrayList<stTransactionData> TransactionDataList = null;

	/**
	 * Totals rebuilt from zero by every fetchListData over the rows of the current category and
	 * range.
	 */
	private float m_Income	= 0;
	private float m_Expense	= 0;

	//--
	private Map<Integer, String> m_MapItemName = null;

	//--
	private stTransactionData m_NewTransaction = null;
	/**
	 * Shows at most two decimals and forces none, so 12.5 prints as "12.5" and 12.0 as "12".
	 */
	private NumberFormat nf = null;

	//--
	private int m_ScreenWidth = 0;

	//--
	private SharedPreferences SP_Setting;

	//--
	private AnimListener m_AnimListener = null;

	//****************************************************************************
	public MainListUIController(Context context){
		// With a null context nothing is built and every field stays null, so any later call would
		// fail on those nulls.
		if (context != null){
			
			m_Context = context;
				
			nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(0);

				
			m_TouchListener = new MyOnTouchlistener();

			// Database
			m_DbAdapter = new DbAdapter(context);

			// List
			TransactionDataList = new ArrayList<stTransactionData>();
			m_iconAdapter = new dxIconAdapter(context);

			//--
			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH counts from 0, hence the +1; month 3 and day 7 add 307 to the year
			// times 10000, giving a single sortable integer.
			m_Today = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + (calendar.get(Calendar.DAY_OF_MONTH));

			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) m_Context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Full screen width in pixels, used as the slide distance of the list animation so the
			// old list leaves the screen completely.
			m_ScreenWidth = metrics.widthPixels;


			m_AnimListener = new AnimListener();

			//--
			if ((m_DbAdapter != null)&&(m_DbAdapter.open() != null)){
				m_OldestDate = m_DbAdapter.getOldestTransaction();
				// A result of 0 is replaced by today, so the period computation always gets a real
				// date as its lower limit.
				if (m_OldestDate == 0){
					m_OldestDate =  m_Today;
				}
				m_DbAdapter.close();
			}

			SP_Setting = m_Context.getSharedPreferences(MainScreen.SETTING_PREF, Context.MODE_PRIVATE);
			if (SP_Setting != null){
				m_PeriodIndex = SP_Setting.getInt(MainScreen.SP_INTERVAL_INDEX, 0);
				// A manual range is not restored at start: the index falls back to ALL and that is
				// written back at once, even though onDismiss also stores the manual start and
				// end.
				if (m_PeriodIndex == DxPeriod.PERIOD_MANUL){
					m_PeriodIndex = DxPeriod.PERIOD_ALL;

					SP_Setting.edit().putInt(MainScreen.SP_INTERVAL_INDEX, DxPeriod.PERIOD_ALL).commit();
				}
			}
			// Initialize Period
			m_Period = new DxPeriod(m_PeriodIndex, m_OldestDate, m_Today);
			// Start the query bounds from the freshly built period so the first fetch below
			// already uses the saved period type.
			m_PeriodBegin = m_Period.DateBegin;
			m_PeriodEnd = m_Period.DateEnd;


			//-----
			getItemNameTable();

			//-----
			fetchListData();

		} // end if (context != null)
	}

	//****************************************************************************
	public void setOnFocus(ViewGroup ParentVG){
		// Any existing first child of the group is removed below before this screen's layout is
		// added into it.
		m_ParentLayout = ParentVG;
		//-----
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if ((inflater != null)&&(ParentVG != null)){

			// Removes only index 0, so the group is expected to hold at most one screen layout at
			// a time.
			if (ParentVG.getChildAt(0) != null){  // if has child, remove it first
				ParentVG.removeViewAt(0); // remove this view
			}

			// Inflating with a root attaches the layout to ParentVG and returns the root, so the
			// lookups below search the whole group.
			View Child = inflater.inflate(R.layout.main_listui, ParentVG);

			m_BtnAdd				= (Button) Child.findViewById(R.id.Main_BtnAdd);
			m_BtnMenu				= (Button) Child.findViewById(R.id.Main_BtnMenu);
			m_BtnNext				= (Button) Child.findViewById(R.id.Main_Next);
			m_ManualPeriod			= (Button) Child.findViewById(R.id.Main_PeriodManual);
			m_BtnPrevious			= (Button) Child.findViewById(R.id.Main_Previous);
			m_TextPeriod			= (TextView) Child.findViewById(R.id.Main_TextPeriod);
			m_TextIncome			= (TextView) Child.findViewById(R.id.Main_IncomCount);
			m_TextExpense			= (TextView) Child.findViewById(R.id.Main_ExpenseCount);
			m_List					= (ListView) Child.findViewById(R.id.Main_TransactionList);
			m_GestureOverlayView	= (GestureOverlayView) Child.findViewById(R.id.Main_GestureView);
				
			m_BtnAll			= (Button) Child.findViewById(R.id.Main_BtnAll);
			m_BtnFood			= (Button) Child.findViewById(R.id.Main_BtnFood);
			m_BtnClothing		= (Button) Child.findViewById(R.id.Main_BtnClothing);
			m_BtnHousing		= (Button) Child.findViewById(R.id.Main_BtnHousing);
			m_BtnTransport		= (Button) Child.findViewById(R.id.Main_BtnTransportation);
			m_BtnEducation		= (Button) Child.findViewById(R.id.Main_BtnEducation);
			m_BtnEntertainment	= (Button) Child.findViewById(R.id.Main_BtnEntertainment);
			m_BtnInvestment		= (Button) Child.findViewById(R.id.Main_BtnInvestment);
			m_BtnInsurance		= (Button) Child.findViewById(R.id.Main_BtnInsurance);
			m_BtnDeposit		= (Button) Child.findViewById(R.id.Main_BtnDeposit);
			m_BtnDebt			= (Button) Child.findViewById(R.id.Main_BtnDebt);
			m_BtnMedical		= (Button) Child.findViewById(R.id.Main_BtnMedical);
			m_BtnOthers			= (Button) Child.findViewById(R.id.Main_BtnOthers);
			m_BtnIncome			= (Button) Child.findViewById(R.id.Main_BtnIncome);

			// Set listener
			m_BtnAdd.setOnTouchListener(m_TouchListener);
			// One listener serves every control; it routes by view id to the matching on...Touch
			// method.
			m_BtnMenu.setOnTouchListener(m_TouchListener);
			m_BtnNext.setOnTouchListener(m_TouchListener);
			m_BtnPrevious.setOnTouchListener(m_TouchListener);
			m_ManualPeriod.setOnTouchListener(m_TouchListener);
			m_TextPeriod.setOnTouchListener(m_TouchListener);

			m_BtnAll.setOnTouchListener(m_TouchListener);
			m_BtnFood.setOnTouchListener(m_TouchListener);
			m_BtnClothing.setOnTouchListener(m_TouchListener);
			m_BtnHousing.setOnTouchListener(m_TouchListener);
			m_BtnTransport.setOnTouchListener(m_TouchListener);
			m_BtnEducation.setOnTouchListener(m_TouchListener);
			m_BtnEntertainment.setOnTouchListener(m_TouchListener);
			m_BtnInvestment.setOnTouchListener(m_TouchListener);
			m_BtnInsurance.setOnTouchListener(m_TouchListener);
			m_BtnDeposit.setOnTouchListener(m_TouchListener);
			m_BtnDebt.setOnTouchListener(m_TouchListener);
			m_BtnMedical.setOnTouchListener(m_TouchListener);
			m_BtnOthers.setOnTouchListener(m_TouchListener);
			m_BtnIncome.setOnTouchListener(m_TouchListener);

			// Tapping a row opens the transaction for editing; horizontal swipes over the overlay
			// step the period.
			m_List.setOnItemClickListener(new MyOnListItemClick());
			m_GestureOverlayView.addOnGestureListener(new MyGestureListener());

			// Set focus on the button of the category still shown, in index order
			Button[] Buttons = {m_BtnAll, m_BtnFood, m_BtnClothing, m_BtnHousing, m_BtnTransport, m_BtnEducation, m_BtnEntertainment,
					m_BtnOthers, m_BtnIncome, m_BtnMedical, m_BtnInvestment, m_BtnInsurance, m_BtnDeposit, m_BtnDebt};
			// m_CategoryIndex is used directly as an array position, so the order above must match
			// the DbAdapter category values, with 0 for the all-categories button.
			m_BtnFocusCategory = Buttons[m_CategoryIndex];
			// Draws the "_on" image for the stored category, which matters when the screen is
			// rebuilt with a filter already active.
			setFocusCategory();

			// List
			m_iconAdapter = new dxIconAdapter(m_Context, TransactionDataList);
			// The list was already filled by the constructor or by the last refresh, so no new
			// query runs here.
			m_List.setAdapter(m_iconAdapter);

			// Display period
			showPeriod();

			// Change the Income, expense
			m_TextIncome.setText(nf.format(m_Income));
			// Uses the totals left by the last fetchListData.
			m_TextExpense.setText(nf.format(m_Expense));
		}
	}

	//****************************************************************************
	public void setLoseFocus(){

	}
	//****************************************************************************
	public void refresh(){
		// Re-queries with the current category and bounds and redraws list and totals; it needs
		// setOnFocus to have run.
		refreshList();
	}

	//****************************************************************************
	public void onCreateOptionsMenu(Menu menu){
		((Activity) m_Context).getMenuInflater().inflate(R.menu.main_menu, menu);
	}

	/**
	 * Each known item opens its screen with an explicit intent; true is returned for every id,
	 * known or not.
	 */
	public boolean onOptionsItemSelected(final MenuItem item){
	    switch (item.getItemId()) {
	    case R.id.Main_Menu_About:

	    	Intent intent = new Intent();
			intent.setClass(m_Context, AboutScreen.class); // direct to the About screen
			m_Context.startActivity(intent);

	      	break;
	    case R.id.Main_Menu_Chart:
			Intent intent_chart = new Intent();
			intent_chart.setClass(m_Context, ChartScreen.class); // direct to the chart screen
			m_Context.startActivity(intent_chart);

	    	break;
	    case R.id.Main_Menu_Account:
			Intent intent_account = new Intent();
			intent_account.setClass(m_Context, AccountScreen.class); // direct to the account screen
			m_Context.startActivity(intent_account);

	    	break;
	    case R.id.Main_Menu_AccessLock:
			Intent AccessLockIntent = new Intent(); // direct to the Access Lock screen
			AccessLockIntent.setClass(m_Context, AccessLockScreen.class);
			m_Context.startActivity(AccessLockIntent);

	    	break;
	    case R.id.Main_Menu_Export:
			Intent ExportIntent = new Intent(); // direct to the Export screen
			ExportIntent.setClass(m_Context, DataExportScreen.class);
			m_Context.startActivity(ExportIntent);
			
	    	break;
	    case R.id.Main_Menu_BillReminder:
			Intent BillReminderIntent = new Intent(); // direct to the Bill Reminder screen
			BillReminderIntent.setClass(m_Context, BillReminderController.class);
			m_Context.startActivity(BillReminderIntent);
			
	    	break;
	    }
		return true;
	}
	
	//****************************************************************************
	// Private
	//****************************************************************************
	private void showPeriod(){

		// Writes a label for the current type; only the ALL case changes arrow visibility, so the
		// other callers set visibility themselves.
		switch (m_PeriodIndex){
		case DxPeriod.PERIOD_ALL:
			// ALL shows the whole span between the period's two dates with a localized prefix.
			m_TextPeriod.setText(m_Context.getString(R.string.ALL) + " " + m_Period.m_Year1 + "." + m_Period.m_Month1 + "." + m_Period.m_Day_Month1 + " - " + m_Period.m_Year2 + "." + m_Period.m_Month2 + "." + m_Period.m_Day_Month2);

			// Disable the next, previous dates button
			m_BtnPrevious.setVisibility(Button.INVISIBLE);
			m_BtnNext.setVisibility(Button.INVISIBLE);
			break;
		case DxPeriod.PERIOD_MONTH:
			// Uses a localized month name with the year; a month outside 1 to 12 leaves the
			// previous text in place.
			switch (m_Period.m_Month1){ // set month name
			case 1:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month1) + "." + m_Period.m_Year1);
				break;
			case 2:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month2) + "." + m_Period.m_Year1);
				break;
			case 3:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month3) + "." + m_Period.m_Year1);
				break;
			case 4:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month4) + "." + m_Period.m_Year1);
				break;
			case 5:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month5) + "." + m_Period.m_Year1);
				break;
			case 6:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month6) + "." + m_Period.m_Year1);
				break;
			case 7:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month7) + "." + m_Period.m_Year1);
				break;
			case 8:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month8) + "." + m_Period.m_Year1);
				break;
			case 9:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month9) + "." + m_Period.m_Year1);
				break;
			case 10:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month10) + "." + m_Period.m_Year1);
				break;
			case 11:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month11) + "." + m_Period.m_Year1);
				break;
			case 12:
				m_TextPeriod.setText(m_Context.getString(R.string.MONTH) + " " + m_Context.getString(R.string.month12) + "." + m_Period.m_Year1);
				break;
			}
			break;
		case DxPeriod.PERIOD_WEEK:
			// WEEK shows both ends because a week can cross a month or year boundary.
			m_TextPeriod.setText(m_Context.getString(R.string.WEEK) + " " + m_Period.m_Year1 + "." + m_Period.m_Month1 + "." + m_Period.m_Day_Month1 + " - " + m_Period.m_Year2 + "." + m_Period.m_Month2 + "." + m_Period.m_Day_Month2);
			break;
		case DxPeriod.PERIOD_DAY:
			// DAY needs only the first date.
			m_TextPeriod.setText(m_Context.getString(R.string.DAY) + " " + m_Period.m_Year1 + "." + m_Period.m_Month1 + "." + m_Period.m_Day_Month1);
			break;
		case DxPeriod.PERIOD_MANUL:
			// MANUAL has no prefix and shows the dialog's start and end dates.
			m_TextPeriod.setText(m_Period.m_Year1 + "." + m_Period.m_Month1 + "." + m_Period.m_Day_Month1 + " - " + m_Period.m_Year2 + "." + m_Period.m_Month2 + "." + m_Period.m_Day_Month2);
			break;
		}
	}

	//****************************************************************************
	private void refreshList(){
		// A local formatter with the same settings as the nf field, which it hides inside this
		// method.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);

		// get list data
		fetchListData();
		// A new adapter is built each time instead of telling the old one about changes, so the
		// list always reflects the rebuilt TransactionDataList.
		m_iconAdapter = new dxIconAdapter(m_Context, TransactionDataList);
		m_List.setAdapter(m_iconAdapter);

		// Change the Income, expense
		m_TextIncome.setText(nf.format(m_Income));
		m_TextExpense.setText(nf.format(m_Expense));
	}
	//****************************************************************************
	private void fetchListData(){
		// If the database cannot be opened, the list and totals keep their earlier values.
		if ((m_DbAdapter != null)&&(m_DbAdapter.open() != null)){
			// Reset before the loop so totals never carry over from a previous category or range.
			m_Expense	= 0;
			m_Income	= 0;
			TransactionDataList.clear();

			// The category index and the yyyymmdd bounds are passed unchanged; 0 is this class's
			// all-categories state.
			Cursor c = m_DbAdapter.fetchAllTransactions(m_CategoryIndex, m_PeriodBegin, m_PeriodEnd);
			if (c != null){
				if (c.moveToFirst()){
					// moveToFirst has placed the cursor on row 0, so getCount steps with
					// moveToNext visit each row once.
					for (int i=0; i<c.getCount(); i++){
						stTransactionData Data = new stTransactionData();
						Data.ID				= c.getInt(c.getColumnIndexOrThrow("_id"));
						Data.CategoryIndex	= c.getInt(c.getColumnIndex("CategoryIndex"));
						Data.ItemIndex		= c.getInt(c.getColumnIndexOrThrow("ItemIndex"));

						// Item name
						if (m_MapItemName.containsKey(Data.ItemIndex)){
							Data.Item = m_MapItemName.get(Data.ItemIndex);
						}else{
							Data.Item			= c.getString(c.getColumnIndexOrThrow("Item"));
						}

						//
						Data.Money			= c.getFloat(c.getColumnIndexOrThrow("Money"));
						Data.Date			= c.getInt(c.getColumnIndexOrThrow("Date"));

						// Only the income category counts as income. Every other category, including
						// investment, deposit and debt, is added to the expense total.
						if (Data.CategoryIndex == DbAdapter.Category_INCOME){
							// For example, rows of income 1000, food 200 and deposit 50 give
							// m_Income 1000 and m_Expense 250.
							m_Income += Data.Money;
						}else{
							m_Expense += Data.Money;
						}
						TransactionDataList.add(Data);

						c.moveToNext();
					}
				}
				// The cursor is closed before the adapter, in that order, so nothing stays open
				// after a fetch.
				c.close();
			}
			m_DbAdapter.close();
		}
	}
	//****************************************************************************
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as handled and does nothing else.
		return true;
	}

	//****************************************************************************
	private void getItemNameTable(){
		// Rebuilt from scratch, so each call reflects the current item table; it runs before the
		// first fetch because fetchListData reads the map.
		m_MapItemName = new HashMap<Integer, String>();

		if ((m_DbAdapter != null)&&(m_DbAdapter.open() != null)){
			// The argument 0 is passed as it stands to fetchItems.
			Cursor c_item = m_DbAdapter.fetchItems(0);
			if (c_item != null){
				if (c_item.moveToFirst()){
					int ID = 0;
					String ItemName = "";
					int Index_ID = c_item.getColumnIndexOrThrow("_id");
					int Index_Name = c_item.getColumnIndexOrThrow("Name");

					if ((Index_ID >= 0)&&(Index_Name >= 0)){
						for (int i=0; i<c_item.getCount(); i++){
							ID = c_item.getInt(Index_ID);
							ItemName = c_item.getString(Index_Name);
							// Keyed by the item row id that matches ItemIndex in transactions; a
							// repeated id keeps the last name read.
							m_MapItemName.put(ID, ItemName);

							c_item.moveToNext();
						}
					}
				}
				c_item.close();
			}

			m_DbAdapter.close();
		}
	}

	//****************************************************************************
	// Private - Touch event functions
	//****************************************************************************
	private void onBtnAddTouch(MotionEvent e){
		// DOWN shows the pressed image and UP restores it; the action only runs if the finger is
		// lifted inside the button, so dragging off cancels the tap.
		switch (e.getAction()){
		case MotionEvent.ACTION_DOWN:
			m_BtnAdd.setBackgroundResource(R.drawable.main_add_on);

			break;
		case MotionEvent.ACTION_UP:
			m_BtnAdd.setBackgroundResource(R.drawable.main_add_off);

			if (isHit(m_BtnAdd, e) == true){
				m_NewTransaction = new stTransactionData();

				Intent intent = new Intent(m_Context, TransactionContentController.class);
				// Opens the editor in new mode; its saved row comes back in onActivityResult under
				// ACTION_NEW_TRANSACTION.
				intent.putExtra(TransactionContentController.ACTION_INTENT, TransactionContentController.INTENT_NEW);
				((Activity) m_Context).startActivityForResult(intent, ACTION_NEW_TRANSACTION);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnMenuTouch(MotionEvent e){
		switch (e.getAction()){
		case MotionEvent.ACTION_DOWN:
			m_BtnMenu.setBackgroundResource(R.drawable.main_menu_on);
			
			break;
		case MotionEvent.ACTION_UP:
			m_BtnMenu.setBackgroundResource(R.drawable.main_menu_off);
			
			// Opens the menu built by onCreateOptionsMenu, and its choices arrive in
			// onOptionsItemSelected.
			if (isHit(m_BtnMenu, e) == true){
				((Activity) m_Context).openOptionsMenu();
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnAllTouch(MotionEvent e){
		// Unlike the other category buttons this one also reacts to MOVE, so sliding a finger onto
		// it selects it without waiting for UP.
		switch (e.getAction()){
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnAll, e) == true){
				// Skips the work when All is already selected, so repeated MOVE events do not
				// re-query.
				if (!m_BtnAll.equals(m_BtnFocusCategory)){
					// Must run while m_CategoryIndex still names the old category, because it
					// picks which button to reset from that index.
					setNonFocusCategory();

					m_BtnAll.setBackgroundResource(R.drawable.main_categoryall_on);
					m_BtnFocusCategory = m_BtnAll;

					m_CategoryIndex = 0;
					refreshList();
				}

			}else if (!m_BtnAll.equals(m_BtnFocusCategory)){
				m_BtnAll.setBackgroundResource(R.drawable.main_categoryall);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnFoodTouch(MotionEvent e){
		// Category handlers below follow the same order: reset the old button, draw this one on,
		// store it as focused, set the index and re-query; only UP is handled.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnFood, e) == true){
				if (!m_BtnFood.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnFood.setBackgroundResource(R.drawable.main_categoryfood_on);
					m_BtnFocusCategory = m_BtnFood;

					// The index value must match the position of this button in the array built in
					// setOnFocus.
					m_CategoryIndex = DbAdapter.Category_FOOD;
					refreshList();

				}
			}else if (!m_BtnFood.equals(m_BtnFocusCategory)){
				m_BtnFood.setBackgroundResource(R.drawable.main_categoryfood);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnClothingTouch(MotionEvent e){
		// Same sequence as Food for the clothing button; a lift outside the button only resets its
		// image if it is not the selected one.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnClothing, e) == true){
				if (!m_BtnClothing.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnClothing.setBackgroundResource(R.drawable.main_categoryclothing_on);
					m_BtnFocusCategory = m_BtnClothing;

					m_CategoryIndex = DbAdapter.Category_CLOSE;
					refreshList();
				}
			}else if (!m_BtnClothing.equals(m_BtnFocusCategory)){
				m_BtnClothing.setBackgroundResource(R.drawable.main_categoryclothing);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnHousingTouch(MotionEvent e){
		// Same sequence for housing; a second tap on the selected button does nothing.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnHousing, e) == true){
				if (!m_BtnHousing.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnHousing.setBackgroundResource(R.drawable.main_categoryhousing_on);
					m_BtnFocusCategory = m_BtnHousing;

					m_CategoryIndex = DbAdapter.Category_HOUSE;
					refreshList();
				}
			}else if (!m_BtnHousing.equals(m_BtnFocusCategory)){
				m_BtnHousing.setBackgroundResource(R.drawable.main_categoryhousing);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnTransportationTouch(MotionEvent e){
		// Same sequence for the transportation button.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnTransport, e) == true){
				if (!m_BtnTransport.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnTransport.setBackgroundResource(R.drawable.main_categorytransportation_on);
					m_BtnFocusCategory = m_BtnTransport;

					m_CategoryIndex = DbAdapter.Category_TRANS;
					refreshList();
				}
			}else if (!m_BtnTransport.equals(m_BtnFocusCategory)){
				m_BtnTransport.setBackgroundResource(R.drawable.main_categorytransportation);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnEducationTouch(MotionEvent e){
		// Same sequence for the education button.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnEducation, e) == true){
				if (!m_BtnEducation.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnEducation.setBackgroundResource(R.drawable.main_categoryeducation_on);
					m_BtnFocusCategory = m_BtnEducation;

					m_CategoryIndex = DbAdapter.Category_EDUCATION;
					refreshList();
				}
			}else if (!m_BtnEducation.equals(m_BtnFocusCategory)){
				m_BtnEducation.setBackgroundResource(R.drawable.main_categoryeducation);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnEntertainmentTouch(MotionEvent e){
		// Same sequence for the entertainment button.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnEntertainment, e) == true){
				if (!m_BtnEntertainment.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnEntertainment.setBackgroundResource(R.drawable.main_categoryentertainment_on);
					m_BtnFocusCategory = m_BtnEntertainment;

					m_CategoryIndex = DbAdapter.Category_FUN;
					refreshList();
				}
			}else if (!m_BtnEntertainment.equals(m_BtnFocusCategory)){
				m_BtnEntertainment.setBackgroundResource(R.drawable.main_categoryentertainment);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnInvestmentTouch(MotionEvent e){
		// Same sequence for the investment button; its rows still count toward the expense total.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnInvestment, e) == true){
				if (!m_BtnInvestment.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnInvestment.setBackgroundResource(R.drawable.main_categoryinvest_on);
					m_BtnFocusCategory = m_BtnInvestment;

					m_CategoryIndex = DbAdapter.Category_INVESTMENT;
					refreshList();
				}
			}else if (!m_BtnInvestment.equals(m_BtnFocusCategory)){
				m_BtnInvestment.setBackgroundResource(R.drawable.main_categoryinvest);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnInsuranceTouch(MotionEvent e){
		// Same sequence for the insurance button.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnInsurance, e) == true){
				if (!m_BtnInsurance.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnInsurance.setBackgroundResource(R.drawable.main_categoryinsurance_on);
					m_BtnFocusCategory = m_BtnInsurance;

					m_CategoryIndex = DbAdapter.Category_INSURANCE;
					refreshList();
				}
			}else if (!m_BtnInsurance.equals(m_BtnFocusCategory)){
				m_BtnInsurance.setBackgroundResource(R.drawable.main_categoryinsurance);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnDepositTouch(MotionEvent e){
		// Same sequence for the deposit button; its rows still count toward the expense total.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnDeposit, e) == true){
				if (!m_BtnDeposit.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnDeposit.setBackgroundResource(R.drawable.main_categorydeposit_on);
					m_BtnFocusCategory = m_BtnDeposit;

					m_CategoryIndex = DbAdapter.Category_DEPOSIT;
					refreshList();
				}
			}else if (!m_BtnDeposit.equals(m_BtnFocusCategory)){
				m_BtnDeposit.setBackgroundResource(R.drawable.main_categorydeposit);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnDebtTouch(MotionEvent e){
		// Same sequence for the debt button; its rows still count toward the expense total.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnDebt, e) == true){
				if (!m_BtnDebt.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnDebt.setBackgroundResource(R.drawable.main_categorydebt_on);
					m_BtnFocusCategory = m_BtnDebt;

					m_CategoryIndex = DbAdapter.Category_DEBT;
					refreshList();
				}
			}else if (!m_BtnDebt.equals(m_BtnFocusCategory)){
				m_BtnDebt.setBackgroundResource(R.drawable.main_categorydebt);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnMedicalTouch(MotionEvent e){
		// Same sequence for the medical button.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnMedical, e) == true){
				if (!m_BtnMedical.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnMedical.setBackgroundResource(R.drawable.main_categorymedical_on);
					m_BtnFocusCategory = m_BtnMedical;

					m_CategoryIndex = DbAdapter.Category_MEDICAL;
					refreshList();
				}
			}else if (!m_BtnMedical.equals(m_BtnFocusCategory)){
				m_BtnMedical.setBackgroundResource(R.drawable.main_categorymedical);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnOthersTouch(MotionEvent e){
		// Same sequence for the others button.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnOthers, e) == true){
				if (!m_BtnOthers.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnOthers.setBackgroundResource(R.drawable.main_categoryothers_on);
					m_BtnFocusCategory = m_BtnOthers;

					m_CategoryIndex = DbAdapter.Category_OTHERS;
					refreshList();
				}
			}else if (!m_BtnOthers.equals(m_BtnFocusCategory)){
				m_BtnOthers.setBackgroundResource(R.drawable.main_categoryothers);
			}
			break;
		}
	}
	//****************************************************************************
	private void onBtnIncomeTouch(MotionEvent e){
		// Same sequence for the income button; with this filter only m_Income can grow.
		switch (e.getAction()){
		case MotionEvent.ACTION_UP:
			if (isHit(m_BtnIncome, e) == true){
				if (!m_BtnIncome.equals(m_BtnFocusCategory)){
					setNonFocusCategory();

					m_BtnIncome.setBackgroundResource(R.drawable.main_categoryincome_on);
					m_BtnFocusCategory = m_BtnIncome;

					m_CategoryIndex = DbAdapter.Category_INCOME;
					refreshList();
				}
			}else if (!m_BtnIncome.equals(m_BtnFocusCategory)){
				m_BtnIncome.setBackgroundResource(R.drawable.main_categoryincome);
			}
			break;
		}
	}
	//*****************************************************************************
	private void setFocusCategory(){
		// Draws the selected image for the button matching m_CategoryIndex; an index matching no
		// case changes no button.
		switch (m_CategoryIndex){
		case 0:
			m_BtnAll.setBackgroundResource(R.drawable.main_categoryall_on);

			break;
		case DbAdapter.Category_FOOD:
			m_BtnFood.setBackgroundResource(R.drawable.main_categoryfood_on);

			break;
		case DbAdapter.Category_CLOSE:
			m_BtnClothing.setBackgroundResource(R.drawable.main_categoryclothing_on);

			break;
		case DbAdapter.Category_HOUSE:
			m_BtnHousing.setBackgroundResource(R.drawable.main_categoryhousing_on);

			break;
		case DbAdapter.Category_TRANS:
			m_BtnTransport.setBackgroundResource(R.drawable.main_categorytransportation_on);

			break;
		case DbAdapter.Category_EDUCATION:
			m_BtnEducation.setBackgroundResource(R.drawable.main_categoryeducation_on);

			break;
		case DbAdapter.Category_FUN:
			m_BtnEntertainment.setBackgroundResource(R.drawable.main_categoryentertainment_on);

			break;
		case DbAdapter.Category_OTHERS:
			m_BtnOthers.setBackgroundResource(R.drawable.main_categoryothers_on);

			break;
		case DbAdapter.Category_INCOME:
			m_BtnIncome.setBackgroundResource(R.drawable.main_categoryincome_on);

			break;
		case DbAdapter.Category_MEDICAL:
			m_BtnMedical.setBackgroundResource(R.drawable.main_categorymedical_on);

			break;
		case DbAdapter.Category_INVESTMENT:
			m_BtnInvestment.setBackgroundResource(R.drawable.main_categoryinvest_on);

			break;
		case DbAdapter.Category_INSURANCE:
			m_BtnInsurance.setBackgroundResource(R.drawable.main_categoryinsurance_on);

			break;
		case DbAdapter.Category_DEPOSIT:
			m_BtnDeposit.setBackgroundResource(R.drawable.main_categorydeposit_on);

			break;
		case DbAdapter.Category_DEBT:
			m_BtnDebt.setBackgroundResource(R.drawable.main_categorydebt_on);

			break;
		}
	}
	//*****************************************************************************
	private void setNonFocusCategory(){
		// Mirror of setFocusCategory that restores the normal image; callers must run it before
		// changing m_CategoryIndex.
		switch (m_CategoryIndex){
		case 0:
			m_BtnAll.setBackgroundResource(R.drawable.main_categoryall);

			break;
		case DbAdapter.Category_FOOD:
			m_BtnFood.setBackgroundResource(R.drawable.main_categoryfood);

			break;
		case DbAdapter.Category_CLOSE:
			m_BtnClothing.setBackgroundResource(R.drawable.main_categoryclothing);

			break;
		case DbAdapter.Category_HOUSE:
			m_BtnHousing.setBackgroundResource(R.drawable.main_categoryhousing);

			break;
		case DbAdapter.Category_TRANS:
			m_BtnTransport.setBackgroundResource(R.drawable.main_categorytransportation);

			break;
		case DbAdapter.Category_EDUCATION:
			m_BtnEducation.setBackgroundResource(R.drawable.main_categoryeducation);

			break;
		case DbAdapter.Category_FUN:
			m_BtnEntertainment.setBackgroundResource(R.drawable.main_categoryentertainment);

			break;
		case DbAdapter.Category_OTHERS:
			m_BtnOthers.setBackgroundResource(R.drawable.main_categoryothers);

			break;
		case DbAdapter.Category_INCOME:
			m_BtnIncome.setBackgroundResource(R.drawable.main_categoryincome);

			break;
		case DbAdapter.Category_MEDICAL:
			m_BtnMedical.setBackgroundResource(R.drawable.main_categorymedical);

			break;
		case DbAdapter.Category_INVESTMENT:
			m_BtnInvestment.setBackgroundResource(R.drawable.main_categoryinvest);

			break;
		case DbAdapter.Category_INSURANCE:
			m_BtnInsurance.setBackgroundResource(R.drawable.main_categoryinsurance);

			break;
		case DbAdapter.Category_DEPOSIT:
			m_BtnDeposit.setBackgroundResource(R.drawable.main_categorydeposit);

			break;
		case DbAdapter.Category_DEBT:
			m_BtnDebt.setBackgroundResource(R.drawable.main_categorydebt);

			break;
		}
	}
	//****************************************************************************
	private void onTextPeriodTouch(MotionEvent e){

		switch (e.getAction()){
		case MotionEvent.ACTION_DOWN:
			m_TextPeriod.setBackgroundResource(R.drawable.main_period_on);

			break;
		case MotionEvent.ACTION_UP:
			m_TextPeriod.setBackgroundResource(R.drawable.main_period);
			if (isHit(m_TextPeriod, e) == true){

				// Leaving a manual range goes to MONTH rather than ALL; this path does not save
				// the index, so preferences still hold MANUAL.
				if (m_PeriodIndex == DxPeriod.PERIOD_MANUL){
					m_PeriodIndex = DxPeriod.PERIOD_MONTH;
					m_BtnNext.setVisibility(Button.VISIBLE);
					m_BtnPrevious.setVisibility(Button.VISIBLE);
					m_Period.set(m_PeriodIndex, m_OldestDate, m_Today);
					m_PeriodBegin = m_Period.DateBegin;
					m_PeriodEnd = m_Period.DateEnd;
					
					refreshList();
					showPeriod();
				}else{
					// Cycles ALL, MONTH, WEEK and DAY only: DAY at 3 gives 4 % 4 = 0, back to ALL,
					// so MANUAL is reached only through the dialog.
					m_PeriodIndex = (m_PeriodIndex + 1) % 4;

					if (m_PeriodIndex == DxPeriod.PERIOD_ALL){
						m_BtnNext.setVisibility(Button.INVISIBLE);
						m_BtnPrevious.setVisibility(Button.INVISIBLE);
					}else{
						m_BtnNext.setVisibility(Button.VISIBLE);
						m_BtnPrevious.setVisibility(Button.VISIBLE);
					}

					// Rebuilds the range for the new type from the oldest date and today, then
					// copies the bounds for the query.
					m_Period.set(m_PeriodIndex, m_OldestDate, m_Today);
					m_PeriodBegin = m_Period.DateBegin;
					m_PeriodEnd = m_Period.DateEnd;

					// Data first, then label; showPeriod does not depend on the list, but both
					// read the updated period.
					refreshList();
					showPeriod();

					// Stored so the constructor restores this period type at the next start.
					SP_Setting.edit().putInt(MainScreen.SP_INTERVAL_INDEX, m_PeriodIndex).commit();
				}
			}
			break;
		}
	}
	//***************************************************************************
	private void onPeriodPreviousTouch(MotionEvent e){
		switch (e.getAction()){
		case MotionEvent.ACTION_DOWN:
			m_BtnPrevious.setBackgroundResource(R.drawable.main_previous_on);
			break;
		case MotionEvent.ACTION_UP:
			m_BtnPrevious.setBackgroundResource(R.drawable.main_previous_off);

			// If Previous() reports no earlier step, nothing happens; unlike a swipe there is no
			// vibration.
			if (isHit(m_BtnPrevious, e)){
				if (m_Period.Previous() == true){
					// Slides the list right by a full screen width over 500 ms; the new data is
					// loaded only when the animation ends.
					TranslateAnimation Anim = new TranslateAnimation(0, m_ScreenWidth, 0, 0);
					Anim.setDuration(500);
					Anim.setAnimationListener(m_AnimListener);
					m_List.startAnimation(Anim);
				}
			}
			break;
		}
	}
	//***************************************************************************
	private void onPeriodNextTouch(MotionEvent e){
		switch (e.getAction()){
		case MotionEvent.ACTION_DOWN:
			m_BtnNext.setBackgroundResource(R.drawable.main_next_on);
			break;
		case MotionEvent.ACTION_UP:
			m_BtnNext.setBackgroundResource(R.drawable.main_next_off);

			if (isHit(m_BtnNext, e)){
				if (m_Period.Next() == true){
					// Negative distance slides the list left, the direction opposite to Previous.
					TranslateAnimation Anim = new TranslateAnimation(0, -m_ScreenWidth, 0, 0);
					Anim.setAnimationListener(m_AnimListener);
					Anim.setDuration(500);
					m_List.startAnimation(Anim);
				}
			}
			break;
		}
	}
	//***************************************************************************
	private void onManualPeriodTouch(MotionEvent e){
		switch (e.getAction()){
		case MotionEvent.ACTION_DOWN:
			m_ManualPeriod.setBackgroundResource(R.drawable.main_periodmanual_on);
			break;
		case MotionEvent.ACTION_UP:
			m_ManualPeriod.setBackgroundResource(R.drawable.main_periodmanual_off);

			// A new listener per dialog starts with bCancel false, so an earlier cancel does not
			// block a later OK.
			if (isHit(m_ManualPeriod, e)){
				MyonPeriodDismissListener DissmissListener = new MyonPeriodDismissListener();
				m_SetPeriodDialog = new SetPeriodScreen(m_Context, R.style.Theme_TransparentDialog);
				m_SetPeriodDialog.setStartDate(m_Period.m_Year1, m_Period.m_Month1 - 1, m_Period.m_Day_Month1); //Note : By default the month of Calendar object started at 0
				m_SetPeriodDialog.setEndDate(m_Period.m_Year2, m_Period.m_Month2 - 1 , m_Period.m_Day_Month2);
				// The same object is both cancel and dismiss listener, so the flag set in onCancel
				// is seen in onDismiss.
				m_SetPeriodDialog.setOnCancelListener(DissmissListener);
				m_SetPeriodDialog.setOnDismissListener(DissmissListener);
				m_SetPeriodDialog.show();
			}
			break;
		}
	}
	//****************************************************************************
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// A null intent or one without extras leaves Extras null, and then neither case does
		// anything.
		Bundle Extras = null;

		if (intent != null){
			Extras = intent.getExtras();
		}
		//--
		switch (requestCode){
		case ACTION_NEW_TRANSACTION:
			// A new transaction needs an explicit "_id" key and a positive id; otherwise nothing
			// changes.
			if ((Extras != null)&&(Extras.containsKey("_id") == true)){
				long id = Extras.getLong("_id");
				if (id > 0){
					int Category	= Extras.getInt("CategoryIndex");
					int Date		= Extras.getInt("Date");

					Log.v("=.=", "Date=" + Date);
					// An entry dated before the oldest known date widens the lower limit and
					// rebuilds the period bounds from it.
					if (Date < m_OldestDate){
						m_OldestDate = Date;
						m_Period.set(m_PeriodIndex, m_OldestDate, m_Today);
						m_PeriodBegin = m_Period.DateBegin;
						m_PeriodEnd = m_Period.DateEnd;
					}

					// If a filter is active and the saved entry belongs to another category, the
					// filter returns to all so the entry is visible.
					if ((Category != m_CategoryIndex)&&(m_CategoryIndex != 0)){
						setNonFocusCategory();
						m_CategoryIndex = 0;
						m_BtnFocusCategory = m_BtnAll;
					}

					// Re-query, relabel and redraw the focused button after the index may have
					// changed.
					refreshList();
					showPeriod();
					setFocusCategory();
				}
			}
			break;

		case ACTION_EDIT_TRANSACTION:
			if (Extras != null){
				// Bundle.getLong returns 0 for a missing key, so an edit result without "_id"
				// falls into the plain refresh branch.
				long ID = Extras.getLong("_id");
				if (ID > 0){
					int Category	= Extras.getInt("CategoryIndex");
					int Date		= Extras.getInt("Date");

					Log.v("=.=", "Date=" + Date);

					if (Date < m_OldestDate){
						m_OldestDate = Date;
						m_Period.set(m_PeriodIndex, m_OldestDate, m_Today);
						m_PeriodBegin = m_Period.DateBegin;
						m_PeriodEnd = m_Period.DateEnd;
					}

					if ((Category != m_CategoryIndex)&&(m_CategoryIndex != 0)){
						setNonFocusCategory();
						m_CategoryIndex = 0;
						m_BtnFocusCategory = m_BtnAll;
					}

					refreshList();
					showPeriod();
					setFocusCategory();
				}else if (ID == 0){ // refresh list
					refreshList();
				}
			}
			break;
		}
	}
	//****************************************************************************
	private boolean isHit(View v, MotionEvent e){
		// Event coordinates are relative to the touched view, because each listener sits on that
		// view.
		boolean bRet = false;
		
		float x = e.getX();
		float y = e.getY();
		
		// Strict bounds: with width 120, x = 119.5 is a hit but x = 0 or x = 120 is not.
		if ((x > 0)&&(x < v.getWidth())&&(y > 0)&&(y < v.getHeight())){
			bRet = true;
		}
		
		return bRet;
	}

	//****************************************************************************
	// Event Listener Class
	//****************************************************************************
	private class MyOnListItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
			// Reacts only to taps on the transaction list.
			if (arg0.equals(m_List)){

				Intent i = new Intent(m_Context, TransactionContentController.class);
				i.putExtra(TransactionContentController.ACTION_INTENT, TransactionContentController.INTENT_EDIT);
				// Sends the row id that the adapter reports for the tapped row, and the editor
				// returns under ACTION_EDIT_TRANSACTION.
				i.putExtra("_id", arg3);
				((Activity) m_Context).startActivityForResult(i, ACTION_EDIT_TRANSACTION);
			}
		}
	}
	//***************************************************************************
	private class MyOnTouchlistener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Routes by view id; ids not listed are consumed without any action.
			switch (v.getId()){
			case R.id.Main_Previous:
				onPeriodPreviousTouch(e);
				break;
			case R.id.Main_TextPeriod: // period to selection period type
				onTextPeriodTouch(e);
				break;
			case R.id.Main_Next:
				onPeriodNextTouch(e);
				break;
			case R.id.Main_PeriodManual:
				onManualPeriodTouch(e);
				break;

			case R.id.Main_BtnAll:
				onBtnAllTouch(e);
				break;
			case R.id.Main_BtnFood:
				onBtnFoodTouch(e);
				break;
			case R.id.Main_BtnClothing:
				onBtnClothingTouch(e);
				break;
			case R.id.Main_BtnHousing:
				onBtnHousingTouch(e);
				break;
			case R.id.Main_BtnTransportation:
				onBtnTransportationTouch(e);
				break;
			case R.id.Main_BtnEducation:
				onBtnEducationTouch(e);
				break;
			case R.id.Main_BtnEntertainment:
				onBtnEntertainmentTouch(e);
				break;
			case R.id.Main_BtnMedical:
				onBtnMedicalTouch(e);
				break;
			case R.id.Main_BtnInvestment:
				onBtnInvestmentTouch(e);
				break;
			case R.id.Main_BtnInsurance:
				onBtnInsuranceTouch(e);
				break;
			case R.id.Main_BtnDeposit:
				onBtnDepositTouch(e);
				break;
			case R.id.Main_BtnDebt:
				onBtnDebtTouch(e);
				break;
			case R.id.Main_BtnOthers:
				onBtnOthersTouch(e);
				break;
			case R.id.Main_BtnIncome:
				onBtnIncomeTouch(e);
				break;
			case R.id.Main_BtnAdd:
				onBtnAddTouch(e);
				break;
			case R.id.Main_BtnMenu:
				onBtnMenuTouch(e);
				break;
			}
			
			// Returning true for DOWN is what lets the same view receive the later MOVE and UP
			// events its handler needs.
			return true;
		}
	}
	//***************************************************************************
	private class MyonPeriodDismissListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener{

		int year1 = 0;
		int month1 = 0;
		int day1 = 0;
		int year2 = 0;
		int month2 = 0;
		int day2 = 0;

		int NewStartDate = 0;
		int NewEndDate = 0;
		boolean bCancel = false;
		//---------------------------------------------------------------------
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Runs after OK and after cancel; the flag makes it return without changes when the
			// dialog was cancelled.
			if (!bCancel){ // if user press OK
				year1 = m_SetPeriodDialog.getStartYear();
				// The dialog's months count from 0, so 1 is added before encoding.
				month1 = m_SetPeriodDialog.getStartMonth() + 1; // Note: The month of Calendar object from 1-12
				day1 = m_SetPeriodDialog.getStartDay();
				year2 = m_SetPeriodDialog.getEndYear();
				month2 = m_SetPeriodDialog.getEndMonth() + 1;
				day2 = m_SetPeriodDialog.getEndDay();

				// Same yyyymmdd form as m_Today, so the values compare directly with the stored
				// bounds.
				NewStartDate = year1 * 10000 + month1 * 100 + day1;
				NewEndDate = year2 * 10000 + month2 * 100 + day2;

				// The type becomes MANUAL even when the dates did not change.
				m_PeriodIndex = DxPeriod.PERIOD_MANUL;

				// Re-queries only when a bound changed; the preferences below are written either
				// way.
				if ((NewStartDate != m_PeriodBegin)||(NewEndDate != m_PeriodEnd)){

					m_PeriodBegin = NewStartDate;
					m_PeriodEnd = NewEndDate;
					
					// The four-argument form takes explicit bounds together with the oldest date
					// and today.
					m_Period.set(m_PeriodBegin, m_PeriodEnd, m_OldestDate, m_Today);
					
					refreshList();
					showPeriod();
				}

				// Stores the type and both bounds together in one commit.
				SP_Setting.edit().putInt(MainScreen.SP_INTERVAL_INDEX, m_PeriodIndex)
						.putInt(MainScreen.SP_INTERVAL_START, m_PeriodBegin)
						.putInt(MainScreen.SP_INTERVAL_END, m_PeriodEnd)
						.commit();
			}
		}
		//--------------------------------------------------------------------
		@Override
		public void onCancel(DialogInterface dialog) {
			bCancel = true;
		}

	}
	//***************************************************************************
	private class MyGestureListener implements GestureOverlayView.OnGestureListener{
		/**
		 * A gesture whose vertical travel exceeds 300 px is treated as a scroll, not a swipe.
		 */
		private static final int SWIPE_MAX_YSHIFT = 300; // Maximum allowed vertical shift for a swipe
		/**
		 * Set in the constructor to half the screen width; for a width of 1080 a swipe must travel
		 * more than 540 px.
		 */
		private int SWIPE_MIN_XSHIFT = 0; // Minimum allowed horizontal shift for a swipe

		/**
		 * Start and end points of the current gesture; the start is set in onGestureStarted and
		 * the end in onGestureEnded.
		 */
		private float m_X1 = 0, m_Y1 = 0, m_X2 = 0 , m_Y2 = 0;
		private int m_page = 1;
		public MyGestureListener(){
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) m_Context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			SWIPE_MIN_XSHIFT = metrics.widthPixels / 2;
		}
		//-------------------------------------------------------------------------
		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			// Nothing to do here
		}
		//---------------------------------------------------------------------------
		@Override
		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
			// Nothing to do here
		}
		//----------------------------------------------------------------------------
		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			m_X2 = event.getX();
			m_Y2 = event.getY();

			// For example, a start at y 200 and an end at y 600 differ by 400, so the gesture is
			// ignored.
			if (Math.abs(m_Y1 - m_Y2) > SWIPE_MAX_YSHIFT){ //prevent sliding Up/Down
				return; //do nothing
			}
			//---
			Vibrator vibrator;

			// A leftward swipe steps forward: from x 900 to x 300 is 600, which is more than 540,
			// so Next is tried and the list slides left.
			if (m_X1 - m_X2 > SWIPE_MIN_XSHIFT){
				if (m_Period.Next() == true){
					TranslateAnimation Anim = new TranslateAnimation(0, -m_ScreenWidth, 0, 0);
					Anim.setDuration(500);
					Anim.setAnimationListener(m_AnimListener);
					m_List.startAnimation(Anim);

				}else{
					// vibrate on error
					vibrator = (Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE);
					// A 50 ms vibration tells the user there is no further period in that
					// direction.
					vibrator.vibrate(50);
				}

			}else if (m_X2 - m_X1 > SWIPE_MIN_XSHIFT){
				if (m_Period.Previous() == true){
					TranslateAnimation Anim = new TranslateAnimation(0, m_ScreenWidth, 0, 0);
					Anim.setDuration(500);
					Anim.setAnimationListener(m_AnimListener);
					m_List.startAnimation(Anim);
										
				}else{ // vibrate on error
					vibrator = (Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
			}
		}
		//--------------------------------------------------------------------------
		@Override
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
			// Records the start point that onGestureEnded compares against.
			m_X1 = event.getX();
			m_Y1 = event.getY();
		}

	}
	//***************************************************************************
	private class AnimListener implements Animation.AnimationListener{
		/**
		 * Shared by arrows and swipes: the list slides out with the old rows, then the bounds are
		 * copied from m_Period and the data and label are reloaded.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			m_PeriodBegin = m_Period.DateBegin; //newStart
			m_PeriodEnd = m_Period.DateEnd; //newEnd

			// Refresh before relabel so the list and label both show the new range as soon as the
			// slide ends.
			refreshList();
			showPeriod();

		}
		//-------------------------------------------------------------------------
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		//-------------------------------------------------------------------------
		@Override
		public void onAnimationStart(Animation animation) {
		}
		//-------------------------------------------------------------------------
	}
}
