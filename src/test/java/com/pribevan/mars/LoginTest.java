/*
 * Drives the login panel through clicks and typing, then checks toasts, alert dialogs, the SDK's
 * login state and the messages sent to the game. The flows are the entry screen's terms gate and
 * read-me page, one-click sign-in and the quick screen, setting a password and signing in with it,
 * Facebook binding and sign-in, and a device with no network. Steps that reach the server end in
 * Await; local checks are asserted straight after the click.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screens, clicked as a player, against the server stand-in.
 */
public class LoginTest extends TestHost
{
	private void Type(String idName, String text)
	{
		((EditText)Find(idName)).setText(text);
	}

	private void Answer(boolean confirm)
	{
		// Presses the positive or negative button of the newest alert dialog. The main looper is
		// then idled so anything the click posted has run before the next assert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String PlayerID()
	{
		return LoginMgr.Instance().GetPlayerID();
	}

	@Test
	public void EntryScreen()
	{
		MarsPlatform.OpenLoginAccountPanel();
		// Each sign-in button, pressed before the terms checkbox is ticked, gives the
		// NotCheckProvision toast and opens no dialog, as the asserts after the loop confirm.
		for(String button : new String[]{"btn_login_oc", "btn_login_fb", "btn_login_pwd"})
		{
			Click(button);
			assertEquals(Text("NotCheckProvision"), Toast());
		}
		assertNotNull(Find("btn_login_oc"));
		assertNull(ShadowDialog.getLatestDialog());

		Click("readme");
		ArrayList<View> provision = new ArrayList<View>();
		// Exactly one view showing the Provision text means the read-me page is open.
		MarsMain.Instance().MainLayout().findViewsWithText(provision, Text("Provision"), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, provision.size());
		Click("btn_back");

		Click("checkbox");
		Click("btn_login_pwd");
		assertEquals(View.INVISIBLE, Find("btn_exit").getVisibility());
		// nothing stored: back opens the panel anew
		Click("btn_back");
		Click("btn_exit");
		// Exiting empties the main layout and sends the close message with no values, which the
		// recorder writes as the name and one space.
		assertEquals(0, MarsMain.Instance().MainLayout().getChildCount());
		assertEquals(MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE + " ", LastMessage());
	}

	@Test
	public void OneClickThenQuickScreen() throws Exception
	{
		String id = LoginOneClick();
		String token = LoginMgr.Instance().GetAccessToken();
		// The player id and the access token are sent comma-joined, in that order.
		assertEquals(MarsPlatform.MARS_PLATFORM_MSG_LOGIN_SUCCESS + " " + id + "," + token, LastMessage());
		assertEquals(0, MarsMain.Instance().MainLayout().getChildCount());
		// The wait dialog opened for sign-in must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		MarsPlatform.OpenLoginAccountPanel();
		assertEquals(id, ((TextView)Find("acc_value_text")).getText().toString());
		Click("btn_startgame");
		// Starting from the quick screen signs in again, so success shows as a new token for the
		// same player id.
		Await(() -> !token.equals(LoginMgr.Instance().GetAccessToken()));
		assertEquals(id, PlayerID());
	}

	@Test
	public void PasswordSetOnQuickScreenSignsIn() throws Exception
	{
		String id = LoginOneClick();
		MarsPlatform.OpenLoginAccountPanel();
		Click("btn_modifypwd_quick");
		Await(() -> Find("btn_confirm") != null);
		Type("pwd_input", "abc");
		Click("btn_confirm");
		// No Await here: the toast is already shown, so the short password is refused before any
		// request.
		assertEquals(Text("PasswordFormatError"), Toast());
		Type("pwd_input", "secret12");
		Click("btn_confirm");
		Await(() -> Text("ModifyPasswordSuccess").equals(Toast()));
		assertEquals(0, MarsMain.Instance().MainLayout().getChildCount());

		MarsPlatform.OpenLoginAccountPanel();
		Click("btn_change_acc");
		Click("btn_login_pwd");
		// stored account: back returns to the change account screen
		Click("btn_back");
		Click("btn_login_pwd");
		Type("acc_input", "123");
		Type("pwd_input", "secret12");
		Click("btn_login");
		// The toast is checked at once, so the account format check runs before any request.
		assertEquals(Text("MailAPI_WrongAccountFormat"), Toast());
		Type("acc_input", id);
		Type("pwd_input", "wrong1");
		Click("btn_login");
		// Declining keeps the typed credentials, as HasInfoForLogin shows. Confirming sends them,
		// the server answers WrongPassword, the info is cleared and the password screen stays.
		Answer(false);
		assertTrue(LoginMgr.Instance().HasInfoForLogin());
		Click("btn_login");
		Answer(true);
		Await(() -> Text("WrongPassword").equals(Toast()));
		assertFalse(LoginMgr.Instance().HasInfoForLogin());
		assertNotNull(Find("btn_login"));

		// The new token is unknown, so the wait ends on any message arriving after this count.
		int told = _messages.size();
		Type("pwd_input", "secret12");
		Click("btn_login");
		Await(() -> _messages.size() > told);
		assertTrue(LastMessage().startsWith(MarsPlatform.MARS_PLATFORM_MSG_LOGIN_SUCCESS + " " + id + ","));
	}

	@Test
	public void FacebookBindAndLogin() throws Exception
	{
		String first = LoginOneClick();
		MarsPlatform.OpenLoginAccountPanel();
		Click("btn_fb");
		Await(() -> Text("BindFacebookSuccess").equals(Toast()));

		MarsPlatform.OpenLoginAccountPanel();
		Click("btn_change_acc");
		Click("btn_back");
		Click("btn_change_acc");
		// Confirming makes a second player, so the wait ends once the id differs from the first.
		Click("btn_new_quick_login");
		Answer(true);
		Await(() -> !first.equals(PlayerID()));

		MarsPlatform.OpenLoginAccountPanel();
		Click("btn_fb");
		// The device's Facebook user is already bound to the first player, so binding it to the
		// second is refused.
		Await(() -> Text("FacebookBoundToOther").equals(Toast()));

		MarsPlatform.OpenLoginAccountPanel();
		Click("btn_change_acc");
		Click("btn_login_fb");
		Answer(true);
		// Facebook sign-in returns to the player the user is bound to.
		Await(() -> first.equals(PlayerID()));
	}

	@Test
	public void NoConnection()
	{
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MarsPlatform.OpenLoginAccountPanel();
		Click("checkbox");
		Click("btn_login_oc");
		assertEquals(Text("NetworkNotConnected"), Toast());
		// The check fails before any wait dialog opens, so the entry screen stays.
		assertNull(ShadowDialog.getLatestDialog());
		assertNotNull(Find("btn_login_oc"));
	}
}
