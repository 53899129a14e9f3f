/*
 * Lets the user set export options and a date period, then runs a DataExporter that writes
 * transactions to external storage while a progress dialog tracks it. onCreate restores the two
 * option flags from shared preferences. It also sets the default period from the oldest stored
 * transaction to today, held as yyyymmdd integers in m_Date1 and m_Date2. Every touch goes through
 * onTouch to a per-view handler, and actions fire on ACTION_UP only when the finger lifts inside
 * the view. The SetPeriodScreen dialog writes a new period back on dismissal unless it was
 * cancelled, and the exporter reports a completion fraction through ProgressHandler or
 * RunUpdateProgress.
 */
package app.bratenor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataExportScreen extends Activity implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Message code that ProgressHandler acts on; other codes only reach the base Handler.
	 */
	public static final int UPDATE_PROGRESS = 1;
	/**
	 * Preference keys for the statistics option and the delete-after-export option, both stored in
	 * the MainScreen.SETTING_PREF file.
	 */
	public static final String SP_DATAEXPORT1 = "SP_ExpDataStatistic";
	public static final String SP_DATAEXPORT2 = "SP_ExpDataDelete";

	/**
	 * Read by both spinner listeners, which take the year from characters 0 to 3 and the month
	 * from characters 5 and 6 of the selected entry.
	 */
	private String []	ArrayData;

	private SharedPreferences	SP_Setting;

    private Button    			m_BtnExport;
    private Button    			m_BtnBack;
    private Context 			m_Ctx 		= null;
    private ImageView 			m_CheckBox2;
    private ImageView 			m_CheckBox3;
    private ImageView 			m_CheckBox4;
    private ImageView 			m_StartDate;
    private ImageView 			m_EndDate;

    private TextView  			m_TextStatistic;
    private TextView			m_TextDelete;
    private TextView			m_TextSetPeriod;
    private TextView			m_TextFileLocation;
    private DataExporter		m_DataExport	= null;
    private String				ExportFileName 	= "dadnyNotes.csv";
    private boolean				m_bExportStatitic = false;
    private boolean				m_bDeleteAfterExport = false;
    /**
     * Oldest transaction date as yyyymmdd, or today's date when the database holds no
     * transactions.
     */
    private int					OldestRecDate = 0;
    private int					intervalCount 	= 0;

    private ArrayAdapter<CharSequence> 	m_DateAdapter1;
    private ArrayAdapter<CharSequence> 	m_DateAdapter2;

    /**
     * Both bounds are yyyymmdd integers passed straight to exportTransactionData.
     */
    private int					m_Date1	= 0;	// 期間開始日
    private int					m_Date2	= 0;	// 期間終了日
    private ProgressHandler 	m_ProgressHandler = null;
    private RunUpdateProgress 	RunUpdateProgress;
    private ProgressDialog 		m_ProgressDialog = null;

	private Button				m_BtnPeriod;
	private SetPeriodScreen		m_PeriodDialog = null;
	private Calendar			m_Calendar;
	private int					m_StartYear = 0;
	private int					m_StartMonth = 0;
	private int					m_StartDay = 0;
	private int					m_EndYear = 0;
	private int					m_EndMonth = 0;
	private int					m_EndDay = 0;
	/**
	 * Set by MyonCancelListener so that MyonDismissListener keeps the old period; cleared each
	 * time a new period dialog is shown.
	 */
	private boolean				m_bPeriodCancel = false;

    public void onCreate(Bundle savedInstanceState) {
        m_Ctx = this;

        // The no-title feature has to be requested before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dataexportscreen);

        // Created on the main thread, so its messages are handled there and may touch the progress
        // dialog.
        m_ProgressHandler = new ProgressHandler();
        RunUpdateProgress = new RunUpdateProgress();
        
        m_BtnExport = (Button)findViewById(R.id.DataExportStartButton);
        m_BtnExport.setOnTouchListener(this);

        m_CheckBox2 = (ImageView)findViewById(R.id.DataExport_CheckBox2);
        m_CheckBox3 = (ImageView)findViewById(R.id.DataExport_CheckBox3);
        
		m_CheckBox2.setOnTouchListener(this);
		m_CheckBox3.setOnTouchListener(this);

        m_TextStatistic = (TextView)findViewById(R.id.DataExport_TextExport2);
        m_TextDelete 	= (TextView)findViewById(R.id.DataExport_TextExport3);
        m_TextSetPeriod = (TextView)findViewById(R.id.DataExport_TextExport4);
		
        m_TextStatistic.setOnTouchListener(this);
        m_TextDelete.setOnTouchListener(this);
        m_TextSetPeriod.setOnTouchListener(this);
        
		m_BtnPeriod = (Button)findViewById(R.id.DataExport_StartDate);
		m_BtnPeriod.setOnTouchListener(this);

        m_TextFileLocation = (TextView)findViewById(R.id.DataExport_FileLocation);
        
        m_TextFileLocation.setText("\\SD Card\\MoneyNotes\\");
        
		// Get "Setting" data from shared preference
		SP_Setting = getSharedPreferences(MainScreen.SETTING_PREF, MODE_PRIVATE);
		// Both options default to false when nothing has been saved yet, and each checkbox image
		// is set to match its flag.
		if (SP_Setting.getBoolean(SP_DATAEXPORT1, false) == true) {
			m_bExportStatitic = true;
			m_CheckBox2.setBackgroundResource(R.drawable.checkbox_on);
		}
		else {
			m_bExportStatitic = false;
			m_CheckBox2.setBackgroundResource(R.drawable.checkbox_off);
		}
		if (SP_Setting.getBoolean(SP_DATAEXPORT2, false) == true) {
			m_bDeleteAfterExport = true;
			m_CheckBox3.setBackgroundResource(R.drawable.checkbox_on);
		}
		else {
			m_bDeleteAfterExport = false;
			m_CheckBox3.setBackgroundResource(R.drawable.checkbox_off);
		}
        
        DbAdapter Db = new DbAdapter(this);
        // If the database cannot be opened, all period fields keep their zero defaults, so m_Date1
        // and m_Date2 stay 0.
        if (Db.open() != null){
        	Calendar calendar 	= Calendar.getInstance();

    		OldestRecDate 		= Db.getOldestTransaction();
    		if (OldestRecDate == 0) {
    			// 登録レコードがない場合は今日の日付にする
    			m_StartYear = calendar.get(Calendar.YEAR);
    			// Calendar months are zero-based, hence the +1 to store a calendar month.
    			m_StartMonth 	= calendar.get(Calendar.MONTH) + 1;
    			m_StartDay 		= calendar.get(Calendar.DAY_OF_MONTH);
    			OldestRecDate = m_StartYear * 10000 + m_StartMonth * 100 + m_StartDay;
    		}
    		else {
    			// Splits yyyymmdd by integer division: dividing by 10000 gives the year, dividing
    			// by 100 and removing year * 100 gives the month, and what remains after removing
    			// both is the day.
    			m_StartYear 	= OldestRecDate / 10000;			// 一番古い日付を年月日に分解する
    			m_StartMonth	= OldestRecDate / 100 - m_StartYear * 100;
    			m_StartDay		= OldestRecDate - m_StartYear * 10000 - m_StartMonth * 100;
    		}
    		m_EndYear 		= calendar.get(Calendar.YEAR);
    		m_EndMonth 		= calendar.get(Calendar.MONTH) + 1;
    		m_EndDay 		= calendar.get(Calendar.DAY_OF_MONTH);
    		m_Date1			= OldestRecDate;
    		m_Date2			= m_EndYear * 10000 + m_EndMonth * 100 + m_EndDay;
        }
        // Closed whether or not open succeeded.
        Db.close();
   }

    @Override
    public void onDestroy() {
    	// An export still running ends with the screen, and its dialog goes with it.
    	if (m_DataExport != null)
    		m_DataExport.terminate();
    	if (m_ProgressDialog != null)
    		m_ProgressDialog.dismiss();
    	super.onDestroy();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onClick(View v) {
    }
    
    @Override
	public boolean onTouch(View v, MotionEvent e) {
        // Routes each registered view to its handler; ids without a case are ignored.
        switch (v.getId()){
        case R.id.DataExportStartButton:
        	onBtnExportTouch(e);
        	break;
        case R.id.DataExport_CheckBox2:
        	onCheckBox2Touch(e);
        	break;
        case R.id.DataExport_TextExport2:
        	onText2Touch(e);
        	break;
        case R.id.DataExport_CheckBox3:
        	onCheckBox3Touch(e);
        	break;
        case R.id.DataExport_TextExport3:
        	onText3Touch(e);
        	break;
        case R.id.DataExport_StartDate:
        	onDateStartTouch(e);
        	break;
        }
		// Returning true consumes ACTION_DOWN, which is what lets the same view receive the
		// matching ACTION_UP. It also keeps the views' own click handling from running.
		return true;
	}

	private void onBtnExportTouch(MotionEvent e) {
	    switch(e.getAction())
	    {
	            case MotionEvent.ACTION_DOWN:
	                    // Pressed image while the finger is down; it is restored on ACTION_UP
	                    // whether or not the release counts as a hit.
	                    m_BtnExport.setBackgroundResource(R.drawable.dataexport_start_on);
	                    break;

	            case MotionEvent.ACTION_UP:
	                    m_BtnExport.setBackgroundResource(R.drawable.dataexport_start_off);

	                    // The export starts only when the finger is lifted inside the button, so
	                    // sliding off cancels the press.
	                    if (isHit(m_BtnExport, e)) {
	                    	// The options are kept for the next visit; MainBudgetUIController reads
	                    	// the delete option to recompute budgets.
	                    	SP_Setting.edit().putBoolean(SP_DATAEXPORT1, m_bExportStatitic)
	                    			.putBoolean(SP_DATAEXPORT2, m_bDeleteAfterExport).commit();
	                    	// When records will be deleted, the main screen is told through
	                    	// message 1; removing pending copies first leaves at most one queued.
	                    	if (m_bDeleteAfterExport == true) {
	                    		Handler h = MainScreen.getHandler();
	                    		if (h != null) {
	                    			h.removeMessages(1);
	                    			h.sendEmptyMessage(1);
	                    		}
	                    	}
	                    	
	                    	// Without mounted external storage, only a short toast is shown and no
	                    	// exporter is created.
	                    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
	                    		Toast.makeText(m_Ctx, m_Ctx.getString(R.string.DataExport_NoSDCard), Toast.LENGTH_SHORT).show();
	                    	}
	                    	else {
		                		// The dialog is shown before the exporter starts so that progress
		                		// callbacks find it; a maximum of 100 matches the fraction scaled
		                		// by 100.
		                		m_ProgressDialog = new ProgressDialog(this);
		                		m_ProgressDialog.setTitle(R.string.title_ExpProgress);
		                		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		                		// This two-argument setButton registers the button as
		                		// BUTTON_POSITIVE, which is the case ProgressDialogListener
		                		// checks.
		                		m_ProgressDialog.setButton(getString(R.string.TextCancel), new ProgressDialogListener());
		                		m_ProgressDialog.setMax(100);
		                		m_ProgressDialog.show();
		                		
	                    		// Each export creates a new exporter and overwrites the field, so
	                    		// onDestroy and the cancel button only reach the latest one.
	                    		m_DataExport = new DataExporter(this, m_bExportStatitic, m_bDeleteAfterExport);
		 						
	                    		m_DataExport.setCallbackHandler(m_ProgressHandler, RunUpdateProgress);
	                    		m_DataExport.exportTransactionData(m_Date1, m_Date2);
	                    	}
	                    }
	                    break;
	    }		
	}

	/**
	 * The checkbox and its label text (onText2Touch) flip the same flag with identical code, so
	 * both must be changed together.
	 */
	private void onCheckBox2Touch(MotionEvent e) {
	    switch(e.getAction())
	    {
	    case MotionEvent.ACTION_UP:
	        if (isHit(m_CheckBox2, e)) {
	        	if (m_bExportStatitic == true) {
	        		m_bExportStatitic = false;
	        		m_CheckBox2.setBackgroundResource(R.drawable.checkbox_off);
	        	}
	        	else {
	        		m_bExportStatitic = true;
	        		m_CheckBox2.setBackgroundResource(R.drawable.checkbox_on);
	        	}
	        }
	        break;
	    }
	}
	
	/**
	 * The checkbox and its label (onText3Touch) toggle the delete option the same way; the new
	 * value is only saved when an export starts.
	 */
	private void onCheckBox3Touch(MotionEvent e) {
	    switch(e.getAction())
	    {
	    case MotionEvent.ACTION_UP:
	        if (isHit(m_CheckBox3, e)) {
	        	if (m_bDeleteAfterExport == true) {
	        		m_bDeleteAfterExport = false;
	        		m_CheckBox3.setBackgroundResource(R.drawable.checkbox_off);
	        	}
	        	else {
	        		m_bDeleteAfterExport = true;
	        		m_CheckBox3.setBackgroundResource(R.drawable.checkbox_on);
	        	}
	        }
	        break;
	    }
	}

	private void onCheckBox4Touch(MotionEvent e) {
	    switch(e.getAction())
	    {
	    case MotionEvent.ACTION_DOWN:
	    	m_CheckBox4.setBackgroundResource(R.drawable.checkbox_on);
	        break;

	    case MotionEvent.ACTION_UP:
	        m_CheckBox4.setBackgroundResource(R.drawable.checkbox_off);
	        isHit(m_CheckBox4, e);
	        break;
	    }
	}

	private void onText2Touch(MotionEvent e) {
	    switch(e.getAction())
	    {
	    case MotionEvent.ACTION_UP:
	        if (isHit(m_TextStatistic, e)) {
	        	if (m_bExportStatitic == true) {
	        		m_bExportStatitic = false;
	        		m_CheckBox2.setBackgroundResource(R.drawable.checkbox_off);
	        	}
	        	else {
	        		m_bExportStatitic = true;
	        		m_CheckBox2.setBackgroundResource(R.drawable.checkbox_on);
	        	}
	        }
	        break;
	    }
	}
	
	private void onText3Touch(MotionEvent e) {
	    switch(e.getAction())
	    {
	    case MotionEvent.ACTION_UP:
	        if (isHit(m_TextDelete, e)) {
	        	if (m_bDeleteAfterExport == true) {
	        		m_bDeleteAfterExport = false;
	        		m_CheckBox3.setBackgroundResource(R.drawable.checkbox_off);
	        	}
	        	else {
	        		m_bDeleteAfterExport = true;
	        		m_CheckBox3.setBackgroundResource(R.drawable.checkbox_on);
	        	}
	        }
	        break;
	    }
	}
	
	/**
	 * Opens the period dialog only when none is open, seeding it with the stored dates; months are
	 * converted back to the zero-based form the dialog uses.
	 */
	private void onDateStartTouch(MotionEvent e) {
	    switch(e.getAction())
	    {
	    case MotionEvent.ACTION_DOWN:
	    	m_BtnPeriod.setBackgroundResource(R.drawable.dataexport_date_on);
	    	break;
    	
	    case MotionEvent.ACTION_UP:
	    	m_BtnPeriod.setBackgroundResource(R.drawable.dataexport_date_off);
	    	if (isHit(m_BtnPeriod, e)) {
		    	if (m_PeriodDialog == null) {
		    		m_PeriodDialog = new SetPeriodScreen(this, R.style.Theme_TransparentDialog);

		    		m_PeriodDialog.setStartDate(m_StartYear, m_StartMonth - 1, m_StartDay);
		    		m_PeriodDialog.setEndDate(m_EndYear, m_EndMonth - 1, m_EndDay);
		            m_PeriodDialog.setOnDismissListener(new MyonDismissListener());
		    		m_PeriodDialog.setOnCancelListener(new MyonCancelListener());
		            m_PeriodDialog.show();
		            // Cleared for each newly shown dialog so an earlier cancel does not suppress
		            // this one's result.
		            m_bPeriodCancel = false;
		    	}
	        }
	    	break;
		}
	}

	private void onSatrtDateClick() {
	}

	private void onEndDateClick() {
	}
	
	/**
	 * The start bound becomes day 1 of the selected month, y * 10000 + m * 100 + 1.
	 */
	private class onSpinner1Itemselect implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String	strDate = ArrayData[position];
			String 	year 	= strDate.substring(0, 4);
			String 	month	= strDate.substring(5, 7);
			int 	y 		= Integer.parseInt(year);
			int 	m 		= Integer.parseInt(month);
			m_Date1 = y * 10000 + m * 100 + 1;
	     }

		@Override
		public void onNothingSelected(AdapterView<?> parent) {			
		}
}

	private class onSpinner2Itemselect implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String	strDate = ArrayData[position];
			String 	year 	= strDate.substring(0, 4);
			String 	month	= strDate.substring(5, 7);
			int 	y 		= Integer.parseInt(year);
			int 	m 		= Integer.parseInt(month);
			m_Date2 = y * 10000 + m * 100 + 31;			// 期間の終了日は選択月の31日とする
	     }

		@Override
		public void onNothingSelected(AdapterView<?> parent) {			
		}
}
	/**
	 * Handles UPDATE_PROGRESS by reading the exporter's completion fraction. Exactly 1 dismisses
	 * the dialog and clears the field so onDestroy does not dismiss it again. Any other value is
	 * scaled and truncated, so 0.375 shows as 37.
	 */
	private class ProgressHandler extends Handler {
		float progress = 0;

		@Override
		public void handleMessage(Message Msg){
		    switch(Msg.what){
		    case UPDATE_PROGRESS:
		    	progress = m_DataExport.getProgress();
		    	if (progress == 1) {
		    		m_ProgressDialog.dismiss();
		    		m_ProgressDialog = null;
		    	}
		    	else {
                	m_ProgressDialog.setProgress((int)(progress * 100));
		    	}
		    	break;
		    }
		    super.handleMessage(Msg);
		}
	}

	/**
	 * Same reading as ProgressHandler, for use as a posted Runnable, but at completion it fills
	 * the bar to 100 before dismissing and leaves m_ProgressDialog set.
	 */
	private class RunUpdateProgress implements Runnable {
		float progress = 0;

		@Override
		public void run() {
        	progress = m_DataExport.getProgress();
        	if (progress == 1 ) {
            	m_ProgressDialog.setProgress(100);
                m_ProgressDialog.dismiss();
        	}
        	else {
            	m_ProgressDialog.setProgress((int)(progress * 100));
        	}
        }
	}

	/**
	 * The dialog's only button cancels the export by terminating the exporter; the button click
	 * also closes the dialog.
	 */
	private class ProgressDialogListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which){
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            m_DataExport.terminate();
				break;
	 
	        default:
	            break;
	        }
	    }
	}

    /**
     * Runs whenever the period dialog closes. Unless it was cancelled, it copies the chosen dates
     * and converts the dialog's zero-based months to calendar months for the stored fields and the
     * yyyymmdd bounds. It then writes the range on the button.
     */
    private class MyonDismissListener implements DialogInterface.OnDismissListener {
    	int year1 = 0;
    	int month1 = 0;					// 暦と異なる(0-11)
    	int day1 = 0;
    	int year2 = 0;
    	int month2 = 0;
    	int day2 = 0;
    	Date	DateStart = null;
    	Date	DateEnd = null;

        SimpleDateFormat DateFormatDate 	= new SimpleDateFormat("yyyy/MM/dd");	// 期間表示用の日付フォーマット

        @SuppressWarnings("deprecation")
		@Override
    	public void onDismiss(DialogInterface dialog) {
        	
        	if (m_bPeriodCancel == false) {
            	year1 	= m_PeriodDialog.getStartYear();
            	month1 	= m_PeriodDialog.getStartMonth();
            	day1 	= m_PeriodDialog.getStartDay();
            	year2 	= m_PeriodDialog.getEndYear();
            	month2 	= m_PeriodDialog.getEndMonth();
            	day2 	= m_PeriodDialog.getEndDay();
            	
            	m_StartYear = year1;
            	m_StartMonth = month1 + 1;
            	m_StartDay = day1;
            	m_EndYear = year2;
            	m_EndMonth = month2 + 1;
            	m_EndDay = day2;

            	DateStart 	= new Date(year1 - 1900, month1, day1);						// new Date　は year-1900の規約
            	DateEnd 	= new Date(year2 - 1900, month2, day2);

            	// Month index 0 becomes month 1 here, so such a bound is year * 10000 + 100 + day.
            	m_Date1			= year1 * 10000 + (month1 + 1) * 100 + day1;
    			m_Date2			= year2 * 10000 + (month2 + 1) * 100 + day2;

    			// The label reads start - end, each formatted as yyyy/MM/dd.
    			m_BtnPeriod.setText(new StringBuilder().append(DateFormatDate.format(DateStart)).append(" - ").append(DateFormatDate.format(DateEnd)).toString());
        	}
        	// Cleared even after a cancel, so the next tap on the period button can open a fresh
        	// dialog.
        	m_PeriodDialog = null;
        }
    }

	/**
	 * Android delivers a cancel before the dismissal that follows it, so this flag is already set
	 * when MyonDismissListener runs.
	 */
	private class MyonCancelListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			m_bPeriodCancel = true;
		}
    }
	
	/**
	 * Same strict bounds test as in CategoryList: x and y must exceed 0 and be less than the
	 * view's width and height in view-local coordinates.
	 */
	private boolean isHit(View v, MotionEvent e) {
		boolean	bRet = false;
		float 	x = e.getX();
		float 	y = e.getY();
		if (x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight()) {
			bRet = true;
		}
		return bRet;
	}
	
}
