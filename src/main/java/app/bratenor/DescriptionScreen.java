/*
 * Shows a text box for a transaction description inside a parent view group and passes the typed
 * text back to the hosting context. setOnFocus swaps the parent's first child for the inflated
 * layout and preloads any description the context already holds. Touches on the done button go
 * through TouchListener to onBtnBackTouch, which hides the soft keyboard and stores the text. The
 * constructor's context is cast both to Activity and to TransactionContentController, so it must
 * be both.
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

public class DescriptionScreen{
	private EditText m_TextContent;
	private Button m_BtnDone;
	private Button m_BtnBack;
	private Context m_Context = null;
	private TouchListener m_TouchListener = null;
	private TextView m_Title;
	 
	public DescriptionScreen( Context ctx )
	{      
		m_Context = ctx;
		m_TouchListener = new TouchListener();
    }
  
	public void setOnFocus( ViewGroup ParentVG )
	{
		AnimationUtils.loadAnimation(m_Context, R.anim.scale_in);
		View Child;
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if( (inflater != null) && (ParentVG != null) )
		{
			// Only the first child is removed, so the inflated layout takes its place when the
			// parent holds one view.
			if( ParentVG.getChildAt(0) != null )
			{
				ParentVG.removeViewAt(0);
			}
			// Inflating with a root attaches the layout to ParentVG and returns ParentVG, so the
			// lookups below search the whole parent.
			Child = inflater.inflate(R.layout.descriptionscreen, ParentVG);
			if( Child != null )
			{
				m_TextContent= (EditText) Child.findViewById(R.id.description_Content);
				m_BtnDone = (Button) Child.findViewById(R.id.descriptionDoneButton);
				m_BtnDone.setOnTouchListener(m_TouchListener);
				// Text is only preloaded when a description is already stored; otherwise the box
				// keeps the layout's own contents.
				if( ((TransactionContentController) m_Context).getDescription().length() > 0 ){
					m_TextContent.setText( ((TransactionContentController) m_Context).getDescription() );
				}
			}
		}
	}	
    private class TouchListener implements View.OnTouchListener
    {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch( v.getId() )
			{
				case R.id.descriptionDoneButton:
					onBtnBackTouch(e);
					break;
			}
			// Returning false leaves the event to the button's own touch handling as well.
			return false;
		}
    }
    private void onBtnBackTouch(MotionEvent e)
    {
    	View focusView;
    	switch(e.getAction())
        {
        	case MotionEvent.ACTION_DOWN:
        		m_BtnDone.setBackgroundResource(R.drawable.enter1_on);
        		break;
        	case MotionEvent.ACTION_UP:
        		m_BtnDone.setBackgroundResource(R.drawable.enter1_off);
        		// A release outside the button resets the pressed image but saves nothing.
        		if( isHit(m_BtnDone, e) )
        		{
        			focusView = ((Activity)m_Context).getCurrentFocus();
        			if( focusView != null )
        			{
        				InputMethodManager inputManager = (InputMethodManager)  m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
        				inputManager.hideSoftInputFromWindow(((Activity) m_Context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        			}
        			String description = m_TextContent.getText().toString();
        			if( description != null )
        			{
        				((TransactionContentController) m_Context).setDescription(description);
        			}
        		}
        		break;
        }
    }
    /**
     * Bounds are in the view's own coordinates and exclusive, so for a 100-pixel-wide button a
     * release at x = 50 hits while x = 0 or x = 100 misses.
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

}
