/*
 * Drives a budget page that swaps three screens inside one parent view group: a list of saved
 * budgets, and a shared form used both to create a budget and to edit one. m_Content_Index records
 * which screen is showing. setOnFocus rebuilds that screen, the touch listeners move between
 * screens, and setLoseFocus keeps typed form values when the page is left while creating. Budget
 * rows are read through DbAdapter into m_aData, which backs the list adapter. Saving or deleting
 * writes through DbAdapter, refreshes m_aData and sets or cancels a per-budget expiry alarm.
 * Period dates travel as integers packed as year*10000 + month*100 + day.
 */
package app.bratenor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.dalnoRen.DxPeriod;
import app.bratenor.DataDefine.stBudgetData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Widget fields are reassigned on every screen switch, so they refer only to the screen currently
 * inflated; those belonging to a screen that is not showing are stale.
 */
public class MainBudgetUIController {
	// For UI switch
	private static final short CONTENT_LIST = 0;
	private static final short CONTENT_EDIT = 1;
	private static final short CONTENT_NEW = 2;
	/**
	 * Base request code for expiry alarms; each budget adds its row id to it, so budget 5 uses
	 * 3334572 and alarms of different budgets don't replace each other.
	 */
	public static final int Budget_RequestCode = 3334567;
	
	private Context m_Context = null;
	private ViewGroup m_ParentLayout = null;
	private short m_Content_Index = 0;	// Which UI is showing: CONTENT_LIST, CONTENT_EDIT or CONTENT_NEW
	
	private DbAdapter m_DbAdapter = null;
	
	// For UI List
	private ListView m_List = null;
	private Button m_BtnAdd = null;
	
	/**
	 * Rows of the budget table in list order; MyBudgetListAdapter reads it directly, fetchListData
	 * replaces its contents and a new budget is appended in place.
	 */
	private ArrayList<stBudgetData> m_aData = null;
	private MyBudgetListAdapter m_BudgetListAdapter = null;
	
	// For UI Content
	private Button m_BtnSave = null;
	private Button m_BtnDelete = null;
	private Spinner m_TextCategory = null;
	private Spinner m_TextItem = null;
	private Spinner m_TextPeriodIndex = null;
	private EditText m_EditPeriod = null;
	private EditText m_EditBudget = null;
	
	private MyItemsAdapter m_CategoryAdapter = null;
	private MyItemsAdapter m_ItemAdapter = null;
	private MyItemsAdapter m_PeriodIndexAdapter = null;
	/**
	 * These hold spinner ids, not positions: category and item ids follow DbAdapter's values with
	 * 0 for the All entry, and the period index is 1 monthly, 2 weekly, 3 daily. They carry the
	 * form state across screen rebuilds.
	 */
	private long m_SelectedCategory = 0;
	private long m_SelectedItem = 0;
	private long m_SelectedPeriodIndex = 0;
	/**
	 * Form values reshown on the next setOnFocus; an m_Budget of 0 is shown as an empty field.
	 */
	private int	m_BudgetPeriod = 0;
	private float m_Budget = 0;
	/**
	 * Row id of the budget open in the edit screen, used by update and delete; only
	 * changeToEditScreen sets it.
	 */
	private long m_SelectedItemID = 0;
	
	
	
	/**
	 * Starts on the list screen because m_Content_Index is 0; nothing is inflated until setOnFocus
	 * supplies the parent.
	 */
	public MainBudgetUIController(Context Context) {
		m_Context = Context;
		m_aData = new ArrayList<stBudgetData>(5);
	}
	
	/**
	 * Called when this page gets focus; shows the current content screen
	 */
	public void setOnFocus(ViewGroup ParentVG) {
		AnimationUtils.loadAnimation(m_Context, R.anim.opening_fading);

		// Kept for later switches: changeToNewScreen, changeToEditScreen and
		// backToBudgetListScreen do nothing without it.
		m_ParentLayout = ParentVG;
		
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (null != inflater && null != ParentVG) {
			View Child = null;
			// The parent holds one screen at index 0; it is removed before the next one is
			// inflated so two screens never stack.
			if (null != ParentVG.getChildAt(0))
				ParentVG.removeViewAt(0);
			
			switch (m_Content_Index) {
			case CONTENT_LIST:
				// Inflating with a root attaches the layout and returns the root itself, so the
				// lookups below search the whole parent group.
				Child = inflater.inflate(R.layout.main_budgetui, ParentVG);
				m_List = (ListView)Child.findViewById(R.id.Main_BudgetList);
				m_BtnAdd = (Button)Child.findViewById(R.id.Main_BtnAddBudget);
				
				m_BtnAdd.setOnTouchListener(new MyOnTouchListener());
				
				// Runs before fetchListData so the spent amounts it rewrites in the database are
				// the ones loaded into m_aData.
				checkRefreshList();
				
				fetchListData();
				// A fresh adapter on each focus; backToBudgetListScreen later reattaches this same
				// instance.
				m_BudgetListAdapter = new MyBudgetListAdapter();
				m_List.setAdapter(m_BudgetListAdapter);
				break;
				
			// Edit and new screens are rebuilt the same way from the saved form fields; what Save
			// and Delete then do is chosen by m_Content_Index.
			case CONTENT_EDIT:
				Child = inflater.inflate(R.layout.budgetcontentscreen, ParentVG);
				m_BtnSave = (Button)Child.findViewById(R.id.BudgetContent_Save);
				m_BtnDelete = (Button)Child.findViewById(R.id.BudgetContent_Delete);
				m_TextCategory = (Spinner)Child.findViewById(R.id.Budget_TextCategory);
				m_TextItem = (Spinner)Child.findViewById(R.id.Budget_TextItem);
				m_TextPeriodIndex = (Spinner)Child.findViewById(R.id.Budget_TextPeriodIndex);
				m_EditPeriod = (EditText) Child.findViewById(R.id.Budget_EditPeriod);
				m_EditBudget = (EditText) Child.findViewById(R.id.Budget_EditBudget);

				m_BtnSave.setOnTouchListener(new MyContentOnTouchListener());
				m_BtnDelete.setOnTouchListener(new MyContentOnTouchListener());

				m_EditPeriod.setText(String.valueOf(m_BudgetPeriod));
				// A zero budget is the cleared state set by changeToNewScreen, so the field is
				// left blank instead of showing 0.0.
				if (0 == m_Budget) {
					m_EditBudget.setText("");					
				} else {
					m_EditBudget.setText(String.valueOf(m_Budget));
				}
				
				// Init data for spinner
				initCategorySpinner(m_SelectedCategory);
				// initCategorySpinner runs first and the item list is built from
				// m_SelectedCategory, so that field must already hold the wanted id; the category
				// spinner's first selection callback then sees no change and keeps this item
				// selection.
				initItemSpinner(m_SelectedItem);
				initPeriodIndexSpinner(m_SelectedPeriodIndex);
				break;
			case CONTENT_NEW:
				Child = inflater.inflate(R.layout.budgetcontentscreen, ParentVG);
				m_BtnSave = (Button)Child.findViewById(R.id.BudgetContent_Save);
				m_BtnDelete = (Button)Child.findViewById(R.id.BudgetContent_Delete);
				m_TextCategory = (Spinner)Child.findViewById(R.id.Budget_TextCategory);
				m_TextItem = (Spinner)Child.findViewById(R.id.Budget_TextItem);
				m_TextPeriodIndex = (Spinner)Child.findViewById(R.id.Budget_TextPeriodIndex);
				m_EditPeriod = (EditText) Child.findViewById(R.id.Budget_EditPeriod);
				m_EditBudget = (EditText) Child.findViewById(R.id.Budget_EditBudget);
				
				m_BtnSave.setOnTouchListener(new MyContentOnTouchListener());
				m_BtnDelete.setOnTouchListener(new MyContentOnTouchListener());
				
				m_EditPeriod.setText(String.valueOf(m_BudgetPeriod));
				if (0 == m_Budget) {
					m_EditBudget.setText("");					
				} else {
					m_EditBudget.setText(String.valueOf(m_Budget));
				}
				
				// Init data for spinner
				initCategorySpinner(m_SelectedCategory);
				initItemSpinner(m_SelectedItem);
				initPeriodIndexSpinner(m_SelectedPeriodIndex);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Called when this page lose focus
	 */
	public void setLoseFocus() {
		// Only the new screen copies its widgets back into the fields, so a half-filled form
		// survives leaving the page. In the edit screen only the spinner listener updates fields,
		// so typed text there is not kept, and the list screen keeps nothing.
		switch (m_Content_Index) {
		case MainBudgetUIController.CONTENT_NEW:
			m_SelectedCategory = m_TextCategory.getSelectedItemId();
			m_SelectedItem = m_TextItem.getSelectedItemId();
			m_SelectedPeriodIndex = m_TextPeriodIndex.getSelectedItemId();
			String temp = m_EditPeriod.getText().toString();
			// Empty text leaves the previous value in place rather than resetting it to 0.
			if (null != temp && temp.length() > 0) m_BudgetPeriod = Integer.parseInt(temp);
			temp = m_EditBudget.getText().toString();
			if (null != temp && temp.length() > 0) m_Budget = Float.parseFloat(temp);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads m_aData with one stBudgetData per budget row in cursor order. If the database cannot
	 * be opened the old contents stay, and an empty table leaves the list empty.
	 */
	private void fetchListData() {
		DbAdapter Db = new DbAdapter(m_Context);
		if (null != Db) {
			if (null != Db.open()) {
				m_aData.clear();
				
				Cursor c = Db.fetchAllBudgets();
				if ((null != c) && c.moveToFirst()) {
					// Loops by row count, starting at the row moveToFirst positioned and advancing
					// with moveToNext after each one.
					for (int i=0; i<c.getCount(); i++) {
						stBudgetData data = new stBudgetData();
						data.ID = c.getLong((c.getColumnIndexOrThrow("_id")));
						data.Name = c.getString(c.getColumnIndexOrThrow("Name"));
						data.Category = c.getInt(c.getColumnIndexOrThrow("CategoryIndex"));
						data.ItemIndex = c.getInt(c.getColumnIndexOrThrow("ItemIndex"));
						data.Period = c.getInt(c.getColumnIndexOrThrow("Period"));
						data.PeriodIndex = c.getInt(c.getColumnIndexOrThrow("Period_Index"));
						data.Budget = c.getFloat(c.getColumnIndexOrThrow("Budget"));
						data.Expensed = c.getFloat(c.getColumnIndexOrThrow("Budget_Expensed"));
						data.PeriodBegin = c.getInt(c.getColumnIndexOrThrow("PeriodBegin"));
						data.PeriodEnd = c.getInt(c.getColumnIndexOrThrow("PeriodEnd"));
						
						m_aData.add(data);
						c.moveToNext();
					}
					c.close();
				}
				else if (null != c)
					c.close();
				Db.close();
			}
		}
	}
	
	/**
	 * Tests whether a touch's coordinates, which are relative to the view, lie strictly inside it.
	 * Edges count as outside, so on a 100-pixel-wide button X=0 or X=100 misses. Used on ACTION_UP
	 * so lifting the finger off a button cancels its action.
	 */
	private boolean isHit(View v, MotionEvent e) {
		float X = e.getX();
		float Y = e.getY();
		boolean bRet = false;
		if (0 < X && X < v.getWidth() && 0 < Y && Y < v.getHeight())
			bRet = true;
		return bRet;
	}
	
	private class MyBudgetListAdapter extends BaseAdapter {

		private LayoutInflater m_inflater = null;
		private NumberFormat nf = null;
		
		//Month Name
		int MonthResId[] = new int[13];
		
		public MyBudgetListAdapter() {
			MonthResId[0] = 0;	// Empty
			MonthResId[1] = R.string.month1;
			MonthResId[2] = R.string.month2;
			MonthResId[3] = R.string.month3;
			MonthResId[4] = R.string.month4;
			MonthResId[5] = R.string.month5;
			MonthResId[6] = R.string.month6;
			MonthResId[7] = R.string.month7;
			MonthResId[8] = R.string.month8;
			MonthResId[9] = R.string.month9;
			MonthResId[10] = R.string.month10;
			MonthResId[11] = R.string.month11;
			MonthResId[12] = R.string.month12;
			
			m_inflater = LayoutInflater.from(m_Context);
			// Locale number format with up to two fraction digits and none forced, so 200 shows as
			// 200 and 33.3333 as 33.33.
			nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(0);
		}

		@Override
		public int getCount() {
			return m_aData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return getView(arg0, null, null);
		}

		@Override
		public long getItemId(int position) {
			return m_aData.get(position).ID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			float percent;
			String strPeriod = "";
			
			// Recycled rows keep their holder in the view tag, so the view lookups happen only
			// when a row is first inflated.
			if (null == convertView) {
				convertView = m_inflater.inflate(R.layout.listitem_budget, null);
				holder.BtnInfo = (ImageView)convertView.findViewById(R.id.Btn_BudgetInfo);
				holder.Name = (TextView)convertView.findViewById(R.id.Text_BudgetName);
				holder.Percent  = (TextView)convertView.findViewById(R.id.Text_ExpensePercent);
				holder.Budget = (TextView)convertView.findViewById(R.id.Text_Budget);
				holder.Expensed = (TextView)convertView.findViewById(R.id.Text_BudgetExpensed);
				holder.Bar = (PercentBar)convertView.findViewById(R.id.Budget_PercentBar);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			
			// Share of the budget already spent; for example, 150 spent of 200 gives 75, shown as
			// 75%. OnBtnSaveTouch stores only budgets above zero.
			percent = m_aData.get(position).Expensed / m_aData.get(position).Budget * 100.0f;
			
			// PeriodIndex uses the period spinner's ids: 1 monthly, 2 weekly, 3 daily. Any other
			// value leaves the period text empty.
			switch (m_aData.get(position).PeriodIndex) {
			case 1:	// Monthly
				// A single-period budget shows the repeat label; longer ones show the range from
				// PeriodBegin to PeriodEnd.
				if(m_aData.get(position).Period == 1) {
					strPeriod = m_Context.getString(R.string.Repeat_Monthly);
				} else {
					int d = m_aData.get(position).PeriodBegin;
					// Unpacks the month from year*10000 + month*100 + day: d/10000 is the year and
					// d/100 minus year*100 is the month, so a value ending in 0315 yields month 3.
					int y = d / 10000;
					int m1 = (d / 100) - (y * 100);
					d = m_aData.get(position).PeriodEnd;
					y = d / 10000;
					int m2 = (d / 100) - (y * 100);
					strPeriod = m_Context.getString(MonthResId[m1]) + "-" + m_Context.getString(MonthResId[m2]);
				}
				break;
			case 2:	// Weekly
				if (m_aData.get(position).Period == 1) {
					strPeriod = m_Context.getString(R.string.Repeat_Weekly);					
				} else {
					int d = m_aData.get(position).PeriodBegin;
					int y = d / 10000;
					int m1 = (d / 100) - (y * 100);
					// The day is what is left after removing year and month, giving text such as
					// 3.15-4.14 for a range from month 3 day 15 to month 4 day 14.
					int d1 = d - (y * 10000) - (m1 * 100);
					d = m_aData.get(position).PeriodEnd;
					y = d / 10000;
					int m2 = (d / 100) - (y * 100);
					int d2 = d - (y * 10000) - (m2 * 100);

					strPeriod = new StringBuilder().append(m1).append(".").append(d1)
							.append("-").append(m2).append(".").append(d2).toString();
				}
				break;
			case 3:	// Daily
				if (m_aData.get(position).Period == 1) {
					strPeriod = m_Context.getString(R.string.Repeat_Daily);
				} else {
					int d = m_aData.get(position).PeriodBegin;
					int y = d / 10000;
					int m1 = (d / 100) - (y * 100);
					int d1 = d - (y * 10000) - (m1 * 100);
					d = m_aData.get(position).PeriodEnd;
					y = d / 10000;
					int m2 = (d / 100) - (y * 100);
					int d2 = d - (y * 10000) - (m2 * 100);
					
					strPeriod = new StringBuilder().append(m1).append(".").append(d1)
							.append("-").append(m2).append(".").append(d2).toString();
				}
				break;
			}
			
			// Row title is the budget name, then "/ ", then the period text built above.
			holder.Name.setText(new StringBuilder().append(m_aData.get(position).Name).append("/ ").append(strPeriod).toString());
			holder.Percent.setText(new StringBuilder().append(nf.format(percent)).append("%").toString());
			holder.Budget.setText(nf.format(m_aData.get(position).Budget));
			holder.Expensed.setText(nf.format(m_aData.get(position).Expensed));
			// PercentBar receives the raw amounts rather than the percentage computed above.
			holder.Bar.setBudget(m_aData.get(position).Expensed, m_aData.get(position).Budget);
			// A new listener is bound on every call, so a recycled row always opens the budget it
			// currently shows.
			holder.BtnInfo.setOnTouchListener(new OnBtnInfoTouch(m_aData.get(position).ID));
			
			return convertView;
		}
		
		/**
		 * Swaps the info icon between its pressed and released images, and opens the edit screen
		 * for the bound id when the finger lifts inside it.
		 */
		private class OnBtnInfoTouch implements View.OnTouchListener {
			private long m_ID = 0;
			
			public OnBtnInfoTouch(long id) {
				m_ID = id;
			}

			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (R.id.Btn_BudgetInfo == v.getId()) {
						v.setBackgroundResource(R.drawable.accountlistitemedit_on);						
					}
					break;
				case MotionEvent.ACTION_UP:
					if (R.id.Btn_BudgetInfo == v.getId()) {
						v.setBackgroundResource(R.drawable.accountlistitemedit_off);
						
						if (isHit(v, e)) {
							// Go to Edit mode
							changeToEditScreen(m_ID);
						}
					}
					break;
				}
				
				// Returning true claims the gesture from ACTION_DOWN on, which is what makes
				// ACTION_UP arrive here.
				return true;
			}
			
		}
		
		private class Holder {
			ImageView BtnInfo;
			TextView Name;
			TextView Percent;
			TextView Budget;
			TextView Expensed;
			PercentBar Bar;
		}
		
	}
	
	private class MyOnTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent e) {
			switch (v.getId()) {
			case R.id.Main_BtnAddBudget:
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_BtnAdd.setBackgroundResource(R.drawable.main_budgetadd_on);
					break;
				case MotionEvent.ACTION_UP:
					m_BtnAdd.setBackgroundResource(R.drawable.main_budgetadd_off);
					
					if (isHit(v, e)) {
						// Go to new mode
						m_Content_Index = CONTENT_NEW;
						changeToNewScreen();
					}
					break;
				}
				break;
			default:
				break;
			}
			
			return true;
		}
	}
	
	/**
	 * Handles the Save button. On release inside it, validates the form, derives the budget's date
	 * range and spent amount, writes the row, schedules its expiry alarm and returns to the list.
	 */
	private void OnBtnSaveTouch(MotionEvent e) {
		boolean bSuccess = false;
		long ID = 0;
		
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_BtnSave.setBackgroundResource(R.drawable.save_on);
			break;
		case MotionEvent.ACTION_UP:
			m_BtnSave.setBackgroundResource(R.drawable.save_off);
			
			if (isHit(m_BtnSave, e)) {
				// Save content and back to main screen.
				int Period;
				float Budget, ActualExpense;
				NumberFormat nf = NumberFormat.getInstance();
				try {
					// Period is the number of consecutive periods. It and the budget must parse
					// and be above zero; otherwise the break leaves the form showing for
					// correction.
					Period = Integer.parseInt(m_EditPeriod.getText().toString());
					if (Period <= 0) break;
					// Parsed with the locale NumberFormat so grouping separators written by
					// changeToEditScreen, as in 1,234.5, read back as 1234.5.
					Number number = nf.parse(m_EditBudget.getText().toString());
					Budget = number.floatValue();
					if (Budget <= 0) break;
				} catch (Exception parse) {
					break;
				}
				
				int ItemIndex = (int) m_TextItem.getSelectedItemId();
				int Category, PeriodIndex, PeriodBegin, PeriodEnd;
				String Name;
				
				// Item id 0 is the All entry, meaning the whole category. If the category id is
				// also 0, the budget is named with the Total string; otherwise it takes the
				// selected category's or item's name. getSelectedItem yields that name because
				// MyItemsAdapter.getItem returns it.
				if (0 == ItemIndex) {
					Category = (int) m_TextCategory.getSelectedItemId();
					if (0 == Category)
						Name = m_Context.getString(R.string.Total);
					else
						Name = (String)m_TextCategory.getSelectedItem();
				} else {
					Category = (int) m_TextCategory.getSelectedItemId();
					Name = (String)m_TextItem.getSelectedItem();
				}

				PeriodIndex = (int) m_TextPeriodIndex.getSelectedItemId();
				
				// PeriodBegin is the start of the period object built for PeriodIndex. After
				// Next(Period-1), its DateEnd is the range end, and one more Next gives the
				// DateBegin used as the expiry date.
				DxPeriod PeriodObject = new DxPeriod(PeriodIndex, 0, 0);
				PeriodBegin = PeriodObject.DateBegin;
				PeriodObject.Next(Period-1);
				PeriodEnd = PeriodObject.DateEnd;
				PeriodObject.Next();
				int ExpireDate = PeriodObject.DateBegin;

				m_DbAdapter = new DbAdapter(m_Context);
				if (null != m_DbAdapter) {
					if (null != m_DbAdapter.open()) {
						// Spending already recorded in the range is stored with the budget, so a
						// new budget starts with its actual expense rather than zero.
						ActualExpense = m_DbAdapter.getSum(Category, ItemIndex, PeriodBegin, PeriodEnd);

						// Edit updates the existing row and reloads the whole list. New inserts a
						// row, treats an id above 0 as success, and appends one entry to m_aData.
						if (CONTENT_EDIT == m_Content_Index) {
							bSuccess = m_DbAdapter.updateBudget(m_SelectedItemID, Name, Category,
									ItemIndex, Period, PeriodIndex, Budget, ActualExpense, 
									ExpireDate, PeriodBegin, PeriodEnd);
							
							if (bSuccess) {
								ID = m_SelectedItemID;
								fetchListData();
							}
						} else if (CONTENT_NEW == m_Content_Index) {
							ID = m_DbAdapter.addBudget(Name, Category, ItemIndex, Period, PeriodIndex, 
									Budget, ActualExpense, ExpireDate, PeriodBegin, PeriodEnd);
							if (ID > 0) {
								bSuccess = true;
								stBudgetData NewData = new stBudgetData(ID, Name, Category, ItemIndex, PeriodIndex, Period, Budget, 
										ActualExpense, PeriodBegin, PeriodEnd);
								m_aData.add(NewData);
							}
						}
						m_DbAdapter.close();
						m_DbAdapter = null;
					}
				}
				
				// Set alarm
				if (bSuccess) {
					// Only a successful write sets the alarm; for an edit it replaces the budget's
					// earlier alarm because the request code is the same.
					setBudgetExpiredAlarm(ID, ExpireDate);
				}
				
				// Hide input method
				if (null != ((Activity)m_Context).getCurrentFocus()) {
					// The context is cast to Activity, so the controller must be built with an
					// Activity. The keyboard is closed because the focused field is about to be
					// removed with the form.
					InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returns to the list even when the database write failed; only invalid input
				// keeps the form open.
				backToBudgetListScreen();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * In the edit screen, Delete asks for confirmation and MyDeleteDialogListener does the work.
	 * In the new screen nothing is stored yet, so it just discards the form and returns.
	 */
	private void OnBtnDeleteTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_BtnDelete.setBackgroundResource(R.drawable.delete_on);
			break;
		case MotionEvent.ACTION_UP:
			m_BtnDelete.setBackgroundResource(R.drawable.delete_off);
			
			if (isHit(m_BtnDelete, e)) {
				// Delete and back to main screen
				if (CONTENT_EDIT == m_Content_Index) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_Context);
					alertDialog.setMessage(m_Context.getString(R.string.Deletebudget));
					alertDialog.setPositiveButton(R.string.Text_YES, new MyDeleteDialogListener());
					alertDialog.setNegativeButton(R.string.Text_NO, new MyDeleteDialogListener());
					alertDialog.show();
				} else {
					// Hide input method
					View focusView = ((Activity)m_Context).getCurrentFocus();
					if (null != focusView) {
						InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					backToBudgetListScreen();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void OnTextCategoryTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
	}
	
	private void OnTextItemTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
	}
	
	private void OnTextPeriodIndexTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
	}
	
	/**
	 * Routes touches by view id to the per-control handlers, and always returns true so each
	 * button keeps receiving its gesture up to ACTION_UP.
	 */
	private class MyContentOnTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent e) {
			switch (v.getId()) {
			case R.id.BudgetContent_Save:
				OnBtnSaveTouch(e);
				break;
			case R.id.BudgetContent_Delete:
				OnBtnDeleteTouch(e);
				break;
			case R.id.Budget_TextCategory:
				OnTextCategoryTouch(e);
				break;
			case R.id.Budget_TextItem:
				OnTextItemTouch(e);
				break;
			case R.id.Budget_TextPeriodIndex:
				OnTextPeriodIndexTouch(e);
				break;
			default:
				break;
			}

			return true;
		}
	}
	
	/**
	 * Positive deletes the edited budget, cancels its alarm only if the row was really deleted,
	 * reloads the list and returns to it. Negative only closes the dialog, leaving the edit screen
	 * showing.
	 */
	private class MyDeleteDialogListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface arg0, int arg1) {
			switch(arg1) {
			case DialogInterface.BUTTON_POSITIVE:
				// Delete budget item
				m_DbAdapter = new DbAdapter(m_Context);
				if (null != m_DbAdapter) {
					if (null != m_DbAdapter.open()) {
						if (m_DbAdapter.deleteBudget(m_SelectedItemID)) {
							// Cancel alarm
							cancelBudgetExpiredAlarm(m_SelectedItemID);
						}
						m_DbAdapter.close();
						m_DbAdapter = null;
						
						fetchListData();
					}				
				}
				// Hide input method
				View focusView = ((Activity)m_Context).getCurrentFocus();
				if (null != focusView) {
					InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				backToBudgetListScreen();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	}
	
	
	/**
	 * Key event from activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the edit or new screen returns to the list and reports the key as consumed. On
		// the list it returns false so the activity handles Back itself; other keys are never
		// consumed.
		boolean bRet = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (m_Content_Index) {
			case CONTENT_EDIT:
			case CONTENT_NEW:
				backToBudgetListScreen();
				bRet = true;
				break;
			default:
				break;
			}			
			break;
		default:
			break;
		}

		return bRet;
	}
	
	/**
	 * UI switch controller methods
	 */
	private void changeToNewScreen() {
		// Clears the form fields before inflating so a later setOnFocus shows a blank form.
		// m_SelectedCategory 0 also limits the item spinner to its single All entry.
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null == inflater || null == m_ParentLayout) return;
		
		// Clear data
		m_Content_Index = CONTENT_NEW;
		
		m_SelectedPeriodIndex = 0;
		m_SelectedItem = 0;
		m_SelectedCategory = 0;
		m_BudgetPeriod = 0;
		m_Budget = 0;

		if (null != m_ParentLayout.getChildAt(0))
			m_ParentLayout.removeViewAt(0);
		
		View Child = inflater.inflate(R.layout.budgetcontentscreen, m_ParentLayout);
		AnimationUtils.loadAnimation(m_Context, R.anim.slidein2);
		
		m_BtnSave = (Button)Child.findViewById(R.id.BudgetContent_Save);
		m_BtnDelete = (Button)Child.findViewById(R.id.BudgetContent_Delete);
		m_TextCategory = (Spinner)Child.findViewById(R.id.Budget_TextCategory);
		m_TextItem = (Spinner)Child.findViewById(R.id.Budget_TextItem);
		m_TextPeriodIndex = (Spinner)Child.findViewById(R.id.Budget_TextPeriodIndex);
		m_EditPeriod = (EditText) Child.findViewById(R.id.Budget_EditPeriod);
		m_EditBudget = (EditText) Child.findViewById(R.id.Budget_EditBudget);
		
		m_BtnSave.setOnTouchListener(new MyContentOnTouchListener());
		m_BtnDelete.setOnTouchListener(new MyContentOnTouchListener());
		
		// Init data for spinner
		initCategorySpinner(m_SelectedCategory);
		initItemSpinner(m_SelectedItem);
		initPeriodIndexSpinner(m_SelectedPeriodIndex);
	}
	
	/**
	 * Loads the budget with the given id into the form fields and shows the edit screen; if the
	 * row is missing, nothing changes and the list stays.
	 */
	private void changeToEditScreen(long id) {
		// At most two fraction digits, as in the list, so a budget of 200 appears as 200 rather
		// than 200.0.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
		
		DbAdapter Db = new DbAdapter(m_Context);
		if (null != Db) {
			if (null != Db.open()) {
				Cursor c = Db.fetchBudget(id);
				if ((null != c) && c.moveToFirst()) {
					// The mode and fields are set before inflating so spinner setup and a later
					// save read this budget's values.
					m_Content_Index = CONTENT_EDIT;
					m_SelectedItemID = id;
					m_SelectedCategory = c.getInt(c.getColumnIndexOrThrow("CategoryIndex"));
					m_SelectedItem = c.getInt(c.getColumnIndexOrThrow("ItemIndex"));
					m_SelectedPeriodIndex = c.getInt(c.getColumnIndexOrThrow("Period_Index"));
					m_BudgetPeriod = c.getInt(c.getColumnIndexOrThrow("Period"));
					m_Budget = c.getFloat(c.getColumnIndexOrThrow("Budget"));
					
					// Load content screen
					LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if (null != inflater && null != m_ParentLayout) {

						if (null != m_ParentLayout.getChildAt(0))
							m_ParentLayout.removeViewAt(0);
						
						View Child = inflater.inflate(R.layout.budgetcontentscreen, m_ParentLayout);
						AnimationUtils.loadAnimation(m_Context, R.anim.slidein1);

						m_BtnSave = (Button)Child.findViewById(R.id.BudgetContent_Save);
						m_BtnDelete = (Button)Child.findViewById(R.id.BudgetContent_Delete);
						m_TextCategory = (Spinner)Child.findViewById(R.id.Budget_TextCategory);
						m_TextItem = (Spinner)Child.findViewById(R.id.Budget_TextItem);
						m_TextPeriodIndex = (Spinner)Child.findViewById(R.id.Budget_TextPeriodIndex);
						m_EditPeriod = (EditText) Child.findViewById(R.id.Budget_EditPeriod);
						m_EditBudget = (EditText) Child.findViewById(R.id.Budget_EditBudget);

						m_BtnSave.setOnTouchListener(new MyContentOnTouchListener());
						m_BtnDelete.setOnTouchListener(new MyContentOnTouchListener());

						m_EditPeriod.setText(String.valueOf(m_BudgetPeriod));
						m_EditBudget.setText(nf.format(m_Budget));

						// Init data for spinner
						initCategorySpinner(m_SelectedCategory);
						initItemSpinner(m_SelectedItem);
						initPeriodIndexSpinner(m_SelectedPeriodIndex);
					}
					c.close();
				}
			}
			Db.close();
		}
	}
	
	private void backToBudgetListScreen() {
		// The screen being left decides the exit animation loaded here.
		if (CONTENT_EDIT == m_Content_Index) {
			AnimationUtils.loadAnimation(m_Context, R.anim.slideout1);			
		} else if (CONTENT_NEW == m_Content_Index) {
			AnimationUtils.loadAnimation(m_Context, R.anim.slideout2);
		}
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null == inflater || null == m_ParentLayout) return;
		
		// The mode becomes list before the child check, so it is list even when nothing is
		// reinflated.
		m_Content_Index = CONTENT_LIST;

		if (null == m_ParentLayout.getChildAt(0)) return;
		
		m_ParentLayout.removeViewAt(0);
		View Child = inflater.inflate(R.layout.main_budgetui, m_ParentLayout);
		m_List = (ListView)Child.findViewById(R.id.Main_BudgetList);
		m_BtnAdd = (Button)Child.findViewById(R.id.Main_BtnAddBudget);
		
		m_BtnAdd.setOnTouchListener(new MyOnTouchListener());
		
		// Reattaches the adapter created in setOnFocus. It reads m_aData, so saves and deletes
		// made meanwhile appear without rebuilding it.
		m_List.setAdapter(m_BudgetListAdapter);
	}
	
	
	/**
	 * Spinner setup; FocusItem is the id of the entry to select
	 */
	private void initCategorySpinner(long FocusItem) {
		// The order of this list fixes the spinner positions. The loop below maps the wanted id
		// back to its position, and an id not in the list leaves the first entry, All, selected.
		ArrayList<Item> Items = new ArrayList<Item>();
		Item item;
		
		item = new Item(0, m_Context.getString(R.string.All));
		Items.add(item);
		item = new Item(DbAdapter.Category_FOOD, m_Context.getString(R.string.Food));
		Items.add(item);
		item = new Item(DbAdapter.Category_CLOSE, m_Context.getString(R.string.Closing));
		Items.add(item);
		item = new Item(DbAdapter.Category_HOUSE, m_Context.getString(R.string.House));
		Items.add(item);
		item = new Item(DbAdapter.Category_TRANS, m_Context.getString(R.string.Transport));
		Items.add(item);
		item = new Item(DbAdapter.Category_EDUCATION, m_Context.getString(R.string.Education));
		Items.add(item);
		item = new Item(DbAdapter.Category_FUN, m_Context.getString(R.string.Entertainment));
		Items.add(item);
		item = new Item(DbAdapter.Category_MEDICAL, m_Context.getString(R.string.Medical));
		Items.add(item);
		item = new Item(DbAdapter.Category_INSURANCE, m_Context.getString(R.string.Insurance));
		Items.add(item);
		item = new Item(DbAdapter.Category_INVESTMENT, m_Context.getString(R.string.Investment));
		Items.add(item);
		item = new Item(DbAdapter.Category_DEPOSIT, m_Context.getString(R.string.Deposit));
		Items.add(item);
		item = new Item(DbAdapter.Category_DEBT, m_Context.getString(R.string.Debt));
		Items.add(item);
		item = new Item(DbAdapter.Category_OTHERS, m_Context.getString(R.string.Others));
		Items.add(item);
		
		
		m_CategoryAdapter = new MyItemsAdapter(m_Context, R.layout.simple_row_item, Items);
		m_CategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_TextCategory.setAdapter(m_CategoryAdapter);
		// A category change rebuilds the item list through this listener.
		m_TextCategory.setOnItemSelectedListener(new MyOnSpinnerItemSeleted());
		
		for (int i=0; i<Items.size(); i++) {
			if (FocusItem == Items.get(i)._id) {
				m_TextCategory.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * The item list always begins with All (id 0); only for a category id above 0 are that
	 * category's items added from the database.
	 */
	private void initItemSpinner(long FocusItem) {
		ArrayList<Item> Items = new ArrayList<Item>();
		Item defaultitem = new Item(0, m_Context.getString(R.string.All));
		Items.add(defaultitem);
		int Defaultposition = 0;
		
		if (m_SelectedCategory > 0) {
			DbAdapter mDbAdapter = new DbAdapter(m_Context);
			if (null != mDbAdapter) {
				if (null != mDbAdapter.open()) {
					Cursor c = mDbAdapter.fetchItems((int)m_SelectedCategory);
					if ((null != c) && c.moveToFirst()) {
						for (int i=0; i<c.getCount(); i++) {
							// If FocusItem is never found, position 0 (All) stays selected; a
							// match on the third row read gives position 3.
							long id = c.getLong((c.getColumnIndexOrThrow("_id")));
							String name = c.getString(c.getColumnIndexOrThrow("Name"));
							Item item = new Item(id, name);
							Items.add(item);
							
							// Position 0 holds the "All" entry
							if (id == FocusItem)
								Defaultposition = i + 1;
							
							c.moveToNext();
						}
						
						c.close();
					}
					else if (null != c)
						c.close();
					mDbAdapter.close();
				}
			}
		}

		m_ItemAdapter = new MyItemsAdapter(m_Context, R.layout.simple_row_item, Items);
		m_ItemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_TextItem.setAdapter(m_ItemAdapter);
		
		m_TextItem.setSelection(Defaultposition);
	}
	
	private void initPeriodIndexSpinner(long FocusItem) {
		// Ids 1 to 3 sit at positions 0 to 2, so the selection is the id minus one; for example,
		// weekly id 2 selects position 1.
		ArrayList<Item> Items = new ArrayList<Item>();
		Item item;
		
		item = new Item(1, m_Context.getString(R.string.Period_Month));
		Items.add(item);
		item = new Item(2, m_Context.getString(R.string.Period_Week));
		Items.add(item);
		item = new Item(3, m_Context.getString(R.string.Period_Day));
		Items.add(item);
		
		m_PeriodIndexAdapter = new MyItemsAdapter(m_Context, R.layout.simple_row_item, Items);
		m_PeriodIndexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_TextPeriodIndex.setAdapter(m_PeriodIndexAdapter);
		m_TextPeriodIndex.setSelection((int) FocusItem-1);
	}
	
	/**
	 * getItem returns the entry's Name, which ArrayAdapter's default row view shows as text and
	 * Spinner.getSelectedItem returns. getItemId returns the entry's _id, which getSelectedItemId
	 * reports.
	 */
	private class MyItemsAdapter extends ArrayAdapter {
		private ArrayList<Item> m_List = null;
		
		public MyItemsAdapter(Context context, int textViewResourceId, ArrayList<Item> List) {
			super(context, textViewResourceId, List);
			m_List = List;
		}

		@Override
		public Object getItem(int position) {
			return m_List.get(position).Name;
		}

		@Override
		public long getItemId(int position) {
			return m_List.get(position)._id;
		}
	}
	
	/**
	 * Category changes compare ids, not positions. The callback fired for the selection made
	 * during setup therefore leaves the item spinner alone when the id already matches
	 * m_SelectedCategory, while a real change rebuilds the items with All selected.
	 */
	private class MyOnSpinnerItemSeleted implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg0.equals(m_TextCategory)) {
				long id = m_CategoryAdapter.getItemId(arg2);
				if (id != m_SelectedCategory) {
					m_SelectedCategory = id;
					initItemSpinner(0);
				}
			} else if (arg0.equals(m_TextItem)) {
				m_SelectedItem = m_ItemAdapter.getItemId(arg2);
			} else if (arg0.equals(m_TextPeriodIndex)) {
				m_SelectedPeriodIndex = m_PeriodIndexAdapter.getItemId(arg2);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {}
	}
	
	/**
	 * Pairs a spinner id with its display name.
	 */
	private class Item {
		long _id;
		String Name;
		public Item(long id, String name) {
			_id = id;
			Name = name;
		}
	}
	
	private void setBudgetExpiredAlarm(long id, int ExpireDate) {
		// Unpacks the packed expiry date and wakes the device at its start to broadcast to
		// BudgetExpiredReceiver, with the budget id as the BudgetID extra.
		int Year = ExpireDate / 10000;
		int Month = (ExpireDate / 100) - (Year * 100);
		int Date = ExpireDate - (Year * 10000) - (Month * 100);
		
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so the packed month 3 becomes 2.
		calendar.set(Year, Month-1, Date, 0, 0, 0);
		
		Intent intent = new Intent(m_Context, BudgetExpiredReceiver.class);
		intent.putExtra("BudgetID", id);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and
		// AlarmManager.set with an equal PendingIntent replaces its earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(m_Context, Budget_RequestCode+(int)id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)m_Context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

	}
	
	private void cancelBudgetExpiredAlarm(long id) {
		// Rebuilds the budget's PendingIntent and cancels the alarm scheduled with it.
		AlarmManager am = (AlarmManager)m_Context.getSystemService(Context.ALARM_SERVICE);
		
		Intent i = new Intent(m_Context, BudgetExpiredReceiver.class);
		i.putExtra("BudgetID", id);
		// Same request code as in setBudgetExpiredAlarm so the pending intent matches
		PendingIntent sender = PendingIntent.getBroadcast(m_Context, Budget_RequestCode+(int)id, i, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
	}
	
	/**
	 * When the preference flag is set, recomputes every budget's stored spent amount over its own
	 * period. An unwritten flag counts as set. The flag is then cleared, so later focuses skip the
	 * work until something sets it again. Returns whether the refresh ran.
	 */
	private boolean checkRefreshList() {
		boolean bRefresh = false;
		float Expense = 0;
		long ID;
		int PeriodBegin, PeriodEnd, ItemIndex, Category;
		
		SharedPreferences SP_Setting = m_Context.getSharedPreferences(MainScreen.SETTING_PREF, Context.MODE_PRIVATE);
		if (null != SP_Setting) {
			bRefresh = SP_Setting.getBoolean(DataExportScreen.SP_DATAEXPORT2, true);
			if (bRefresh) {
				DbAdapter Db = new DbAdapter(m_Context);
				if (null != Db) {
					if (null != Db.open()) {
						Cursor c = Db.fetchAllBudgets();
						if ((null != c) && c.moveToFirst()) {
							for (int i=0; i<c.getCount(); i++) {
								ID = c.getLong((c.getColumnIndexOrThrow("_id")));
								Category = c.getInt(c.getColumnIndexOrThrow("CategoryIndex"));
								ItemIndex = c.getInt(c.getColumnIndexOrThrow("ItemIndex"));
								PeriodBegin = c.getInt(c.getColumnIndexOrThrow("PeriodBegin"));
								PeriodEnd = c.getInt(c.getColumnIndexOrThrow("PeriodEnd"));
								
								// Each budget's Expensed is replaced with the sum over its
								// category, item and range, the same query OnBtnSaveTouch runs for
								// a new budget.
								Expense = Db.getSum(Category, ItemIndex, PeriodBegin, PeriodEnd);
								Db.updateExpensed(ID, Expense);
								
								c.moveToNext();
							}
							c.close();
						}
						Db.close();
					}
				}
			}
			// Cleared even when no refresh ran; commit writes it synchronously.
			SP_Setting.edit().putBoolean(DataExportScreen.SP_DATAEXPORT2, false).commit();
		}

		return bRefresh;
	}
}
