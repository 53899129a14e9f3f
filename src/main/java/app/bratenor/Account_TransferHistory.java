/*
 * Shows saved transfer records ten at a time with Previous and Next paging. fetchListDta opens the
 * database, moves a cursor to m_StartIndex and copies up to m_ItemCount rows into m_ArrayData,
 * which MyListAdapter renders. Each page change refetches, rebinds the adapter and rewrites the
 * period label, while m_MaxCount, taken from the cursor's row count on each fetch, bounds forward
 * paging. onBackKey resets to the first page before handing control back to AccountScreen, the
 * type the context must have.
 */
package app.bratenor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class Account_TransferHistory implements IScreenContent {
	private Context 		m_Context = null;
	private Button		 	m_BtnNext = null;
	private Button 			m_BtnPrevious = null;
	private TextView 		m_TextPeriod = null;
	private ListView	 	m_List = null;
	private ArrayList<HistoryData>	m_ArrayData = null;
	MyListAdapter			m_ListAdapter = null;
	private NumberFormat	nf = null;
	/**
	 * Cursor position of the first row on the current page; it moves in steps of m_ItemCount and
	 * cannot go negative because Previous only acts from a nonzero start.
	 */
	private int				m_StartIndex = 0;
	private int				m_EndIndex = 9;
	/**
	 * Page size, used both as the row limit in fetchListDta and as the paging step.
	 */
	private int				m_ItemCount = 10;
	/**
	 * Total transfer records counted on the last fetch that found rows.
	 */
	private int				m_MaxCount = 0;

	public Account_TransferHistory(Context CTX){
		m_Context = CTX;
		
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);

		m_ArrayData = new ArrayList<HistoryData>(10);
	}

	public void onBackKey(){ //back to account list page
		// Resetting here makes the next visit open on the first page; dropping the adapter
		// detaches the list from the cleared data.
		m_StartIndex = 0;
		m_ArrayData.clear();
		m_List.setAdapter(null);
		m_ListAdapter = null;
		((AccountScreen)m_Context).backToListPage();
	}	
	public void setFocus(ViewGroup v) {
		LayoutInflater 	li = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View			Child = null;
		
		if(li != null && v != null){
			if(v.getChildAt(0) !=null)
				v.removeViewAt(0);
			
			Child = li.inflate(R.layout.account_transferhistory, v);
			// Data is fetched before the adapter is attached, so the first layout pass already
			// sees the page's rows.
			fetchListDta();
			m_List = (ListView)Child.findViewById(R.id.TransferHistory_List);
			m_ListAdapter = new MyListAdapter(m_Context);
			m_List.setAdapter(m_ListAdapter);
			
			m_BtnPrevious = (Button)Child.findViewById(R.id.TransferHistory_Previous);
			m_BtnNext = (Button)Child.findViewById(R.id.TransferHistory_Next);
			m_BtnPrevious.setOnClickListener(new MyClickManager());
			m_BtnNext.setOnClickListener(new MyClickManager());
			m_TextPeriod = (TextView)Child.findViewById(R.id.TransferHistory_TextPeriod);
			// The label always spans m_ItemCount from the start, e.g. start 10 prints 11-20.
			m_TextPeriod.setText(new StringBuilder().append(m_Context.getString(R.string.Last))
													.append(" ")
													.append(m_StartIndex+1)
													.append("-")
													.append(m_StartIndex+m_ItemCount)
													.append(" ")
													.append(m_Context.getString(R.string.Records))
													.toString());
		}
	}
	public void setLoseFocus() {
		;
	}
	//-------------------------------------------------------
	private void fetchListDta(){
		DbAdapter Db = new DbAdapter(m_Context);
		Cursor	c;
		HistoryData DisplayData = null;
		
		if(Db != null && Db.open() != null){
			if((c = Db.fetchAllTransferRecord()) != null){
				// An empty result leaves m_ArrayData and m_MaxCount as they were.
				if (c.moveToFirst()){
					m_MaxCount = c.getCount();
					// moveToFirst already sits at row 0, so repositioning is only needed for later
					// pages, e.g. start 20 jumps to the 21st row.
					if(m_StartIndex > 0)
						c.moveToPosition(m_StartIndex);
					m_ArrayData.clear();
					// Reads at most m_ItemCount rows and stops early when the cursor runs out, so
					// 25 records at start 20 give a last page of 5 rows.
					for(int i =0; i < m_ItemCount; i++){
						DisplayData = new HistoryData();
						DisplayData.AccountName_Export = 	c.getString	(c.getColumnIndexOrThrow("AccName_Export"));
						DisplayData.AccountName_Import = 	c.getString	(c.getColumnIndexOrThrow("AccName_Import"));
						DisplayData.Balance_Export = 		c.getFloat	(c.getColumnIndexOrThrow("Balance_Export"));
						DisplayData.Balance_Import = 		c.getFloat	(c.getColumnIndexOrThrow("Balance_Import"));
						DisplayData.TransferAmount = 		c.getFloat	(c.getColumnIndexOrThrow("Money"));
						DisplayData.Date = 					c.getInt	(c.getColumnIndexOrThrow("Date"));
						m_ArrayData.add(DisplayData);
						
						if(!c.moveToNext())
							break;
					}
				}
				c.close();
			}
			Db.close();
		}
	}
	//-------------------------------------------------------
	private class HistoryData{
		String AccountName_Export = "";
		String AccountName_Import = "";
		float TransferAmount = 0;
		float Balance_Export = 0;
		float Balance_Import = 0;
		int Date = 0;
	}
	//************************************************************
	private class MyListAdapter extends BaseAdapter{
		private LayoutInflater m_LInflater = null;
		
	    public MyListAdapter(Context context) {
	    	m_LInflater = LayoutInflater.from(context);
	    }
	    public int getCount() { return m_ArrayData.size(); }
	    /**
	     * Returns a view built for the row, not the HistoryData entry.
	     */
	    public Object getItem(int position) { return getView(position, null, null); }
	    public long getItemId(int position) { return position; }
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	String Year = "", Month = "", Date = "";
	    	String YearMonthDate = "";
	    	Holder		holder = new Holder();
	    	
	    	// Views handed back by the ListView are reused with their Holder tag, so the six
	    	// lookups run only once per inflated row view.
	    	if (convertView == null) {
	    		convertView = m_LInflater.inflate(R.layout.listitem_transfer, null);
	    		holder.TextAmount = (TextView) convertView.findViewById(R.id.Transfer_Amount);
	    		holder.TextDate = (TextView) convertView.findViewById(R.id.Transfer_Date);
	    		holder.TextAccountName_Exp = (TextView) convertView.findViewById(R.id.Transfer_AccountExp);
	    		holder.TextAccountName_Imp = (TextView) convertView.findViewById(R.id.Transfer_AccountImp);
	    		holder.TextBalance_Exp = (TextView) convertView.findViewById(R.id.Transfer_BalanceExp);
	    		holder.TextBalance_Imp = (TextView) convertView.findViewById(R.id.Transfer_BalanceImp);
	    		convertView.setTag(holder);
	    	} 
	    	else {
	    		holder =  (Holder)convertView.getTag();
	    	}
	    	
	    	//item amount
	    	holder.TextAmount.setText(nf.format(m_ArrayData.get(position).TransferAmount));
			
	    	//date
			YearMonthDate = String.valueOf(m_ArrayData.get(position).Date);
			// Only an eight-digit value is split, at characters 0-4, 4-6 and 6-8; any other length
			// leaves the parts empty so only the separators show.
			if(YearMonthDate.length() == 8){
				Year = YearMonthDate.substring(0, 4);
				Month = YearMonthDate.substring(4, 6);
				Date = YearMonthDate.substring(6, 8);
			}
			// The newline after the year puts month and day on a second line of the row.
			holder.TextDate.setText(new StringBuilder().append(Year).append("/").append("\n")
													   .append(Month).append("/")
													   .append(Date).toString());
			
			//account name & balance
			holder.TextAccountName_Exp.setText(m_ArrayData.get(position).AccountName_Export);
			holder.TextAccountName_Imp.setText(m_ArrayData.get(position).AccountName_Import);
			holder.TextBalance_Exp.setText(nf.format(m_ArrayData.get(position).Balance_Export));
			holder.TextBalance_Imp.setText(nf.format(m_ArrayData.get(position).Balance_Import));		
			
			return convertView;
	    }
	    //**********************************************************
	    private class Holder{
	    	TextView TextAmount;	//amount
	     	TextView TextDate;		//date
	    	TextView TextAccountName_Exp;	//account export's name
	    	TextView TextAccountName_Imp;	//account import's name
	    	TextView TextBalance_Exp;	//account export's balance
	    	TextView TextBalance_Imp;	//account import's balance
	    }
	}
	//-------------------------------------------------------
	private class MyClickManager implements View.OnClickListener{
		public void onClick(View v) {
			// Steps back one page when not on the first; setting the adapter to null and back
			// makes the ListView rebuild from the refetched m_ArrayData.
			if(v.getId() == R.id.TransferHistory_Previous){
				if(m_StartIndex != 0){
					m_StartIndex = m_StartIndex - m_ItemCount;
					m_EndIndex = m_StartIndex + m_ItemCount;
					fetchListDta();
					m_List.setAdapter(null);
					m_List.setAdapter(m_ListAdapter);
					m_TextPeriod.setText(new StringBuilder().append(m_Context.getString(R.string.Last))
							.append(" ")
							.append(m_StartIndex+1)
							.append("-")
							.append(m_StartIndex+m_ItemCount)
							.append(" ")
							.append(m_Context.getString(R.string.Records))
							.toString());
				}
			}
			else if(v.getId() == R.id.TransferHistory_Next){
				// Advances only while records lie past this page, e.g. with 25 records the start
				// moves 0, 10, 20 and then stops, since 30 is not below 25.
				if(m_StartIndex+m_ItemCount < m_MaxCount){
					m_StartIndex = m_StartIndex + m_ItemCount;
					m_EndIndex = m_StartIndex + m_ItemCount;
					fetchListDta();
					m_List.setAdapter(null);
					m_List.setAdapter(m_ListAdapter);
					m_TextPeriod.setText(new StringBuilder().append(m_Context.getString(R.string.Last))
							.append(" ")
							.append(m_StartIndex+1)
							.append("-")
							.append(m_StartIndex+m_ItemCount)
							.append(" ")
							.append(m_Context.getString(R.string.Records))
							.toString());
				}
			}
		}
		
	}
}
