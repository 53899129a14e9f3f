/*
 * Shows an about page with the installed version and a web link button. onCreate looks up the
 * package "app.bratenor" through the PackageManager and writes its versionName into the version
 * text. Touches on the web button go through onTouch to onBtnWebTouch, which swaps the button
 * background on press and release. A release inside the button's bounds (isHit) opens the address
 * from the Corp_Web string resource with an ACTION_VIEW intent.
 */
package app.bratenor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AboutScreen extends Activity implements View.OnTouchListener
{
	private  Button 			m_BtnWeb = null;
	private  TextView 			m_TextVersion = null;
	private  PackageInfo 		m_PackageInfo = null;
	private  PackageManager 	m_PM = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.aboutscreen);
	    
	    //Initializing UI
	    m_BtnWeb = (Button)findViewById(R.id.about_Web);
	    m_BtnWeb.setOnTouchListener(this);
	    
	    m_TextVersion = (TextView)findViewById(R.id.about_Version);
		m_PM = getPackageManager();
		
		try
		{
			// If the package is not found, the exception is only logged and the version text keeps
			// whatever the layout gives it.
			m_PackageInfo = m_PM.getPackageInfo("app.bratenor", 0);
			
			m_TextVersion.setText("Version:" + m_PackageInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}	
	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		switch (v.getId())
		{
		case R.id.about_Web:
			onBtnWebTouch(e);
			break;
		default:
			break;
		}
		
		// Returning true consumes every touch event, so this listener alone drives the press and
		// release visuals.
		return true;
	}
	
	private void onBtnWebTouch(MotionEvent e)
	{
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_BtnWeb.setBackgroundResource(R.drawable.aboutweb_on);
			break;
		case MotionEvent.ACTION_UP:
			m_BtnWeb.setBackgroundResource(R.drawable.aboutweb_off);
			// A release outside the button restores the normal background but does not open the
			// link, so the user can cancel by dragging off the button.
			if(isHit(m_BtnWeb, e))
			{
				Uri uri = Uri.parse(getString(R.string.Corp_Web));  
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        this.startActivity(intent);
			}
			break;
		}
	}
	
	private boolean isHit(View v, MotionEvent e)
	{
		float x,y;
		boolean bRet = false;
		
		x = e.getX();
		y = e.getY();
		
		// getX/getY are relative to the view, and the bounds are strict. For a 100x50 button, a
		// release at (120, 20) or exactly at x = 0 is not a hit.
		if(x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight())
			bRet = true;
		
		return bRet;
	}

}
