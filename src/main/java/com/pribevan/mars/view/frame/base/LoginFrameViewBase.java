/*
 * Base of every login frame: it inflates a named layout resource once and looks up child views by
 * their id names. ViewMgr drives each frame through the four abstract hooks, while subclasses wire
 * their widgets in their constructors.
 */
package com.pribevan.mars.view.frame.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

/**
 * A login frame: one layout, shown and dropped by ViewMgr.
 */
public abstract class LoginFrameViewBase
{
	private View _view = null;

	public LoginFrameViewBase(String layoutName)
	{
		// Inflated against MainLayout for its layout params but not attached (false), because
		// ViewMgr adds the view itself; calling MainLayout here also creates the overlay if it
		// does not exist yet.
		_view = MarsMain.Instance().LayoutInflater().inflate(
				UjTools.GetResourceId("layout", layoutName), MarsMain.Instance().MainLayout(), false);
	}

	public View GetView()
	{
		return _view;
	}

	public View GetComponent(String idName)
	{
		return _view.findViewById(UjTools.GetResourceId("id", idName));
	}

	/**
	 * Enter closes the soft keyboard.
	 */
	public View.OnKeyListener DefaultEditorTextKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Other keys pass through. Enter is consumed on both down and up so the field gets no
			// newline, and the keyboard is hidden on the up event only.
			if(keyCode != KeyEvent.KEYCODE_ENTER)
				return false;
			if(event.getAction() == KeyEvent.ACTION_UP)
			{
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return true;
		}
	};

	// Kept when switched away from: hidden, not destroyed
	public abstract boolean IsProtected();
	public abstract void DoDestroy();
	public abstract void DoHide();
	public abstract void DoAfterVisible();
}
