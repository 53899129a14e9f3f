/*
 * Moves money from the account being edited in AccountScreen to another account the user picks,
 * then writes the new balances, an optional fee expense and a transfer record to the database.
 * setFocus inflates the form, takes the export account from the host's position and copies the
 * remaining accounts as import choices. The account dialog, the date picker and the Execute button
 * then update shared fields on this object. Execute parses the two amounts and runs the database
 * writes; only when those succeed does it hide the keyboard, reload the host's account list and
 * return to it. The context passed in must be the AccountScreen activity, since it is cast to it
 * throughout.
 */
package app.bratenor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import app.bratenor.DataDefine.stAccountData;
import app.bratenor.DataDefine.stTransactionData;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class Account_Transfer implements IScreenContent {
	private Context 		m_Context = null;
	private ViewGroup 		m_ParentVG = null;
	
	// Page
	private Button 			m_BtnExecute = null;
	private Button 			m_BtnAccount = null;
	private Button			m_BtnDate = null;
	private EditText 		m_EditAmount = null;
	private EditText 		m_EditCableFee = null;
	
	private long			m_AccountOut = 0;
	private long			m_AccountIn = 0;
	
	// Popup dialog
	private DialogAccountList		m_DialogAccountList = null;
	private DatePickerDialog		m_DialogDatePicker = null;
	
	// Controller
	private OnClickManager	m_ClickManager = null;
	private NumberFormat	nf = null;
	
	// data
	private float 			m_Amount = 0;
	private float 			m_CableFee = 0;
	/**
	 * Selected transfer date packed as year*10000 + month*100 + day, the encoding both the fee
	 * transaction and the transfer record receive; the month is one-based here, unlike
	 * Calendar.MONTH.
	 */
	private int				m_Date = 0;
	/**
	 * Database id and position of the export account, both read from AccountScreen in setFocus;
	 * the position indexes the host's full account list, not m_ArrayAccounts.
	 */
	private long			m_ExpAccountID = -1;
	private long			m_ExpAccountPos = -1;
	private Calendar		m_Calendar = Calendar.getInstance();
	/**
	 * Import choices: the host's accounts minus the export account, so positions returned by the
	 * account dialog index this list.
	 */
	private ArrayList<stAccountData> m_ArrayAccounts = null;
	
	private stAccountData	m_ExportAccount = null;
	private stAccountData	m_ImportAccount = null;

	//-------------------------------------------------------
	public Account_Transfer(Context CTX){
		m_Context = CTX;
		
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
		
		// Starts on today's date; Calendar.MONTH is zero-based, hence the +1, so month index 2 on
		// day 5 yields the last four digits 0305.
		m_Date = m_Calendar.get(Calendar.YEAR)*10000 +(m_Calendar.get(Calendar.MONTH)+1)*100 +m_Calendar.get(Calendar.DATE);
		
	}
	public void setFocus(ViewGroup v) {
		LayoutInflater 	li = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View			Child = null;
		
		if(li != null && v != null){
			m_ParentVG = v;
			// Only the first child is removed before the new layout is inflated into the same
			// parent, replacing the page shown there.
			if(v.getChildAt(0) !=null)
				v.removeViewAt(0);
			
			// With a root given, inflate attaches the layout to v and returns v, so the lookups
			// below search the whole parent.
			Child = li.inflate(R.layout.account_transfercontent, v);
			if(Child != null){
				m_BtnExecute 		= (Button)Child.findViewById(R.id.Transfer_BtnExecute);
				m_BtnAccount		= (Button)Child.findViewById(R.id.Transfer_BtnAccount);
				m_EditAmount 		= (EditText)Child.findViewById(R.id.Transfer_Amount);
				m_EditCableFee 		= (EditText)Child.findViewById(R.id.Transfer_CableFee);
				m_BtnDate			= (Button)Child.findViewById(R.id.Transfer_BtnDate);

				m_ClickManager 	= new OnClickManager();
				m_BtnExecute.setOnClickListener(m_ClickManager);
				m_BtnAccount.setOnClickListener(m_ClickManager);
				m_BtnDate.setOnClickListener(m_ClickManager);
				
				m_ExpAccountID = ((AccountScreen)m_Context).getOnEditAccountData()._id;
				m_ExpAccountPos = ((AccountScreen)m_Context).getOnEditAccountPos();
				
				m_ArrayAccounts = new ArrayList<stAccountData>(5);
				// clone gives a new list holding the same account objects, so removing the export
				// account below leaves the host's list intact while budgets are still read from
				// the shared entries.
				m_ArrayAccounts = (ArrayList<stAccountData>)(((AccountScreen)m_Context).getArrayAccounts().clone());
				m_ExportAccount = m_ArrayAccounts.get((int)m_ExpAccountPos);
				m_ArrayAccounts.remove(m_ExportAccount); //remove the export account
				// With no other account, m_ImportAccount is null and executeTransfer refuses to run.
				m_ImportAccount = null;
				if(m_ArrayAccounts.size() > 0){
					m_ImportAccount = m_ArrayAccounts.get(0);
					// Defaults to the first remaining account so Execute works without opening the
					// picker.
					m_BtnAccount.setText(m_ArrayAccounts.get(0).Name);
				}
				m_BtnDate.setText(new StringBuilder().append(m_Calendar.get(Calendar.YEAR)).append("/")
						   	                         .append(m_Calendar.get(Calendar.MONTH)+1 ).append("/")
						   	                         .append(m_Calendar.get(Calendar.DATE)).toString());
			}
		}
		
	}
	//-------------------------------------------------------
	public void setLoseFocus() {
		;
	}
	//-------------------------------------------------------
	public void onBackKey(){ //back to EditAccount page
		// Returns to the edit page of the same account this screen started from.
		int Pos = ((AccountScreen)m_Context).getOnEditAccountPos();
		((AccountScreen)m_Context).gotoEditAccountPage(Pos);
	}	
	//-------------------------------------------------------
	private class OnClickManager implements View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.Transfer_BtnExecute:
				onBtnExecuteClick();
				break;
			case R.id.Transfer_BtnAccount:
				// A new dialog is built on each press over the import list; its selection is read
				// back in DialogDismissListener.
				m_DialogAccountList = new DialogAccountList(m_Context, m_ArrayAccounts);
				m_DialogAccountList.setOnDismissListener(new DialogDismissListener());
				m_DialogAccountList.show();
				break;
			case R.id.Transfer_BtnDate:
				// Opens on the last chosen date, since m_Calendar keeps the value set in
				// DateSetListener.
				m_DialogDatePicker = new DatePickerDialog(m_Context, new DateSetListener(), m_Calendar.get(Calendar.YEAR),
						 														 	 m_Calendar.get(Calendar.MONTH),
						 														 	 m_Calendar.get(Calendar.DATE));
				m_DialogDatePicker.show();
				break;
			}
		}
		
	}
	//-------------------------------------------------------
	private class DialogDismissListener implements DialogInterface.OnDismissListener{
		public void onDismiss(DialogInterface dialog) {
			int Pos;
			// Compares against the current dialog so dismissals of other dialogs are ignored; -1
			// means it closed without a choice.
			if(dialog == m_DialogAccountList){
				Pos = m_DialogAccountList.getSelectedAccountPos();
				if(Pos !=-1){
					m_ImportAccount = m_ArrayAccounts.get(Pos);
					m_BtnAccount.setText(m_ImportAccount.Name);
				}
			}
		}
	}
	//-------------------------------------------------------
	private class DateSetListener implements DatePickerDialog.OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear arrives zero-based, matching Calendar.set; the packed m_Date and the
			// button label add one.
			m_Calendar.set(year, monthOfYear, dayOfMonth);
			m_Date = m_Calendar.get(Calendar.YEAR)*10000 +(m_Calendar.get(Calendar.MONTH)+1)*100 +m_Calendar.get(Calendar.DATE);
			m_BtnDate.setText(new StringBuilder().append(m_Calendar.get(Calendar.YEAR)).append("/")
					   	                         .append(m_Calendar.get(Calendar.MONTH)+1 ).append("/")
					   	                         .append(m_Calendar.get(Calendar.DATE)).toString());
		}
	}	
	//-------------------------------------------------------
	private void onBtnExecuteClick(){
		// NumberFormat.parse reads the leading number in the current locale, so text with no
		// leading digits, including an empty field, throws and counts as 0.
		try{ m_Amount = nf.parse(m_EditAmount.getText().toString()).floatValue(); } 
		catch (ParseException e) { m_Amount = 0; }
		try{ m_CableFee = nf.parse(m_EditCableFee.getText().toString()).floatValue(); } 
		catch (ParseException e) { m_CableFee = 0; }
		
		// A zero or unparsable amount stops here, while an empty fee field is accepted as no fee;
		// negative values of either are rejected.
		if(m_Amount <= 0 || m_CableFee < 0)
			return;
		// Nothing below runs when there is no import account or the database did not open.
		if(executeTransfer() == false)
			return;
		
		View focusView = ((Activity)m_Context).getCurrentFocus();
		if (focusView != null) { //hide keyboard
	    	InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(),
	    				InputMethodManager.HIDE_NOT_ALWAYS);
		}

		//transfer executed, back to account list
		((AccountScreen)m_Context).refetchArrayAccounts();
		((AccountScreen)m_Context).backToListPage();
		//Cable fee, notify the main screen
		if(m_CableFee > 0){
			// Only a fee creates a transaction, so only then is MainScreen's handler sent message
			// 1; removing pending copies first keeps at most one queued.
			Handler Handler = MainScreen.getHandler();
			if(Handler != null) {
				Handler.removeMessages(1);
				Handler.sendEmptyMessage(1);
			}
		}
	}
	//-------------------------------------------------------
	private boolean executeTransfer(){
		// Returns false before any write when no import account exists or the database cannot
		// open; past those checks it always returns true.
		DbAdapter Db = new DbAdapter(m_Context);
		float Budget = 0;
		
		if(m_ImportAccount == null)
			return false;
		    
		if(Db == null || Db.open() == null)  
			return false;
		
		//set export account
		Budget = m_ExportAccount.Budget - m_Amount - m_CableFee;
		Db.updateAccount(m_ExportAccount._id, m_ExportAccount.Type, m_ExportAccount.Name, Budget, 1);
		
		//set import account
		Budget = m_ImportAccount.Budget + m_Amount;
		Db.updateAccount(m_ImportAccount._id, m_ImportAccount.Type, m_ImportAccount.Name, Budget, 1);
		
		//set cable fee
		if(m_CableFee > 0){
			// The fee becomes a spending transaction from the export account in the others
			// category, dated m_Date and linked to an item named by the Cable_Fee string through
			// the id addItem returns.
			stTransactionData TData = new stTransactionData();
			TData.PayAccount = m_ExportAccount._id;
			TData.AccountName = m_ExportAccount.Name;
			TData.CategoryIndex = DbAdapter.Category_OTHERS;
			TData.Date = m_Date;
			TData.Money = m_CableFee;
			TData.Item = m_Context.getString(R.string.Cable_Fee);
			long ItemId = Db.addItem(7, m_Context.getString(R.string.Cable_Fee), true);
			TData.ItemIndex = ItemId;
			Db.addNewTransaction(TData);
		}
		
		//insert an transfer record
		Db.addTransferRecord(m_ExportAccount._id, m_ImportAccount._id, m_ExportAccount.Name, 
							 m_ImportAccount.Name, m_Amount, m_ExportAccount.Budget - m_Amount - m_CableFee, 
							 m_ImportAccount.Budget + m_Amount, m_Date);
		
		
		Db.close();
		
		return true;
	}
}
