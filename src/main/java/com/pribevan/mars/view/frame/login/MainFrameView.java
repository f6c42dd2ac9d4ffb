/*
 * Shows the first login screen, with one-click, Facebook, password and UJ sign-in, a provision
 * checkbox, a readme link and an exit button. The constructor binds the widgets and listeners and
 * saves the four sign-in buttons' layout params. DoAfterVisible hides the UJ and Facebook buttons
 * when their MarsDefine flags are not 1. Every sign-in listener stops with a toast until the
 * checkbox is ticked; one-click and Facebook then log in directly under a progress message, while
 * password and UJ switch frames with 109 in args.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

import java.util.Vector;

/**
 * For account system
 *
 */
public class MainFrameView extends LoginFrameViewBase
{
	private ImageButton	_loginOC			= null;
	private ImageButton	_loginFB			= null;
	private ImageButton	_loginPWD			= null;
	private ImageButton	_loginUJ			= null;
	private ImageButton	_exit				= null;
	private CheckBox	_checkBox			= null;
	private Button	_readme				= null;

	/**
	 * Slots 0 to 3 hold the original layout params of the one-click, Facebook, password and UJ
	 * buttons, in that order.
	 */
	private ViewGroup.LayoutParams[] _layoutParam = new ViewGroup.LayoutParams[4];

	public MainFrameView(Object[] args)
	{
		super("login_main");

		_loginOC		= (ImageButton)GetComponent("btn_login_oc");
		_loginFB		= (ImageButton)GetComponent("btn_login_fb");
		_loginPWD		= (ImageButton)GetComponent("btn_login_pwd");
		_loginUJ		= (ImageButton)GetComponent("btn_login_uj");
		_exit			= (ImageButton)GetComponent("btn_exit");
		_checkBox		= (CheckBox)GetComponent("checkbox");
		_readme			= (Button)GetComponent("readme");

		// ORs in the underline flag and keeps the other paint flags.
		_readme.setPaintFlags(_readme.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		_loginOC.setOnClickListener(_listenBtnOneClick);
		_loginFB.setOnClickListener(_listenBtnLoginFB);
		_loginPWD.setOnClickListener(_listenBtnLoginPWD);
		_loginUJ.setOnClickListener(_listenBtnLoginUJ);
		_readme.setOnClickListener(_listenBtnReadme);
		_exit.setOnClickListener(_listenBtnExit);

		// Captured right after the lookups, so each slot keeps that button's original place.
		_layoutParam[0] = _loginOC.getLayoutParams();
		_layoutParam[1] = _loginFB.getLayoutParams();
		_layoutParam[2] = _loginPWD.getLayoutParams();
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
		_loginOC		= null;
		_loginFB		= null;
		_loginPWD       = null;
		_checkBox		= null;
		_readme			= null;
	}

	@Override
	public void DoHide()
	{

	}

	@Override
	public void DoAfterVisible()
	{
		// INVISIBLE keeps the button's space, so a disabled option leaves a gap instead of moving
		// the others.
		_loginUJ.setVisibility(MarsDefine.ENABLE_UJ_ACCOUNT == 1 ? View.VISIBLE : View.INVISIBLE);
		_loginFB.setVisibility(MarsDefine.ENABLE_FB_LOGIN == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * One-click always takes slot 0 and the other buttons follow when enabled. Example: with
	 * Facebook off and UJ on, password takes slot 1 (Facebook's place) and UJ slot 2, so no gap is
	 * left; with both on, each button gets back its own slot.
	 */
	private void ReorderButtonIndex()
	{
		Vector<View> btnOrder = new Vector<View>();

		// Default order
		btnOrder.add(_loginOC);
		if(MarsDefine.ENABLE_FB_LOGIN == 1)
			btnOrder.add(_loginFB);
		btnOrder.add(_loginPWD);
		if(MarsDefine.ENABLE_UJ_ACCOUNT == 1)
			btnOrder.add(_loginUJ);

		for(int idx = 0; idx < btnOrder.size(); idx++)
		{
			SetButtonOrder(btnOrder.get(idx), idx);
		}
	}

	private void SetButtonOrder(View view, int nIndex)
	{
		// An index outside 0 to 3 is ignored.
		if(nIndex >= 0 && nIndex < _layoutParam.length)
			view.setLayoutParams(_layoutParam[nIndex]);
	}

	View.OnClickListener _listenBtnOneClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// An unticked checkbox only shows a toast and returns, so no login is started.
			if(!_checkBox.isChecked())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			else
			{
				// The progress message is set before the login call starts.
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
				LoginMgr.Instance().LoginByOneClickV2();
			}
		}
	};

	View.OnClickListener _listenBtnLoginFB = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The same checkbox gate as one-click comes before the Facebook login.
			if(!_checkBox.isChecked())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			else
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
				LoginMgr.Instance().LoginByPribevanFacebook();
			}
		}
	};

	View.OnClickListener _listenBtnLoginPWD = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(!_checkBox.isChecked())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			else
			{
				// 109 goes in args, which the frames here keep as _lastFrame for their back
				// button.
				ViewMgr.Instance().SwitchFrame(114, false, true, new Object[] { 109 });
			}
		}
	};

	View.OnClickListener _listenBtnLoginUJ = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// This log line is written even when the checkbox is unticked, because it runs before
			// the check.
			UjLog.LogErr("BtnLoginUJ Clicked");
			if(!_checkBox.isChecked())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			else
			{
				ViewMgr.Instance().SwitchFrame(102, false, true, new Object[] { 109 });
			}
		}
	};

	View.OnClickListener _listenBtnReadme = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The readme skips the checkbox check, so it can be opened before the box is ticked.
			ViewMgr.Instance().SwitchFrame(115, false, true, new Object[] { 109 });
		}
	};

	View.OnClickListener _listenBtnExit = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// ViewMgr is told before MarsMain gets the login-view-close message.
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			MarsMain.Instance()
					.SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[] {});
		}
	};

}
