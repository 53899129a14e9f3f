/*
 * Shows the reminder for one bill when its alarm fires. onCreate reads the id from the launching
 * intent's "Bill_ID" extra, loads that row into fields and a stBillReminderData copy, and opens a
 * dialog with two buttons. Either button turns the alarm off or moves it to the next occurrence,
 * depending on Repeat, and then closes the activity; the positive button also opens a
 * new-transaction screen. If the row is missing, the alarm is cancelled and the activity closes at
 * once; if the database fails to open, it just closes.
 */
package app.bratenor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;

import app.bratenor.DataDefine.stBillReminderData;

import java.util.Calendar;

public class BillRemindAlarm extends Activity 
{
	private AlertDialog.Builder m_Alert = null;
	private DbAdapter m_Db = null;
	
	/**
	 * Filled by onCreate from the stored row and read later by the dialog listener and the two
	 * alarm helpers.
	 */
	private long ID = 0;
	private String Name = "";
	private float Money = 0.0f;
	private int Repeat = 0;
	private int Date = 0;
	private int Time = 0;

	private String Title = "";
	private String Title_Name = "";
	private String Title_Amount = "";
	
	private String Text_NewTransaction = "";
	private String Text_Dismiss = "";
	private stBillReminderData BillData = new stBillReminderData();
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
 	{
        // Window features must be requested before any content is set, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
        
        super.onCreate(savedInstanceState);

        ID = getIntent().getExtras().getLong("Bill_ID");
        
        m_Db = new DbAdapter(this);
        if (null != m_Db.open())
        {
        	Cursor c = m_Db.fetchBillReminder(ID);
    		if ((c != null) && c.moveToFirst())
    		{
    			startManagingCursor(c);
    			
    			Name = c.getString(c.getColumnIndexOrThrow("Name"));
    			Money = c.getFloat(c.getColumnIndexOrThrow("Money"));
    			Repeat = c.getInt(c.getColumnIndexOrThrow("Repeat"));
    			Date = c.getInt(c.getColumnIndexOrThrow("Date"));
    			Time = c.getInt(c.getColumnIndexOrThrow("Time"));
    			
    			BillData.id = ID;
    			BillData.Name = Name;
    			BillData.DueDate = Date;
    			BillData.AlarmTime = Time;
    			BillData.Money = Money;
    			BillData.Repeat = Repeat;
    			
    			stopManagingCursor(c);
    			c.close();
    			
    			Title = getString(R.string.Text_BillRemind);
    			Title_Name = getString(R.string.TextName);
    			Title_Amount = getString(R.string.TextAmount);
    			Text_NewTransaction = getString(R.string.Text_NewTransaction);
    			Text_Dismiss = getString(R.string.Text_Dismiss);
    			
    			m_Alert = new AlertDialog.Builder(this);
    			m_Alert.setTitle(Title);
    	        m_Alert.setMessage(Title_Name + ": " + Name + "\n"
    	        					+ Title_Amount + ": " + getString(R.string.Currency) + " " + Money);
    	        m_Alert.setPositiveButton(Text_NewTransaction, new MyDialogClickListener());
    	        m_Alert.setNegativeButton(Text_Dismiss, new MyDialogClickListener());
    	        m_Alert.show();	        
    		}
    		else
    		{
    			if (c != null)
    				c.close();
    			// For a bill with no stored row, the pending alarm is cancelled and its record
    			// marked off.
    			cancelAlarm();
    			this.finish();
    		}
    		m_Db.close();       	       	
        }
    	else
    	{
    		this.finish();
    	}
	}
	
	private class MyDialogClickListener implements DialogInterface.OnClickListener 
	{	
		public void onClick(DialogInterface dialog, int which) 
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:		// New Transaction			
				{				
					// A Repeat of zero turns the alarm off and any other value reschedules it; the
					// dismiss branch differs, because it reschedules only for the three known
					// repeat codes.
					if (Repeat == 0)
					{
						cancelAlarm();
					}
					else
					{
						updateAlarm();
					}
					
					Intent i = new Intent(BillRemindAlarm.this, TransactionContentController.class);
					i.putExtra(TransactionContentController.ACTION_INTENT, TransactionContentController.INTENT_NEW);
					startActivity(i);
					
					BillRemindAlarm.this.finish();
				}
				break;
				
				case DialogInterface.BUTTON_NEGATIVE:		// Dismiss
				{					
					if (Repeat == 0)
					{
						cancelAlarm();
					}
					else if (Repeat == BillContentScreen.Repeat_Daily 
							|| Repeat==BillContentScreen.Repeat_Weekly 
							|| Repeat==BillContentScreen.Repeat_Monthly)
					{
						updateAlarm();
					}				
					BillRemindAlarm.this.finish();
				}
				break;				
			}
		}
	}	
	
	private void cancelAlarm()
	{	
		// Marks the record as switched off; updateBillReminder writes back every field held in
		// BillData.
		BillData.AlarmOnOff = 0;
		DbAdapter Db = new DbAdapter(this);        
        if (null != Db.open())
    	{      		
        	Db.updateBillReminder(ID, BillData);    		
        	Db.close();
    	}
		
		// AlarmManager.cancel matches by request code and intent target, not by extras, so these
		// extras need not match the ones used when scheduling; the request code must be
		// Bill_RequestCode plus the id, as in updateAlarm.
		Intent intent = new Intent(this, BillReminderReceiver.class);
		intent.putExtra("BillReminder", "");
		intent.putExtra("Bill_ID", 0);
		PendingIntent sender = PendingIntent.getBroadcast(this, BillReminderController.Bill_RequestCode + (int)ID , intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am;
	 	am = (AlarmManager)getSystemService(ALARM_SERVICE);
	 	am.cancel(sender);
	}
	
	private void updateAlarm()
	{
		// Rebuilds the last due moment from the stored packed date and time, then steps it forward
		// by the repeat period until it is no longer before now. With a daily repeat, a due date
		// two days back and the current time already past that time of day, the loop adds a day
		// three times and lands on tomorrow.
		Calendar Now = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();

		DbAdapter Db = new DbAdapter(this);
        
        int year = Date / 10000;
    	int month = (Date / 100)-(year*100);
    	int dayOfMonth = Date-(year*10000)-(month*100);
    	int hour = Time / 100;
    	int min = Time-(hour*100);
    	    
		calendar.set(year, month-1, dayOfMonth, hour, min, 0);
			
		if (Repeat == BillContentScreen.Repeat_Daily)
		{
			while(calendar.before(Now))
			{
				calendar.add(Calendar.DATE, 1);
			}
		}
		else if (Repeat == BillContentScreen.Repeat_Weekly)
		{
			while(calendar.before(Now))
			{
				calendar.add(Calendar.DATE, 7);
			}
		}
		else if (Repeat == BillContentScreen.Repeat_Monthly)
		{
			while(calendar.before(Now))
			{
				// Adding a month clamps the day to the target month's length, so day 31 moved into
				// a 30-day month becomes 30 and stays 30 in later months.
				calendar.add(Calendar.MONTH, 1);
			}
		}
		
		// Only DueDate changes in BillData; the advanced date is written back so the next firing
		// steps forward from here.
		if (null != Db.open())
    	{      		
			BillData.DueDate = (calendar.get(Calendar.YEAR)*10000) 
								+ ((calendar.get(Calendar.MONTH)+1)*100)
								+ calendar.get(Calendar.DAY_OF_MONTH);
        	Db.updateBillReminder(ID, BillData);   		
    		Db.close();
    	}		
		
		Intent intent = new Intent(this, BillReminderReceiver.class);
		intent.putExtra("Bill_Name", Name);
		intent.putExtra("Bill_ID", ID);
		// FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
		// with this bill's name and id, and set replaces any alarm already scheduled for that
		// intent.
		PendingIntent sender = PendingIntent.getBroadcast(this, BillReminderController.Bill_RequestCode + (int)ID , intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am;
	 	am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);	 	
	}
}
