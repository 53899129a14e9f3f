/*
 * Shows a pick list of accounts inside a container and reports the chosen one to the hosting
 * screen. setOnFocus replaces the container's child with the list layout, then fetchList reads
 * every account from the database, builds the adapter and sets the item click listener. A tap
 * passes the account's id and name to the context, which must be a TransactionContentController.
 * The list is read again from the database each time the page gets focus.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.bratenor.DataDefine.stAccountData;

import java.text.NumberFormat;
import java.util.ArrayList;

public class AccountSelection {
	private Context m_Context = null;
	private ListView m_List = null;
	private ListItemAdapter m_ListAdapter = null;
	private ArrayList<stAccountData> m_AccountArray = null;
	private ListItemClickListener m_ListItemClickListener = null;
	private NumberFormat nf = null;
	
	public AccountSelection(Context context) {
		m_Context = context;
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		// Budgets show up to two decimals with no forced zeros; in an English locale 1000 shows as
		// 1,000 and 7.5 as 7.5.
		nf.setMinimumFractionDigits(0);
		m_ListItemClickListener = new ListItemClickListener();
	}
	
	public void setOnFocus(ViewGroup ParentVG) {
		AnimationUtils.loadAnimation(m_Context,R.anim.scale_in);
		
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater!=null && ParentVG!=null) {
			// Only one page sits in the container, so the previous one is removed first.
			if(ParentVG.getChildAt(0)!=null)
				ParentVG.removeViewAt(0);
				
			View Child = inflater.inflate(R.layout.accountlist2,ParentVG);
			
			if(Child!=null) {
				m_List = (ListView)Child.findViewById(R.id.Accountlist);
				fetchList();
			}			
		}
	}
	
	private void fetchList() {
		m_AccountArray = null;
		// Each focus builds a new list, so accounts added elsewhere show up.
		m_AccountArray = new ArrayList<stAccountData>();
		stAccountData data = null;
		
		DbAdapter Db = new DbAdapter(m_Context);
		if(Db!=null) {
			Db.open();
			Cursor c = Db.fetchAllAccount();
			((Activity)m_Context).startManagingCursor(c);

			if(c!=null && c.moveToFirst()) {
				// Column indices are looked up once before the loop, since every row has the same
				// columns; a missing column throws.
				int Index_ID		= c.getColumnIndexOrThrow("_id");
				int Index_Type	= c.getColumnIndexOrThrow("Type");
				int Index_Name	= c.getColumnIndexOrThrow("Name");
				int Index_Budget	= c.getColumnIndexOrThrow("Money");
				int Index_Enable	= c.getColumnIndexOrThrow("Count_Enable");
				
				for(int i=0;i<c.getCount();i++) {
					data = new stAccountData();					
					data._id	= c.getLong(Index_ID);
					data.Type	= c.getInt(Index_Type);
					data.Name	= c.getString(Index_Name);
					data.Budget = c.getFloat(Index_Budget);
					data.bEnable = c.getInt(Index_Enable);
					m_AccountArray.add(data);
					c.moveToNext();
				}
				((Activity)m_Context).stopManagingCursor(c);
				c.close();
			}			
			Db.close();
			
			// The adapter and click listener are set even when no rows were read, which shows an
			// empty list.
			m_ListAdapter = new ListItemAdapter(m_Context);
			m_List.setAdapter(m_ListAdapter);
			m_List.setOnItemClickListener(m_ListItemClickListener);
		}
	}
	
	private class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// position indexes m_AccountArray directly, because the adapter serves that list in
			// order.
			long id = m_AccountArray.get(position)._id;			
			String name = m_AccountArray.get(position).Name;
			((TransactionContentController)m_Context).setAccount(id,name);
		}		
	}
	
	private class ListItemAdapter extends BaseAdapter {
		private Context m_ctx = null;
		private LayoutInflater m_LInflater;
		
		public ListItemAdapter(Context ctx) {
			m_ctx = ctx;
			m_LInflater = LayoutInflater.from(m_ctx);
		}

		@Override
		public int getCount() {
			return m_AccountArray.size();
		}

		@Override
		public Object getItem(int position) {
			return getView(position,null,null);
		}

		@Override
		public long getItemId(int position) {
			return m_AccountArray.get(position)._id;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			// A recycled row carries its Holder as a tag, so the lookups run only for new rows.
			if(convertView == null) {
				convertView = m_LInflater.inflate(R.layout.row_accountitem2, null);
				holder.Name = (TextView)convertView.findViewById(R.id.AccountName);
				holder.Budget = (TextView)convertView.findViewById(R.id.AccountBudget);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}	

			holder.Name.setText(m_AccountArray.get(position).Name);
			// Accounts with bEnable of 0 or below show "$ 0" whatever their budget; an enabled
			// account holding 99.999 shows "$ 100" after rounding to two decimals.
			if(m_AccountArray.get(position).bEnable>0) {
				float budget = m_AccountArray.get(position).Budget;
				holder.Budget.setText(new StringBuilder()
						.append("$ ")
						.append(nf.format(budget))
						.toString());
			} else {
				holder.Budget.setText("$ 0");
			}
						
			return convertView;
		}
		
		class Holder {
			ImageView GoDetail;
			TextView Name;
			TextView Budget;
		}
	}
}
