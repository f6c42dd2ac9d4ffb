/*
 * Frame 117: a masked password field with confirm and exit buttons. Confirm checks the text with
 * CheckPasswordFormat and sends it through LoginMgr.SetQuickAccountPassword, whose ok reply closes
 * the panel. Exit closes the panel at once and tells the game the login view closed.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

/**
 * Sets the password of the logged-in quick account, so it can sign in on the password screen.
 */
public class ModifyPasswordFrameView extends LoginFrameViewBase
{
	private EditText _pwd = null;
	private ImageButton _confirm = null;
	private ImageButton _exit = null;

	public ModifyPasswordFrameView(Object[] args)
	{
		super("login_modify_password");

		// These ids must exist in the login_modify_password layout, or the setup calls below get
		// null widgets.
		_pwd = (EditText)GetComponent("pwd_input");
		_confirm = (ImageButton)GetComponent("btn_confirm");
		_exit = (ImageButton)GetComponent("btn_exit");

		_pwd.setTypeface(Typeface.MONOSPACE);
		// The password variation masks the typed characters.
		_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_pwd.setOnKeyListener(this.DefaultEditorTextKeyListener);
		_confirm.setOnClickListener(_listenBtnConfirm);
		_exit.setOnClickListener(_listenBtnExit);
	}

	@Override
	public boolean IsProtected()
	{
		// Not protected, so switching away destroys the frame along with the typed password.
		return false;
	}

	@Override
	public void DoDestroy()
	{
		_pwd = null;
		_confirm = null;
		_exit = null;
	}

	@Override
	public void DoHide()
	{

	}

	@Override
	public void DoAfterVisible()
	{

	}

	View.OnClickListener _listenBtnConfirm = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Format is 6 to 16 ASCII letters or digits: "abc123" passes, while "abc12" and
			// "abc-123" fail and only show a toast.
			String pwd = _pwd.getText().toString();
			if(!UjTools.CheckPasswordFormat(pwd))
				UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			else
				LoginMgr.Instance().SetQuickAccountPassword(pwd);
		}
	};

	View.OnClickListener _listenBtnExit = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Every frame is cleared first, then the game is told under platform "1" with an empty
			// value array.
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			MarsMain.Instance()
					.SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[] {});
		}
	};
}
