/*
 * Handles the bill alarm broadcast. It reads the Bill_ID extra, loads that bill's row from
 * DbAdapter and posts a status-bar notification with the bill name, the currency and amount, and
 * the due date and time. Tapping the notification opens BillRemindAlarm with the same id. Every
 * exception, including those from a missing extras bundle, is caught and dropped, so the receiver
 * ends without posting anything.
 */
package app.bratenor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BillReminderReceiver extends BroadcastReceiver 
{
	
	private Context  m_Ctx = null;
	private long     ID  = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		//格式設定
		NumberFormat nf = NumberFormat.getInstance();
		// Amounts show at most two decimals and none when whole: 12 shows as "12", 12.5 as "12.5",
		// and 3.456 as "3.46".
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
		SimpleDateFormat DateFormatDate = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		
		String NotifyString = Context.NOTIFICATION_SERVICE;
		m_Ctx = context;
		try {
			// getExtras returns null when the intent has no extras; the resulting
			// NullPointerException is caught by the empty handler below.
			Bundle bundle = intent.getExtras();
		    long   BillID = bundle.getLong("Bill_ID");
    		ID = bundle.getLong("Bill_ID");
    		
    		// A missing Bill_ID reads as 0, so it and any non-positive id skip the lookup.
    		if (ID > 0)
    		{
    			//從 Database 取出帳單資料
    			DbAdapter Db = new DbAdapter(m_Ctx);
    			if (Db.open() != null)
    			{
    				Cursor  c = Db.fetchBillReminder(ID);
    				if (c != null && c.moveToFirst())
    				{
    					String BillName = c.getString(c.getColumnIndexOrThrow("Name"));
    					int    Date1    = c.getInt(c.getColumnIndexOrThrow("Date"));
    					int    Time     = c.getInt(c.getColumnIndexOrThrow("Time"));
    					float  Money    = c.getFloat(c.getColumnIndexOrThrow("Money"));
    					
    					// Unpacks the yyyymmdd date and hhmm time the same way as the controller
    					// does when it sets the alarm; for example, Time 905 gives hour 9 and
    					// minute 5.
    					int year   = Date1 / 10000;
  				        int month  = (Date1 /100) - (year * 100);
                        int day    = Date1 - (year * 10000) - (month * 100);
                        int hour   = Time / 100;
  	                    int min    = (Time - (hour * 100));
  	                    // This Date constructor takes years counted from 1900 and a zero-based
  	                    // month, hence the two offsets.
  	                    Date date = new Date(year - 1900, month - 1, day, hour, min);
    					
  	                    //產生 Notification
	                    //初始化
	                    NotificationManager NM = (NotificationManager) context.getSystemService(NotifyString);
	                	
	                    //Notification
	                    int Notifyicon = R.drawable.icon_notification;
	                    CharSequence tickerText = m_Ctx.getString(R.string.Text_BillRemind);
	                    long NotifyTime = System.currentTimeMillis();
	                    Notification Billnotification = new Notification(Notifyicon, tickerText, NotifyTime);
	                    // The notification clears itself when tapped, and plays the default sound
	                    // when posted.
	                    Billnotification.flags |= Notification.FLAG_AUTO_CANCEL;
	                    Billnotification.defaults |= Notification.DEFAULT_SOUND;
	                
	                
	                    //Click事件
	                    Intent i = new Intent(context, BillRemindAlarm.class);
                        i.putExtra("Bill_ID", BillID);
	                    // One request code per bill, so each notification opens the bill it was made for.
	                    PendingIntent contentIntent = PendingIntent.getActivity(m_Ctx, (int)BillID, i, PendingIntent.FLAG_UPDATE_CURRENT);
	                    
	                    //設定 Notification 的顯示內容
	                    //Text1 -> BillName  Money
	                    //Text2 -> DueDate
	                    CharSequence contentTitle = BillName + "  " + context.getString(R.string.Currency) + " " + nf.format(Money);
	                    CharSequence contentText = DateFormatDate.format(date);
	                    // Uses the older Notification API that sets the title, text and tap intent
	                    // in one call.
	                    Billnotification.setLatestEventInfo(m_Ctx, contentTitle, contentText, contentIntent);
	                    //顯示通知, one notification per bill
	                	NM.notify((int)BillID, Billnotification);
                		
	                	c.close();
                    }
                    else if (c != null)
                    	c.close();
                    
                    Db.close();
    			}
    		}
    	} catch(Exception ex) {
    		
    	}
		
	}

}
