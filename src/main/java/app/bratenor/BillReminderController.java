/*
 * Runs the bill reminder feature as one activity that swaps two screens inside a single
 * RelativeLayout: the BillReminderScreen list and the BillContentScreen add/edit form, both of
 * which call back into this class. m_PageIndex records which screen is showing; it decides what
 * Back does and whether saving inserts or updates a row. The form edits m_OnEditData, a working
 * copy. Saving writes that copy through DbAdapter, reloads m_ListData from the database and
 * schedules an AlarmManager broadcast to BillReminderReceiver at the bill's due date and time.
 * gotoNewContent or gotoEditContent must run before the setters, saveBillReminder or
 * deleteBillReminder touch m_OnEditData.
 */
package app.bratenor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import app.bratenor.DataDefine.stBillReminderData;

import java.util.ArrayList;
import java.util.Calendar;

public class BillReminderController extends Activity 
{
	/**
	 * Values held in m_PageIndex, which is 0 until onCreate sets it to PAGE_LIST.
	 */
	static public final short PAGE_LIST = 1;
	static public final short PAGE_NEW  = 2;
	static public final short PAGE_EDIT = 3;
	
	/**
	 * Base request code for bill alarms; the bill id is added, so each bill gets its own
	 * PendingIntent and saving the same bill again replaces its earlier alarm.
	 */
	static public int Bill_RequestCode = 3345678;
	
	private Context m_Context = null;
	private short m_PageIndex = 0;
	
	/**
	 * Rows loaded by refreshList; each reload replaces the whole list, so the screens read it
	 * through getListData and getListSize rather than keeping a reference.
	 */
	public ArrayList<stBillReminderData> m_ListData = null;
	
	/**
	 * The form's working copy; gotoEditContent copies the row's fields into it, so the list entry
	 * changes only after a save and reload.
	 */
	private stBillReminderData m_OnEditData   = null;
	
	private RelativeLayout m_ParentLayout    = null;
	private BillReminderScreen m_PageLsit    = null;
	private BillContentScreen  m_PageContent = null;
	
	
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		// Feature requests must come before setContentView, so this precedes the layout inflation.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.billreminder);
        m_Context = this;
        m_ParentLayout = (RelativeLayout) findViewById(R.id.BillerReminderContainer);
        // The list is loaded before the list screen is built, because that screen's adapter asks
        // getListSize for its row count.
        refreshList();
        m_PageIndex = PAGE_LIST;
        m_PageLsit = new BillReminderScreen(this);
        m_PageLsit.setOnFocus(m_ParentLayout);
    }

    /**
     * Back on the list closes the activity; Back on the form returns to the list without saving.
     * The method always returns true, so every key press is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	//檢查出現的是哪一個頁面，再呼叫對應的頁面返回函式
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		switch (m_PageIndex)
    		{
    		case PAGE_LIST:
    			finish();
    			break;
    			
    		case PAGE_NEW:
    		case PAGE_EDIT:
    			gotoPageList();
    			break;
    		}
    	}
    	return true;
    }
	
    
    
    public stBillReminderData  getListData(int Position)
    {
    	// Position must lie within m_ListData, or ArrayList.get throws IndexOutOfBoundsException.
    	return m_ListData.get(Position);
    }
    
    public int getListSize()
    {
    	return m_ListData.size(); 
    }
    
    public stBillReminderData getOnEditData()
    {
    	return m_OnEditData; 
    }
    
    /**
     * These setters need m_OnEditData set by gotoNewContent or gotoEditContent first. A null name,
     * zero date or negative time leaves the old value; time 0 is 00:00.
     */
    public void setEditName(String name)
    {
    	if (name != null)
    		m_OnEditData.Name = name;
    }
    
    public void setEditDueDate(int date)
    {
    	if (date !=0)
    		m_OnEditData.DueDate = date;
    }
    
    public void setEditAlarmTime(int time)
    {
    	if (time >= 0)
    		m_OnEditData.AlarmTime = time;
    }
    
    public void setEditMoney(float money)
    {
    	m_OnEditData.Money = money;
    }
    
    public void setEditRepeat(int repeat)
    {
    	m_OnEditData.Repeat = repeat;
    }
    
    public void gotoPageList()
    {
    	//回到 List 頁面
    	m_PageIndex = PAGE_LIST;
    	m_PageLsit.setOnFocus(m_ParentLayout);
    }
    
    public void gotoNewContent()
    {
    	//到編輯畫面=>新增
    	m_PageIndex = PAGE_NEW;
    	// The form screen is built once and reused on later new and edit visits.
    	if (m_PageContent == null)
    		m_PageContent = new BillContentScreen(this);
    	m_OnEditData = new stBillReminderData();
    	m_PageContent.setOnFocus(m_ParentLayout);
    	System.gc();
    }
    
    public void gotoEditContent(int position)
    {
    	//到編輯畫面=>編輯資料
    	m_PageIndex = PAGE_EDIT;
    	if (m_PageContent == null)
    		m_PageContent = new BillContentScreen(this);
    	// Copies field by field into a fresh object instead of sharing the list entry, so a
    	// cancelled edit leaves m_ListData untouched.
    	m_OnEditData = new stBillReminderData();
    	m_OnEditData.id = m_ListData.get(position).id;
    	m_OnEditData.Name = m_ListData.get(position).Name;
    	m_OnEditData.DueDate = m_ListData.get(position).DueDate;
    	m_OnEditData.AlarmTime = m_ListData.get(position).AlarmTime;
    	m_OnEditData.Money = m_ListData.get(position).Money;
    	m_OnEditData.Repeat = m_ListData.get(position).Repeat;
    	m_PageContent.setOnFocus(m_ParentLayout);
    	System.gc();    		
    }
    
    public void saveBillReminder()
    { 
    	
    	// id stays 0 and bSuccess stays false unless a database call runs, so the alarm is set
    	// only after an insert returns a positive id or an update reports success.
    	long id = 0;
    	boolean bSuccess = false;
    	DbAdapter Db = new DbAdapter(m_Context);
    	if (Db != null && Db.open() != null)
    	{
    		//新增,更新到資料庫
    		if (m_PageIndex == PAGE_NEW)
    		{
    			id = Db.addBillReminder(m_OnEditData);
    			// The new row id is needed later as the alarm's request-code offset and as its
    			// Bill_ID extra.
    			m_OnEditData.id = id;
    		}
    		else if (m_PageIndex == PAGE_EDIT)
    		{
    			bSuccess = Db.updateBillReminder(m_OnEditData.id, m_OnEditData);
    		}
    		Db.close();
    		// Reloads before the list is shown again, so the list reflects the insert or update.
    		refreshList();
    		
    		//設定 Alarm
    		if (bSuccess || id > 0)
    			setAlarmServiceEvent();
    	}
    	//跳回到 List 頁面
    	m_PageIndex = PAGE_LIST;
    	m_PageLsit.setOnFocus(m_ParentLayout);
    	System.gc();
    }
    
    public void deleteBillReminder()
    {
    	//將資料從資料庫中刪除
    	if (m_PageIndex == PAGE_EDIT)
    	{
    		DbAdapter Db = new DbAdapter(m_Context);
    		if (Db != null && Db.open() != null)
    		{
    			Db.daleteBillReminder(m_OnEditData.id);
    			Db.close();
    			refreshList();
    		}
    	}
    	//重新讀取資料, 跳回到 List 頁面
    	m_PageIndex = PAGE_LIST;
    	m_PageLsit.setOnFocus(m_ParentLayout);
		System.gc();
    }
    
	@Override
    protected Dialog onCreateDialog(int id) 
    {
		// Depends on m_PageContent, which only gotoNewContent and gotoEditContent create.
		return m_PageContent.MyOnCreateDialog(id); 
    }
	
    private void refreshList()
    {
    	// Starts from an empty list, so if the database does not open or has no rows, the list
    	// ends up empty rather than keeping old rows.
    	m_ListData = new ArrayList<stBillReminderData>();
    	DbAdapter Db = new DbAdapter(this);
    	if (Db != null)
    	{
    		if (Db.open() != null)
    		{
    			Cursor c = Db.fetchAllBillReminder();
    			if (c != null && c.moveToFirst())
    			{
    				// Reads getCount rows, advancing with moveToNext after each one, starting from
    				// the row that moveToFirst selected.
    				for (int i = 0 ; i < c.getCount() ; i++)
    				{
    					stBillReminderData Data = new stBillReminderData();
    					Data.id         = c.getLong(c.getColumnIndexOrThrow("_id"));
    					Data.Name       = c.getString(c.getColumnIndexOrThrow("Name"));
    					Data.Money      = c.getFloat(c.getColumnIndexOrThrow("Money"));
    					Data.DueDate    = c.getInt(c.getColumnIndexOrThrow("Date"));
    					Data.AlarmTime  = c.getInt(c.getColumnIndexOrThrow("Time"));
    					Data.Repeat     = c.getInt(c.getColumnIndexOrThrow("Repeat"));
    					
    					m_ListData.add(Data);
    					c.moveToNext();
    				}
    				c.close();
    			}
    			else if (c != null)
    				c.close();
    			Db.close();
    		}
    	}
	}
    
    private void setAlarmServiceEvent()
	{
    	Calendar calendar = Calendar.getInstance();
    	// DueDate packs year*10000 + month*100 + day and AlarmTime packs hour*100 + minute; for
    	// example, AlarmTime 1745 gives hour 1745/100 = 17 and minute 1745 - 1700 = 45.
    	int year   = m_OnEditData.DueDate / 10000;
  	    int month  = (m_OnEditData.DueDate/100) - (year * 100);
  	    int day    = (m_OnEditData.DueDate) - (year* 10000) - (month * 100);
  	    int hour   = m_OnEditData.AlarmTime / 100;
  	    int min    = m_OnEditData.AlarmTime - (hour * 100);
  	    
  	    // Calendar months are zero-based, hence month-1; seconds are set to 0, while milliseconds
  	    // keep the value from getInstance.
  	    calendar.set(year, month-1, day, hour, min, 0);
    	
    	
    	Intent i = new Intent(m_Context, BillReminderReceiver.class);
    	i.putExtra("Bill_Name", m_OnEditData.Name);
    	i.putExtra("Bill_ID", m_OnEditData.id);
    	// FLAG_UPDATE_CURRENT reuses a matching PendingIntent but replaces its extras, so a
    	// renamed bill carries the new name.
    	PendingIntent sender = PendingIntent.getBroadcast(m_Context, Bill_RequestCode + (int)m_OnEditData.id, i, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	AlarmManager am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
    	// RTC_WAKEUP fires at wall-clock time and wakes the device; calling set with an equal
    	// PendingIntent replaces the earlier alarm for this bill.
    	am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    		
    }
    
}
