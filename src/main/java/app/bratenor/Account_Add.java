/*
 * Runs a two-page form for adding or editing one account inside a parent ViewGroup owned by
 * AccountScreen, which is the Context passed in and is cast to both Activity and AccountScreen.
 * m_Content_Index picks the page: a picker with five account-type buttons, or a detail form with
 * name, budget checkbox, budget, transfer, save and delete controls. The caller builds the object,
 * calls setIntent and, for edits, setEditAccount, then setOnFocus to draw the first page. Touch
 * handlers change m_Content_Index and call setOnFocus again to swap pages. Results go back through
 * AccountScreen's addAccount, updateAccount, deleteAccount and backToListPage.
 */
package app.bratenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.bratenor.DataDefine.stAccountData;

import java.text.NumberFormat;

/**
 * Holds one working copy of the account record in m_AccountData, and that copy is what both pages
 * read and write.
 */
public class Account_Add
{
	/**
	 * Mode values for setIntent; the mode decides whether save calls addAccount or updateAccount
	 * and where the back key leads.
	 */
	static public final short INTENT_ADD				  = 1;
	static public final short INTENT_EDIT				  = 2;
	
	/**
	 * Page indexes held in m_Content_Index; setOnFocus inflates account_type for 0 and
	 * account_detail for 1.
	 */
	static final private short CONTENT_ACCTYPE     		  = 0;
	static final private short CONTENT_DETAIL             = 1;
	
	private short       m_Intent                   = 0;
	private short       m_Content_Index            = 0;

  private Context     m_Context                  = null;
  private ViewGroup   m_ParentView               = null;
  
  private Button      m_BtnCash                  = null;
  private Button      m_BtnBank                  = null;
  private Button      m_BtnCreditCard            = null;
  private Button      m_BtnPrepaid               = null;
  private Button      m_BtnOthers                = null;
  
  private Button      m_BtnSave                  = null;
  private Button      m_BtnDelete                = null;
  private Button      m_BtnType                  = null;
  
  private Button      m_ImgType                 = null;
  private Button      m_BtnTransfer              = null;
  private ImageView   m_ImgCheckBox              = null;
  
  private TextView    m_TextTypeName             = null;
  private EditText    m_EditName                 = null;
  private EditText    m_EditBudget               = null;
  
  /**
   * Working record; setIntent and setEditAccount build a new stAccountData from the source's
   * fields, so edits reach the list only through addAccount or updateAccount.
   */
  private stAccountData m_AccountData            = null;
  
  /**
   * Configured in the constructor with no minimum and at most two fraction digits, so 1234.5
   * formats as "1,234.5" where the default locale groups by thousands, and parse reads that text
   * back.
   */
  private NumberFormat  nf                       = null;
  /**
   * Indexed directly by m_AccountData.Type in onBtnTypeTouch; slot 0 holds 0, and slots 1 to 5
   * hold the normal type images in the same order as the picker buttons.
   */
  private int TypeResource[] = {0,
					                     R.drawable.account_cash,
					                     R.drawable.account_bank,
					                     R.drawable.account_creditcard,
					                     R.drawable.account_prepaid,
					                     R.drawable.account_others,
					                     };
  
  /**
   * Pressed images for the type button, indexed by m_AccountData.Type exactly like TypeResource.
   */
  private int TypePressedResource[] = {0,
                                     R.drawable.account_cash_on,
                                     R.drawable.account_bank_on,
                                     R.drawable.account_creditcard_on,
                                     R.drawable.account_prepaid_on,
                                     R.drawable.account_others_on,
                                    };
  /**
   * One instance of each listener is shared by all buttons on its page and picks the handler by
   * view id, so any new button needs a new case there.
   */
  private TouchListener_Type     m_TouchListener_Type;
  private TouchListener_Detail   m_TouchListener_Detail;
  
  private Animation m_AnimIn                     = null;
  private Animation m_AnimOut                     = null;

  /**
   * Row passed to updateAccount and deleteAccount; only setEditAccount assigns it, so it stays 0
   * if that call is skipped.
   */
  private int m_PosEditAccount = 0;
  
  /**
   * Replaces the parent's first child with the page for m_Content_Index, looks up that page's
   * widgets and attaches the listeners. It returns without change if the inflater or the parent is
   * null. Fields belonging to the other page keep pointing at views that are no longer shown.
   */
  public void setOnFocus(ViewGroup ParentVG)
  {
	  LayoutInflater  inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  
	  if( inflater == null || ParentVG == null )
		  return;
	  
    m_ParentView = ParentVG;
    
    // Only index 0 is removed, so the parent is expected to hold this page as its only child;
    // inflating below then puts the new page back at index 0.
    if( ParentVG.getChildAt(0) != null )
      ParentVG.removeViewAt(0);
    
    View Child = null;
     
    switch(m_Content_Index)
    {
      case CONTENT_ACCTYPE:
    	// With a non-null root, inflate attaches the layout to ParentVG and returns ParentVG
    	// itself, so findViewById searches the whole parent.
    	Child = inflater.inflate(R.layout.account_type, ParentVG);
        m_BtnCash       = (Button)Child.findViewById(R.id.AccountType_Cash_Button);     
        m_BtnBank       = (Button)Child.findViewById(R.id.AccountType_Bank_Button);      
        m_BtnCreditCard = (Button)Child.findViewById(R.id.AccountType_CreditCard_Button); 
        m_BtnPrepaid    = (Button)Child.findViewById(R.id.AccountType_Prepaid_Button);   
        m_BtnOthers     = (Button)Child.findViewById(R.id.AccountType_Others_Button);    
        
        m_BtnCash.setOnTouchListener( m_TouchListener_Type );
        m_BtnBank.setOnTouchListener( m_TouchListener_Type );
        m_BtnCreditCard.setOnTouchListener( m_TouchListener_Type );
        m_BtnPrepaid.setOnTouchListener( m_TouchListener_Type );
        m_BtnOthers.setOnTouchListener( m_TouchListener_Type );
        break;
      case CONTENT_DETAIL:
    	// The detail page reads m_AccountData, so setIntent or setEditAccount must have filled it
    	// first.
    	Child = inflater.inflate(R.layout.account_detail, ParentVG);	
        m_BtnSave       = (Button)Child.findViewById( R.id.AccountDetail_BtnSave );
        m_BtnDelete     = (Button)Child.findViewById( R.id.AccountDetail_BtnDelete );
        m_TextTypeName  = (TextView)Child.findViewById( R.id.Accountcontent_NameHint );
        m_ImgType      = (Button)Child.findViewById( R.id.Accountcontent_Type );
        m_EditName      = (EditText)Child.findViewById( R.id.Accountcontent_Name );
        m_EditBudget    = (EditText)Child.findViewById( R.id.AccountContent_Budget );
        m_ImgCheckBox   = (ImageView)Child.findViewById( R.id.AccountContent_CheckBox );
        m_BtnTransfer   = (Button)Child.findViewById( R.id.AccountContent_BtnTransfer );
        
        m_BtnSave.setOnTouchListener( m_TouchListener_Detail );
        m_BtnDelete.setOnTouchListener( m_TouchListener_Detail );
        m_ImgType.setOnTouchListener( m_TouchListener_Detail );
        m_ImgCheckBox.setOnTouchListener( m_TouchListener_Detail );
        m_BtnTransfer.setOnTouchListener( m_TouchListener_Detail );
        
        // A Type with no matching case keeps the layout's own background and hint text for the
        // type button.
        switch(m_AccountData.Type)
        {
          case DbAdapter.Account_CASH:
        	m_ImgType.setBackgroundResource(R.drawable.account_cash);
            m_TextTypeName.setText( m_Context.getString(R.string.Account_Cash) );
            break;
          case DbAdapter.Account_BANK:
            m_ImgType.setBackgroundResource(R.drawable.account_bank);
            m_TextTypeName.setText( m_Context.getString(R.string.Account_Bank) );
            break;
          case DbAdapter.Account_CREDITCARD:
            m_ImgType.setBackgroundResource(R.drawable.account_creditcard);
            m_TextTypeName.setText( m_Context.getString(R.string.Account_CreditCard) );
            break;
          case DbAdapter.Account_PREPAID:
            m_ImgType.setBackgroundResource(R.drawable.account_prepaid);
            m_TextTypeName.setText( m_Context.getString(R.string.Account_Prepaid) );
            break;
          case DbAdapter.Account_OTHERS:
            m_ImgType.setBackgroundResource(R.drawable.account_others);
            m_TextTypeName.setText( m_Context.getString(R.string.Account_Others) );
            break;
        }
        
        m_EditName.setText(m_AccountData.Name);
        
        // When bEnable is above 0, the budget row is active and shows the stored Budget, and the
        // transfer button is made visible. Otherwise the field is emptied and locked, and the
        // transfer button keeps the visibility set in the layout.
        if( m_AccountData.bEnable > 0 )
        {
          m_ImgCheckBox.setBackgroundResource(R.drawable.checkbox_on);
          m_EditBudget.setBackgroundResource(R.drawable.account_inputbudget_on);
          m_EditBudget.setText( nf.format(m_AccountData.Budget) );
          m_BtnTransfer.setVisibility(View.VISIBLE);
        }
        else
        {
          m_ImgCheckBox.setBackgroundResource(R.drawable.checkbox_off);
          m_EditBudget.setBackgroundResource(R.drawable.account_inputbudget_off);
          m_EditBudget.setText("");
          m_EditBudget.setEnabled(false);
          m_EditBudget.setFocusable(false);
        }
        
        
        
        // 현금 통화
        if( m_AccountData._id == 1 )
        {
          // For the record with _id 1, the name field and type button are disabled; a disabled
          // view does not pass touches to its OnTouchListener, so onBtnTypeTouch cannot reopen the
          // picker.
          m_EditName.setEnabled(false);
          m_EditName.setFocusable(false);
          m_ImgType.setEnabled(false);
          
          if( m_AccountData.bEnable > 0 )
          {
            m_ImgCheckBox.setBackgroundResource(R.drawable.checkbox_on);
            m_EditBudget.setBackgroundResource(R.drawable.account_inputbudget_on);
            m_EditBudget.setText( nf.format(m_AccountData.Budget) );
          }
        }
        
        break;
    }    
  }
  
  public void setLoseFocus()
  {
    
  }
  
  /**
   * Starts in add mode on the type picker, but m_AccountData stays null until setIntent or
   * setEditAccount runs, so one of them must come before a type button is tapped.
   */
  public Account_Add(Context context)
  {
    m_Context = context;
    m_Intent      = INTENT_ADD;
    m_Content_Index = CONTENT_ACCTYPE;
    
    // Default-locale formatter used both to show Budget and to parse the budget field.
    nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(0);

    m_AnimIn = AnimationUtils.loadAnimation(m_Context, R.anim.slidein2);    
    
    m_TouchListener_Type = new TouchListener_Type();
    m_TouchListener_Detail = new TouchListener_Detail();      
  }
  
  /**
   * Takes an int and compares it with the short constants; any other value changes nothing. In
   * edit mode, a null record from getOnEditAccountData leaves m_AccountData as it was.
   */
  public void setIntent(int action_intent)
  {
    switch(action_intent)
    {
      case INTENT_ADD:
        m_Intent      = INTENT_ADD;
        m_Content_Index = CONTENT_ACCTYPE;
        m_AccountData   = new stAccountData();
        break;

      case INTENT_EDIT:
        m_Intent      = INTENT_EDIT;
        m_Content_Index = CONTENT_DETAIL;
        stAccountData temp = ((AccountScreen)m_Context).getOnEditAccountData();
        if( temp != null ){
          // Copies the fields into a new record, so changes made on the form do not touch
          // AccountScreen's object before save.
          m_AccountData = new stAccountData(temp._id, temp.Type, temp.Name, temp.Budget, temp.bEnable );
        }
        break;
    }
  }
  
  /**
   * Edit callers should use this so that save and delete act on the right list row; the record is
   * copied field by field, as in setIntent.
   */
  public void setEditAccount(int position, stAccountData data)
  {
    m_PosEditAccount = position;
    m_AccountData = new stAccountData(data._id, data.Type, data.Name, data.Budget, data.bEnable);        
  }
  
  /**
   * From the picker, add mode leaves for the list, while edit mode returns to the detail page it
   * came from with Type unchanged. From the detail page, add mode goes back to the picker and edit
   * mode leaves for the list.
   */
  public void onBackKey()
  {
    switch(m_Content_Index)
    {
      case CONTENT_ACCTYPE:
        if( m_Intent == INTENT_ADD )
        {
            m_ParentView.getChildAt(0);
        
            ((AccountScreen)m_Context).backToListPage();
        }
        else if( m_Intent == INTENT_EDIT )
        {
          // In edit mode the picker is reached only through onBtnTypeTouch, which has already
          // copied the typed name and budget into m_AccountData, so the rebuilt detail page shows
          // them.
          m_Content_Index = CONTENT_DETAIL;
          setOnFocus(m_ParentView);
        }
        break;
      case CONTENT_DETAIL:
        if( m_Intent == INTENT_ADD )
        {
          // Text typed on the detail page is not copied into m_AccountData here, so after a type
          // is picked again the form shows the record's stored Name.
          m_Content_Index = CONTENT_ACCTYPE;
          
          View Child = m_ParentView.getChildAt(0);
          if( Child != null )
            m_AnimIn = null;
          
          setOnFocus(m_ParentView);
        }
        else if( m_Intent == INTENT_EDIT )
        { 
          ((AccountScreen)m_Context).backToListPage();
        } 
        break;
    }
  }
  
  /**
   * Press shows the "on" image. A release inside the button sets Type and rebuilds as the detail
   * page, which replaces this button, so its image needs no reset. A release outside restores the
   * normal image.
   */
  private boolean onBtnCashTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        m_BtnCash.setBackgroundResource(R.drawable.account_cash_on);
        break;
      case MotionEvent.ACTION_UP:
        if( isHit(m_BtnCash, e) )
        {
          m_Content_Index = CONTENT_DETAIL;
          m_AccountData.Type = DbAdapter.Account_CASH;
          setOnFocus(m_ParentView);         
        }
        else
        {
          m_BtnCash.setBackgroundResource(R.drawable.account_cash);
        }
        break;
    }
    
    return true;
  }
  
  /**
   * Same press, release and hit handling as onBtnCashTouch, but it sets the bank type.
   */
  private boolean onBtnBankTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        m_BtnBank.setBackgroundResource(R.drawable.account_bank_on);
        break;
      case MotionEvent.ACTION_UP:
        if( isHit(m_BtnBank, e) )
        {
          m_Content_Index = CONTENT_DETAIL;
          m_AccountData.Type = DbAdapter.Account_BANK;
          setOnFocus(m_ParentView);
        }
        else
        {
          m_BtnBank.setBackgroundResource(R.drawable.account_bank);
        }
        break;
    }
    
    return true;
  }
  
  /**
   * Same handling as onBtnCashTouch, but it sets the credit-card type.
   */
  private boolean onBtnCreditCardTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        m_BtnCreditCard.setBackgroundResource(R.drawable.account_creditcard_on);
        break;
      case MotionEvent.ACTION_UP:
        if( isHit(m_BtnCreditCard, e) )
        {
          m_Content_Index = CONTENT_DETAIL;
          m_AccountData.Type = DbAdapter.Account_CREDITCARD;
          setOnFocus(m_ParentView);
        }
        else
        {
          m_BtnCreditCard.setBackgroundResource(R.drawable.account_creditcard);
        }
        break;
    }
    
    return true;
  }
  
  /**
   * Same handling as onBtnCashTouch, but it sets the prepaid type.
   */
  private boolean onBtnPrepaidTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        m_BtnPrepaid.setBackgroundResource(R.drawable.account_prepaid_on);
        break;
      case MotionEvent.ACTION_UP:
        if( isHit(m_BtnPrepaid, e) )
        {
          m_Content_Index = CONTENT_DETAIL;
          m_AccountData.Type = DbAdapter.Account_PREPAID;
          setOnFocus(m_ParentView);
        }
        else
        {
          m_BtnPrepaid.setBackgroundResource(R.drawable.account_prepaid);
        }
        break;
    }
    
    return true;
  }
  
  /**
   * Same handling as onBtnCashTouch, but it sets the others type.
   */
  private boolean onBtnOthersTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        m_BtnOthers.setBackgroundResource(R.drawable.account_others_on);
        break;
      case MotionEvent.ACTION_UP:
        if( isHit(m_BtnOthers, e) )
        {
          m_Content_Index = CONTENT_DETAIL;
          m_AccountData.Type = DbAdapter.Account_OTHERS;
          setOnFocus(m_ParentView);
        }
        else
        {
          m_BtnOthers.setBackgroundResource(R.drawable.account_others);
        }
        break;
    }
    
    return true;
  }
  
  /**
   * Shows the pressed or normal image for the current Type. On a release inside the button, it
   * stores the typed name and budget and then rebuilds the page as the type picker.
   */
  private boolean onBtnTypeTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        m_ImgType.setBackgroundResource(TypePressedResource[m_AccountData.Type]);
        break;
      case MotionEvent.ACTION_UP:
        m_ImgType.setBackgroundResource(TypeResource[m_AccountData.Type]);
        if( isHit(m_ImgType, e ) )
        {
          m_Content_Index = CONTENT_ACCTYPE;
          // The typed name and budget go to the record, so the rebuilt detail page shows them.
          m_AccountData.Name = m_EditName.getText().toString();
          try {
            // "1,234.5" parses to 1234.5 where the locale groups by thousands. Empty text, which
            // is what the field holds when the budget is off, throws ParseException, which is
            // swallowed, so the previous Budget stays.
            m_AccountData.Budget = nf.parse( m_EditBudget.getText().toString() ).floatValue();
          }catch( Exception e1 ){ };
          View Child = m_ParentView.getChildAt(0);
          if( Child != null )
            m_AnimIn = null;
          
          setOnFocus(m_ParentView);
        }
        break;
    }
    
    return true;
  }
  
  /**
   * Reacts only to ACTION_UP inside the box and toggles bEnable between 0 and 1. Turning it off
   * clears the field but keeps m_AccountData.Budget, so turning it back on shows the old amount
   * again. The transfer button's visibility is not changed here.
   */
  private boolean onBtnCheckboxTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_UP:
        if( isHit(m_ImgCheckBox, e) )
        {
          // 체크보드 상태 변경하기
          // 체크된 상태이면 버짓 없이 체크만
          if( m_AccountData.bEnable > 0 ) {
            m_AccountData.bEnable = 0;
            m_ImgCheckBox.setBackgroundResource(R.drawable.checkbox_off);
            m_EditBudget.setBackgroundResource(R.drawable.account_inputbudget_off);
            m_EditBudget.setText("");
            m_EditBudget.setEnabled(false);
            m_EditBudget.setFocusable(false);
            m_EditBudget.setClickable(false);
          } else {
            m_AccountData.bEnable = 1;
            m_ImgCheckBox.setBackgroundResource(R.drawable.checkbox_on);
            m_EditBudget.setBackgroundResource(R.drawable.account_inputbudget_on);
            m_EditBudget.setEnabled(true);
            m_EditBudget.setFocusable(true);
            m_EditBudget.setClickable(true);
            
            // A zero or negative Budget shows an empty field rather than "0".
            if( m_AccountData.Budget > 0 )
              m_EditBudget.setText( nf.format(m_AccountData.Budget) );
            else
              m_EditBudget.setText("");
            
            m_EditBudget.setFocusableInTouchMode(true);
          }
        }
        break;
    }
    
    return true;
  }
  
  /**
   * Resets the image on every release, and only a release inside the button opens the transfer
   * page; typed name and budget are not saved first.
   */
  private boolean onBtnTransferTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        m_BtnTransfer.setBackgroundResource(R.drawable.transfer_account_on);
        break;
      case MotionEvent.ACTION_UP:
        m_BtnTransfer.setBackgroundResource(R.drawable.transfer_account_off);
        if( isHit(m_BtnTransfer, e) )
        {
          ((AccountScreen)m_Context).gotoTransferPage();
        }
        break;
    }
    
    return true;
  }
  
  /**
   * A release inside the button starts the slide-out, saves only when the name is non-empty, hides
   * the keyboard and returns to the list. An empty name skips the save, but the page still closes.
   */
  private boolean onBtnSaveTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        m_BtnSave.setBackgroundResource(R.drawable.save_on);
        break;
      case MotionEvent.ACTION_UP:
        m_BtnSave.setBackgroundResource(R.drawable.save_off);
        if( isHit(m_BtnSave, e) )
        {
          View Child = m_ParentView.getChildAt(0);
          if( Child != null )
          {
            Animation Anim = AnimationUtils.loadAnimation(m_Context, R.anim.slideout2);
            Child.startAnimation(Anim);
          }
          
          String Name = m_EditName.getText().toString();
          if( Name != null && Name.length() != 0 )
          {
            m_AccountData.Name = Name;
            // The budget field is parsed only when the budget is enabled. With it off, the record
            // keeps whatever Budget it had, and a parse failure likewise keeps the previous value.
            if( m_AccountData.bEnable > 0 )
            {
              try {
                Number Budget = nf.parse( m_EditBudget.getText().toString() );
            
                m_AccountData.Budget = Budget.floatValue();
              }catch( Exception e1 ){ };
              
            }
             
            if( m_Intent == INTENT_ADD )
            {
              ((AccountScreen)m_Context).addAccount(m_AccountData);
            }
            else if( m_Intent == INTENT_EDIT )
            {
              ((AccountScreen)m_Context).updateAccount(m_PosEditAccount, m_AccountData);
            }
          }

          // The keyboard is hidden through the focused view's window token, so nothing is done
          // when no view has focus.
          View focusView  = ((Activity)m_Context).getCurrentFocus();
          if(focusView != null)
          {
            InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
          
          // Resets the page index before leaving, so a later setOnFocus in add mode starts from
          // the type picker.
          m_Content_Index = CONTENT_ACCTYPE;
          ((AccountScreen)m_Context).backToListPage();
        }
        
        break;
    }
    
    return true;
  }
  
  /**
   * Add mode simply discards the form and returns to the list. Edit mode never deletes the _id 1
   * record and only closes; any other record gets a yes/no dialog, and MyDeleteDialogListener does
   * the deletion.
   */
  private boolean onBtnDeleteTouch(MotionEvent e)
  {
    switch(e.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        m_BtnDelete.setBackgroundResource(R.drawable.delete_on);
        break;
      case MotionEvent.ACTION_UP:
        m_BtnDelete.setBackgroundResource(R.drawable.delete_off);
        if( isHit(m_BtnDelete, e) )
        {
          View Child;
          
          if( m_Intent == INTENT_ADD )
          {
            Child = m_ParentView.getChildAt(0);
            if( Child != null )
            {
              Animation Anim = AnimationUtils.loadAnimation(m_Context, R.anim.slideout2);
              Child.startAnimation(Anim);
            }
            
            m_Content_Index = CONTENT_ACCTYPE;
            ((AccountScreen)m_Context).backToListPage();
          }
          else if( m_Intent == INTENT_EDIT )
          {
            /* AlertDialog 생성 한후 어카운트 삭제 여부 컨펌 다이얼로그 생성 */
            if( m_AccountData._id == 1 ) // 현금은 삭제 불가능
            {
              Child = m_ParentView.getChildAt(0);
              if( Child != null )
              {
                Animation Anim = AnimationUtils.loadAnimation(m_Context, R.anim.slideout2);
                Child.startAnimation(Anim);
              }
              
              m_Content_Index = CONTENT_ACCTYPE;
              ((AccountScreen)m_Context).backToListPage();
            }
            else
            {
              AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
              builder.setMessage(m_Context.getString(R.string.Alarm_DeleteAccount));
              // One listener class serves both buttons and tells them apart by the which argument.
              builder.setPositiveButton(R.string.Text_YES, new MyDeleteDialogListener(m_Context));
              builder.setNegativeButton(R.string.Text_NO, new MyDeleteDialogListener(m_Context));
              builder.show();
            }
          }
        }
        
        break;
    }
    
    
    return true;
  }  
  
  /**
   * Coordinates are relative to the view, and the bounds are strict. In a 100×40 view, (50, 10) is
   * a hit, while x 0 or x 100 is a miss.
   */
  private boolean isHit(View v, MotionEvent e)
  {
    boolean bRet = false;
    float x = e.getX();
    float y = e.getY();
        
    if( x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight() )
      bRet = true;
    
    return bRet;
  }
  
  /**
   * Returns false for every event, so each button's own touch handling still runs after the
   * handler.
   */
  private class TouchListener_Type implements View.OnTouchListener
  {
    @Override
    public boolean onTouch(View v, MotionEvent e ) {
      switch( v.getId() )
      {
        case R.id.AccountType_Cash_Button:
          onBtnCashTouch(e);
          break;
        case R.id.AccountType_Bank_Button:
          onBtnBankTouch(e);
          break;
        case R.id.AccountType_CreditCard_Button:
          onBtnCreditCardTouch(e);
          break;
        case R.id.AccountType_Prepaid_Button:
          onBtnPrepaidTouch(e);
          break;
        case R.id.AccountType_Others_Button:
          onBtnOthersTouch(e);
          break;
      }
      
      return false;
    }
  }
  
  /**
   * Returns true, so the event is consumed and the views' own onTouchEvent does not run; the
   * handlers alone draw the pressed state.
   */
  private class TouchListener_Detail implements View.OnTouchListener
  {
    @Override
    public boolean onTouch(View v, MotionEvent e )
    {
      switch(v.getId())
      {
        case R.id.AccountDetail_BtnSave:
          onBtnSaveTouch(e);
          break;
        case R.id.AccountDetail_BtnDelete:
          onBtnDeleteTouch(e);
          break;
        case R.id.Accountcontent_Type:
          onBtnTypeTouch(e);
          break;
        case R.id.AccountContent_CheckBox:
          onBtnCheckboxTouch(e);
          break;
        case R.id.AccountContent_BtnTransfer:
          onBtnTransferTouch(e);
          break;
      }
      
      return true;
    }
  }
  
  /**
   * The positive button slides out the page, hides the keyboard, deletes row m_PosEditAccount and
   * only then returns to the list. The negative button does nothing more, and the dialog closes.
   */
  private class MyDeleteDialogListener implements DialogInterface.OnClickListener
  {
    private Context m_Ctx        = null;
    private int     m_Position    = 0;
    
    
    public MyDeleteDialogListener(Context ctx) {
      m_Ctx = ctx;
    }
      
    @Override
    public void onClick(DialogInterface dialog, int which) {
      View Child;
      
      switch( which ) 
      {
        case DialogInterface.BUTTON_POSITIVE:
          Child = m_ParentView.getChildAt(0);
          if( Child != null )
          {
            Animation Anim = AnimationUtils.loadAnimation(m_Context, R.anim.slideout2);
            Child.startAnimation(Anim);
          }
          
          View focusView  = ((Activity)m_Context).getCurrentFocus();
          if(focusView != null)
          {
            InputMethodManager inputManager = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((Activity)m_Context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
          
          m_Content_Index = CONTENT_ACCTYPE;
          ((AccountScreen)m_Context).deleteAccount(m_PosEditAccount);
          ((AccountScreen)m_Context).backToListPage();
          break;
          
        case DialogInterface.BUTTON_NEGATIVE:
          break;
      }
    }
  }
}
