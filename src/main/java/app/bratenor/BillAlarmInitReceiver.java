/*
 * Reschedules a wake-up alarm for each bill reminder whose AlarmOn column is positive, after boot
 * or a clock or time zone change. getBillReminders walks all reminder rows and hands each enabled
 * one to setAlarmServiceEvent, which decodes its packed date and time into a Calendar and
 * registers a broadcast to BillReminderReceiver carrying the bill's name and id.
 */
package app.bratenor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.bratenor.DataDefine.stBillReminderData;

import java.util.Calendar;

/*---------------------------------------------------------------------------------
 *
 *  This class is used to initialize all the alarm service when 
 *  BOOT_COMPLETED, TIMEZONE_CHANGED and TIME_SET are received.
 *
 *----------------------------------------------------------------------------------*/
public class BillAlarmInitReceiver extends BroadcastReceiver {
	/**
	 * Context of the current broadcast, kept so the helpers can reach the database and system
	 * services.
	 */
	private Context		m_Ctx = null;
	
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    
	    m_Ctx = context;
	    if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
	    	getBillReminders();
	    }
	    else if(action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
	    	getBillReminders();
	    }
	    else if(action.equals(Intent.ACTION_TIME_CHANGED)){
	    	getBillReminders();
	    }
	}
	//-----------------------------------------------------------
	private void getBillReminders(){
		DbAdapter Db = new DbAdapter(m_Ctx);
		Cursor c;
		// One holder serves every row; this works because setAlarmServiceEvent copies its fields
		// into the Calendar and intent before the next row is read.
		stBillReminderData BillData = new stBillReminderData();
		
		if(Db.open() != null){
			if( (c = Db.fetchAllBillReminder()) != null){
				if(c.moveToFirst()){
					// Runs getCount times, advancing after each row whether or not its alarm is
					// on.
					for(int i=0; i < c.getCount(); i++){
						BillData.AlarmOnOff = c.getInt(c.getColumnIndexOrThrow("AlarmOn"));
						if(BillData.AlarmOnOff > 0){
							BillData.id = c.getLong(c.getColumnIndexOrThrow("_id"));
							BillData.Name = c.getString(c.getColumnIndexOrThrow("Name"));
							BillData.DueDate = c.getInt(c.getColumnIndexOrThrow("Date"));
							BillData.AlarmTime =  c.getInt(c.getColumnIndexOrThrow("Time"));
							setAlarmServiceEvent(BillData);
						}
						c.moveToNext();
					}
				}
				c.close();
			}
			Db.close();		
		}
	}
	//-----------------------------------------------------------
	private void setAlarmServiceEvent(stBillReminderData BillData){
		Calendar	Cal = Calendar.getInstance();
		int			Year, Month, Date, Hour, Min;
		
		// DueDate is packed as year*10000 + month*100 + day and AlarmTime as hour*100 + minute,
		// e.g. 930 gives hour 9 and minute 30; Month-1 below converts to Calendar's zero-based
		// month.
		Year = (BillData.DueDate/10000);
		Month = (BillData.DueDate/100 - Year*100);
		Date = (BillData.DueDate - Year*10000 - Month*100);
		Hour = (BillData.AlarmTime/100);
		Min = (BillData.AlarmTime - Hour*100);
		
		Cal.set(Year, Month-1, Date, Hour, Min, 0);
		Intent intent = new Intent(m_Ctx, BillReminderReceiver.class);
		intent.putExtra("Bill_Name", BillData.Name);
		intent.putExtra("Bill_ID", BillData.id);
		
		// Offsetting the request code by the bill id gives each bill its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one, so setting an alarm again
		// for the same bill replaces its earlier alarm rather than adding another.
		PendingIntent sender = PendingIntent.getBroadcast(
				m_Ctx, BillReminderController.Bill_RequestCode + (int)BillData.id, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		AlarmManager am = (AlarmManager) m_Ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, Cal.getTimeInMillis(), sender);
		
	}
}
