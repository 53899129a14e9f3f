/*
 * Puts the account-type picker into a parent ViewGroup, looks up its five buttons without
 * attaching listeners, and ends the AccountScreen activity on back. m_Content_Index is only ever 0
 * here, so setOnFocus always builds the picker and onBackKey always finishes.
 */
package app.bratenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Account_Edit
{
  static final private short CONTENT_ACCTYPE     		  = 0;
  static final private short CONTENT_DETAIL             = 1;
  
  private short       m_Content_Index            = 0;

  private Context     m_Context                  = null;
  private Button      m_BtnCash                  = null;
  private Button      m_BtnBank                  = null;
  private Button      m_BtnCreditCard            = null;
  private Button      m_BtnPrepaid               = null;
  private Button      m_BtnOthers                = null; 
  
  public void setOnFocus(ViewGroup ParentVG)
  {
    LayoutInflater  inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    // The old page at index 0 is removed only when the inflater, the parent and a first child all
    // exist; inflate below then attaches the picker to ParentVG.
    if( inflater != null && ParentVG != null && ParentVG.getChildAt(0) != null )
      ParentVG.removeViewAt(0);
    
    View Child = null;
    
    switch(m_Content_Index)
    {
      case CONTENT_ACCTYPE:
          Child = inflater.inflate(R.layout.account_type, ParentVG);
          m_BtnCash       = (Button)Child.findViewById(R.id.AccountType_Cash_Button);     
          m_BtnBank       = (Button)Child.findViewById(R.id.AccountType_Bank_Button);      
          m_BtnCreditCard = (Button)Child.findViewById(R.id.AccountType_CreditCard_Button); 
          m_BtnPrepaid    = (Button)Child.findViewById(R.id.AccountType_Prepaid_Button);   
          m_BtnOthers     = (Button)Child.findViewById(R.id.AccountType_Others_Button);    
        break;
    }    
  }
  
  public void setLoseFocus()
  {
    
  }
  
  public Account_Edit(Context context)
  {
    m_Context = context;
  }
  
  /**
   * On the picker page, back ends the whole AccountScreen activity instead of returning to a list
   * page.
   */
  public void onBackKey()
  {
    switch(m_Content_Index) {
      case CONTENT_ACCTYPE:
        ((AccountScreen)m_Context).finish();
        break;
    }
  }
  
  /**
   * Uses the same strict bounds test as in Account_Add: a point exactly on the left or right edge
   * counts as outside.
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
   * Both listener classes return false, so a view using them keeps its own touch handling.
   */
  private class TouchListener_Type implements View.OnTouchListener
  {
    @Override
    public boolean onTouch(View v, MotionEvent e ) {
      return false;
    }
  }
  
  private class TouchListener_Detail implements View.OnTouchListener
  {
    @Override
    public boolean onTouch(View v, MotionEvent e )
    {
      return false;
    }
  }
}
