/*
 * Frame 115: it keeps the caller's frame id from its arguments and switches back to that id on the
 * back button, which it hides when no id was given.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.widget.Button;

import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

/**
 * The provision text; back returns to the frame given in args[0].
 */
public class ReadmeFrameView extends LoginFrameViewBase
{
	private int _lastFrame = -1;
	private Button _back = null;

	public ReadmeFrameView(Object[] args)
	{
		super("login_readme");

		if(args != null && args.length > 0)
		{
			// args[0] must be an Integer frame id; opened with {109}, the back button calls
			// SwitchFrame(109).
			_lastFrame = (Integer)args[0];
		}

		_back = (Button)GetComponent("btn_back");
		_back.setOnClickListener(_listenBtnBack);
	}

	@Override
	public boolean IsProtected()
	{
		return false;
	}

	@Override
	public void DoDestroy()
	{
		_back = null;
	}

	@Override
	public void DoHide()
	{

	}

	@Override
	public void DoAfterVisible()
	{
		// INVISIBLE hides the button but keeps its space in the layout.
		_back.setVisibility(_lastFrame != -1 ? View.VISIBLE : View.INVISIBLE);
	}

	View.OnClickListener _listenBtnBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViewMgr.Instance().SwitchFrame(_lastFrame);
		}
	};
}
