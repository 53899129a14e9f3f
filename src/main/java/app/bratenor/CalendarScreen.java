/*
 * Shows a month-grid date picker inside a parent ViewGroup. setOnFocus inflates the layout, reads
 * the starting yyyymmdd date from the host context and connects the 42 day cells and the
 * previous/next buttons to one shared touch listener. The buttons change the month and redraw at
 * once. A horizontal swipe on the gesture overlay changes the month, slides the grid and redraws
 * only when the animation ends. fillDate writes the day numbers and records where day 1 sits and
 * how many days the month has; setFocusDate uses both to move the highlight. Tapping a numbered
 * cell passes the year, month and day back to the host controller.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class CalendarScreen
{
	private Context m_Context = null;
	/**
	 * Grid index of day 1 in a Monday-first grid: 0 when the month starts on Monday, up to 6 for
	 * Sunday.
	 */
	private int m_startIndexofMonth = 0;

	private TextView m_Month;
	private int	m_CurrYear = 0;
	private int m_CurrMonth = 0;
	private int m_CurrDay = 0;
	private int m_daysOfMonth = 0;
	/**
	 * Cells in row-major order, date11..date17 first and date61..date67 last: six weeks of seven
	 * days.
	 */
	private TextView[] m_TextDate = new TextView[42];
	private String[] Monthes = null;
	private Button m_btnPreMonth;
	private Button m_btnNextMonth;
	private TouchListener m_TouchListener = null;
	private int m_tempFocused;
	/**
	 * The currently highlighted cell. It must be set before setFocusDate runs, because
	 * setFocusDate first resets this cell's look.
	 */
	private TextView m_focued;
	private Object m_PreActiviryClass;
	private TextView m_Title;
	private Button m_btnBack;
	private View m_FlipView = null;
	private GestureOverlayView m_GestureOverlayView = null;
	public static final String DAY = "Day";
	public static final String MONTH = "Month";
	public static final String YEAR = "Year";
	
	/**
	 * Constructor
	 * 
	 * @param	context	Activity context on which the view will be displayed
	 * 
	 */	
	public CalendarScreen(Context context)
	{
		// These values come from today's date and are replaced in setOnFocus by the controller's
		// date.
		Calendar calendar = Calendar.getInstance();
		m_Context = context;
		m_TouchListener = new TouchListener();
		m_CurrYear = calendar.get(Calendar.YEAR);
		m_CurrMonth = calendar.get(Calendar.MONTH) + 1;
		m_CurrDay = calendar.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Show the Calendar screen 
	 * 
	 * @param	ParentVG	The ViewGroup on which the calendar screen will by displayed
	 * 
	 */	
	public void setOnFocus(ViewGroup ParentVG)
	{// init all controls
		LayoutInflater inflater = 
				(LayoutInflater)m_Context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		if(inflater != null && ParentVG != null)
		{
			// Removes the child at index 0 so the inflated calendar takes its place instead of
			// stacking on it.
			if(ParentVG.getChildAt(0) != null)
				ParentVG.removeViewAt(0);
			
			// Inflating with a root attaches the layout and returns the root itself, so the
			// findViewById lookups below search the parent group.
			View Child = inflater.inflate(R.layout.calendarscreen, ParentVG);

			if(Child != null)
			{
				m_FlipView = Child.findViewById(R.id.Calendar_DateView);
				m_GestureOverlayView = (GestureOverlayView)Child.findViewById(R.id.Calendar_GestureView);
				m_GestureOverlayView.addOnGestureListener(new MyGestureListener());
				
				m_Month = (TextView)Child.findViewById(R.id.canlendar_month_title);
				m_btnPreMonth = (Button)Child.findViewById(R.id.calendar_preMonth);
				m_btnNextMonth = (Button)Child.findViewById(R.id.calendar_nextMonth);
				m_btnPreMonth.setOnTouchListener(m_TouchListener);
				m_btnNextMonth.setOnTouchListener(m_TouchListener);

				m_TextDate[0] = (TextView)Child.findViewById(R.id.date11);
				m_TextDate[1] = (TextView)Child.findViewById(R.id.date12);
				m_TextDate[2] = (TextView)Child.findViewById(R.id.date13);
				m_TextDate[3] = (TextView)Child.findViewById(R.id.date14);
				m_TextDate[4] = (TextView)Child.findViewById(R.id.date15);
				m_TextDate[5] = (TextView)Child.findViewById(R.id.date16);
				m_TextDate[6] = (TextView)Child.findViewById(R.id.date17);
				m_TextDate[7] = (TextView)Child.findViewById(R.id.date21);
				m_TextDate[8] = (TextView)Child.findViewById(R.id.date22);
				m_TextDate[9] = (TextView)Child.findViewById(R.id.date23);
				m_TextDate[10] = (TextView)Child.findViewById(R.id.date24);
				m_TextDate[11] = (TextView)Child.findViewById(R.id.date25);
				m_TextDate[12] = (TextView)Child.findViewById(R.id.date26);
				m_TextDate[13] = (TextView)Child.findViewById(R.id.date27);
				m_TextDate[14] = (TextView)Child.findViewById(R.id.date31);
				m_TextDate[15] = (TextView)Child.findViewById(R.id.date32);
				m_TextDate[16] = (TextView)Child.findViewById(R.id.date33);
				m_TextDate[17] = (TextView)Child.findViewById(R.id.date34);
				m_TextDate[18] = (TextView)Child.findViewById(R.id.date35);
				m_TextDate[19] = (TextView)Child.findViewById(R.id.date36);
				m_TextDate[20] = (TextView)Child.findViewById(R.id.date37);
				m_TextDate[21] = (TextView)Child.findViewById(R.id.date41);
				m_TextDate[22] = (TextView)Child.findViewById(R.id.date42);
				m_TextDate[23] = (TextView)Child.findViewById(R.id.date43);
				m_TextDate[24] = (TextView)Child.findViewById(R.id.date44);
				m_TextDate[25] = (TextView)Child.findViewById(R.id.date45);
				m_TextDate[26] = (TextView)Child.findViewById(R.id.date46);
				m_TextDate[27] = (TextView)Child.findViewById(R.id.date47);
				m_TextDate[28] = (TextView)Child.findViewById(R.id.date51);
				m_TextDate[29] = (TextView)Child.findViewById(R.id.date52);
				m_TextDate[30] = (TextView)Child.findViewById(R.id.date53);
				m_TextDate[31] = (TextView)Child.findViewById(R.id.date54);
				m_TextDate[32] = (TextView)Child.findViewById(R.id.date55);
				m_TextDate[33] = (TextView)Child.findViewById(R.id.date56);
				m_TextDate[34] = (TextView)Child.findViewById(R.id.date57);
				m_TextDate[35] = (TextView)Child.findViewById(R.id.date61);
				m_TextDate[36] = (TextView)Child.findViewById(R.id.date62);
				m_TextDate[37] = (TextView)Child.findViewById(R.id.date63);
				m_TextDate[38] = (TextView)Child.findViewById(R.id.date64);
				m_TextDate[39] = (TextView)Child.findViewById(R.id.date65);
				m_TextDate[40] = (TextView)Child.findViewById(R.id.date66);
				m_TextDate[41] = (TextView)Child.findViewById(R.id.date67);
				// Every one of the 42 cells must exist in the layout; otherwise this loop
				// dereferences null.
				for(int i = 0; i < 42; i ++)
					m_TextDate[i].setOnTouchListener(m_TouchListener);

				Monthes = new String[]{
						m_Context.getString(R.string.month1),
						m_Context.getString(R.string.month2),
						m_Context.getString(R.string.month3),
						m_Context.getString(R.string.month4),
						m_Context.getString(R.string.month5),
						m_Context.getString(R.string.month6),
						m_Context.getString(R.string.month7),
						m_Context.getString(R.string.month8),
						m_Context.getString(R.string.month9),
						m_Context.getString(R.string.month10),
						m_Context.getString(R.string.month11),
						m_Context.getString(R.string.month12),
				};

				// The context must be a TransactionContentController; any other type throws
				// ClassCastException here. The value is yyyymmdd, split like 20240315 into 2024, 3
				// and 15.
				int Date = ((TransactionContentController)m_Context).getDate();
				m_CurrYear = Date/10000;
				m_CurrMonth = Date/100 - m_CurrYear*100;
				m_CurrDay = Date - m_CurrYear*10000 - m_CurrMonth*100;
				// set current day
				fillDate(m_CurrYear, m_CurrMonth-1);
				// fillDate must run first because it sets m_startIndexofMonth. For March 2024,
				// which starts on a Friday, the start index is 4, so day 15 is cell 4+15-1=18.
				m_focued = m_TextDate[m_startIndexofMonth + m_CurrDay -1];
				setFocusDate();
				m_Month.setText(Monthes[m_CurrMonth - 1]);

			}
		}


	}

	
	// handle the pre month button touch event
	private boolean onBtnPreTouch(MotionEvent e)
	{
    	// The pressed image is shown on down. The month changes only if the finger lifts inside
    	// the button, so dragging off cancels. Returning true keeps the up event coming after
    	// down.
    	switch(e.getAction())
    	{
    	case MotionEvent.ACTION_DOWN:
    		m_btnPreMonth.setBackgroundResource(R.drawable.main_previous_on);
    		break;
    	case MotionEvent.ACTION_UP:
    		m_btnPreMonth.setBackgroundResource(R.drawable.main_previous_off);
    		if(isHit(m_btnPreMonth, e))
    		{
    			// January wraps to December of the previous year.
    			if(m_CurrMonth == 1)
    			{
    				m_CurrMonth = 12;
    				m_CurrYear --;
    			}
    			else m_CurrMonth --;
    			m_Month.setText(Monthes[m_CurrMonth - 1]);
    			// The redraw precedes setFocusDate because the highlight index depends on the new
    			// start index and day count.
    			fillDate(m_CurrYear, m_CurrMonth-1);
    			setFocusDate();
    		}
    		break;
    	}
		return true;
	}
	// handle the next month button's touch event
	private boolean onBtnNextTouch(MotionEvent e)
	{
    	switch(e.getAction())
    	{
    	case MotionEvent.ACTION_DOWN:
    		m_btnNextMonth.setBackgroundResource(R.drawable.main_next_on);
    		break;
    	case MotionEvent.ACTION_UP:
    		m_btnNextMonth.setBackgroundResource(R.drawable.main_next_off);
    		if(isHit(m_btnNextMonth, e))
    		{
    			// December wraps to January of the next year.
    			if(m_CurrMonth == 12)
    			{
    				m_CurrMonth = 1;
    				m_CurrYear ++;
    			}
    			else m_CurrMonth ++;
    			m_Month.setText(Monthes[m_CurrMonth - 1]);
    			fillDate(m_CurrYear, m_CurrMonth-1);
    			setFocusDate();
    		}
    		break;
    	}
		return true;
	}
	
	
	// handle every date's touch event
	private boolean onDateTouch(View v, MotionEvent e)
	{	
    	switch(e.getAction())
    	{
    	// A cell counts as chosen only when the finger is released inside it.
    	case MotionEvent.ACTION_UP:
    		if(isHit(v, e))
    		{
    			TextView TextDate = (TextView)v;
    			// store the touched date in the controller; empty cells fail to parse and are ignored
    			try
    			{ 
    				m_CurrDay = Integer.parseInt(TextDate.getText().toString());
    				((TransactionContentController)m_Context).setDate(m_CurrYear, m_CurrMonth, m_CurrDay);
    			}
    			catch(Exception e1)
    			{
    				
    			}
    		}
    		break;
    	}
		return true;
	}
	

	// fill out date 
	private void fillDate(int year, int month)
	{
		// java.util.Date counts years from 1900
		Date date = new Date(year - 1900, month, 1);
		// getDay gives 0 for Sunday through 6 for Saturday. Sunday is remapped to 7, so
		// dayofweek-1 is the Monday-first column, which is the same value as m_startIndexofMonth.
		int dayofweek = 0;
		if(date != null) dayofweek = date.getDay();
		if(dayofweek == 0)
		{
			dayofweek = 7;
			m_startIndexofMonth = 6;
		}
		else
			m_startIndexofMonth = dayofweek - 1;
		int days = 31;
		// The month is zero-based here, so 1 is February. Leap years get 29 days, except years
		// divisible by 100 but not by 400, and years divisible by 4000, which get 28: 1900 gives
		// 28, while 2000 and 2024 give 29.
		if(month == 1)
		{
		    if( (year % 4) == 0 )  
		    {   
    	        if( (year % 100) == 0 && (year % 400) != 0 )  
    	        	days = 28;
    	        else if((year % 4000) == 0)
    	        	days = 28;
    	        else
    	        	days = 29;
		    }
		    else
		    	days = 28;
		}
		else if(month == 0 || month == 2 || month == 4 || month == 6
				|| month == 7 || month == 9 || month == 11)
			days = 31;
		else
			days = 30;
		
		// clear all date
		for(int i = 0; i < 42; i ++)
			m_TextDate[i].setText("");
		
		// Days fill consecutive cells from the start index. A 31-day month starting on Sunday uses
		// cells 6..36, still inside the 42 cells.
		for(int j = 0; j < days; j ++)
		{
			String strDay = "" + (j + 1);
			m_TextDate[dayofweek - 1 + j].setText(strDay);
		}
		// Kept for setFocusDate, which clamps the selected day to this count.
		m_daysOfMonth = days;
	}
	// highlight focused date
	private void setFocusDate()
	{
		// Clamps a day the new month lacks. For example, the 31st moved to February 2023 becomes
		// the 28th.
		if(m_CurrDay > m_daysOfMonth)
			m_CurrDay = m_daysOfMonth;
		// Resets the old cell's look before the highlight moves to the cell at start index plus
		// day minus one.
		m_focued.setBackgroundResource(0);
		m_focued.setTextColor(Color.BLACK);
		m_focued = m_TextDate[m_startIndexofMonth + m_CurrDay -1];
		m_focued.setBackgroundResource(R.drawable.calendar_selected);
		m_focued.setTextColor(Color.WHITE);
	}
	// whether the particular view is touched
	private boolean isHit(View v, MotionEvent e)
	{
		boolean bRet = false;
		float x = e.getX();
		float y = e.getY();
		// Event coordinates are relative to the view. The bounds are strict, so a release exactly
		// on an edge counts as outside.
		if(x > 0 && x < v.getWidth()
				&& y > 0 && y < v.getHeight())
			bRet = true;
		return bRet;
	}

	// The touch listener class
	private class TouchListener implements View.OnTouchListener
	{
		/**
		 * One instance serves the buttons and all cells, choosing the handler by view id; unknown
		 * ids still return true.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// the return value should be "true"
			boolean bRet = true;
			// dispatch to the handler according to View id
			switch(v.getId())
			{
			case R.id.calendar_preMonth:
				bRet = onBtnPreTouch(event);
				break;
			case R.id.calendar_nextMonth:
				bRet = onBtnNextTouch(event);
				break;
			case R.id.date11:
			case R.id.date12:
			case R.id.date13:
			case R.id.date14:
			case R.id.date15:
			case R.id.date16:
			case R.id.date17:
			case R.id.date21:
			case R.id.date22:
			case R.id.date23:
			case R.id.date24:
			case R.id.date25:
			case R.id.date26:
			case R.id.date27:
			case R.id.date31:
			case R.id.date32:
			case R.id.date33:
			case R.id.date34:
			case R.id.date35:
			case R.id.date36:
			case R.id.date37:
			case R.id.date41:
			case R.id.date42:
			case R.id.date43:
			case R.id.date44:
			case R.id.date45:
			case R.id.date46:
			case R.id.date47:
			case R.id.date51:
			case R.id.date52:
			case R.id.date53:
			case R.id.date54:
			case R.id.date55:
			case R.id.date56:
			case R.id.date57:
			case R.id.date61:
			case R.id.date62:
			case R.id.date63:
			case R.id.date64:
			case R.id.date65:
			case R.id.date66:
			case R.id.date67:
				bRet = onDateTouch(v, event);
				break;
			default:
			    break;
			}
			return bRet;
		}
		
	}
	/**
	 * Records the start point in onGestureStarted and compares it with the end point in
	 * onGestureEnded to detect a left or right swipe.
	 */
	private class MyGestureListener 
		implements GestureOverlayView.OnGestureListener
	{
		/**
		 * Vertical drift of more than 300 pixels cancels the swipe.
		 */
		private static final int SWIPE_MAX_YSHIFT = 300;
	    private int SWIPE_MIN_XSHIFT = 0;
		
	    private float m_X1 = 0;
	    private float m_Y1 = 0;
	    private float m_X2 = 0;
	    private float m_Y2 = 0;
	    private int m_page = 1;
	    private int m_ScreenWidth = 0;
	    private AnimListener m_AnimListener;
	    
	    public MyGestureListener()
	    {
	    	m_AnimListener = new AnimListener();
	    	// The context must also be an Activity so the screen width can be read.
	    	DisplayMetrics metrics = new DisplayMetrics();
	        ((Activity) m_Context).getWindowManager()
	        			.getDefaultDisplay().getMetrics(metrics);
	        m_ScreenWidth = metrics.widthPixels;
	        // A swipe must cross more than half the screen width. On a 1080-pixel-wide display
	        // that means moving more than 540 pixels sideways.
	        SWIPE_MIN_XSHIFT = metrics.widthPixels/2;
	    }
		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) 
		{

		}

		@Override
		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event)
		{
			
		}

		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event)
		{
			m_X2 = event.getX();
			m_Y2 = event.getY();
            // ignore gestures that move too far vertically
            if (Math.abs(m_Y1 - m_Y2) > SWIPE_MAX_YSHIFT)
                return;
            /* Swipe left (next) */
            if (m_X1 - m_X2 > SWIPE_MIN_XSHIFT)
            {
    			// The month fields change at once, but the grid is redrawn only when the animation
    			// ends, through AnimListener.
    			if(m_CurrMonth == 12)
    			{
    				m_CurrMonth = 1;
    				m_CurrYear ++;
    			}
    			else m_CurrMonth ++;
                // Slides the grid left by a full screen width over 500 ms.
                TranslateAnimation Anim = new TranslateAnimation(0,-m_ScreenWidth,0,0);
        		Anim.setDuration(500);
        		Anim.setAnimationListener(m_AnimListener);
            	m_FlipView.startAnimation(Anim);
            }
            /* Swipe right (previous) */
            else if (m_X2  - m_X1 > SWIPE_MIN_XSHIFT)
            {
    			if(m_CurrMonth == 1)
    			{
    				m_CurrMonth = 12;
    				m_CurrYear --;
    			}
    			else m_CurrMonth --;
                // Slides the grid right by a full screen width over 500 ms.
                TranslateAnimation Anim = new TranslateAnimation(0,m_ScreenWidth,0,0);
        		Anim.setDuration(500);
        		Anim.setAnimationListener(m_AnimListener);
            	m_FlipView.startAnimation(Anim);
            }
		}

		@Override
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event)
		{
			m_X1 = event.getX();
			m_Y1 = event.getY();
		}
		
	}
    private class AnimListener implements Animation.AnimationListener
    {
		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Redraws the title, the grid and the highlight for the month chosen by the swipe
			// after the slide ends.
			m_Month.setText(Monthes[m_CurrMonth - 1]);
			fillDate(m_CurrYear, m_CurrMonth-1);
			setFocusDate();
			
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			
		}
    	
    }
}
