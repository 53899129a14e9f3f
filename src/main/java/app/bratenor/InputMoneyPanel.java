/*
 * A numeric keypad that builds a money amount one character at a time and hands the parsed value
 * to the hosting context. setOnFocus inflates the keypad into a parent view group and routes every
 * key through one TouchListener, which dispatches by view id to a per-key handler. Each handler
 * swaps the key's pressed image and, on a release inside the key, calls input or delete. Those two
 * keep m_MoneyBox and the displayed text in step, while m_HasDot tracks whether a decimal point is
 * present. The enter key parses the displayed text as a float and passes any non-zero value to the
 * context, which must be both an Activity and a TransactionContentController.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import java.util.Vector;

public class InputMoneyPanel {
	private Context m_Context = null;
	private Button m_btnEnter;
	private Button m_btn1;
	private Button m_btn2;
	private Button m_btn3;
	private Button m_btn4;
	private Button m_btn5;
	private Button m_btn6;
	private Button m_btn7;
	private Button m_btn8;
	private Button m_btn9;
	private Button m_btn0;
	private Button m_btnDot;
	private Button m_btnDelete;
	/**
	 * Mirrors m_MoneyBox as one string, or "0" when the box is empty; the enter key reads the
	 * amount from here.
	 */
	private TextView m_MoneyText;
	private String m_Money;
	/**
	 * True while the box holds a dot; blocks a second dot from being typed.
	 */
	private boolean m_HasDot = false;
	/**
	 * Typed characters as Character objects in order, never more than 9.
	 */
	private Vector m_MoneyBox;
	private TouchListener m_TouchListener = null;
	private TranslateAnimation m_AnimIn = null;
	private TranslateAnimation m_AnimOut = null;
	private int m_ScreenWidth = 0;
	
	public InputMoneyPanel( Context ctx )
	{ 
		m_Context = ctx;
		DisplayMetrics metrics = new DisplayMetrics();
        ( (Activity) m_Context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        m_ScreenWidth = metrics.widthPixels;
        // Slides a view in from the right screen edge to its place over 500 ms, using the width
        // read from the display metrics just above.
        m_AnimIn = new TranslateAnimation(m_ScreenWidth, 0.0f, 0.0f, 0.0f);
		m_AnimIn.setDuration(500);
		
	}
	
	public void setOnFocus( ViewGroup ParentVG )
	{
		View Child;
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if( (inflater != null) && (ParentVG != null) )
		{
			// Replaces the parent's first child, so the keypad takes the place of whatever was
			// shown there.
			if( ParentVG.getChildAt(0) != null )
			{
				ParentVG.removeViewAt(0);
			}
			// Inflating with a root attaches the layout to ParentVG and returns ParentVG, so the
			// lookups below search the whole parent.
			Child = inflater.inflate(R.layout.inputmoney, ParentVG);
			if( Child != null )
			{
				// A fresh box is created each time the panel is shown, so earlier digits and the
				// dot are dropped.
				m_MoneyBox = new Vector();
				m_HasDot = false;
				m_MoneyText = (TextView) Child.findViewById(R.id.inputMoneyBox);
				m_btnEnter = (Button) Child.findViewById(R.id.inputmoneyEnterButton);
				m_btn1 = (Button) Child.findViewById(R.id.inputmoney_1);
				m_btn2 = (Button) Child.findViewById(R.id.inputmoney_2);
				m_btn3 = (Button) Child.findViewById(R.id.inputmoney_3);
				m_btn4 = (Button) Child.findViewById(R.id.inputmoney_4);
				m_btn5 = (Button) Child.findViewById(R.id.inputmoney_5);
				m_btn6 = (Button) Child.findViewById(R.id.inputmoney_6);
				m_btn7 = (Button) Child.findViewById(R.id.inputmoney_7);
				m_btn8 = (Button) Child.findViewById(R.id.inputmoney_8);
				m_btn9 = (Button) Child.findViewById(R.id.inputmoney_9);
				m_btn0 = (Button) Child.findViewById(R.id.inputmoney_0);
				m_btnDelete = (Button) Child.findViewById(R.id.inputmoney_delete);
				m_btnDot = (Button) Child.findViewById(R.id.inputmoney_dot);
				m_TouchListener = new TouchListener();
				m_btnEnter.setOnTouchListener(m_TouchListener);
				m_btn1.setOnTouchListener(m_TouchListener);
				m_btn2.setOnTouchListener(m_TouchListener);
				m_btn3.setOnTouchListener(m_TouchListener);
				m_btn4.setOnTouchListener(m_TouchListener);
				m_btn5.setOnTouchListener(m_TouchListener);
				m_btn6.setOnTouchListener(m_TouchListener);
				m_btn7.setOnTouchListener(m_TouchListener);
				m_btn8.setOnTouchListener(m_TouchListener);
				m_btn9.setOnTouchListener(m_TouchListener);
				m_btn0.setOnTouchListener(m_TouchListener);
				m_btnDelete.setOnTouchListener(m_TouchListener);
				m_btnDot.setOnTouchListener(m_TouchListener);
				// Matches the empty box just created; input and delete fall back to "0" the same
				// way.
				m_MoneyText.setText("0");
			}
		}
	}	
	private boolean onBtnEnterTouch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btnEnter.setBackgroundResource(R.drawable.bottombar_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btnEnter.setBackgroundResource(R.drawable.bottombar);
	      		if( isHit(m_btnEnter, e) )
	      		{									
	      			// Float.valueOf accepts the box's forms such as "12." and "0.5"; a float keeps
	      			// about seven significant digits, so a nine-digit entry like 123456789 becomes
	      			// 123456792.
	      			final float Money = Float.valueOf( m_MoneyText.getText().toString());
	      			// A zero amount, such as the initial "0" or "0.", is not passed on.
	      			if( Money != 0 )
	      			{
	      				((TransactionContentController)m_Context).setMoney( Money );
	      			}
	      		}
	      		break;
	      }
	      return bRet;
	}
	/**
	 * Each key handler follows one pattern: pressed image on ACTION_DOWN, released image on
	 * ACTION_UP, and the key's action only when the finger lifts inside the key. The boolean
	 * result is not read by TouchListener.
	 */
	private boolean onBtn0Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn0.setBackgroundResource(R.drawable.key_0_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn0.setBackgroundResource(R.drawable.key_0_off);
	      		if( isHit(m_btn0, e) )
	      		{									
	      			input('0');
	      		}
	      		break;
	      }
	      return bRet;
	}
	
	private boolean onBtn1Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn1.setBackgroundResource(R.drawable.key_1_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn1.setBackgroundResource(R.drawable.key_1_off);
	      		if( isHit(m_btn1, e) )
	      		{									
	      			input('1');
	      		}
	      		break;
	      }
	      return bRet;
	}
	
	private boolean onBtn2Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn2.setBackgroundResource(R.drawable.key_2_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn2.setBackgroundResource(R.drawable.key_2_off);
	      		if( isHit(m_btn2, e) )
	      		{									
	      			input('2');
	      		}
	      		break;
	      }
	      return bRet;
	}
	private boolean onBtn3Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn3.setBackgroundResource(R.drawable.key_3_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn3.setBackgroundResource(R.drawable.key_3_off);
	      		if( isHit(m_btn3, e) )
	      		{									
	      			input('3');
	      		}
	      		break;
	      }
	      return bRet;
	}
	private boolean onBtn4Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn4.setBackgroundResource(R.drawable.key_4_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn4.setBackgroundResource(R.drawable.key_4_off);
	      		if( isHit(m_btn4, e) )
	      		{									
	      			input('4');
	      		}
	      		break;
	      }
	      return bRet;
	}
	private boolean onBtn5Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn5.setBackgroundResource(R.drawable.key_5_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn5.setBackgroundResource(R.drawable.key_5_off);
	      		if( isHit(m_btn5, e) )
	      		{									
	      			input('5');
	      		}
	      		break;
	      }
	      return bRet;
	}
	private boolean onBtn6Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn6.setBackgroundResource(R.drawable.key_6_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn6.setBackgroundResource(R.drawable.key_6_off);
	      		if( isHit(m_btn6, e) )
	      		{									
	      			input('6');
	      		}
	      		break;
	      }
	      return bRet;
	}
	private boolean onBtn7Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn7.setBackgroundResource(R.drawable.key_7_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn7.setBackgroundResource(R.drawable.key_7_off);
	      		if( isHit(m_btn7, e) )
	      		{									
	      			input('7');
	      		}
	      		break;
	      }
	      return bRet;
	}
	private boolean onBtn8Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn8.setBackgroundResource(R.drawable.key_8_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn8.setBackgroundResource(R.drawable.key_8_off);
	      		if( isHit(m_btn8, e) )
	      		{									
	      			input('8');
	      		}
	      		break;
	      }
	      return bRet;
	}
	private boolean onBtn9Touch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btn9.setBackgroundResource(R.drawable.key_9_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btn9.setBackgroundResource(R.drawable.key_9_off);
	      		if( isHit(m_btn9, e) )
	      		{									
	      			input('9');
	      		}
	      		break;
	      }
	      return bRet;
	}
	private boolean onBtnDeleteTouch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btnDelete.setBackgroundResource(R.drawable.backspace_on);
	            break;
	         
	      	case MotionEvent.ACTION_UP:
	      		m_btnDelete.setBackgroundResource(R.drawable.backspace_off);
	      		if( isHit(m_btnDelete, e) )
	      		{									
	      			delete();
	      		}
	      		break;
	      }
	      return bRet;
	}
	private boolean onBtnDotTouch(MotionEvent e)
	{
	      boolean bRet = true;
	      switch(e.getAction())
	      {
	      	case MotionEvent.ACTION_DOWN:
	      		m_btnDot.setBackgroundResource(R.drawable.key_dot_on);
	      		break;
	      		
	      	case MotionEvent.ACTION_UP:
	      		m_btnDot.setBackgroundResource(R.drawable.key_dot_off);
	      		// The m_HasDot check drops a second dot before it reaches input.
	      		if( isHit(m_btnDot, e) && !m_HasDot )
	      		{
	      			input('.');
	      			// Read back from the box rather than set to true, because input refuses the
	      			// dot when the box already holds 9 characters; "123456789" stays without a
	      			// dot, so a dot can still be tried after a delete. contains('.') autoboxes to
	      			// a Character, matching the stored elements.
	      			m_HasDot = m_MoneyBox.contains('.');
	      		}
	      		break;
	      }
	      return bRet;
	}
		    
    private class TouchListener implements View.OnTouchListener
    {
		@Override
		public boolean onTouch(View v, MotionEvent e)
		{
			// Dispatches by view id, so all thirteen keys share one listener instance.
			switch( v.getId() )
			{
				case R.id.inputmoneyEnterButton:
					onBtnEnterTouch(e);
					break;
				case R.id.inputmoney_1:
					onBtn1Touch(e);
					break;
				case R.id.inputmoney_2:
					onBtn2Touch(e);
					break;
				case R.id.inputmoney_3:
					onBtn3Touch(e);
					break;
				case R.id.inputmoney_4:
					onBtn4Touch(e);
					break;
				case R.id.inputmoney_5:
					onBtn5Touch(e);
					break;
				case R.id.inputmoney_6:
					onBtn6Touch(e);
					break;
				case R.id.inputmoney_7:
					onBtn7Touch(e);
					break;
				case R.id.inputmoney_8:
					onBtn8Touch(e);
					break;
				case R.id.inputmoney_9:
					onBtn9Touch(e);
					break;
				case R.id.inputmoney_dot:
					onBtnDotTouch(e);
					break;
				case R.id.inputmoney_0:
					onBtn0Touch(e);
					break;
				case R.id.inputmoney_delete:
					onBtnDeleteTouch(e);
					break;
			}
			// Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP coming to
			// this listener and keeps the buttons' own click handling from running.
			return true;
		}
    }
    
    /**
     * Bounds are in the view's own coordinates and exclusive: on a 100-pixel-wide key a release at
     * x = 50 hits, while x = 0 or x = 100 misses.
     */
    private boolean isHit( View v, MotionEvent e )
    {
    	boolean bRet = false;
    	float x = e.getX();
    	float y = e.getY();
    	if(  x > 0 && x < v.getWidth() && y>0 && y<v.getHeight()){
			bRet = true;											
		}
    	return bRet;
    }
    
    /**
     * Removes the last typed character and redraws. For example, "12.5" becomes "12.", "5."
     * becomes "5" and "7" becomes "0".
     */
    private void delete()
    {
    	// An empty box leaves everything unchanged.
    	int length = m_MoneyBox.size();
		String strMoney = new String();
		
		if( length > 0 ){
			Object LastNum = m_MoneyBox.lastElement();
			if( LastNum.equals('.') ){	
				// The dot is being removed, so the dot key is allowed again.
				m_HasDot = false;
				// Only the "0." that the dot key began clears the whole entry; "5." becomes "5".
				if( length == 2 && m_MoneyBox.get(0).equals('0') )
				{
					m_MoneyBox.clear();
					m_MoneyText.setText("0");
					return;
				}
			}
			// With an int argument Vector.remove removes by index, not by value.
			m_MoneyBox.remove( length-1 );
			// Rebuilds the text from the length - 1 characters that remain.
			for( int i = 0; i < length - 1; i++ ){
				strMoney += m_MoneyBox.get(i);
			}
			// The box is now empty, so the display falls back to "0".
			if( length == 1 )
			{
				m_MoneyText.setText("0");
			}else
			{
				m_MoneyText.setText( strMoney );
			}
		}
    }
    
    /**
     * Appends one key's character and redraws. For example, the keys 0, 0, 5 give "5" because
     * zeros on an empty box are dropped, and a dot on an empty box gives "0.".
     */
    private void input( char number )
	{					
		int length = m_MoneyBox.size();
		String strMoney = new String();
		
		// no leading zero, at most 9 characters
		if( (number != '0' || m_MoneyBox.size() != 0) && length < 9 ){
			// The size check runs before adding, so at 8 characters one more key still fits and
			// the box reaches 9.
			if( number == '.' )
			{
				// A leading zero goes in before the dot so the text stays parseable; this takes an
				// empty box straight to 2 characters.
				if( length == 0 )
				{
					m_MoneyBox.add( Character.valueOf('0') );
				}
				m_MoneyBox.add(Character.valueOf(number));
			}else
			{
				m_MoneyBox.add( Character.valueOf(number) );
			}
			// The display is rebuilt from every character rather than appended to.
			for( int i = 0; i < m_MoneyBox.size(); i++ ){
				strMoney += m_MoneyBox.get(i);
			}
			m_MoneyText.setText( strMoney );
		}
	}
   
}
