/*
 * Declares how a screen is placed into a parent ViewGroup, told it lost focus, and given the back
 * key.
 */
package app.bratenor;

import android.view.ViewGroup;

public interface IScreenContent {

	public void setFocus(ViewGroup ParentVG);
	public void setLoseFocus();
	public void onBackKey();
}
