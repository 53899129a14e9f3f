/*
 * On boot, time zone change or clock change, recomputes every budget's current period and
 * reschedules its expiry alarm. For each budget row, it steps the stored expiry date forward or
 * backward by the budget's period until the period it brackets contains the current moment. It
 * then stores the new expiry date and the period's first and last days, recomputes the spent
 * amount with Db.getSum over that range and sets a BudgetExpiredReceiver alarm for the new expiry.
 * AlarmManager alarms do not survive a reboot, and a clock change shifts when they fire, so these
 * broadcasts are where the alarms are set again.
 */
package app.bratenor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Calendar;

public class BroadcastInitReceiver extends BroadcastReceiver 
{
	private Context  m_Context = null;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		m_Context = context;
		
		if (intent != null)
		{
			String action = intent.getAction();
			// Only these three system broadcasts trigger the recomputation; any other action is
			// ignored.
			if (action.equals("android.intent.action.BOOT_COMPLETED") ||
				action.equals("android.intent.action.TIMEZONE_CHANGED") ||
				action.equals("android.intent.action.TIME_SET"))
			{
				//fetch the data from database.
				fetchBudgets();
			}
		}
		
	}
	
	/**
	 * Dates are handled as packed yyyymmdd ints for storage and comparison, and as Calendar
	 * objects for stepping by months, weeks or days.
	 */
	private void fetchBudgets()
	{
		Calendar calendar              = Calendar.getInstance();
		Calendar calendarExpired       = Calendar.getInstance();
		int      Today                 = 0;
		int      NewExpireDate         = 0;
		int      PeriodBegin           = 0;
		int      PeriodEnd             = 0;
		
		//從資料庫中將資料都撈出
		DbAdapter Db = new DbAdapter(m_Context);
		if (Db != null && Db.open() != null)
		{
			Cursor c = Db.fetchAllBudgets();
			if (c != null && c.moveToFirst())
			{
				long BudgetID     = 0;                		
        		int  ExpiredDate  = 0;                		
        		int  Category     = 0;
        		int  ItemIndex    = 0;
        		int  PeriodIndex  = 0; 
        		int  Period       = 0; 
        		String Name       = "";
                float  Expensed   = 0;
                int    Year       = 0;
        	    int    Month      = 0;
        	    int    Day        = 0; 
        	    
        	    //現在時間的格式處理
        	    Today = (calendar.get(Calendar.YEAR) * 10000) + ((calendar.get(Calendar.MONTH) + 1) * 100) + (calendar.get(Calendar.DATE));
        	    
				// Zeroes the hour, minute, second and millisecond fields before the millisecond
				// comparisons against expiry dates, which are set to 00:00.
				calendar.set(Calendar.HOUR, 0);
	        	calendar.set(Calendar.MINUTE, 0);
	        	calendar.set(Calendar.SECOND, 0);
	        	calendar.set(Calendar.MILLISECOND, 0);
	        	
	        	for (int i = 0 ; i < c.getCount() ; i++)
	        	{
	        		BudgetID     = c.getLong(c.getColumnIndexOrThrow("_id"));                		
	                ExpiredDate  = c.getInt(c.getColumnIndexOrThrow("ExpireDate"));
	                Name         = c.getString(c.getColumnIndexOrThrow("Name"));
	                Category     = c.getInt(c.getColumnIndexOrThrow("CategoryIndex"));
	                ItemIndex    = c.getInt(c.getColumnIndexOrThrow("ItemIndex"));
	                Period       = c.getInt(c.getColumnIndexOrThrow("Period"));
	                PeriodIndex  = c.getInt(c.getColumnIndexOrThrow("Period_Index"));
	        		
	                Year    = ExpiredDate / 10000;
	        	    Month   = (ExpiredDate /100) - (Year * 100);
	                Day     = ExpiredDate - (Year * 10000) - (Month * 100);        	    
	                
	                calendarExpired.set(Year, Month-1, Day, 0, 0, 0);
	        	    calendarExpired.set(Calendar.MILLISECOND, 0);
	        	    
	        	    //ExpiredDate <= Today : 預算做到期
	        	    //ExpiredDate > Today  : 預算尚未到期或新建立
	        	    if (ExpiredDate <= Today)
	        	    {
	        	    	NewExpireDate = 0;
	        	    	PeriodBegin = 0;
	        	    	while (calendarExpired.getTimeInMillis() <= calendar.getTimeInMillis())
	        	    	{
	        	    		//算出ExpireDate
	        	    		NewExpireDate = 0;
	        	    		PeriodEnd = 0;
	        	    		PeriodBegin = (calendarExpired.get(Calendar.YEAR) * 10000) + ((calendarExpired.get(Calendar.MONTH) + 1) * 100) + (calendarExpired.get(Calendar.DATE));
	        	    		switch (PeriodIndex)
				        	{
	        	    		case 1:
	        	    			calendarExpired.add(Calendar.MONTH , Period);
	        	    			break;
				        				                		
	        	    		case 2:
	        	    			calendarExpired.add(Calendar.DAY_OF_MONTH , (7 * Period));
	        	    			break;
				        				                		
	        	    		case 3:
	        	    			calendarExpired.add(Calendar.DAY_OF_MONTH , Period);
	        	    			break;
				        	}
	        	    	}

	        	    	Year    = calendarExpired.get(Calendar.YEAR);
	           	        Month   = calendarExpired.get(Calendar.MONTH) + 1;
	           	        Day     = calendarExpired.get(Calendar.DATE);
	           	        NewExpireDate = (Year * 10000) + (Month * 100) + (Day); 
	           	     
	           	        // The period's last day is the day before the new expiry; continuing the
	           	        // example, that is 4 days ahead.
	           	        calendarExpired.add(Calendar.DAY_OF_MONTH, -1);
	           	        Year    = calendarExpired.get(Calendar.YEAR);
	           	        Month   = calendarExpired.get(Calendar.MONTH) + 1;
	           	        Day     = calendarExpired.get(Calendar.DATE);
	           	        PeriodEnd   = (Year * 10000) + (Month * 100) + (Day);
	           	     
	           	        Expensed = Db.getSum(Category, ItemIndex, PeriodBegin, PeriodEnd);
	        	    }
	        	    else
	        	    {
	        	    	//ExpiredDate > Today  : 預算尚未到期或新建立
	        	    	PeriodEnd   = 0;
	        	    	PeriodBegin = 0;
	        	    	
	        	    	while (calendarExpired.getTimeInMillis() > calendar.getTimeInMillis())
		        	    {
	        	    		//算出ExpireDate
	        	    		NewExpireDate = (calendarExpired.get(Calendar.YEAR) * 10000) + ((calendarExpired.get(Calendar.MONTH) + 1) * 100) + (calendarExpired.get(Calendar.DATE));
		        	    	
		             	    //往前推一個週期
		        	    	switch (PeriodIndex)
		        	   	    {
		    	    		case 1:
		     	    			calendarExpired.add(Calendar.MONTH , (-Period));
		     	    			break;
		    				                		
		     	    		case 2:
		     	    			calendarExpired.add(Calendar.DAY_OF_MONTH , (-7 * Period));
		     	    			break;
		    				                		
		     	    		case 3:
		     	    			calendarExpired.add(Calendar.DAY_OF_MONTH , (-Period));
		     	    			break;
		        	    	}
		        	    }
	        	    	//PeriodBegin
	        	    	PeriodBegin = (calendarExpired.get(Calendar.YEAR) * 10000) + ((calendarExpired.get(Calendar.MONTH) + 1) * 100) + (calendarExpired.get(Calendar.DATE));
	        	    	
	        	    	//算出PeriodEnd
	        	    	switch (PeriodIndex)
	        	    	{
	        	    	case 1:
	        	    		calendarExpired.add(Calendar.MONTH , Period);
	        	    		break;
				        				                		
	        	    	case 2:
	        	    		calendarExpired.add(Calendar.DAY_OF_MONTH , (7 * Period));
	        	    		break;
				        				                		
	        	    	case 3:
	        	    		calendarExpired.add(Calendar.DAY_OF_MONTH , Period);
	        	    		break;
	        	    	}

	        	    	calendarExpired.add(Calendar.DAY_OF_MONTH, -1);
	        	    	PeriodEnd   = (calendarExpired.get(Calendar.YEAR) * 10000) + ((calendarExpired.get(Calendar.MONTH) + 1) * 100) + (calendarExpired.get(Calendar.DATE));
	         	    	Expensed    = Db.getSum(Category, ItemIndex, PeriodBegin, PeriodEnd);
	        	    }
	        	    //更新新的 ExpireDate,並重新計算 Expensed
	        	    Db.updateExpensed(BudgetID, Expensed);
	        	    Db.updateExpireDate(BudgetID, NewExpireDate, PeriodBegin, PeriodEnd);
	        	    // Reschedules this budget's expiry alarm, since alarms are lost on reboot.
	        	    setBudgetExpiredAlarm(m_Context, BudgetID, NewExpireDate);
	        	    c.moveToNext();
				}
	        	c.close();
			}
			else if (c != null)
				c.close();
			Db.close();
		}
	}
	
	/**
	 * Sets an alarm for 00:00 on the packed ExpireDate; the request code is Budget_RequestCode
	 * plus the budget id, so setting it again for the same budget replaces the earlier alarm.
	 */
	private void setBudgetExpiredAlarm(Context context, long id, int ExpireDate)
	{
		int      Year;
	    int      Month;
	    int      Day;
	    Calendar calendar = null;
	    
		Year    = ExpireDate / 10000;
	    Month   = (ExpireDate /100) - (Year * 100);
	    Day     = ExpireDate - (Year * 10000) - (Month * 100);        	
	    
	    calendar = Calendar.getInstance();
	    calendar.set(Year, Month-1, Day, 0, 0, 0);
	    
	    Intent i = new Intent(context, BudgetExpiredReceiver.class);
        i.putExtra("BudgetID", id);
        PendingIntent sender = PendingIntent.getBroadcast(context, MainBudgetUIController.Budget_RequestCode + (int)id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

}
