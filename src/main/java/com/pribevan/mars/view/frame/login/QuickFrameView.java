/*
 * Shows the quick-login screen. It displays the player ID from LoginMgr and offers start game,
 * Facebook binding, password change, account change and exit. Start, bind and password change each
 * start a one-click login, and the latter two first record in LoginMgr an action for after the
 * login. Account change switches to frame 116 with 111 in args. Each action button and its text
 * label share one listener, and each has a three-slot layout-param array that the language-based
 * reorder methods copy between views.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class QuickFrameView extends LoginFrameViewBase
{
	private ImageButton	_startGame         = null;
	private ImageButton	_bindFB            = null;
	private ImageButton _modifyPassword = null;
	private ImageButton	_changeAccount     = null;
	private TextView	_uid               = null;
	private ImageButton	_exit              = null;
	private TextView    _bindFBText        = null;
	private TextView    _modifyPasswordText = null;
	private TextView    _changeAccountText  = null;
	
	/**
	 * In both arrays the slot order is Facebook, password change, account change: the first array
	 * holds the buttons' params and the second holds their labels'.
	 */
	private ViewGroup.LayoutParams[] _layoutParam_ActBtn = new ViewGroup.LayoutParams[3];
	private ViewGroup.LayoutParams[] _layoutParam_ActText = new ViewGroup.LayoutParams[3];

	public QuickFrameView(Object[] args)
	{
		super("login_quick");

		_startGame         = (ImageButton)GetComponent("btn_startgame");
		_bindFB            = (ImageButton)GetComponent("btn_fb");
		_modifyPassword = (ImageButton)GetComponent("btn_modifypwd_quick");
		_changeAccount     = (ImageButton)GetComponent("btn_change_acc");
		_uid               = (TextView)GetComponent("acc_value_text");
		_exit              = (ImageButton)GetComponent("btn_exit");
		_bindFBText        = (TextView)GetComponent("fb_btn_text");
		_modifyPasswordText = (TextView)GetComponent("btn_modifypwd_quick_text");
		_changeAccountText  = (TextView)GetComponent("change_acc_text");

		// The ID is read once at construction; DoAfterVisible does not refresh it when the frame
		// is shown again.
		_uid.setText(LoginMgr.Instance().GetPlayerID());

		_startGame.setOnClickListener(_listenBtnStartGame);
		_bindFB.setOnClickListener(_listenBtnBindFB);
		_changeAccount.setOnClickListener(_listenBtnChangeAccount);
		_modifyPassword.setOnClickListener(_listenBtnChangePassword);
		_exit.setOnClickListener(_listenBtnExit);
		
		// The labels get the same listeners as their buttons, so tapping either one runs the same
		// action.
		_bindFBText.setOnClickListener(_listenBtnBindFB);
		_modifyPasswordText.setOnClickListener(_listenBtnChangePassword);
		_changeAccountText.setOnClickListener(_listenBtnChangeAccount);

		// Captured before any reorder, so each slot keeps that view's original position.
		_layoutParam_ActBtn[0] = _bindFB.getLayoutParams();
		_layoutParam_ActBtn[1] = _modifyPassword.getLayoutParams();
		_layoutParam_ActBtn[2] = _changeAccount.getLayoutParams();
		
		_layoutParam_ActText[0] = _bindFBText.getLayoutParams();
		_layoutParam_ActText[1] =  _modifyPasswordText.getLayoutParams();
		_layoutParam_ActText[2] = _changeAccountText.getLayoutParams();
	}

	@Override
	public boolean IsProtected()
	{
		return false;
	}

	@Override
	public void DoDestroy()
	{
		_startGame = null;
		_bindFB = null;
		_uid = null;
		_bindFB = null;
		_exit = null;
	}

	@Override
	public void DoHide()
	{

	}

	@Override
	public void DoAfterVisible()
	{
		// The button and its label are hidden together, and INVISIBLE keeps their space, so slot 0
		// is left empty.
		_bindFB.setVisibility(MarsDefine.ENABLE_FB_LOGIN == 1 ? View.VISIBLE : View.INVISIBLE);
		_bindFBText.setVisibility(MarsDefine.ENABLE_FB_LOGIN == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	// language ids: 10 = English; 6, 40, 41 = Chinese variants
	private void ReorderButtonByLanguage()
	{
		// This only acts when Facebook login is off; any other language, or Facebook on, leaves
		// the layout untouched. GetSDKLanguage is called again for each comparison.
		if(UjTools.GetSDKLanguage() == 10
				&& MarsDefine.ENABLE_FB_LOGIN != 1)
		{
			ReorderButtonIndex_en();
		}

		else if((UjTools.GetSDKLanguage() == 6
				|| UjTools.GetSDKLanguage() == 40
				|| UjTools.GetSDKLanguage() == 41)
				&& MarsDefine.ENABLE_FB_LOGIN != 1)
		{
			ReorderButtonIndex_zh();
		}
	}

	private void ReorderButtonIndex_en()
	{
		// Moves the password and account buttons up one slot, into the Facebook and password
		// button places, but gives their labels slots 1 and 2, which are their own. Example: the
		// password button takes _layoutParam_ActBtn[0] while its label keeps
		// _layoutParam_ActText[1].
		SetButtonOrder(_modifyPassword, 0);
		SetTextOrder(_modifyPasswordText, 1);
		SetButtonOrder(_changeAccount, 1);
		SetTextOrder(_changeAccountText, 2);
	}

	private void ReorderButtonIndex_zh()
	{
		// Each view gets back the params it was captured with (button slots 1 and 2, label slots 1
		// and 2), so positions stay as first laid out.
		SetButtonOrder(_modifyPassword, 1);
		SetTextOrder(_modifyPasswordText, 1);
		SetButtonOrder(_changeAccount, 2);
		SetTextOrder(_changeAccountText, 2);
	}

	private void SetButtonOrder(View view, int nIndex)
	{
		// An index outside 0 to 2 is ignored.
		if(nIndex >= 0 && nIndex < _layoutParam_ActBtn.length)
			view.setLayoutParams(_layoutParam_ActBtn[nIndex]);
	}
	
	private void SetTextOrder(View view, int nIndex)
	{
		// The same bounds rule applies to the label array.
		if(nIndex >= 0 && nIndex < _layoutParam_ActText.length)
			view.setLayoutParams(_layoutParam_ActText[nIndex]);
	}
	
	View.OnClickListener _listenBtnStartGame = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Starts a one-click login with whatever after-login action LoginMgr already holds;
			// this listener sets none of its own.
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};

	View.OnClickListener _listenBtnBindFB = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The action is recorded before the login call, so it is already set when that call
			// runs.
			LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};

	View.OnClickListener _listenBtnChangePassword = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Same order as binding: the password-change action is stored first, then the
			// one-click login starts.
			LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};

	View.OnClickListener _listenBtnChangeAccount = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 111 goes in args, the value that frames here keep as _lastFrame for their back
			// button.
			ViewMgr.Instance().SwitchFrame(116, false, true, new Object[] { 111 });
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
