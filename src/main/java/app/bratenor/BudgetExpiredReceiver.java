/*
 * Handles a budget-expiry alarm that carries a BudgetID extra. It loads that budget row and moves
 * its expiry date forward by one period. It then recomputes the amount spent in the period that
 * now begins, stores both values, and sets the next alarm for the new expiry date, so each alarm
 * schedules the one after it. Dates are yyyymmdd integers, split and rebuilt by arithmetic.
 * Missing extras, an id of 0, a failed open or an empty cursor end the call with nothing changed.
 */
package app.bratenor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

public class BudgetExpiredReceiver
	extends BroadcastReceiver
{
	/**
	 * Id of the budget being processed. It is 0 when the extra is absent, because that is
	 * getLong's default.
	 */
	private long m_ID = 0;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Calendar calendar = Calendar.getInstance();
		Bundle Extras = intent.getExtras();
		if(Extras != null)
		{
			m_ID = Extras.getLong("BudgetID");
			if(m_ID != 0)
			{
				DbAdapter Db = new DbAdapter(context);
				if(Db != null && Db.open() != null)
				{
					Cursor c = Db.fetchBudget(m_ID);
					if(c != null && c.moveToFirst())
					{
						int Category = c.getInt(c.getColumnIndexOrThrow("CategoryIndex"));
						int ItemIndex = c.getInt(c.getColumnIndexOrThrow("ItemIndex"));
						int Period = c.getInt(c.getColumnIndexOrThrow("Period"));
						int PeriodIndex = c.getInt(c.getColumnIndexOrThrow("Period_Index"));
						int ExpireDate = c.getInt(c.getColumnIndexOrThrow("ExpireDate"));
						
						Log.v("Budget Expired", "Expire date=" + ExpireDate);
						// Splits a yyyymmdd value: 20240315 gives Year 2024, Month 202403-202400=3
						// and Day 20240315-20240000-300=15. Month-1 is passed below because
						// Calendar months are zero-based.
						int Year = ExpireDate/10000;
						int Month = ExpireDate/100 - Year*100;
						int Day = ExpireDate - Year*10000 - Month*100;
						
						calendar.set(Year, Month-1, Day);
						
						// 1 = months, 2 = weeks, 3 = days
						switch(PeriodIndex)
						{
						// A PeriodIndex outside 1..3 leaves the date unchanged, so the new expiry
						// equals the old one. Adding months clamps the day, so 20240131 plus one
						// month becomes 20240229.
						case 1:
							calendar.add(Calendar.MONTH, Period);
							break;
						case 2:
							calendar.add(Calendar.DAY_OF_MONTH, Period*7);
							break;
						case 3:
							calendar.add(Calendar.DAY_OF_MONTH, Period);
							break;
						}
						// caculate new expire date
						Year = calendar.get(Calendar.YEAR);
						Month = calendar.get(Calendar.MONTH) + 1;
						Day = calendar.get(Calendar.DAY_OF_MONTH);
						int NewExpireDate = Year*10000 + Month*100 + Day;
						// get old period end date
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						Year = calendar.get(Calendar.YEAR);
						Month = calendar.get(Calendar.MONTH)+ 1;
						Day = calendar.get(Calendar.DAY_OF_MONTH);
						int PeriodEnd = Year*10000 + Month*100 + Day;
						
						// The sum covers ExpireDate through PeriodEnd inclusive, which is the
						// period that starts now and that the row holds from here on.
						float Expensed = Db.getSum(Category, ItemIndex, ExpireDate, PeriodEnd);
						Log.v("Budget Expired", "PeriodBegin=" + ExpireDate);
						Log.v("Budget Expired", "PeriodEnd=" + PeriodEnd);
						Log.v("Budget Expired", "New Expire=" + NewExpireDate);
						Db.updateExpensed(m_ID, Expensed);
						Db.updateExpireDate(m_ID, NewExpireDate, ExpireDate, PeriodEnd);
						c.close();
						setBudgetExpiredAlarm(context, m_ID, NewExpireDate);
					}
					else if(c != null)
						c.close();
					Db.close();
				}
			}
		}
	}
	
	// set pending intent for new BudgetExpired Event
	private void setBudgetExpiredAlarm(Context context, long id, int ExpireDate)
	{            
        int Year = ExpireDate/10000;
		int Month = ExpireDate/100 - Year*100;
		int Day = ExpireDate - Year*10000 - Month*100;
		
        Calendar calendar = Calendar.getInstance();
        calendar.set(Year, Month-1, Day, 0, 0, 0);
        
        Intent i = new Intent(context, BudgetExpiredReceiver.class);
        i.putExtra("BudgetID", id);
		Log.v("BudgetExpireReciver", "Set Expire alarm");
        // The request code is offset by the budget id, so each budget has its own pending intent.
        // FLAG_UPDATE_CURRENT makes a later call for the same id replace the extras of the
        // existing one.
        PendingIntent sender = PendingIntent.getBroadcast(context, MainBudgetUIController.Budget_RequestCode+(int)id, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires at local midnight of the expiry day and wakes the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);		
	}

}
