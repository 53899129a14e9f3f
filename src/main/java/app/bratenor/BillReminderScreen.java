/*
 * Builds the bill list page inside the controller's container: it inflates the list layout, wires
 * the add button's touch handling and attaches an adapter that reads rows from
 * BillReminderController. Touch handlers swap pressed and released backgrounds and act only when
 * the finger lifts inside the view. A lift on the add button calls gotoNewContent, and a lift on a
 * row's detail button calls gotoEditContent with that row's position. The context passed in must
 * be a BillReminderController, because the code casts it to call back.
 */
package app.bratenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BillReminderScreen 
{
	private Context   m_Context  = null;
	private ListView  m_List     = null;
	private Button    m_BtnAdd;
	private MyListAdapter  m_ListAdapter = null;
	private TouchListener  m_TouchListener = null;
	private NumberFormat   nf              = null;
	
	public BillReminderScreen(Context context)
	{
		m_Context         = context;
		m_TouchListener   = new TouchListener();
		nf                = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
	}
	
	
	/**
	 * Replaces whatever page sits first in ParentVG with a freshly inflated list. A new adapter is
	 * made each time, so the list picks up the latest m_ListData after a save or delete.
	 */
	public void setOnFocus(ViewGroup ParentVG)
	{
    	LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	if (inflater != null && ParentVG != null)
    	{
    		if (ParentVG.getChildAt(0) != null)
    			ParentVG.removeViewAt(0);
        	// Passing ParentVG as the root attaches the layout and returns ParentVG itself, so
        	// findViewById below searches the whole container.
        	View Child = inflater.inflate(R.layout.billreminderscreen, ParentVG);
        	if (Child != null)
        	{
        		//讀取各個 View 物件
        		m_BtnAdd     = (Button)   Child.findViewById(R.id.BillReminderAddButton);
        		m_BtnAdd.setOnTouchListener(m_TouchListener);
        		m_List       = (ListView) Child.findViewById(R.id.BillReminderList);
        		m_ListAdapter = new MyListAdapter(m_Context);
        		m_List.setAdapter(m_ListAdapter);      		
        	}
    	}
	}
	
	
	/**
	 * Only ACTION_DOWN and ACTION_UP change anything; moves and other actions leave the pressed
	 * background as it is.
	 */
	private void onBtnAddTouch(MotionEvent e)
	{
		switch(e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_BtnAdd.setBackgroundResource(R.drawable.add1_on);
			break;
		
		case MotionEvent.ACTION_UP:
			m_BtnAdd.setBackgroundResource(R.drawable.add1_off);
			if (isHit(m_BtnAdd, e))
				((BillReminderController)m_Context).gotoNewContent();
			break;
		}
	}
	
	
	/**
	 * Coordinates are relative to the view, and the strict comparisons exclude the edges: for a
	 * view 100 wide, x = 50 is a hit, while x = 0 and x = 100 are not.
	 */
	private boolean isHit(View v, MotionEvent e)
	{
		boolean bRet = false;
		float x  = e.getX();
		float y  = e.getY();
		
		if (x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight())
			bRet = true;
		
		return bRet;
	}
	
	
	/**
	 * Row data comes from the controller on every call rather than being cached here; the date
	 * fields below are scratch values that each getView overwrites.
	 */
	private class MyListAdapter extends BaseAdapter
	{
		private Context m_Context = null;
		private LayoutInflater m_LInflater;
		private SimpleDateFormat DateFormatDate = new SimpleDateFormat("yyyy/MM/dd");
		private SimpleDateFormat DateFormatTime = new SimpleDateFormat("HH:mm");
		private int      DueDate      = 0;
		private int      DueTime      = 0;
		private int      Year         = 0;
	    private int      Month        = 0;
	    private int      Day          = 0;
	    private int      Hour         = 0;
	    private int      Minute       = 0;
	    private Calendar m_Calendar   = null;
		
		public MyListAdapter(Context context)
		{
			m_Context     = context;
			m_LInflater   = LayoutInflater.from(m_Context);
		}


		@Override
		public int getCount() 
		{
			return ((BillReminderController)m_Context).getListSize();
		}


		@Override
		public Object getItem(int position) 
		{
			// Returns a newly built row view for the position, not the bill data.
			return this.getView(position, null, null);
		}


		@Override
		public long getItemId(int position) 
		{
			return ((BillReminderController)m_Context).getListData(position).id;
		}


		@Override
		public View getView(int position, View Convertview, ViewGroup parent) 
		{
			Holder holder = new Holder();
			// A recycled row already carries its Holder in the tag, which avoids repeated
			// findViewById lookups.
			if (Convertview == null)
			{
				Convertview = m_LInflater.inflate(R.layout.row_billlist, null);
				holder.Name    = (TextView)   Convertview.findViewById(R.id.row_BillName);
				holder.Money   = (TextView)   Convertview.findViewById(R.id.row_BillMoney);
				holder.DueDate = (TextView)   Convertview.findViewById(R.id.row_BillDueDate);
				holder.GoButton = (ImageView) Convertview.findViewById(R.id.row_BillDetailButton);
				Convertview.setTag(holder);
			}
			else
			{
				holder = (Holder) Convertview.getTag();
			}
			
			//DueDate 的格式處理
			DueDate = ((BillReminderController)m_Context).getListData(position).DueDate;  
			DueTime = ((BillReminderController)m_Context).getListData(position).AlarmTime;
			// Unpacks the packed yyyymmdd date and hhmm time; for example, DueTime 2130 gives Hour
			// 21 and Minute 30, which is then formatted as "21:30".
			Year    = DueDate / 10000;
  	        Month   = (DueDate /100) - (Year * 100);
            Day     = DueDate - (Year * 10000) - (Month * 100);
            Hour    = DueTime / 100;
            Minute  = (DueTime - (Hour * 100));
            m_Calendar = Calendar.getInstance();
            m_Calendar.set(Year, Month-1, Day, Hour, Minute);
			
			//設定物件內容
			holder.Name.setText(((BillReminderController)m_Context).getListData(position).Name);
			holder.Money.setText(m_Context.getString(R.string.Currency) + " " + nf.format(((BillReminderController)m_Context).getListData(position).Money));
			holder.DueDate.setText(DateFormatDate.format(m_Calendar.getTime())+ " " + DateFormatTime.format(m_Calendar.getTime()));
			// A new listener is attached on every bind so that a recycled row view reports its
			// current position, not the one it had before.
			holder.GoButton.setOnTouchListener(new MyOnTouchListener(position));
			
			
			return Convertview;
		}
		
		/**
		 * Opens the edit form for its stored position when the clicked view is the row's detail
		 * button.
		 */
		private class ClickListener implements View.OnClickListener
		{
			private int m_Position   = 0;
			
			public ClickListener(int Position)
			{
				m_Position = Position;
			}
			
			@Override
			public void onClick(View v) 
			{
				if (v.getId() == R.id.row_BillDetailButton)
					((BillReminderController)m_Context).gotoEditContent(m_Position);				
			}
		}
		
		
		private class Holder
		{
			TextView   Name; 
			TextView   Money;
			TextView   DueDate;
			ImageView  GoButton;
		}
		
	}
	
	/**
	 * Returning true consumes the whole touch sequence on the detail button, so the edit form
	 * opens only from this listener's ACTION_UP hit test.
	 */
	private class MyOnTouchListener implements View.OnTouchListener
	{
        private int m_Position   = 0;
		
		public MyOnTouchListener(int Position)
		{
			m_Position = Position;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent e) 
		{
			switch(e.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.accountlistitemedit_on);
				break;
			
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.accountlistitemedit_off);
				if (isHit(v, e))
					((BillReminderController)m_Context).gotoEditContent(m_Position);
				break;
			}
			return true;
		}
	}
	
	/**
	 * Routes by view id; only the add button is handled, but every touch is reported as consumed.
	 */
	private class TouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent e) 
		{
			switch(v.getId())
			{
			case R.id.BillReminderAddButton:
				onBtnAddTouch(e);
				break;
			}
			return true;
		}
	}
}
