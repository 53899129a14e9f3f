/*
 * Lets the user pick one account from a list in an untitled dialog and records the chosen row's
 * position. The two-argument constructor copies the given list, installs the layout and binds
 * MyListAdapter, which draws each account as a type icon plus its name. Tapping a row stores its
 * position and dismisses the dialog, after which the caller reads the result through
 * getSelectedAccountPos.
 */
package app.bratenor;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.bratenor.DataDefine.stAccountData;

import java.util.ArrayList;

public class DialogAccountList extends Dialog{
	private ArrayList<stAccountData> m_DataList;
	private MyListAdapter 			 m_Adapter;
	private ListView				 m_List;
	private Context					 m_Ctx;
	/**
	 * Row position of the last tapped account; stays -1 until a row is tapped.
	 */
	private int						 m_SelectedAccountPos;
	public DialogAccountList( Context ctx )
	{
		super(ctx);
		m_DataList = null;
		m_Adapter = null;
		m_List = null;
		m_Ctx = null;
		m_SelectedAccountPos = -1;
		// Runs before any setContentView, as the platform requires for window features.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		m_Ctx = ctx;
	}
	public DialogAccountList( Context ctx, ArrayList<stAccountData> list )
	{
		this(ctx);
		// The clone is shallow: adding or removing entries in the caller's list later does not
		// change the rows shown, but the account objects themselves are shared.
		m_DataList = (ArrayList<stAccountData>)list.clone();
		setContentView(R.layout.dialog_accountlist);
		m_List = (ListView)findViewById( R.id.Dialog_AccountList );
		m_Adapter = new MyListAdapter();
		m_List.setAdapter( m_Adapter );
		m_List.setOnItemClickListener( new MyItemClickListener() );
	}
	public int getSelectedAccountPos()
	{
		return m_SelectedAccountPos;
	}
	private class MyItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the cloned list, so it matches the caller's list as it was when
			// the dialog was built.
			m_SelectedAccountPos = position;
			dismiss();
		}
		
	}
	private class MyListAdapter extends BaseAdapter
	{
		private LayoutInflater m_LInflater = null;
		public MyListAdapter()
		{
			m_LInflater = LayoutInflater.from(m_Ctx);
		}
		@Override
		public int getCount() {
			return m_DataList.size();
		}

		@Override
		public Object getItem(int position) {
			return getView( position, null, null);
		}

		@Override
		public long getItemId(int position) {
			// The account's _id is reported as the row id.
			return m_DataList.get(position)._id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the Holder stored in its tag and skips the view lookups.
			Holder h = new Holder();
			if( convertView == null )
			{
				convertView = m_LInflater.inflate(R.layout.listitem_accounts, null);
				h.Icon = (ImageView)convertView.findViewById( R.id.ListItem_AccountsImg );
				h.Name = (TextView)convertView.findViewById( R.id.ListItem_AccountsName );
				convertView.setTag(h);
			}
			else
			{
				h = (Holder)convertView.getTag();
			}
			// Type picks the icon from the five account kinds defined in DbAdapter.
			switch( m_DataList.get(position).Type )
			{
			case DbAdapter.Account_CASH:
				h.Icon.setImageResource(R.drawable.account_cash);
				break;
			case DbAdapter.Account_BANK:
				h.Icon.setImageResource(R.drawable.account_bank);
				break;
			case DbAdapter.Account_CREDITCARD:
				h.Icon.setImageResource(R.drawable.account_creditcard);
				break;
			case DbAdapter.Account_PREPAID:
				h.Icon.setImageResource(R.drawable.account_prepaid);
				break;
			case DbAdapter.Account_OTHERS:
				h.Icon.setImageResource(R.drawable.account_others);
				break;
			}
			h.Name.setText( m_DataList.get(position).Name );
			return convertView;
		}
		
		private class Holder
		{
			ImageView Icon;
			TextView  Name;
		}
	}
}
