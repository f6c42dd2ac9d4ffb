/*
 * Shows the sign-in form where a player ID and a password are typed. The constructor reads an
 * optional return frame and a prefilled account from args, sets up the two text fields, and wires
 * the login, back and exit buttons. The login listener checks both formats first. When login info
 * is already stored, it asks for confirmation and clears that info before logging in with the
 * typed ID and password.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

/**
 *  For sign in
 *
 */
public class InputFrameView extends LoginFrameViewBase
{
	/**
	 * Both statics outlive the instance and are only overwritten when args supplies them, so a
	 * later frame built with fewer args keeps the earlier return frame or account.
	 */
	private static int _lastFrame = -1;
	private static String _tempAcc = "";

	private EditText _acc = null;
	private EditText _pwd = null;
	private ImageButton _login = null;
	private ImageButton _exit = null;
	private Button _back = null;
	
	public InputFrameView(Object[] args)
	{
		super("login_input");
		
		_acc = (EditText)GetComponent("acc_input");
		_pwd = (EditText)GetComponent("pwd_input");
		_login = (ImageButton)GetComponent("btn_login");
		_exit = (ImageButton)GetComponent("btn_exit");
		_back = (Button)GetComponent("btn_back");
		
		// get last view ID(for exit)
		if(args != null && args.length > 0)
		{
			// args[0] must be an Integer, or the cast or the unboxing throws.
			_lastFrame = (Integer)args[0];
		}

		if (args != null && args.length > 1)
		{
			// args[1] must be a String or null; null is handled below and leaves the field empty.
			_tempAcc = (String)args[1];
		}

		_acc.setTypeface(Typeface.MONOSPACE);
		// The phone input class brings up a number-style keypad for the ID.
		_acc.setInputType(InputType.TYPE_CLASS_PHONE);
		_acc.setOnKeyListener(this.DefaultEditorTextKeyListener);

		if(_tempAcc != null && !_tempAcc.equals(""))
			_acc.setText(_tempAcc);

		_pwd.setTypeface(Typeface.MONOSPACE);
		// The password variation masks the characters as they are typed.
		_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_pwd.setOnKeyListener(this.DefaultEditorTextKeyListener);
		_login.setOnClickListener(_listenBtnLogin);
		_back.setOnClickListener(_listenBtnBack);
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_exit.setOnClickListener(_listenBtnExit);
	}

	@Override
	public boolean IsProtected()
	{
		return false;
	}

	@Override
	public void DoDestroy()
	{
		_acc = null;
		_pwd = null;
		_login = null;
	}

	@Override
	public void DoHide()
	{

	}

	@Override
	public void DoAfterVisible()
	{
		_back.setVisibility(_lastFrame != -1 ? View.VISIBLE : View.INVISIBLE);
		_exit.setVisibility(_lastFrame != -1 ? View.INVISIBLE : View.VISIBLE);
	}

	View.OnClickListener _listenBtnLogin = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Read once at click time and made final so that the dialog callback can still use
			// them after the dialog is confirmed.
			final String acc = _acc.getText().toString();
			final String pwd = _pwd.getText().toString();

			// The checks stop at the first failure: a bad ID format, then a bad password format,
			// each shows a toast and starts no login.
			if(!UjTools.CheckPlayerIdFormat(acc))
			{
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
			}
			else if(!UjTools.CheckPasswordFormat(pwd))
			{
				UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			}
			else if(LoginMgr.Instance().HasInfoForLogin())
			{
				//clear mars info for input playerid
				UjAlertDialog.Event event = new UjAlertDialog.Event()
				{

					@Override
					public void OnConfirm()
					{
						// The stored info is cleared only after confirmation, and the login then
						// uses the ID and password captured when the button was tapped.
						LoginMgr.Instance().ClearMarsInfoForLogin();
						LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
					}

					@Override
					public void OnCancel()
					{

					}
				};

				UjAlertDialog.Instance()
						.Create(UjTools.GetStringResource("ClearLoginInfoMessage"), event);
			}
			else
			{
				// No login info is stored, so the login goes ahead without a dialog.
				LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
			}
		}
	};

	View.OnClickListener _listenBtnBack = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// If login info exists but _lastFrame is -1, the tap does nothing; the button is
			// hidden in that case.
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
			// ViewMgr is told before MarsMain gets the login-view-close message.
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			MarsMain.Instance()
					.SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[] {});
		}
	};
}
