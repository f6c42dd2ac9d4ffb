/*
 * Shows a screen for switching to another account, with Facebook, password, one-click and UJ
 * sign-in buttons plus back and exit. The constructor looks up each widget by name, wires a click
 * listener to it and saves the sign-in buttons' layout params. DoAfterVisible then shows or hides
 * buttons from the MarsDefine flags and from whether a previous frame was passed in. The Facebook
 * and one-click paths ask for confirmation and clear stored login info before logging in, while
 * the password and UJ paths switch frames and pass 116 in args.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

import java.util.Vector;

public class ChangeAccountFrameView extends LoginFrameViewBase
{
	/**
	 * Static, so every instance shares it and it outlives a destroyed frame. The constructor only
	 * overwrites it when args is non-empty, so a frame built with no args reuses the value left by
	 * the previous one; -1 means there is no frame to return to.
	 */
	private static int _lastFrame	= -1;

	private ImageButton	_loginFB		= null;
	private ImageButton	_loginPwd       = null;
	private ImageButton	_loginNewOC       = null;
	private ImageButton	_loginUJ		= null;
	private Button		_back			= null;
	private ImageButton		_exit			= null;

	/**
	 * Slots 0 to 3 hold the layout params that the FB, password, one-click and UJ buttons had at
	 * construction; SetButtonOrder copies a slot onto a button to move it into that position.
	 */
	private ViewGroup.LayoutParams[] _layoutParam = new ViewGroup.LayoutParams[4];

	public ChangeAccountFrameView(Object[] args)
	{
		super("login_change_account");

		// get last view ID(for exit)
		if(args != null && args.length > 0)
		{
			// args[0] must be an Integer: another type throws ClassCastException, and null throws
			// NullPointerException on unboxing.
			_lastFrame = (Integer)args[0];
		}

		_loginFB    = (ImageButton)GetComponent("btn_login_fb");
		_loginPwd   = (ImageButton)GetComponent("btn_login_pwd");
		_loginUJ    = (ImageButton)GetComponent("btn_login_uj");
		_loginNewOC = (ImageButton)GetComponent("btn_new_quick_login");
		_back       = (Button)GetComponent("btn_back");
		// ORs in the underline flag so the button's other paint flags are kept.
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_exit       = (ImageButton)GetComponent("btn_exit");

		_loginFB.setOnClickListener(_listenBtnLoginFB);
		_loginPwd.setOnClickListener(_listenBtnLoginPwd);
		_loginNewOC.setOnClickListener(_listenBtnNewOneClick);
		_loginUJ.setOnClickListener(_listenBtnLoginUJ);
		_back.setOnClickListener(_listenBtnBack);
		_exit.setOnClickListener(_listenBtnExit);

		// Captured after every lookup and before any reordering, so each slot keeps that button's
		// original position.
		_layoutParam[0] = _loginFB.getLayoutParams();
		_layoutParam[1] = _loginPwd.getLayoutParams();
		_layoutParam[2] = _loginNewOC.getLayoutParams();
		_layoutParam[3] = _loginUJ.getLayoutParams();
	}

	@Override
	public boolean IsProtected()
	{
		return false;
	}

	@Override
	public void DoDestroy()
	{
		_loginFB		= null;
		_loginPwd           = null;
		_loginUJ		= null;
		_back			= null;
		_exit			= null;
	}

	@Override
	public void DoHide()
	{

	}

	@Override
	public void DoAfterVisible()
	{
		// INVISIBLE rather than GONE, so a hidden button still takes up its space and the other
		// buttons do not move up.
		_loginUJ.setVisibility(MarsDefine.ENABLE_UJ_ACCOUNT == 1 ? View.VISIBLE : View.INVISIBLE);
		_loginFB.setVisibility(MarsDefine.ENABLE_FB_LOGIN == 1 ? View.VISIBLE : View.INVISIBLE);

		// Back and exit are opposites: with a previous frame recorded only back shows, and with -1
		// only exit shows.
		_back.setVisibility(_lastFrame != -1 ? View.VISIBLE : View.INVISIBLE);
		_exit.setVisibility(_lastFrame != -1 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Packs the enabled sign-in buttons into the first slots in FB, password, one-click, UJ order.
	 * Example: with FB off and UJ on, password takes slot 0, one-click slot 1 and UJ slot 2, and
	 * slot 3 goes unused.
	 */
	private void ReorderButtonIndex()
	{
		Vector<View> btnOrder = new Vector<View>();

		// Default order
		if(MarsDefine.ENABLE_FB_LOGIN == 1)
			btnOrder.add(_loginFB);
		btnOrder.add(_loginPwd);
		btnOrder.add(_loginNewOC);
		if(MarsDefine.ENABLE_UJ_ACCOUNT == 1)
			btnOrder.add(_loginUJ);

		for(int idx = 0; idx < btnOrder.size(); idx++)
		{
			SetButtonOrder(btnOrder.get(idx), idx);
		}
	}

	private void SetButtonOrder(View view, int nIndex)
	{
		// An index outside 0 to 3 is ignored and the view keeps its current params.
		if(nIndex >= 0 && nIndex < _layoutParam.length)
			view.setLayoutParams(_layoutParam[nIndex]);
	}

	View.OnClickListener _listenBtnLoginFB = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Nothing happens until the user confirms; cancelling leaves the stored login info as
			// it is.
			UjAlertDialog.Event event = new UjAlertDialog.Event()
			{

				@Override
				public void OnConfirm()
				{
					// Clearing comes first, so the Facebook login starts with no stored login
					// info.
					LoginMgr.Instance().ClearMarsInfoForLogin();
					LoginMgr.Instance().LoginByPribevanFacebook();
				}

				@Override
				public void OnCancel()
				{

				}
			};

			UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), event);
		}
	};

	View.OnClickListener _listenBtnLoginPwd = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The Integer in args is what the frames in this package store as _lastFrame for their
			// back button.
			ViewMgr.Instance().SwitchFrame(114, false, true, new Object[] { 116 });
		}
	};

	View.OnClickListener _listenBtnNewOneClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UjAlertDialog.Event event = new UjAlertDialog.Event()
			{

				@Override
				public void OnConfirm()
				{
					LoginMgr.Instance().ClearMarsInfoForLogin();
					LoginMgr.Instance().LoginByOneClickV2();
				}

				@Override
				public void OnCancel()
				{

				}
			};

			UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), event);
		}
	};

	View.OnClickListener _listenBtnLoginUJ = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Logged at error level on every tap, before the frame switch.
			UjLog.LogErr("BtnLoginUJ Clicked");
			ViewMgr.Instance().SwitchFrame(102, false, true, new Object[] { 116 });
		}
	};

	View.OnClickListener _listenBtnBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// With stored login info it returns to _lastFrame, and a tap does nothing at -1, where
			// the button is hidden anyway. Without stored info it opens the platform's login
			// account panel instead.
			if(LoginMgr.Instance().HasInfoForLogin())
			{
				if(_lastFrame != -1)
					ViewMgr.Instance().SwitchFrame(_lastFrame);
			}
			else
			{
				MarsPlatform.OpenLoginAccountPanel();
			}
		}
	};

	View.OnClickListener _listenBtnExit = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// ViewMgr is told first, then MarsMain gets the login-view-close platform message;
			// every frame in this package closes with these same two calls.
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			MarsMain.Instance()
					.SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[] {});
		}
	};
}
