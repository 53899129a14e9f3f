/*
 * Shows the account list page inside a container given by AccountScreen, and keeps the in-memory
 * account list in step with the database on add, delete and update. setOnFocus must run before the
 * other methods: it inflates the layout, wires the add and transfer-history buttons, and takes the
 * activity's own list from getArrayAccounts. From then on, the adapter and the add, delete and
 * update methods all work on the same list object the activity holds. Button touches and touches
 * on a row's edit icon call back into AccountScreen to switch pages. Database writes go first, and
 * the list changes only when the write reports success.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.bratenor.DataDefine.stAccountData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

public class AccountList {
	private Context m_Context = null;
	private ListView m_List = null;
	private Button m_BtnAdd = null;
	private Button m_BtnHistory = null;
	/**
	 * Shared with AccountScreen: setOnFocus sets it to the activity's list object, so it is null
	 * until then. If the activity replaces its list through refetchArrayAccounts, this still
	 * points at the old one until setOnFocus runs again.
	 */
	private ArrayList<stAccountData> m_aData = null;
	private NumberFormat nf = null;
	
	public AccountList(Context context) {
		m_Context = context;
		nf = NumberFormat.getInstance();
		// Budgets get up to two decimals with no forced trailing zeros; in an English locale 12.5
		// shows as 12.5, 3 as 3, and 1234.567 as 1,234.57.
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
	}
	
	public void setOnFocus(ViewGroup ParentVG) {
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater!=null && ParentVG!=null) {
			// The container holds one page at a time, so the previous page's view is dropped
			// before this one is inflated.
			if(ParentVG.getChildAt(0)!=null)
				ParentVG.removeViewAt(0);
				
			// Passing ParentVG as root attaches the layout and returns the parent itself, so the
			// lookups below search the whole container.
			View Child = inflater.inflate(R.layout.account_list,ParentVG);
			
			m_List = (ListView)Child.findViewById(R.id.Account_List);
			m_BtnAdd = (Button)Child.findViewById(R.id.Account_BtnAdd);
			m_BtnHistory = (Button)Child.findViewById(R.id.Account_BtnTransferRecord);
			// Both buttons share the listener class, which tells them apart by view id.
			m_BtnAdd.setOnTouchListener(new TouchListener());
			m_BtnHistory.setOnTouchListener(new TouchListener());
			
			m_aData = ((AccountScreen)m_Context).getArrayAccounts();
			ListItemAdapter adapter = new ListItemAdapter(m_Context);
			m_List.setAdapter(adapter);
		}
	}

	public void setLoseFocus() {
		
	}
	

	public void addAccount(stAccountData Data) {
		// The fields are copied into a new object, so the caller's instance is neither stored nor
		// given the new id.
		stAccountData data = new stAccountData(
			Data._id,
			Data.Type,
			Data.Name,
			Data.Budget,
			Data.bEnable
		);
		
		DbAdapter Db = new DbAdapter(m_Context);
		if(Db!=null) {
			if(Db.open()!=null) {
				long ID = Db.addNewAccount(Data.Type,Data.Name,Data.Budget,Data.bEnable);
				// addNewAccount yields the new row id; a value of 0 or below leaves the list
				// unchanged.
				if(ID>0) {
					data._id = ID;
					m_aData.add(data);
				}
				Db.close();
			}
		}
	}
	
	public void deleteAccount(int Position) {
		// Positions past the end are ignored; a negative position is not checked and must not be
		// passed.
		if(Position<m_aData.size()) {
			long ID = m_aData.get(Position)._id;
			
			DbAdapter Db = new DbAdapter(m_Context);
			if(Db!=null) {
				if(Db.open()!=null) {
					boolean bSuccess = Db.deleteAccount(ID);
					// The row leaves the list only after the database delete reports success, so
					// the list and the table stay aligned.
					if(bSuccess) {
						m_aData.remove(Position);
					}
					Db.close();
				}
			}
		}
	}
	
	public void updateAccount(int position,stAccountData Data) {
		if(position<m_aData.size()) {
			long accountId = m_aData.get(position)._id;
			
			DbAdapter Db = new DbAdapter(m_Context);
			if(Db!=null) {
				if(Db.open()!=null) {
					// The database row is found by Data._id while the list entry is found by
					// position, so callers must pass a matching pair.
					boolean bSuccess = Db.updateAccount(Data._id, Data.Type, Data.Name, Data.Budget,Data.bEnable);
					if(bSuccess) {
						// Fields are copied onto the existing list entry rather than replacing it,
						// so the _id kept in the list stays as it was.
						m_aData.get(position).Type = Data.Type;	
						m_aData.get(position).Name = Data.Name;
						m_aData.get(position).Budget = Data.Budget;
						m_aData.get(position).bEnable = Data.bEnable;
					}
					Db.close();
				}
			}
		}
	}
	

	public void onBackKey() {
		((AccountScreen)m_Context).finish();
	}
	
	private void fetchList() {
		// Builds a fresh list and points m_aData at it instead of at the activity's shared list.
		m_aData = new ArrayList<stAccountData>();
		stAccountData data = null;
		
		DbAdapter Db = new DbAdapter(m_Context);
		if(Db!=null) {
			if(Db.open()!=null) {
				Cursor c = Db.fetchAllAccount();
				((Activity)m_Context).startManagingCursor(c);

				if(c!=null && c.moveToFirst()) {
					// Walks getCount rows from the first, advancing the cursor once per pass; a
					// null or empty cursor leaves the list empty.
					for(int i=0;i<c.getCount();i++) {
						data = new stAccountData();
						data._id = c.getLong(c.getColumnIndexOrThrow("_id"));
						data.Type = c.getInt(c.getColumnIndexOrThrow("Type"));
						data.Name = c.getString(c.getColumnIndexOrThrow("Name"));
						data.Budget = c.getFloat(c.getColumnIndexOrThrow("Money"));
						data.bEnable = c.getInt(c.getColumnIndexOrThrow("Count_Enable"));
						
						m_aData.add(data);
						c.moveToNext();
					}
					((Activity)m_Context).stopManagingCursor(c);
					c.close();
				}
				Db.close();
			}
		}
	}
	
	/**
	 * Uses coordinates relative to the view, and the bounds are exclusive: for a view 100 pixels
	 * wide, x=0 and x=100 both count as outside.
	 */
	private boolean isHit(View v, MotionEvent e) {
		boolean bRet = false;
		float x = e.getX();
		float y = e.getY();
		if(x>0 && x<v.getWidth() && y>0 && y<v.getHeight())
			bRet = true;
		return bRet;
	}
	
	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// A press swaps in the "on" image and a release restores "off"; the page switch
			// happens only if the finger is lifted inside the button.
			if(v.getId()==R.id.Account_BtnAdd) {
				switch(e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_BtnAdd.setBackgroundResource(R.drawable.main_add_on);
					break;
				case MotionEvent.ACTION_UP:
					m_BtnAdd.setBackgroundResource(R.drawable.main_add_off);
					if(isHit(v,e)) {
						((AccountScreen)m_Context).gotoAddAccountPage();
					}
					break;
				}				
			} else if(v.getId()==R.id.Account_BtnTransferRecord) {
				switch(e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_BtnHistory.setBackgroundResource(R.drawable.transferhistory_on);
					break;
				case MotionEvent.ACTION_UP:
					m_BtnHistory.setBackgroundResource(R.drawable.transferhistory_off);
					if(isHit(v,e)) {
						((AccountScreen)m_Context).gotoTransferHistorypage();	
					}
					break;
				}				
			}
			// Returning false lets the button's own touch handling run as well.
			return false;
		}
	}
	
	private class ListItemAdapter extends BaseAdapter {
		private Context m_ctx = null;
		private LayoutInflater m_LInflater;
		private ArrayList<Map<Integer,Integer>> m_MapButtons;
		
		public ListItemAdapter(Context ctx) {
			m_ctx = ctx;
			m_LInflater = LayoutInflater.from(m_ctx);
		}

		@Override
		public int getCount() {
			return m_aData.size();
		}

		@Override
		public Object getItem(int position) {
			return getView(position,null,null);
		}

		@Override
		public long getItemId(int position) {
			return m_aData.get(position)._id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			// A recycled row already carries its Holder as a tag, so the view lookups run only for
			// newly inflated rows.
			if(convertView == null) {
				convertView = m_LInflater.inflate(R.layout.row_accountitem, null);
				holder.GoDetail = (ImageView)convertView.findViewById(R.id.AccountDetailButton);
				holder.Name = (TextView)convertView.findViewById(R.id.AccountName);
				holder.Budget = (TextView)convertView.findViewById(R.id.AccountBudget);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}	

			holder.Name.setText(m_aData.get(position).Name);
			
			// Accounts with bEnable of 0 or below show the currency and 0 whatever their Budget;
			// an enabled account with a budget of 250.5 shows the currency, a space and 250.5.
			if(m_aData.get(position).bEnable>0) {
				float budget = m_aData.get(position).Budget;
				holder.Budget.setText(new StringBuilder()
						.append(m_ctx.getString(R.string.Currency))
						.append(" ")
						.append(nf.format(budget))
						.toString());
			} else {
				holder.Budget.setText(new StringBuilder()
						.append(m_ctx.getString(R.string.Currency))
						.append(" 0")
						.toString());
			}
			
			// A new listener is set on every bind, so a recycled row's icon opens the position
			// that row now shows.
			holder.GoDetail.setOnTouchListener(new MyOnClick(position));			
			return convertView;
		}
		
		class Holder {
			ImageView GoDetail;
			TextView Name;
			TextView Budget;
		}
		
		private class MyOnClick implements View.OnTouchListener {
			private int m_Position = 0;
			
			public MyOnClick(int Position) {
				m_Position = Position;
			}
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch(e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.accountlistitemedit_on);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.accountlistitemedit_off);
					if(isHit(v,e)) { 						
						((AccountScreen)m_Context).gotoEditAccountPage(m_Position);
					}
					break;
				}
				// Returning true consumes the touch so the icon's own handling doesn't run, and
				// the release that follows the press still arrives here.
				return true;
			}
		}
	}
}
