/*
 * Activity whose onCreate only removes the title bar and shows the budget content layout.
 */
package app.bratenor;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BudgetContentScreen extends Activity 
{
	static public final short ACTION_NEW   = 1;
	static public final short ACTION_EDIT  = 2;
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		// The no-title feature must be requested before setContentView adds the layout.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.budgetcontentscreen);
	}

}
