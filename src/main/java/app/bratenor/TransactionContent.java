/*
 * Builds a transaction edit screen inside a parent view group, fills it from the hosting context's
 * transaction data, and sends the user's taps back to that context. The context serves both as an
 * Activity and as a TransactionContentController. setOnFocus inflates the layout, caches its
 * widgets in fields and writes the category, amount, item, shop, account, description and date
 * into them. One shared click listener sends each tapped widget to a controller call for save,
 * delete or one of several popups. setOnFocus must run before any click is handled, because the
 * listener reads the cached edit fields.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

public class TransactionContent{
	
	/**
	 * Cast to both Activity and TransactionContentController in later code, so a context that is
	 * not both throws ClassCastException at the first such cast.
	 */
	private Context m_Context = null;
	private int m_CategoryIndex = 0;
	private int m_CategoryImgId_On = 0;
	private int m_CategoryImgId_Off = 0;
	/**
	 * Packed date as read from the transaction data; m_Year, m_Month and m_Day are split out of it
	 * in setOnFocus.
	 */
	private int m_Date = 0;
	private int	m_Year = 0;
	private int m_Month = 0;
	private int m_Day = 0;
	private String m_Description = "";
	private float m_Money = 0;
	
	/**
	 * Formats the amount with at most two and at least zero fraction digits, so 3.0 shows as "3"
	 * and 12.5 as "12.5".
	 */
	private NumberFormat nf = null;
	
	private EditText m_EditItem;
	private EditText m_EditShop;
	private Button m_btnBack;
	private TextView m_TextCategory;
	private TextView m_TextMoney;
	private TextView m_TextItem;
	private TextView m_TextShop;
	private Button m_btnCategory;
	private Button m_btnDelete;
	private Button m_btnSave;
	private Button m_btnPayAccount;
	private Button m_btnDate;
	private Button m_btnDescription;
	private Button m_btnItemList;
	/**
	 * A single instance is shared by every clickable widget, and it tells them apart by view id.
	 */
	private ClickListener m_ClickListener = null;
	
	public TransactionContent(Context context){
		m_Context = context;
		nf=NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0); 
		m_ClickListener = new ClickListener();
	}
	
	/**
	 * Rebuilds the screen each time it is called, replacing whatever child sits at index 0 of the
	 * parent, then reloads every displayed value from the controller.
	 */
	public void setOnFocus(ViewGroup ParentVG){
		
		AnimationUtils.loadAnimation(m_Context, R.anim.scale_in);
	
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if( inflater != null )
		{
			if(ParentVG != null )
			{	
				// Only the first child is removed, so the parent is expected to hold at most the
				// previous content view before the new one is inflated.
				if( ParentVG.getChildAt(0) != null )
					ParentVG.removeViewAt(0);
				
				// With a non-null root, inflate attaches the layout to ParentVG and returns
				// ParentVG itself, so the findViewById calls below search the whole parent.
				View Child = inflater.inflate(R.layout.transaction_content, ParentVG);
				
				if( Child != null )
				{
					m_btnDelete = (Button)Child.findViewById(R.id.transactionDeleteButton);
					m_btnSave = (Button)Child.findViewById(R.id.transactionSaveButton);
					m_btnCategory = (Button)Child.findViewById(R.id.transaction_category);
					m_btnItemList = (Button)Child.findViewById(R.id.transaction_ItemList);
					m_btnPayAccount = (Button)Child.findViewById(R.id.transactionPayAccount);
					m_btnDate = (Button)Child.findViewById(R.id.transactionDate);
					m_btnDescription = (Button)Child.findViewById(R.id.transactionDescription);
					
					m_TextCategory = (TextView)Child.findViewById(R.id.transaction_categoryHint);
					m_TextMoney = (TextView)Child.findViewById(R.id.transaction_expense);
					m_TextItem  = (TextView)Child.findViewById(R.id.transaction_Item);
					m_TextShop  = (TextView)Child.findViewById(R.id.transaction_Shop);
					// The amount text view is clickable too; its click opens the money popup
					// instead of allowing direct editing.
					m_TextMoney.setOnClickListener(m_ClickListener);
					
					m_btnDelete.setOnClickListener(m_ClickListener);
					m_btnSave.setOnClickListener(m_ClickListener);
					m_btnCategory.setOnClickListener(m_ClickListener);
					m_btnItemList.setOnClickListener(m_ClickListener);
					m_btnPayAccount.setOnClickListener(m_ClickListener);
					m_btnDate.setOnClickListener(m_ClickListener);
					m_btnDescription.setOnClickListener(m_ClickListener);
					
					m_TextItem.setText(R.string.transaction_item);
					m_TextShop.setText(R.string.transaction_shop);
					
					m_EditItem = (EditText)Child.findViewById(R.id.transaction_EditItem);
					m_EditShop = (EditText)Child.findViewById(R.id.transaction_EditShop);
					
					// The category comes from the controller rather than from the transaction
					// data, and it selects both the hint text and the button icon.
					m_CategoryIndex = ((TransactionContentController) m_Context).getCategory();
					
					// An index that matches no case leaves the hint text and button background as
					// the layout defines them.
					switch(m_CategoryIndex)
					{
						case DbAdapter.Category_FOOD:
							m_TextCategory.setText(R.string.Food);
							m_btnCategory.setBackgroundResource(R.drawable.icon_food_selector);
							break;
						case DbAdapter.Category_CLOSE:
							m_TextCategory.setText(R.string.Closing);
							m_btnCategory.setBackgroundResource(R.drawable.icon_clothing_selector);
							break;
						case DbAdapter.Category_HOUSE:
							m_TextCategory.setText(R.string.House);
							m_btnCategory.setBackgroundResource(R.drawable.icon_housing_selector);
							break;
						case DbAdapter.Category_TRANS:
							m_TextCategory.setText(R.string.Transport);
							m_btnCategory.setBackgroundResource(R.drawable.icon_transport_selector);
							break;
						case DbAdapter.Category_EDUCATION:
							m_TextCategory.setText(R.string.Education);
							m_btnCategory.setBackgroundResource(R.drawable.icon_education_selector);
							break;
						case DbAdapter.Category_FUN:
							m_TextCategory.setText(R.string.Entertainment);
							m_btnCategory.setBackgroundResource(R.drawable.icon_entertainment_selector);
							break;
						case DbAdapter.Category_OTHERS:
							m_TextCategory.setText(R.string.Others);
							m_btnCategory.setBackgroundResource(R.drawable.icon_others_selector);
							break;
						case DbAdapter.Category_INCOME:
							m_TextCategory.setText(R.string.Income);
							m_btnCategory.setBackgroundResource(R.drawable.icon_income);
							break;
						case DbAdapter.Category_MEDICAL:
							m_TextCategory.setText(R.string.Medical);
							m_btnCategory.setBackgroundResource(R.drawable.icon_medical_selector);
							break;
						case DbAdapter.Category_INVESTMENT:
							m_TextCategory.setText(R.string.Investment);
							m_btnCategory.setBackgroundResource(R.drawable.icon_investment_selector);
							break;
						case DbAdapter.Category_INSURANCE:
							m_TextCategory.setText(R.string.Insurance);
							m_btnCategory.setBackgroundResource(R.drawable.icon_insurance_selector);
							break;
						case DbAdapter.Category_DEPOSIT:
							m_TextCategory.setText(R.string.Deposit);
							m_btnCategory.setBackgroundResource(R.drawable.icon_deposit_selector);
							break;
						case DbAdapter.Category_DEBT:
							m_TextCategory.setText(R.string.Debt);
							m_btnCategory.setBackgroundResource(R.drawable.icon_debt_selector);
							break;
							
					}	
				}
			
			// The lines from here on re-read getTransactionData() for each field instead of
			// keeping one reference, so every field reflects the controller's data at this moment.
			m_Money = ((TransactionContentController) m_Context).getTransactionData().Money;
			
			// For example, 1234.567 is rounded to two fraction digits and, in an English locale,
			// grouped as "1,234.57".
			m_TextMoney.setText(nf.format(m_Money));
			
			m_EditItem.setText( ((TransactionContentController) m_Context).getTransactionData().Item ); 
			m_EditShop.setText( ((TransactionContentController) m_Context).getTransactionData().ShopName );
			m_btnPayAccount.setText( ((TransactionContentController) m_Context).getTransactionData().AccountName );
			
			m_Description = ((TransactionContentController) m_Context).getTransactionData().Description;
			// An empty description shows the placeholder string, so the button never appears
			// blank.
			if( m_Description.length() > 0)
				m_btnDescription.setText( m_Description );
			else
				m_btnDescription.setText( R.string.transaction_description );
			
			m_Date = ((TransactionContentController) m_Context).getTransactionData().Date;
			 
			// Date is packed as yyyyMMdd
			m_Year = m_Date/10000;
			// Removes the year digits after dropping the day, for example 12340506 / 100 = 123405,
			// and 123405 - 123400 = 5.
			m_Month = m_Date/100 - m_Year*100;
			// Continuing the example, 12340506 - 12340000 - 500 = 6, so the button shows
			// "1234/5/6" without zero padding.
			m_Day = m_Date - (m_Year*10000) - (m_Month*100);
			m_btnDate.setText(m_Year + "/" + m_Month + "/" + m_Day);
			}
		}
	}
	
	private boolean isHit(View v, MotionEvent e)
	{
		boolean bRet = false;

		float x = e.getX();
		float y = e.getY();
		if(x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight())
			bRet = true;
		
		else
			bRet = false;
		
		return bRet;
	}
	
	/**
	 * The fields hold values only for the click being handled and are overwritten on each click.
	 */
	private class ClickListener implements View.OnClickListener
	{
		View focusView = null;
		String ItemName;
		String ShopName;
		
		@Override
		public void onClick(View v) {
			
			// Every case except delete first hides the soft keyboard and pushes the current item
			// and shop text to the controller, so the controller holds the typed text before it
			// saves or opens a popup.
			switch(v.getId()){
			case R.id.transactionSaveButton:

				focusView = ((Activity)m_Context).getCurrentFocus();
				
				// The keyboard is hidden only when some view has focus, since its window token is
				// needed to hide the soft input.
				if(focusView != null)
				{
					InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(),
			                   InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				// An empty item field is filled with the default item string before it is read, so
				// a saved transaction always has a non-empty item name, and the user sees that
				// default in the field.
				if(m_EditItem.getText().length() == 0){
					m_EditItem.setText(R.string.default_item);
				}
				
				// Names are pushed before saveTransaction so that the save uses the text currently
				// in the edit fields.
				ItemName = m_EditItem.getText().toString();
				ShopName = m_EditShop.getText().toString();
				((TransactionContentController) m_Context).setItemName(ItemName);
				((TransactionContentController) m_Context).setShopName(ShopName);
				((TransactionContentController) m_Context).saveTransaction();
				
				break;
			// Delete goes straight to the controller without hiding the keyboard or pushing the
			// typed item and shop text.
			case R.id.transactionDeleteButton:
				((TransactionContentController) m_Context).deleteTransaction();
				break;
			// The category popup receives the current item and shop text first, so those values
			// are already in the controller when the popup returns.
			case R.id.transaction_category:
				focusView = ((Activity)m_Context).getCurrentFocus();
				if(focusView != null)
				{
					InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(),
			                   InputMethodManager.HIDE_NOT_ALWAYS);
				}
				ItemName = m_EditItem.getText().toString();
				ShopName = m_EditShop.getText().toString();
				((TransactionContentController) m_Context).setItemName(ItemName);
				((TransactionContentController) m_Context).setShopName(ShopName);
				((TransactionContentController) m_Context).popupCategory();
				break;
			// This id belongs to the amount text view, not a button, and its click opens the money
			// popup.
			case R.id.transaction_expense:
				focusView = ((Activity)m_Context).getCurrentFocus();
				if(focusView != null)
				{	
					InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(),
			                   InputMethodManager.HIDE_NOT_ALWAYS);
				}
				ItemName = m_EditItem.getText().toString();
				ShopName = m_EditShop.getText().toString();
				((TransactionContentController) m_Context).setItemName(ItemName);
				((TransactionContentController) m_Context).setShopName(ShopName);
				((TransactionContentController) m_Context).popupMoney();
				break;
			// Opens the item history popup after the current item and shop text has been stored in
			// the controller.
			case R.id.transaction_ItemList:
				focusView = ((Activity)m_Context).getCurrentFocus();
				if(focusView != null)
				{	
					InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(),
			                   InputMethodManager.HIDE_NOT_ALWAYS);
				}
				ItemName = m_EditItem.getText().toString();
				ShopName = m_EditShop.getText().toString();
				((TransactionContentController) m_Context).setItemName(ItemName);
				((TransactionContentController) m_Context).setShopName(ShopName);
				((TransactionContentController) m_Context).popupItemHistory();
				break;
			// Opens the account popup with the same keyboard hiding and name push as the other
			// popups.
			case R.id.transactionPayAccount:
				
				focusView = ((Activity)m_Context).getCurrentFocus();
				if(focusView != null)
				{	
					InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(),
			                   InputMethodManager.HIDE_NOT_ALWAYS);
				}
				ItemName = m_EditItem.getText().toString();
				ShopName = m_EditShop.getText().toString();
				((TransactionContentController) m_Context).setItemName(ItemName);
				((TransactionContentController) m_Context).setShopName(ShopName);
				((TransactionContentController) m_Context).popupAccount();
				break;
			// Opens the calendar popup after the same keyboard hiding and name push.
			case R.id.transactionDate:
				focusView = ((Activity)m_Context).getCurrentFocus();
				if(focusView != null)
				{	
					InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(),
			                   InputMethodManager.HIDE_NOT_ALWAYS);
				}
				ItemName = m_EditItem.getText().toString();
				ShopName = m_EditShop.getText().toString();
				((TransactionContentController) m_Context).setItemName(ItemName);
				((TransactionContentController) m_Context).setShopName(ShopName);
				((TransactionContentController) m_Context).popupCalendar();
				break;	
			// Opens the description popup after the same keyboard hiding and name push.
			case R.id.transactionDescription:
				focusView = ((Activity)m_Context).getCurrentFocus();
				if(focusView != null)
				{	
					InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(),
			                   InputMethodManager.HIDE_NOT_ALWAYS);
				}
				ItemName = m_EditItem.getText().toString();
				ShopName = m_EditShop.getText().toString();
				((TransactionContentController) m_Context).setItemName(ItemName);
				((TransactionContentController) m_Context).setShopName(ShopName);
				((TransactionContentController) m_Context).popupDescription();
				break;	
			// Clicks from any other view id are ignored.
			default:
				break;
			}
		}
		
	}

}
