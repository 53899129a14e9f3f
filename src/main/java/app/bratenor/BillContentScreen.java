/*
 * Builds and runs the bill-editing form inside a container the caller passes in, filling the name,
 * amount, due date, alarm time and repeat choice from the controller's current edit record.
 * Touches on the save, delete, due-date and time views all go through one TouchListener, which
 * dispatches by view id. Each handler shows a pressed background on down and acts on up only if
 * the finger is still inside the view. Date and time changes go through dialogs built by
 * MyOnCreateDialog, whose callbacks update both the shared m_Date shown on screen and the
 * controller's packed integers. The context must be both an Activity and a BillReminderController,
 * and setOnFocus must run before any touch or picker callback, because those use the views and
 * m_Date it sets.
 */
package app.bratenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BillContentScreen
{
	private final int PickerTime = 0;
	private final int PickerDate = 1;
	
	private final static int EDIT_TIME		= 2;		
	private final static int EDIT_DUEDATE	= 1;
	private final static int EDIT_REPEAT	= 3;
	
	/**
	 * Repeat codes match the spinner positions in Repeat_Options, so the selected position is
	 * stored directly as the repeat value and restored with setSelection.
	 */
	public final static int Repeat_No = 0;
	public final static int Repeat_Daily = 1;
	public final static int Repeat_Weekly = 2;
	public final static int Repeat_Monthly = 3;
	
	private Context m_Context = null;
	private Button m_BtnSave;
	private Button m_BtnDelete;
	private TextView m_DueDate;	
	private TextView m_Time;
	private Spinner m_Repeat;	
	private EditText m_EditName;
	private EditText m_EditAmount;	
private String[] Repeat_Options = null;
	private ArrayAdapter<String> m_RepeatAdapter = null;

	/**
	 * Holds the due date and alarm time now shown on the form; setOnFocus creates it and the
	 * picker callbacks change its fields in place, so both labels are always formatted from it.
	 */
	private Date m_Date = null;	
	private SimpleDateFormat DateFormatDate = new SimpleDateFormat("yyyy/MM/dd");
	private SimpleDateFormat DateFormatTime = new SimpleDateFormat("HH:mm");
	private TimePickerDialog TimePicker;		
	/**
	 * Formats and parses amounts with the default locale's grouping and decimal signs, showing at
	 * most two fraction digits and none for whole numbers, so 12.5 shows as 12.5 and 12.0 as 12.
	 */
	private NumberFormat nf = null;

	private TouchListener m_TouchListener = null;

	public BillContentScreen(Context context)
	{
		m_Context = context;
		m_TouchListener = new TouchListener();		
		
		// The order must run from Repeat_No to Repeat_Monthly, because spinner positions are used
		// as repeat codes.
		Repeat_Options = new String[] {m_Context.getString(R.string.Repeat_NO)
				, m_Context.getString(R.string.Repeat_Daily)
				, m_Context.getString(R.string.Repeat_Weekly)
				, m_Context.getString(R.string.Repeat_Monthly)};
		
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2); 
		nf.setMinimumFractionDigits(0);
	}
	
	public void setOnFocus(ViewGroup ParentVG)
	{		
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null == inflater || null == ParentVG) return;
		
		// The container holds one screen at a time, so any screen already in it is removed before
		// the new layout is added.
		if (ParentVG.getChildAt(0) != null)
		{
			ParentVG.removeViewAt(0);
		}			
		
		// When a root is given, inflate attaches the layout to ParentVG and returns ParentVG
		// itself, so the lookups below search the whole container.
		View Child = inflater.inflate(R.layout.billcontentscreen,  ParentVG);
		if (null == Child) return;		
		
		m_BtnSave = (Button)Child.findViewById(R.id.BillContentSaveButton);
		m_BtnDelete = (Button)Child.findViewById(R.id.BillContentDeleteButton);
		m_DueDate = (TextView)Child.findViewById(R.id.BillContent_DueDate);
		m_Time = (TextView)Child.findViewById(R.id.BillContent_Time);
		m_Repeat = (Spinner)Child.findViewById(R.id.BillContent_Repeat);
		m_EditName = (EditText)Child.findViewById(R.id.BillContent_Name);
		m_EditAmount = (EditText)Child.findViewById(R.id.BillContent_Amount);		
		
		m_BtnSave.setOnTouchListener(m_TouchListener);
		m_BtnDelete.setOnTouchListener(m_TouchListener);
		
		m_DueDate.setOnTouchListener(m_TouchListener);
		m_Time.setOnTouchListener(m_TouchListener);
		
		m_RepeatAdapter = new ArrayAdapter<String>(m_Context, R.layout.simple_row_item, Repeat_Options);
		m_RepeatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		m_Repeat.setAdapter(m_RepeatAdapter);
		
		m_EditName.setText(((BillReminderController)m_Context).getOnEditData().Name);
		// A zero amount leaves the field empty rather than showing 0.
		if (0.0f != ((BillReminderController)m_Context).getOnEditData().Money)
		{
			m_EditAmount.setText(nf.format(((BillReminderController)m_Context).getOnEditData().Money));	
		}
		
		int date = ((BillReminderController)m_Context).getOnEditData().DueDate;
    	int alarmtime = ((BillReminderController)m_Context).getOnEditData().AlarmTime;
    	
    	// DueDate packs the date as year*10000 + month*100 + day with a 1-based month, and
    	// AlarmTime packs the time as hour*100 + minute; for example, AlarmTime 930 gives hour 9
    	// and min 30.
    	int year = date/10000;
    	int month = (date/100)-(year*100);
    	int day = date-(year*10000)-(month*100);
    	int hour = alarmtime/100;
    	int min = alarmtime-(hour*100);
			    	
        // The Date constructor counts years from 1900 and months from zero, hence the two offsets.
        m_Date = new Date(year-1900, month-1, day, hour, min);
        m_DueDate.setText(DateFormatDate.format(m_Date)); 
        m_Time.setText(DateFormatTime.format(m_Date)); 
		        
    	m_Repeat.setSelection(((BillReminderController)m_Context).getOnEditData().Repeat);
	}
	
	private void onBtnSaveTouch(MotionEvent e)
	{
		// Stays 0 when the amount field is empty or does not parse, so such a bill is saved with
		// zero money.
		float Money = 0.0f;	
		
		switch(e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{				
				m_BtnSave.setBackgroundResource(R.drawable.save_on);				
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
				m_BtnSave.setBackgroundResource(R.drawable.save_off);
				
				// Acts only if the finger is lifted inside the button, so sliding off the button
				// cancels the press.
				if (isHit(m_BtnSave, e))
				{
					View focusView = ((Activity) m_Context).getCurrentFocus(); 
					if (focusView != null) 
					{ 
						InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
						inputManager.hideSoftInputFromWindow(((Activity) m_Context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					}
					
					String Name = m_EditName.getText().toString();												
					
					// With an empty name the tap does nothing: nothing is saved and no message is
					// shown.
					if (Name.length() > 0)
					{
						String strMoney = m_EditAmount.getText().toString();
						
						try 
						{
							// NumberFormat.parse reads the leading number and ignores any text
							// after it, so "12.5abc" gives 12.5; a string that does not start with
							// a number throws.
							Money = nf.parse(strMoney).floatValue();
							
						} catch (ParseException e1) 
						{							
							e1.printStackTrace();
						}
						
						// Date and time are not passed here, because the picker callbacks already
						// sent them to the controller when they were chosen.
						int Repeat = m_Repeat.getSelectedItemPosition();
						
						((BillReminderController)m_Context).setEditName(Name);
						((BillReminderController)m_Context).setEditMoney(Money);
						((BillReminderController)m_Context).setEditRepeat(Repeat);
						((BillReminderController)m_Context).saveBillReminder();												
					}					
				}					
			}			
		
			break;
			
			default:				
		}	
	}
	
	private void onBtnDeleteTouch(MotionEvent e)
	{
		switch(e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{				
				m_BtnDelete.setBackgroundResource(R.drawable.delete_on);				
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
				m_BtnDelete.setBackgroundResource(R.drawable.delete_off);
				
				if (isHit(m_BtnDelete, e))
				{
					View focusView = ((Activity) m_Context).getCurrentFocus(); 
					if (focusView != null) 
					{ 
						InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
						inputManager.hideSoftInputFromWindow(((Activity) m_Context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					}												
										
					// A record with a positive id is confirmed first through a yes/no dialog; any
					// other record is deleted at once.
					if (((BillReminderController)m_Context).getOnEditData().id > 0)
					{
			        	AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);		        
			        	builder.setMessage(m_Context.getString(R.string.Alarm_DeleteBillRemind));
			        	builder.setPositiveButton(R.string.Text_YES, new MyDeleteDialogListener());
			        	builder.setNegativeButton(R.string.Text_NO, new MyDeleteDialogListener());
			        	builder.show();					
					}
					else
					{
						((BillReminderController)m_Context).deleteBillReminder();
					}
				}				
			}			
		
			break;
			
			default:				
		}	
	}
	
	private void onDueDateTouch(MotionEvent e)
	{
		switch(e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{				
				m_DueDate.setBackgroundResource(R.drawable.billcontent_duedate_on);
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
				m_DueDate.setBackgroundResource(R.drawable.billcontent_duedate);
				
				if (isHit(m_DueDate, e))
				{
					// The picker is built anew each time, so it opens on the bill on the form.
					((Activity)m_Context).removeDialog(EDIT_DUEDATE);
					((Activity)m_Context).showDialog(EDIT_DUEDATE); 
				}
			}
			break;
			
			default:				
		}			
	}
	
	private void onTimeTouch(MotionEvent e)
	{
		switch(e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{				
				m_Time.setBackgroundResource(R.drawable.billcontent_time_on);
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
				m_Time.setBackgroundResource(R.drawable.billcontent_time);
				
				if (isHit(m_Time, e))
				{
					// The picker is built anew each time, so it opens on the bill on the form.
					((Activity)m_Context).removeDialog(PickerTime);
					((Activity)m_Context).showDialog(PickerTime); 
				}				
			}
			break;
			
			default:				
		}			
	}
	
	private void onRepeatTouch(MotionEvent e)
	{
		switch(e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{				
				m_Repeat.setBackgroundResource(R.drawable.billcontent_repeat_on);
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
				m_Repeat.setBackgroundResource(R.drawable.billcontent_repeat);
				
				isHit(m_Repeat, e);
			}
			break;
			
			default:
				
		}		
	}
	
	/**
	 * Touch coordinates are relative to the view, so the point counts as inside only when both lie
	 * strictly between 0 and the view's width and height; a touch exactly on the left or top edge
	 * counts as outside.
	 */
	private boolean isHit(View v, MotionEvent e)
	{
		boolean bRet = false;
		
		float X = e.getX();
		float Y = e.getY();
		
		if ((X > 0) && (X < v.getWidth()) && (Y > 0) && (Y < v.getHeight()))
		{
			bRet = true;
		}	
		return bRet;
	}
	
	/**
	 * Builds a picker preset from the controller's stored values when the id is PickerTime or
	 * EDIT_DUEDATE, and returns null for any other id.
	 */
	public Dialog MyOnCreateDialog(int id) 
	{
		AlertDialog dialog = null;
		
		if (id == PickerTime)
		{
			int Hour = ((BillReminderController)m_Context).getOnEditData().AlarmTime / 100;
	    	int Min = ((BillReminderController)m_Context).getOnEditData().AlarmTime - (Hour * 100);
	    	
	    	dialog = new TimePickerDialog(m_Context, new MyOnTimeSet(), Hour, Min, true);		    		    	
		}
		else if (id == EDIT_DUEDATE)
		{
			int Year = ((BillReminderController)m_Context).getOnEditData().DueDate / 10000;
	    	int Month = (((BillReminderController)m_Context).getOnEditData().DueDate / 100) - (Year*100);
	    	int Day = ((BillReminderController)m_Context).getOnEditData().DueDate - (Year*10000) - (Month*100);
	    	    	
	    	// DatePickerDialog counts months from zero, so the stored 1-based month is lowered by
	    	// one.
	    	dialog = new DatePickerDialog(m_Context, new MyOnDateSet(), Year, Month-1, Day);
		}	
		
		return dialog;
	}
	
	/**
	 * Returning true consumes every touch, and consuming ACTION_DOWN is what keeps the later
	 * ACTION_UP coming here; it also means the views' own default touch handling never sees these
	 * events.
	 */
	private class TouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent e) 
		{
			switch(v.getId())
			{
				case R.id.BillContentSaveButton:
				{
					onBtnSaveTouch(e);
				}
				break;					
				
				case R.id.BillContentDeleteButton:
				{
					onBtnDeleteTouch(e);
				}
				break;
				
				case R.id.BillContent_DueDate:
				{
					onDueDateTouch(e);
				}
				break;
				
				case R.id.BillContent_Time:
				{
					onTimeTouch(e);
				}
				break;
				
				case R.id.BillContent_Repeat:
				{
					onRepeatTouch(e);
				}
				break;
				
				default:						
			}
			
			return true;
		}
		
	}		
	
	
	/**
	 * Deletes only on the positive button; the negative button and any other button do nothing,
	 * and the dialog closes either way.
	 */
	private class MyDeleteDialogListener implements DialogInterface.OnClickListener 
	{	
		public void onClick(DialogInterface dialog, int which) 
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:		
				{
					((BillReminderController)m_Context).deleteBillReminder();	
				}
				break;
				
				case DialogInterface.BUTTON_NEGATIVE:							
					// Cancel
				break;
				
				default:						
			}
		}
	}	
		
	private class MyOnDateSet implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) 
		{		
			// Packs the picked date the same way setOnFocus reads it, adding one to the zero-based
			// month; month index 2 and day 15 in year Y give Y*10000 + 315.
			int date = (year * 10000) + ((monthOfYear + 1) * 100) + dayOfMonth;
			
			// Only the date fields of m_Date change, so the alarm time shown stays as it was.
			m_Date.setYear(year - 1900);
			m_Date.setMonth(monthOfYear);
			m_Date.setDate(dayOfMonth);
			m_DueDate.setText(DateFormatDate.format(m_Date));				
			
			((BillReminderController)m_Context).setEditDueDate(date);
		}
		
	}	
	
	private class MyOnTimeSet implements TimePickerDialog.OnTimeSetListener
	{
		public void onTimeSet(TimePicker arg0, int hour, int min) 
		{			
			// Packs hour and minute as hour*100 + min, so 9 and 30 give 930.
			int AlarmTime = (hour * 100) + min;
			
			// Only the time fields change, so the due date shown is kept.
			m_Date.setHours(hour);
			m_Date.setMinutes(min);
	    		    	
	    	m_Time.setText(DateFormatTime.format(m_Date));
	    	
	    	((BillReminderController)m_Context).setEditAlarmTime(AlarmTime);
	    }		
	}
}
