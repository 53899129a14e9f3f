/*
 * Hosts the account pages in one activity, swapping the list, add/edit, transfer and
 * transfer-history views into a single container. It owns the account list read from the database,
 * hands it to AccountList through getArrayAccounts, and keeps it in step with add, update and
 * delete calls. Pages move between each other through the goto methods. These record the page
 * index, create the page object on first use and redraw through setContent. The same index routes
 * the back key to the current page's onBackKey.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import app.bratenor.DataDefine.stAccountData;

import java.util.ArrayList;

public class AccountScreen extends Activity {
	private static final short CONTENT_LIST = 0;
	private static final short CONTENT_EDIT = 1;	// not used
	private static final short CONTENT_ADD = 2;
	private static final short CONTENT_TRANSFER = 3;
	private static final short CONTENT_TRANSFERHISTORY = 4;
	
	private Context m_Context = null;
	/**
	 * Starts at CONTENT_LIST, so the first setContent in onCreate shows the list.
	 */
	private short m_ContentIndex = 0;
	private AccountList m_ContentList = null;
	private Account_Add m_ContentAdd = null;
	private Account_Transfer m_ContentTransfer = null;
	private Account_TransferHistory m_ContentHistroy = null;
	private ArrayList<stAccountData> m_ArrayAccount = null;	
	private long m_OnEditAccountID = -1;
	/**
	 * -1 means no account is being edited; gotoEditAccountPage sets it, and getOnEditAccountData,
	 * deleteAccount and updateAccount read it.
	 */
	private int m_OnEditAccountPos = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountscreen);
        
        // Must be set before fetchList, which opens the database through m_Context.
        m_Context = this;
        
        // The list has to exist before setContent, because AccountList.setOnFocus takes it from
        // getArrayAccounts.
        fetchList();        
        m_ContentList = new AccountList(this);
        
        setContent();
    }
    
    public ArrayList<stAccountData> getArrayAccounts() {
    	return this.m_ArrayAccount;
    }

    public stAccountData getOnEditAccountData() {
    	// Returns the list entry itself, so changes made to it show directly in the list.
    	return (m_OnEditAccountPos==-1) ? null : m_ArrayAccount.get(m_OnEditAccountPos);    	
    }
    
    public int getOnEditAccountPos() {
    	return m_OnEditAccountPos;
    }
    
    public void refetchArrayAccounts() {
    	// The old list object is emptied rather than only dropped, so a page still holding it,
    	// such as AccountList, shows no rows until it asks for the new one.
    	m_ArrayAccount.clear();
    	m_ArrayAccount = null;
    	fetchList();
    }
    
    public void addAccount(stAccountData Data) {
    	DbAdapter Db = new DbAdapter(m_Context);
		if(Db!=null) {
			if(Db.open()!=null) {
				long ID = Db.addNewAccount(Data.Type,Data.Name,Data.Budget,Data.bEnable);
				if(ID>0) {
					// Stores the caller's own object and writes the new row id into it.
					Data._id = ID;
					m_ArrayAccount.add(Data);
				}
				Db.close();
			}
		}
    }
    
    public void deleteAccount(int Position) {
    	if(Position<m_ArrayAccount.size()) {
			// Acts on the row recorded by gotoEditAccountPage, so that must have run first;
			// Position serves only for the bounds check.
			long ID = m_ArrayAccount.get(m_OnEditAccountPos)._id;
			
			DbAdapter Db = new DbAdapter(m_Context);
			if(Db!=null) {
				if(Db.open()!=null) {
					boolean bSuccess = Db.deleteAccount(ID);
					if(bSuccess) {
						m_ArrayAccount.remove(m_OnEditAccountPos);
					}
					Db.close();
				}
			}
		}
    }
    
    public void updateAccount(int position,stAccountData Data) {
    	if(position<m_ArrayAccount.size()) {
			// The list entry changed is the one at m_OnEditAccountPos, while the database row is
			// picked by Data._id.
			long accountId = m_ArrayAccount.get(m_OnEditAccountPos)._id;
			
			DbAdapter Db = new DbAdapter(m_Context);
			if(Db!=null) {
				if(Db.open()!=null) {
					boolean bSuccess = Db.updateAccount(
						Data._id, 
						Data.Type, 
						Data.Name, 
						Data.Budget,
						Data.bEnable);
					if(bSuccess) {
						m_ArrayAccount.get(m_OnEditAccountPos).Type = Data.Type;	
						m_ArrayAccount.get(m_OnEditAccountPos).Name = Data.Name;
						m_ArrayAccount.get(m_OnEditAccountPos).Budget = Data.Budget;
						m_ArrayAccount.get(m_OnEditAccountPos).bEnable = Data.bEnable;
					}
					Db.close();
				}
			}
		}
    }
    
    public void gotoEditAccountPage(int Position) {
    	m_ContentIndex = CONTENT_ADD;

    	if(m_ContentAdd==null)
			m_ContentAdd = new Account_Add(m_Context);
    	
    	m_OnEditAccountPos = Position;
    	// Position must be a valid index, since its entry is read here straight away.
    	m_OnEditAccountID = m_ArrayAccount.get(Position)._id;
    	// Editing reuses the add page; the value given to setIntent, 2 here and 1 in
    	// gotoAddAccountPage, is what separates the two modes.
    	m_ContentAdd.setIntent(2);
    	
    	setContent();
    }
    
    public void gotoAddAccountPage() {
    	m_ContentList.setLoseFocus();
    	m_ContentIndex = CONTENT_ADD;
		
		if(m_ContentAdd==null)
			m_ContentAdd = new Account_Add(this);
		
		m_ContentAdd.setIntent(1);
		
		setContent();
    }

    public void gotoTransferPage() {
    	m_ContentIndex = CONTENT_TRANSFER;

    	if(m_ContentTransfer==null)
			m_ContentTransfer = new Account_Transfer(this);

		setContent();
    }
    
    public void gotoTransferHistorypage() {
    	m_ContentIndex = CONTENT_TRANSFERHISTORY;
    	
    	if(m_ContentHistroy==null)
			m_ContentHistroy = new Account_TransferHistory(this);
    	
		setContent();
    }
    
    public void backToListPage() {
    	m_ContentIndex = CONTENT_LIST;
    	setContent();
    }
    
    private void setContent() {
    	RelativeLayout ContainerLayout = (RelativeLayout)findViewById(R.id.Account_Container);
    	// Each case hands the container to the current page, which removes the previous child and
    	// inflates its own layout; onCreate and the goto methods create the page object before its
    	// index is set.
    	switch(m_ContentIndex) {
    	case CONTENT_LIST:
    		m_ContentList.setOnFocus(ContainerLayout);
    		// Requests a collection after each swap, since the previous page's views have just
    		// been released.
    		System.gc();
    		break;
    	case CONTENT_ADD:
    		m_ContentAdd.setOnFocus(ContainerLayout);
    		System.gc();
    		break;
    	case CONTENT_TRANSFER:
    		m_ContentTransfer.setFocus(ContainerLayout);
    		System.gc();
    		break;
    	case CONTENT_TRANSFERHISTORY:
    		m_ContentHistroy.setFocus(ContainerLayout);
    		System.gc();
    		break;
    	}
    }
    
    //---------------------------------
    //   Deal with Key
    //---------------------------------
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		
		// Only back goes to the current page's onBackKey; other keys keep their default handling.
		if(keyCode!=KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode,event);
		// The list page's onBackKey finishes the activity, while the other pages handle back
		// themselves.
		switch(m_ContentIndex) {
		case CONTENT_LIST:
			m_ContentList.onBackKey();
			break;
		case CONTENT_ADD:
			m_ContentAdd.onBackKey();
			break;
		case CONTENT_TRANSFER:
			m_ContentTransfer.onBackKey();
			break;
		case CONTENT_TRANSFERHISTORY:
			m_ContentHistroy.onBackKey();
			break;
		}		
		
		// Back is always consumed, so its default handling never runs.
		return true;
	}
	
	
	/**
	 * Always leaves m_ArrayAccount non-null; if the database doesn't open or has no rows, the list
	 * stays empty.
	 */
	private void fetchList() {
		m_ArrayAccount = new ArrayList<stAccountData>();
		stAccountData data = null;
		
		DbAdapter Db = new DbAdapter(m_Context);
		if(Db!=null) {
			if(Db.open()!=null) {
				Cursor c = Db.fetchAllAccount();
				startManagingCursor(c);
		
				if(c!=null && c.moveToFirst()) {
					// Copies the five columns of each row into a new entry, advancing the cursor
					// once per pass for getCount passes.
					for(int i=0;i<c.getCount();i++) {
						data = new stAccountData();
						data._id = c.getLong(c.getColumnIndexOrThrow("_id"));
						data.Type = c.getInt(c.getColumnIndexOrThrow("Type"));
						data.Name = c.getString(c.getColumnIndexOrThrow("Name"));
						data.Budget = c.getFloat(c.getColumnIndexOrThrow("Money"));
						data.bEnable = c.getInt(c.getColumnIndexOrThrow("Count_Enable"));
						
						m_ArrayAccount.add(data);
						c.moveToNext();
					}
					stopManagingCursor(c);
					c.close();
				}
				Db.close();
			}
		}
	}
}
