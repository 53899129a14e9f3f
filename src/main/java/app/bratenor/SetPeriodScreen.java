/*
 * Shows a dialog with two date pickers for the start and end of a period. Callers preload the
 * pickers with the setters and read them back with the getters; months are zero-based, as
 * DatePicker uses them. The OK button swaps images on press and release. A release inside the
 * button compares the two dates and dismisses the dialog only if the start is not after the end;
 * otherwise a toast appears and the dialog stays open.
 */
package app.bratenor;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

public class SetPeriodScreen extends Dialog
{
	int m_Year1		= 0;
	int m_Month1	= 0;
	int m_Day1		= 0;
	int m_Year2		= 0;
	int m_Month2	= 0;
	int m_Day2		= 0;
	
	private DatePicker 	Date1		= null;
	private DatePicker 	Date2		= null;
	private Button 		m_BtnOK;
	private Context 	m_Context	= null;
				
	public SetPeriodScreen(Context context, int theme)
	{
		super(context, theme);
		
		setContentView(R.layout.setperioddialog);
		
		m_Context = context;
		Date1 = (DatePicker) this.findViewById(R.id.DateFrom);
		Date2 = (DatePicker) this.findViewById(R.id.DateTo);
		m_BtnOK = (Button) this.findViewById(R.id.DateOK);
		
		m_BtnOK.setOnTouchListener(new MyOnClickListener());
	}
	
	/**
	 * The month is zero-based and is passed straight to the picker.
	 */
	public void setStartDate(int year, int month, int day)
	{
		Date1.updateDate(year, month, day);	
	}
	
	public void setEndDate(int year, int month, int day)
	{
		Date2.updateDate(year, month, day);	
	}
	
	public int getStartYear()
	{
		return Date1.getYear();
	}
	
	public int getStartMonth()
	{
		return Date1.getMonth();
	}
	
	public int getStartDay()
	{
		return Date1.getDayOfMonth();
	}
	
	public int getEndYear()
	{
		return Date2.getYear();
	}
	
	public int getEndMonth()
	{
		return Date2.getMonth();
	}
	
	public int getEndDay()
	{
		return Date2.getDayOfMonth();
	}
	
	/**
	 * Returns true only when the touch point lies strictly inside the view's bounds, so a finger
	 * released off the button does not count as a tap.
	 */
	private boolean isHit(View v, MotionEvent e)
	{
		boolean bRet = false;
		float x = e.getX();
		float y = e.getY();
		
		if (x >  0 && x < v.getWidth() &&
			y >  0 && y < v.getHeight())
			bRet = true;
		
		return bRet;
	}
		
	private class MyOnClickListener implements View.OnTouchListener 
	{	
		public boolean onTouch(View v, MotionEvent event)
		{				
			if (v.getId() == R.id.DateOK)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						v.setBackgroundResource(R.drawable.manual_period_ok_on);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						v.setBackgroundResource(R.drawable.manual_period_ok);
						if (isHit(v, event))
						{
							// Encoding as year*10000 + (month+1)*100 + day makes integer order
							// match date order, since month and day each fit in two digits.
							int d1 = 	Date1.getYear()*10000  + 
										((Date1.getMonth() + 1)*100) + 
										Date1.getDayOfMonth();
							int d2 = 	Date2.getYear()*10000  + 
										((Date2.getMonth() + 1)*100) + 
										Date2.getDayOfMonth();
							// Equal dates pass, so a single-day period is accepted.
							if (d1 <= d2)
							{
								dismiss();
							}
							else
							{
								Toast.makeText(m_Context, R.string.IllegalManualPeriod, Toast.LENGTH_SHORT).show();								
							}
						}
						break;
					}
					default:
						break;
				}
			}
			// Returning false leaves the event unconsumed for other handling.
			return false;
		}
	};
}
