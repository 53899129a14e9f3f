/*
 * Shows a splash screen that fades in two images. When the animation ends, it either opens the
 * lock dialog, if the access lock stored in shared preferences is exactly four characters long, or
 * starts MainScreen and finishes. Dismissing the lock dialog starts MainScreen only if the dialog
 * reports the lock opened, then closes the splash after a short pause. Cancelling waits longer and
 * closes without opening MainScreen. The lock string is read in onCreate, before any of these
 * checks use it.
 */
package app.bratenor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class OpeningScreen extends Activity 
{
	private ImageView m_ImgMoney;
	private ImageView m_ImgTitle;
	private Animation AnimationFading;
	private Timer timer;
	/**
	 * Delay in milliseconds that the thread classes sleep before acting.
	 */
	private static final int m_Delay = 2000;
	private String Lock = "";
	private LockDialogScreen LockScreen = null;
	private static final int DIALOG_LOCK	= 0;
	private static final int DIALOG_LICIENCE= 1;
	private Context m_Ctx = null;
	private boolean bCreated = false;
	
	private Thread_ShowLock m_Thread_Lock = new Thread_ShowLock();
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {        
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.openingscreen);
        m_Ctx = this;
        
        //Get Handles
        m_ImgMoney			= (ImageView)	findViewById(R.id.Opening_MoneyIcon);
        m_ImgMoney.setBackgroundResource(R.drawable.opening_money);
        
        // One Animation instance drives both images, and its listener makes the lock-or-main
        // decision.
        AnimationFading = AnimationUtils.loadAnimation(this, R.anim.opening_fading);
        AnimationFading.setAnimationListener(new MyAnimationListener());
        m_ImgMoney.startAnimation(AnimationFading);
        m_ImgTitle			= (ImageView)	findViewById(R.id.Opening_Title);
        m_ImgTitle.startAnimation(AnimationFading);
        
        SharedPreferences SP_Setting = getSharedPreferences(MainScreen.SETTING_PREF, Context.MODE_PRIVATE);			
		if (SP_Setting != null) 
		{    	
			// With no stored value the lock is empty, so its length is 0 and MainScreen opens
			// directly.
			Lock = SP_Setting.getString(AccessLockScreen.SP_ACCESSLOCK, "");
		}
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override 
    public void onStart()
    {
    	super.onStart();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog = null;
         
         switch (id)
         {
	         case DIALOG_LOCK:
		         LockScreen = new LockDialogScreen(m_Ctx, R.style.Theme_TransparentDialog);
		         LockScreen.setOnCancelListener(new MyOnCancellistener());
		         LockScreen.setOnDismissListener(new MyonDismissListener());
		         dialog = LockScreen;
		         break;
	         default:
	         	break;
         }
         return dialog;
     }       
   
    private class Fadeout extends TimerTask
    {
    	public void run()
    	{
    		Intent i = new Intent(OpeningScreen.this, MainScreen.class);
			startActivity(i);
			finish();
    	}
    }
    
    private class MyAnimationListener implements Animation.AnimationListener
	{
		public void onAnimationEnd(Animation animation)
		{
			// Only a four-character lock value brings up the lock dialog.
			if (Lock.length() == 4)
			{
				showDialog(DIALOG_LOCK);
			}
			else
			{
				Intent i = new Intent(OpeningScreen.this, MainScreen.class);
				startActivity(i);
				finish();
			}
		}

		public void onAnimationRepeat(Animation animation)
		{
		}

		public void onAnimationStart(Animation animation)
		{
		}
	}
	
	private class MyOnCancellistener implements DialogInterface.OnCancelListener
	{
		public void onCancel(DialogInterface dialog) 
		{
			// The UI thread pauses 1.5 seconds before the activity closes.
			SystemClock.sleep(1500);
			finish();			
		}		
	}
	
	private class MyonDismissListener implements DialogInterface.OnDismissListener
	{
		public void onDismiss(DialogInterface dialog) 
		{
			// The dialog's own result decides whether the main screen opens; the splash closes
			// either way.
			if (LockScreen.LockOpened())
			{
				Intent i = new Intent(OpeningScreen.this, MainScreen.class);
				startActivity(i);
			}
			SystemClock.sleep(500);
			finish();			
		}
	}
    
    private class Thread_Animation extends Thread
    {    	
		@Override
		public void run()
		{
			try
			{
				sleep(m_Delay);
			} 
			catch (InterruptedException e)
			{
			}
		}
    }
    
    private class Thread_ShowLock extends Thread
	{    	
		@Override
		public void run()
		{
			try 
			{
				sleep(m_Delay);
				// Applies the same lock-or-main choice as onAnimationEnd, but after a fixed delay
				// instead of at the end of the animation.
				if (Lock.length() == 4)
				{
					showDialog(DIALOG_LOCK);
				}
				else
				{
					Intent i = new Intent(OpeningScreen.this, MainScreen.class);
					startActivity(i);
					finish();
				}
			} 
			catch (InterruptedException e) 
			{
			}
		}
	}
}
