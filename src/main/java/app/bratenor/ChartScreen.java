/*
 * Shows money totals from stored transactions for a chosen date range, either as a pie chart with
 * a legend list of categories or, after a category is picked, as horizontal bars for that
 * category's items. onCreate works out today's date and the oldest transaction date, restores the
 * last period from shared preferences into a DxPeriod, and builds the first chart. The period
 * buttons, the interval label, the range dialog, the Back key and list clicks each change the
 * period or m_CategoryIndex, then call refreshChartContent followed by refreshPeriod.
 * refreshChartContent reloads totals from DbAdapter into sorted entry lists, swaps the layout and
 * rebuilds the chart views, which read those lists and m_TotalCount held by the activity.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dalnoRen.DxPeriod;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChartScreen extends Activity implements View.OnTouchListener{

	private SharedPreferences	SP_Setting;
	private DbAdapter			m_DbAdapter;
	private ListView			m_PiedataList;
	private PieChartView		m_PieChart;
	private MyListAdapter		m_PieListAdapter;
	/**
	 * Both dates are stored as year*10000 + month*100 + day, so comparing the integers compares
	 * the dates in calendar order.
	 */
	private int					m_OldestDate = 0;
	private int					m_TodayDate = 0;
	private int					Chart_Type = 1;
	/**
	 * 0 shows the pie of all categories. Any other value is the category whose items are drawn as
	 * bars, and it comes from MyListAdapter.getItemId.
	 */
	private int					m_CategoryIndex = 0;
	private int					m_Period_Index = 0;
	/**
	 * Range used by getTargetCategoryStatistic. It must be kept in step with m_TimePeriod each
	 * time the period changes.
	 */
	private int					m_Period_Start = 0;
	private int					m_Period_End = 0;
	private int					ItemAmount = 0;
	private int					m_ScreenW = 0;
	private int					m_ScreenH = 0;
	private float				m_TotalCount = 0;
	/**
	 * Money summed per category index by getCategoryStatistic. It is rebuilt only when the query
	 * returns rows.
	 */
	private Map<Long,Float>		m_mapCategoryStatistic;
	private Map<Long,Float>		m_mapHistogramItems;
	/**
	 * Item names keyed by item index, filled with the first name seen for each index.
	 */
	private Map<Long,String>	m_mapName;
	
	/**
	 * Slice colors, indexed by category index minus one in PieChartView.onDraw.
	 */
	private int PieColors[] = {
			0xff6e326e, 
			0xffff0000, 
			0xff82b400, 
			0xffdcbe00, 
			0xfff08c00,
			0xff000000, 
			0xff0078dc, 
			0xff32426f, 
			0xff46b4be, 
			0xfff0e61e, 
			0xff308748, 
			0xffbe3c8e, 
			0xff32426f};
	//main Pie chart
	private static final int 			CATEGORYS = 7;
	/**
	 * Category totals sorted largest first. Both the pie view and the legend adapter read this
	 * list directly.
	 */
	private List<Map.Entry<Long, Float>>	mLsitCategoryPie;
	//Histogram Pie chart
	private List<Map.Entry<Long, Float>>	mLsitHistogramItems;
	
    private SetPeriodScreen m_SetPeriodDialog = null;
    private Button m_BtnPeriod = null;
    private Button m_BtnPeriod_Next = null;
    private Button m_BtnPeriod_Previous = null;
    private TextView m_Interval = null;
    private DxPeriod m_TimePeriod = null;
    private MyListItemClickListener m_ListItemClick = null;
    private Toast ToastMsg;
    //===== variable
    private static final int	EDIT_CATEGORY = 1;
	private static final int	EDIT_PERIOD = 2;
    //========== Preferences
	private static final String CHART_TYPE = "CHART_TYPE";
	private static final String CATEGORY_INDEX = "CATEGORY_INDEX";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chartscreen_pie);		
		
		Display mDisplay = getWindowManager().getDefaultDisplay();
		m_ScreenW = mDisplay.getWidth();
		m_ScreenH = mDisplay.getHeight();
		
        m_BtnPeriod = (Button)findViewById(R.id.chart_SetPeriod);
        m_BtnPeriod.setOnTouchListener(this);
		m_BtnPeriod_Next = (Button)findViewById(R.id.chart_PeriodNext);
        m_BtnPeriod_Next.setOnTouchListener(this);
		m_BtnPeriod_Previous = (Button)findViewById(R.id.chart_PeriodPrevious);
        m_BtnPeriod_Previous.setOnTouchListener(this);
        m_Interval = (TextView)findViewById(R.id.chart_interval);
        m_Interval.setOnTouchListener(this);
        
        m_PiedataList = (ListView)findViewById(R.id.chart_PieDataList);
        m_ListItemClick = new MyListItemClickListener();
        
		//取當天日期
		Calendar calendar = Calendar.getInstance();
		// For example, month 3 and day 7 of year Y give Y*10000 + 307.
		m_TodayDate = calendar.get(Calendar.YEAR)*10000 + 
					     (calendar.get(Calendar.MONTH)+1)*100 +
						  calendar.get(Calendar.DAY_OF_MONTH);
		
		// 取得最舊日期
		DbAdapter			Db =  new DbAdapter(this);
		if(Db.open()!=null){
			m_OldestDate = Db.getOldestTransaction();
			// getOldestTransaction returns 0 when no transaction exists, so the range falls back
			// to today only.
			if(m_OldestDate==0){
				m_OldestDate = m_TodayDate;
			}
			Db.close();
		}
		
		//取得上次篩選的狀態
		SP_Setting = this.getSharedPreferences(MainScreen.SETTING_PREF, Context.MODE_PRIVATE);
        if(SP_Setting!=null) {
        	m_Period_Index = SP_Setting.getInt(MainScreen.SP_INTERVAL_INDEX, 0);
        	// A manual range restores its stored bounds, defaulting to oldest-to-today. Every
        	// other index lets DxPeriod derive the bounds itself.
        	if(m_Period_Index == DxPeriod.PERIOD_MANUL){
        		int DateBegin = SP_Setting.getInt(MainScreen.SP_INTERVAL_START, m_OldestDate);
        		int DateEnd = SP_Setting.getInt(MainScreen.SP_INTERVAL_END, m_TodayDate);
        		m_TimePeriod = new DxPeriod(DateBegin,DateEnd,m_OldestDate,m_TodayDate);
        	}
        	else{
        		m_TimePeriod = new DxPeriod(m_Period_Index,m_OldestDate,m_TodayDate);
        	}
        }else{
        	// Without a preferences object, the whole stored range is shown.
        	m_Period_Index = DxPeriod.PERIOD_ALL;
        	m_TimePeriod = new DxPeriod(m_Period_Index,m_OldestDate,m_TodayDate);
        }
        // The item bars read these, so they start on the same period as the pie.
        m_Period_Start = m_TimePeriod.DateBegin;
        m_Period_End = m_TimePeriod.DateEnd;

        // The whole range has nothing to step to, so the Next and Previous buttons are hidden.
        if(m_TimePeriod.m_PeriodIndex==DxPeriod.PERIOD_ALL){
        	m_BtnPeriod_Next.setVisibility(View.INVISIBLE);
    		m_BtnPeriod_Previous.setVisibility(View.INVISIBLE);
        }
        
		refreshPeriod(m_TimePeriod.m_PeriodIndex);
 		//取得資料
 		if(m_CategoryIndex==0){
			// m_CategoryIndex is still 0 here, so the first chart is always the category pie. The
			// list and chart are built only when some money was found.
			m_TotalCount = getCategoryStatistic();
			if(m_TotalCount>0){
				m_PieListAdapter = new MyListAdapter(this);
		 		m_PiedataList.setAdapter(m_PieListAdapter);
				m_PiedataList.setOnItemClickListener(m_ListItemClick);				
				redarwPieChart();
			}
		}
		else{
			m_TotalCount = getTargetCategoryStatistic(m_CategoryIndex);
			if(m_TotalCount>0){				
				redrawHistogramChart();
			}
		}
    }
    //--------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

	}
	/**
	 * Sends touches from the four period controls to their handlers. Returning true consumes every
	 * event, so the pressed look is drawn by swapping backgrounds by hand.
	 */
	public boolean onTouch(View v, MotionEvent e) {
		switch(v.getId()){
		case R.id.chart_PeriodPrevious:onBtnPeriodPreviousTouch(e);break;
		case R.id.chart_interval:onTextIntervalTouch(e);break;
		case R.id.chart_PeriodNext:onBtnPeriodNextTouch(e);break;
		case R.id.chart_SetPeriod:onBtnSetPeriodTouch(e);break;

		}
		return true;
	}
	//====================================================
	// 重改 Back鍵的事件
	public boolean onKeyDown(int KeyCode, KeyEvent event){
		// Back first returns from an item bar chart to the category pie. Only from the pie does it
		// fall through to the default handling, which closes the activity.
		boolean bRet = false;
		if(KeyCode==KeyEvent.KEYCODE_BACK){
			if(m_CategoryIndex>0){
				m_CategoryIndex = 0;
				refreshChartContent();
				refreshPeriod(m_Period_Index);
			}
			else{
				bRet = super.onKeyDown(KeyCode, event);
			}
		}
		return bRet;
	}
	//-------------------------------------------------------------------------------------
	private void onBtnSetPeriodTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
	        m_BtnPeriod.setBackgroundResource(R.drawable.main_periodmanual_on);
			break;
		// The button action runs only if the finger is lifted inside the button, so sliding off it
		// cancels the press.
		case MotionEvent.ACTION_UP:
	        m_BtnPeriod.setBackgroundResource(R.drawable.main_periodmanual_off);
			if(isHit(m_BtnPeriod,e)){
				final Calendar c = Calendar.getInstance();
				MyonPeriodDismissListener DismissListener = new MyonPeriodDismissListener();
                // A new listener is made for each dialog, so its cancel flag starts false every
                // time.
                m_SetPeriodDialog = new SetPeriodScreen(  this,R.style.Theme_TransparentDialog);
                // DxPeriod months run 1 to 12, while the dialog takes 0 to 11; the listener adds
                // the 1 back.
                m_SetPeriodDialog.setStartDate(m_TimePeriod.m_Year1, m_TimePeriod.m_Month1 - 1, m_TimePeriod.m_Day_Month1);
                m_SetPeriodDialog.setEndDate(m_TimePeriod.m_Year2, m_TimePeriod.m_Month2 - 1, m_TimePeriod.m_Day_Month2);
                m_SetPeriodDialog.setOnCancelListener(DismissListener);
                m_SetPeriodDialog.setOnDismissListener(DismissListener);
                m_SetPeriodDialog.show();
			}
			break;
		}		
	}
	//-------------------------------------------------------------------------------------
	private void onBtnPeriodNextTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
	        m_BtnPeriod_Next.setBackgroundResource(R.drawable.main_next_on);
			break;
		case MotionEvent.ACTION_UP:
	        m_BtnPeriod_Next.setBackgroundResource(R.drawable.main_next_off);
			if(isHit(m_BtnPeriod_Next,e)){
				// Next returns false when no later period exists. In that case nothing is
				// reloaded.
				if(m_TimePeriod.Next()){
					m_Period_Start = m_TimePeriod.DateBegin;
					m_Period_End = m_TimePeriod.DateEnd;
					refreshChartContent();
					refreshPeriod(m_Period_Index);
				}
			}
			break;
		}
	}	
	//-------------------------------------------------------------------------------------
	private void onBtnPeriodPreviousTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
	        m_BtnPeriod_Previous.setBackgroundResource(R.drawable.main_previous_on);
			break;
		case MotionEvent.ACTION_UP:
	        m_BtnPeriod_Previous.setBackgroundResource(R.drawable.main_previous_off);
			if(isHit(m_BtnPeriod_Previous,e)){
				if(m_TimePeriod.Previous()){
					m_Period_Start = m_TimePeriod.DateBegin;
					m_Period_End = m_TimePeriod.DateEnd;
					refreshChartContent();
					refreshPeriod(m_Period_Index);
				}
			}
			break;
		}
	}
	//-------------------------------------------------------------------------------------
	private void onTextIntervalTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
	        m_Interval.setBackgroundResource(R.drawable.main_period_on);			
			break;
		case MotionEvent.ACTION_UP:
	        m_Interval.setBackgroundResource(R.drawable.main_period);
			if(isHit(m_Interval,e)){
				// Tapping the label while on a manual range jumps to the month period instead of
				// cycling.
				if(m_Period_Index==DxPeriod.PERIOD_MANUL){
					m_Period_Index = DxPeriod.PERIOD_MONTH;
					m_TimePeriod.set(m_Period_Index, m_OldestDate, m_TodayDate);
					m_Period_Start = m_TimePeriod.DateBegin;
					m_Period_End = m_TimePeriod.DateEnd;
					refreshChartContent();
					refreshPeriod(m_Period_Index);
				}
				else{
					// Cycles through indexes 0 to 3, so index 3 wraps back to 0. The manual index
					// is never reached by tapping.
					m_Period_Index = (m_Period_Index+1)%4;
					m_TimePeriod.set(m_Period_Index, m_OldestDate, m_TodayDate);
					m_Period_Start = m_TimePeriod.DateBegin;
					m_Period_End = m_TimePeriod.DateEnd;
					refreshChartContent();
					refreshPeriod(m_TimePeriod.m_PeriodIndex);
					// Next and Previous are shown only for a period that can be stepped.
					if(m_Period_Index==DxPeriod.PERIOD_ALL){
						m_BtnPeriod_Next.setVisibility(View.INVISIBLE);
						m_BtnPeriod_Previous.setVisibility(View.INVISIBLE);
					}
					else{
						m_BtnPeriod_Next.setVisibility(View.VISIBLE);
						m_BtnPeriod_Previous.setVisibility(View.VISIBLE);
					}
				}
			}			
			break;
		}
	}
	//------------ 更新時間選單--------------------	
	private void refreshPeriod(int PeriodIndex){
		// Builds the label from m_Period_Index and the bounds in m_TimePeriod. Month shows the
		// month name and year, day shows one date, and the other periods show a start and an end
		// date.
		if(m_Period_Index==DxPeriod.PERIOD_MONTH){
			switch(m_TimePeriod.m_Month1){
			case 1: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month1)+"."+m_TimePeriod.m_Year1);
				break;
			case 2: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month2)+"."+m_TimePeriod.m_Year1);
				break;
			case 3: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month3)+"."+m_TimePeriod.m_Year1);
				break;
			case 4: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month4)+"."+m_TimePeriod.m_Year1);
				break;
			case 5: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month5)+"."+m_TimePeriod.m_Year1);
				break;
			case 6: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month6)+"."+m_TimePeriod.m_Year1);
				break;
			case 7: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month7)+"."+m_TimePeriod.m_Year1);
				break;
			case 8: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month8)+"."+m_TimePeriod.m_Year1);
				break;
			case 9: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month9)+"."+m_TimePeriod.m_Year1);
				break;
			case 10: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month10)+"."+m_TimePeriod.m_Year1);
				break;
			case 11: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month11)+"."+m_TimePeriod.m_Year1);
				break;
			case 12: 
				m_Interval.setText(getString(R.string.MONTH)+" "+getString(R.string.month12)+"."+m_TimePeriod.m_Year1);
				break;
			}
		}
		else if(m_Period_Index==DxPeriod.PERIOD_DAY){
			// Dates are joined with dots and are not zero-padded.
			m_Interval.setText(getString(R.string.DAY)+" "+m_TimePeriod.m_Year1+"."+m_TimePeriod.m_Month1+"."+m_TimePeriod.m_Day_Month1);
		}		
		else if(m_Period_Index==DxPeriod.PERIOD_ALL){
			m_Interval.setText(getString(R.string.ALL)+" "+m_TimePeriod.m_Year1+"."+m_TimePeriod.m_Month1+"."+m_TimePeriod.m_Day_Month1+" - "+m_TimePeriod.m_Year2+"."+m_TimePeriod.m_Month2+"."+m_TimePeriod.m_Day_Month2);
		}		
		else if(m_Period_Index==DxPeriod.PERIOD_WEEK){
			m_Interval.setText(getString(R.string.WEEK)+" "+m_TimePeriod.m_Year1+"."+m_TimePeriod.m_Month1+"."+m_TimePeriod.m_Day_Month1+" - "+m_TimePeriod.m_Year2+"."+m_TimePeriod.m_Month2+"."+m_TimePeriod.m_Day_Month2);
		}
		else{
			m_Interval.setText(m_TimePeriod.m_Year1+"."+m_TimePeriod.m_Month1+"."+m_TimePeriod.m_Day_Month1+" - "+m_TimePeriod.m_Year2+"."+m_TimePeriod.m_Month2+"."+m_TimePeriod.m_Day_Month2);
		}
	}
	//-------------------------------------------------------------------------------------
	// 自訂的 HitTest 函數
	private boolean isHit(View v,MotionEvent e){
		// Touch coordinates are relative to the view, so a point counts as inside only when it
		// lies strictly within 0..width and 0..height.
		boolean bRet = false;
		float x = e.getX();
		float y = e.getY();
		if(x>0 && x<v.getWidth() &&
			y>0 && y<v.getHeight()){
			bRet = true;
		}
		return bRet;
	}
	
	
	
	
	
	
	
	
	//================ 更新 Chart ==================
	private void refreshChartContent(){
		// setContentView replaces the whole view tree, so the list, its adapter and the chart are
		// all rebuilt from the freshly loaded totals.
		if(m_CategoryIndex==0){
			m_TotalCount = getCategoryStatistic();
			// The pie uses chartscreen_pie and the bars use chartscreen.
			setContentView(R.layout.chartscreen_pie);
			m_PiedataList = (ListView)findViewById(R.id.chart_PieDataList);
			m_PiedataList.setOnItemClickListener(m_ListItemClick);
	 		m_PieListAdapter = new MyListAdapter(this);
	 		m_PiedataList.setAdapter(m_PieListAdapter);
	 		
			redarwPieChart();
		}
		else{
			m_TotalCount = getTargetCategoryStatistic(m_CategoryIndex);
			setContentView(R.layout.chartscreen);
			 // 长条图
			redrawHistogramChart();
		}


		
        // The old button and label references belong to the discarded layout, so they are looked
        // up and given listeners again. Callers run refreshPeriod after this so the new label gets
        // its text.
        m_BtnPeriod = (Button)findViewById(R.id.chart_SetPeriod);
        m_BtnPeriod.setOnTouchListener(this);
		m_BtnPeriod_Next = (Button)findViewById(R.id.chart_PeriodNext);
        m_BtnPeriod_Next.setOnTouchListener(this);
		m_BtnPeriod_Previous = (Button)findViewById(R.id.chart_PeriodPrevious);
        m_BtnPeriod_Previous.setOnTouchListener(this);
        m_Interval = (TextView)findViewById(R.id.chart_interval);
        m_Interval.setOnTouchListener(this);
	}
	
	//====================================================
	private void redarwPieChart(){
		// Adds a fresh PieChartView into Chart_Content, placed above the legend list.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.Chart_Content);

		RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams( 
      		  ViewGroup.LayoutParams.WRAP_CONTENT, 
      		  ViewGroup.LayoutParams.WRAP_CONTENT); 
          
        //將元件安排在 PieDataList 的上方
        lp.addRule(RelativeLayout.ABOVE,R.id.chart_PieDataList);
        // onDraw recomputes the vertical position and centers the chart horizontally on the
        // display, whatever is passed to setPos.
        m_PieChart = new PieChartView(this);
        m_PieChart.setData(m_TotalCount,mLsitCategoryPie);
        m_PieChart.setPos(60,5,180,180);
        rl.addView(m_PieChart,lp);
	}
	//============== 绘制长条图 =============	
	private void  redrawHistogramChart(){
		// Each bar's length is the item's share of m_TotalCount times 90% of the screen width. For
		// example, 30 of 120 on a 480-pixel screen gives 0.25 * 432 = 108 pixels.
		Display mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int SCREEN_W = mDisplay.getWidth();
		int MAX_LENTH = (int)(SCREEN_W*0.9);
		Float Ratio = Float.valueOf(0);
		Float Money = Float.valueOf(0);
		long Key;
        NumberFormat		nf = NumberFormat.getInstance();
		Random myNumGen = new Random();
		LinearLayout ContentLayout = (LinearLayout)this.findViewById(R.id.Chart_SVLayout);
		LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams( 
      		  ViewGroup.LayoutParams.FILL_PARENT, 
      		  ViewGroup.LayoutParams.WRAP_CONTENT); 
        lp.setMargins(0,10,0,0);
		//小数点后最多3位
        nf.setMaximumFractionDigits(3);
        //小数点后最小2位
        nf.setMinimumFractionDigits(2);		
        if(mLsitHistogramItems!=null){
        	for(Map.Entry<Long, Float> PieEntry:mLsitHistogramItems){
        		Key = PieEntry.getKey();
        		Money = PieEntry.getValue();
				// m_TotalCount is greater than 0 whenever this list holds entries, since the list
				// is filled only when Total > 0.
				Ratio = Float.valueOf(Money/m_TotalCount);
				int Length = (int)(Ratio*MAX_LENTH);
				// Opaque color with a random byte for each of red, green and blue.
				int color = 0xFF000000 | (0x10000* myNumGen.nextInt(256)) | (0x100*myNumGen.nextInt(256)) | myNumGen.nextInt(256);

				Histogram item = new Histogram(this,Length,color);
				TextView TextItem = new TextView(this);
				ContentLayout.addView(item,lp);
				// The ratio is shown as a percentage with 2 to 3 decimals, so 0.25 becomes 25.00.
				TextItem.setText(m_mapName.get(Key)+": $"+String.valueOf(Money)+" ("+nf.format(Ratio*100)+"%)");
				TextItem.setTextColor(0xFF43280C);
				TextItem.setTextSize(16);
				TextItem.setPadding(3, 0, 0, 0);
				ContentLayout.addView(TextItem);
        	}
        }
	}
	//====================== 取得圖像化的統計資料 ===============
	private float getCategoryStatistic(){
		// Sums money per category for the current period, skipping category 8, and returns the
		// total. On a positive total it also fills mLsitCategoryPie sorted largest first;
		// otherwise it empties that list.
		float Total = 0;
		DbAdapter	Db =  new DbAdapter(this);
		if(Db.open()!=null){
			
			// m_CategoryIndex is 0 on every path that reaches here.
			Cursor c = (Db.fetchAllTransactions(m_CategoryIndex,m_TimePeriod.DateBegin,m_TimePeriod.DateEnd));
			if(c!=null && c.moveToFirst()){
				m_mapCategoryStatistic = new HashMap<Long,Float>(CATEGORYS);
				startManagingCursor(c);
				// Exactly getCount rows are walked. Every branch calls moveToNext, so the loop
				// counter and the cursor position stay together.
				for(int i=0;i<c.getCount();i++){
					long Index = c.getLong(c.getColumnIndexOrThrow("CategoryIndex"));
					// Category 8 is the index that MyListAdapter's name table maps to
					// R.string.Income, and it is left out of both the map and the total.
					if(Index== 8L){
						c.moveToNext();
						continue;
					}
					float Money = c.getFloat(c.getColumnIndexOrThrow("Money"));
					
					// Repeated categories add to their running sum, so each index appears once in
					// the map.
					if(m_mapCategoryStatistic.containsKey(Index)){
						float tempMoney = m_mapCategoryStatistic.get(Index).floatValue();
						tempMoney +=Money;
						m_mapCategoryStatistic.put(Index, tempMoney);
					}
					else{
						m_mapCategoryStatistic.put(Index, Money);
					}
					Total+=Money;
					c.moveToNext();
				}
				// The cursor stops being managed before it is closed, so the activity will not
				// touch a closed cursor later.
				stopManagingCursor(c);
				c.close();
			}
			else if(c!=null)
				c.close();
			Db.close();
		}
		//分类统计排序
		if(Total>0){
			// Copying the entries into a list lets them be sorted by value.
			mLsitCategoryPie = new LinkedList<Map.Entry<Long,Float> >(m_mapCategoryStatistic.entrySet());
			Collections.sort(mLsitCategoryPie, new myItemCompare());
		}
		else{
			// When nothing was found, the old list is emptied so the pie and legend show no stale
			// slices.
			if(mLsitCategoryPie!=null){
				mLsitCategoryPie.clear();
			}
		}
		return Total;
	}
	//====================== 统计单一分类的项目统计资料 ===============
	private float getTargetCategoryStatistic(int Index){
		float Total = 0;
		// Sums money per item of the given category over m_Period_Start..m_Period_End and returns
		// the total. The maps are new on every call, so only the current category's items remain.
		m_mapHistogramItems = new HashMap<Long,Float>(20);
		m_mapName = new HashMap<Long,String>(20);

		DbAdapter	Db =  new DbAdapter(this);
		if(Db.open()!=null){
			Cursor c = (Db.fetchAllTransactions(Index,m_Period_Start,m_Period_End));
			if(c!=null && c.moveToFirst()){
				startManagingCursor(c);
				for(int i=0;i<c.getCount();i++){
					long ItemIndex = c.getLong(c.getColumnIndexOrThrow("ItemIndex"));
					String ItemName = c.getString(c.getColumnIndexOrThrow("Item"));
					float Money = c.getFloat(c.getColumnIndexOrThrow("Money"));
					
					// The first row seen for an item index provides its display name, and later
					// rows only add money.
					if(m_mapHistogramItems.containsKey(ItemIndex)){
						float tempMoney = m_mapHistogramItems.get(ItemIndex).floatValue();
						tempMoney +=Money;
						m_mapHistogramItems.put(ItemIndex, tempMoney);
					}
					else{
						m_mapHistogramItems.put(ItemIndex, Money);
						m_mapName.put(ItemIndex, ItemName);
					}
					Total+=Money;
					c.moveToNext();
				}
				stopManagingCursor(c);
				c.close();
			}
			else if(c!=null)
				c.close();
			Db.close();
		}
		//分类统计排序
		if(Total>0){
			// Sorted largest first, so the biggest item gets the top bar.
			mLsitHistogramItems = new LinkedList<Map.Entry<Long,Float> >(m_mapHistogramItems.entrySet());
			Collections.sort(mLsitHistogramItems, new myItemCompare());
		}
		else{
			if(mLsitHistogramItems!=null){
				mLsitHistogramItems.clear();
			}
		}
		return Total;
	}
	
	//========= 圖形 Jpie control ===========
	private class PieChartView extends View{
		/**
		 * Custom view that draws one sector per category entry, then a decorative overlay bitmap
		 * on top.
		 */
		private Context m_Context = null;
		private int m_screen_width = 0;
		private int m_screen_height = 0;
		private int m_xPos = 0;
		private int m_yPos = 0;		
		
		private float	m_TotalCount = 0;
		private List<Map.Entry<Long, Float>>	m_ListCategory;
		private Paint m_PaintPieOverlay;
		private Paint m_PaintItem;
		private Paint m_PaintItemStroke;
		private Paint m_PaintTextRect;
		private Paint m_PaintText;

		private Bitmap m_PieOverlay;
		private ArrayList<PieItem>	m_ArrayItems;
		//===========
		private RectF[] RtCategory = new RectF[CATEGORYS];
		/**
		 * Entry 0 is a placeholder, so category indexes starting at 1 index the table directly.
		 */
		private int[] m_CategoryNameResId = {
				0,
				R.string.Food,
				R.string.Closing,
				R.string.House,
				R.string.Transport,
				R.string.Education,
				R.string.Entertainment,
				R.string.Others};		
		
		/**
		 * Holder for a slice's category index, amount and color.
		 */
		private class PieItem{
			public long Index;
			public float Amount;
			public int Color;
		}  
		
		public PieChartView(Context context) {
			super(context);
			m_Context = context;
			m_PaintPieOverlay = new Paint();
			m_PaintPieOverlay.setAntiAlias(true);
			m_PaintPieOverlay.setStyle(Paint.Style.FILL);

			m_PaintItem = new Paint();
			m_PaintItem.setAntiAlias(true);
			m_PaintItem.setStyle(Paint.Style.FILL);			

			m_PaintItemStroke = new Paint();
			m_PaintItemStroke.setAntiAlias(true);
			m_PaintItemStroke.setStyle(Paint.Style.STROKE);			
			m_PaintItemStroke.setStrokeWidth(2);
			m_PaintItemStroke.setColor(0xffdcdcdc);
			
			m_PaintTextRect = new Paint();
			m_PaintTextRect.setAntiAlias(true);
			m_PaintTextRect.setAlpha(50);
			m_PaintTextRect.setStyle(Paint.Style.STROKE);
			m_PaintTextRect.setStrokeWidth(2);
			
			m_PaintText = new Paint();
			m_PaintText.setAntiAlias(true);
			m_PaintText.setAlpha(50);
			m_PaintText.setStyle(Paint.Style.FILL);
			m_PaintText.setColor(0xff000000);			
		}
		/**
		 * Stores a position and size in the view's fields.
		 */
		public void setPos(int XPos,int YPos,int Width,int Height){
			m_xPos = XPos;
			m_yPos = YPos;
			m_screen_width = Width;
			m_screen_height = Height;
		}
		/**
		 * Stores the total used as the divisor for sweep angles.
		 */
		public void setData(float TotalCount,List<Map.Entry<Long, Float> > ListData){
			m_TotalCount = TotalCount;
			m_ListCategory = ListData;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {	
			// Start angle in degrees. Each slice begins where the previous one ended, with 0 at
			// the canvas's 3 o'clock direction and angles growing clockwise.
			float fStart = 0;
			Display mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            NumberFormat		nf = NumberFormat.getInstance();
            
			//小数点后最多2位
            nf.setMaximumFractionDigits(2);
            //小数点后最小2位
            nf.setMinimumFractionDigits(2);
			//绘制
            m_PieOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.piechart_overlay);
            // The oval matches the overlay bitmap's size, centered on the display width and on the
            // view's own height.
            int XPos = (mDisplay.getWidth() - m_PieOverlay.getWidth())/2;
            m_yPos = (getHeight() - m_PieOverlay.getHeight())/2;            
			RectF oval1 = new RectF(XPos, m_yPos, XPos+m_PieOverlay.getWidth(), m_yPos+m_PieOverlay.getHeight());
			// Slices are drawn from the activity's mLsitCategoryPie, largest first.
			if(mLsitCategoryPie!=null){
				if(mLsitCategoryPie.size()>0){
					for(Map.Entry<Long, Float> PieEntry:mLsitCategoryPie){
						long Index = PieEntry.getKey();
						float Amount = PieEntry.getValue();
						// Sweep is the slice's share of 360 degrees; for example, 90 of a 360
						// total gives a 90-degree sector.
						float Ratio = Amount/m_TotalCount*360;
						// Category index 1 takes the first color.
						m_PaintItem.setColor(PieColors[(int)Index-1]);
						// The fill is drawn first, then a light gray 2-pixel outline over the same
						// sector marks the slice borders.
						canvas.drawArc(oval1, fStart,Ratio,true,m_PaintItem);	
						canvas.drawArc(oval1, fStart,Ratio,true,m_PaintItemStroke);
						fStart+=Ratio;
					}
					// The overlay goes last so it sits above every slice.
					canvas.drawBitmap(m_PieOverlay, XPos, m_yPos, m_PaintPieOverlay);
				}
			}
 			
		}
	}

	//===============================================================================
	private class MyListAdapter extends BaseAdapter{
		/**
		 * Legend rows are built in the constructor from mLsitCategoryPie, so a new adapter is
		 * needed after each reload.
		 */
		private LayoutInflater		m_LInflater;
		private Context 			m_Context = null;
		private ArrayList<Data>		m_ArrayData;
		NumberFormat nf;	// 金錢顯示格式
		/**
		 * Indexed directly by category index. Entry 0 is a placeholder, and entries run up to the
		 * index-13 slot.
		 */
		private int[] m_CategoryNameResId = {
				0,
				R.string.Food,
				R.string.Closing,
				R.string.House,
				R.string.Transport,
				R.string.Education,
				R.string.Entertainment,
				R.string.Others,
				R.string.Income,
				R.string.Medical,
				R.string.Investment,
				R.string.Insurance,
				R.string.Deposit,
				R.string.Debt	};		
		
		/**
		 * Color swatch drawables, indexed the same way as the name table.
		 */
		private int[] m_CategoryColorTag = {
				0,
				R.drawable.pie_food,
				R.drawable.pie_clothing,
				R.drawable.pie_housing,
				R.drawable.pie_transport,
				R.drawable.pie_education,
				R.drawable.pie_entertainment,
				R.drawable.pie_others,
				R.drawable.pie_income,
				R.drawable.pie_medecial,
				R.drawable.pie_invest,
				R.drawable.pie_insurence,
				R.drawable.pie_diposite,
				R.drawable.pie_debt};				
		
		
		
		private class  Data{
			long	Index = 0;
			float	Amount = 0;
			float	Ratio = 0;
		}
		//-----------------------------
		private class Holder{
			ImageView		ColorTag;
			TextView		TextName;
			TextView		TextRatio;
			TextView		TextAmount;
		}
		//---------------------------------------------------------------
		public MyListAdapter(Context context){
            // Each row keeps the category index, its amount and its percentage of m_TotalCount.
            int Counter = 0;
			m_Context = context;
			m_LInflater = LayoutInflater.from(m_Context);
			m_ArrayData = new ArrayList<Data>();
			//數字格式化
			nf = NumberFormat.getInstance();
			//小數點後最多1位
            nf.setMaximumFractionDigits(1);
            //小數點後最小1位
            nf.setMinimumFractionDigits(1);
            
            if(mLsitCategoryPie!=null){
            	for(Map.Entry<Long, Float> PieEntry:mLsitCategoryPie){
            		Data data = new Data();
            		data.Index = PieEntry.getKey();
            		data.Amount = PieEntry.getValue();
            		// For example, 45 of a 120 total gives 37.5, shown as "37.5%" by the
            		// one-decimal format.
            		data.Ratio = data.Amount/m_TotalCount*100;
            		m_ArrayData.add(data);
            		Counter++;
                }
            }
		}
		//---------------------------------------------------------------
		public int getCount() {
			return m_ArrayData.size();
		}
		//---------------------------------------------------------------
		public Object getItem(int position) {
			// Returns a newly built row view for the position.
			return getView(position, null, null);
		}
		//---------------------------------------------------------------
		public long getItemId(int position) {
			// The id is the category index, which MyListItemClickListener uses to pick the bar
			// chart. Out-of-range positions give 0.
			long id = 0;
			if(position<m_ArrayData.size()) {
				id = m_ArrayData.get(position).Index;
			}
			return id;
		}
		//---------------------------------------------------------------
		public View getView(int position, View convertView, ViewGroup parent){
			// Reused rows keep their Holder in the view tag, so the child views are looked up only
			// when a row is first inflated.
			Holder holder = new Holder();
			if(convertView==null){
				convertView = m_LInflater.inflate(R.layout.row_piedatalist, null);
				holder.ColorTag = (ImageView)convertView.findViewById(R.id.Pie_ColorTag);
				holder.TextName = (TextView)convertView.findViewById(R.id.Pie_Name);
				holder.TextRatio = (TextView)convertView.findViewById(R.id.Pie_Ratio);
				holder.TextAmount = (TextView)convertView.findViewById(R.id.Pie_Amount);
				convertView.setTag(holder);
			}
			else{
				holder = (Holder)convertView.getTag();
			}
			
			// The swatch and name are chosen by category index. The amount is shown as the raw
			// float after the currency string.
			holder.ColorTag.setBackgroundResource(m_CategoryColorTag[(int)m_ArrayData.get(position).Index]);
			holder.TextName.setText(m_CategoryNameResId[(int)m_ArrayData.get(position).Index]);
			holder.TextAmount.setText(m_Context.getString(R.string.Currency)+" "+m_ArrayData.get(position).Amount);
			holder.TextRatio.setText(nf.format(m_ArrayData.get(position).Ratio)+"%");

			return convertView;
		}
		
		/**
		 * Empties the row list when the adapter is finalized.
		 */
		@Override
		protected void finalize() throws Throwable {
			m_ArrayData.clear();
		}		
	}
	//==============================================================
	private class myItemCompare implements Comparator{		
		Map.Entry<Long, Float> ItemEntry;
		@SuppressWarnings("unchecked")
		public int compare(Object o1,Object o2){
			// Float values yield -1, 0 or 1 from compareTo. Swapping -1 and 1 sorts larger amounts
			// first, so 50 goes before 20.
			int ret= ((Comparable)((Map.Entry) (o1)).getValue()).
				compareTo(((Map.Entry) (o2)).getValue());
			if(ret== 1){
				ret = -1;
			}
			else if(ret==-1){
				ret = 1;
			}
			return ret;
		}
	}
	//============ Histogram View ===============
	private class Histogram extends TextView{
		/**
		 * Bar view 30 pixels high whose width is the length passed in.
		 */
		private int					m_Width = 0;
		private int					m_Height = 0;
		private int					m_Length = 0;
		private int					m_Total = 0;
		private int					m_Amount= 0;
		private int					m_Color = 0xFFFF0000;
        /**
         * RoundRectShape reads the corners as top-left, top-right, bottom-right, bottom-left, so
         * only the right end of the bar is rounded, with radius 4.
         */
        private float[]				m_OutRadii = new float[]{
                0,0,
                4,4,
                4,4,
                0,0};
		private LinearGradient		m_LG = null;
		/**
		 * Vertical gradient over the 30-pixel height: lighter at the top and bottom edges, darker
		 * in the middle.
		 */
		private int[]				Colors = new int[]{0xff4bafff, 0xff288cdc, 0xff4bafff};
		private Rect				m_Rect;
		private Paint				BarPaint;
		private Paint				TextPaint;
	    private ShapeDrawable		m_ShapeDrawable;
	    
		public Histogram(Context context,int Length,int Color){
			super(context);

			// The TextView is sized to the bar, so the layout reserves its length and height.
			this.setHeight(30);
			this.setWidth(Length);
			m_Length = Length;
			m_Color = Color;
			
			m_Rect = new Rect(0,0,Length,30);
			
			BarPaint = new Paint();
			// The gradient runs from y 0 to 30, matching the bar's height.
			m_LG = new LinearGradient(0, 0, 0, 30, Colors,null, Shader.TileMode.REPEAT);
			
	        m_ShapeDrawable = new ShapeDrawable( new RoundRectShape(m_OutRadii,null,null));
	        m_ShapeDrawable.getPaint().setShader(m_LG);
	        m_ShapeDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		}
		 /**
         * Draws a RoundRect.
         */
		@Override
		protected void onDraw(Canvas canvas){

			// Fills the shape over 0..length by 0..30 with the gradient.
			m_ShapeDrawable.setBounds(m_Rect);
			m_ShapeDrawable.draw(canvas);
			
		}

	}
	//====================================================
	// Dialog 關閉時套用新的期間，取消時不變
	//====================================================
	private class MyonPeriodDismissListener implements DialogInterface.OnDismissListener,DialogInterface.OnCancelListener{
		/**
		 * Applies the dialog's range when it closes normally and keeps the period unchanged when
		 * it is cancelled.
		 */
		int year1 = 0;
	    int month1 = 0;
	    int day1 = 0;
	    int year2 = 0;
	    int month2 = 0;
	    int day2 = 0;
	    int NewStartDate = 0;
	    int NewEndDate = 0;
	    /**
	     * Cancelling a dialog calls onCancel and then onDismiss, so this flag lets onDismiss tell
	     * the two cases apart.
	     */
	    boolean bCancel = false;
		public void onDismiss(DialogInterface dialog){
			if(bCancel==false){
				year1 = m_SetPeriodDialog.getStartYear();
		        // The dialog's months are 0-based, so 1 is added before encoding.
		        month1 = m_SetPeriodDialog.getStartMonth() + 1;
		        day1 = m_SetPeriodDialog.getStartDay();
		        year2 = m_SetPeriodDialog.getEndYear();
		        month2 = m_SetPeriodDialog.getEndMonth() + 1;
		        day2 = m_SetPeriodDialog.getEndDay();
		        
		        // Encoded like m_TodayDate, so the bounds can be compared as integers.
		        NewStartDate  = year1 * 10000 + month1 * 100 + day1;
		        NewEndDate  = year2 * 10000 + month2 * 100 + day2;
		        
		        // Stored as manual, so a later tap on the label jumps to the month period.
		        m_Period_Index = DxPeriod.PERIOD_MANUL;
		        // The picked range is kept within the stored transactions: a start before the
		        // oldest transaction becomes its date, and an end after today becomes today.
		        if(NewStartDate>=m_OldestDate){
		        	m_Period_Start = NewStartDate;
		        }
		        else{
		        	m_Period_Start = m_OldestDate;
		        }
		        if(NewEndDate<=m_TodayDate){
		        	m_Period_End = NewEndDate;
		        }
		        else{
		        	m_Period_End = m_TodayDate;
		        }
		        
		        // The clamped bounds go into m_TimePeriod too, so the label and the pie use the
		        // same range as the item bars.
		        m_TimePeriod.set(m_Period_Start, m_Period_End, m_OldestDate, m_TodayDate);
		        
				// Rebuilds the layout before refreshPeriod so the label being updated is the new
				// one.
				refreshChartContent();
				refreshPeriod(m_Period_Index);
			}
		}
		/**
		 * Runs before onDismiss for a cancel, so no new range is applied.
		 */
		public void onCancel(DialogInterface dialog) {
			bCancel = true;
		}
	};
	//====================================================================
	private class MyListItemClickListener implements AdapterView.OnItemClickListener{
		/**
		 * Opens the bar chart for the clicked legend row. The id is the category index from
		 * getItemId.
		 */
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Clicking the category already shown does nothing, which avoids an extra reload.
			if(m_CategoryIndex!=id){
				m_CategoryIndex = (int) id;
				refreshChartContent();
				refreshPeriod(m_Period_Index);
			}

		}
	};	
	
}
