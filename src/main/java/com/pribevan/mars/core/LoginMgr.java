package com.pribevan.mars.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONObject;

/**
 * Logs the player in against the game's server. The account kept on the device (player id and
 * key) lives in SharedPreferences; the session token only in memory.
 */
public class LoginMgr
{
	public enum ActionAfterLogin
	{
		ACTION_NONE,
		ACTION_BINDFACEBOOK,
		ACTION_MODIFY_QUICKACCOUNT_PASSWORD
	}

	private static LoginMgr _instance = null;
	private String _accessToken = null;
	private String _playerID = null;
	private ActionAfterLogin _actionAfterLogin = ActionAfterLogin.ACTION_NONE;

	public static LoginMgr Instance()
	{
		if(_instance == null)
		{
			_instance = new LoginMgr();
		}
		return _instance;
	}

	private SharedPreferences Prefs()
	{
		return MarsMain.Instance().GetContext().getSharedPreferences("mars_login", Context.MODE_PRIVATE);
	}

	/**
	 * Null until a login succeeds.
	 */
	public String GetAccessToken()
	{
		return _accessToken;
	}

	/**
	 * The logged-in player, else the one stored on the device, else "".
	 */
	public String GetPlayerID()
	{
		return _playerID != null ? _playerID : Prefs().getString("player_id", "");
	}

	public boolean HasInfoForLogin()
	{
		return Prefs().contains("player_id");
	}

	public void ClearMarsInfoForLogin()
	{
		Prefs().edit().clear().apply();
	}

	public void SetActionAfterLogin(ActionAfterLogin action)
	{
		_actionAfterLogin = action;
	}

	/**
	 * Logs the stored account in, or makes a new quick account when none is stored.
	 */
	public void LoginByOneClickV2()
	{
		Send(NetworkDefine.CMD_LOGIN_ONE_CLICK, new String[]{Prefs().getString("player_id", ""), Prefs().getString("key", "")});
	}

	public void LoginByPlayerIDWithPassword(String playerID, String password)
	{
		Send(NetworkDefine.CMD_LOGIN_PASSWORD, new String[]{playerID, password});
	}

	public void LoginByPribevanFacebook()
	{
		Send(NetworkDefine.CMD_LOGIN_FACEBOOK, new String[]{FacebookPlugin.Instance().Login()});
	}

	public void SetQuickAccountPassword(String password)
	{
		Send(NetworkDefine.CMD_SET_PASSWORD, new String[]{password});
	}

	private void Send(int cmd, String[] args)
	{
		// Nothing was sent, so no action waits on a login.
		if(NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, cmd, args) == -1)
			_actionAfterLogin = ActionAfterLogin.ACTION_NONE;
	}

	/**
	 * The server's reply to a login, a bind or a new password.
	 */
	public void OnReply(int cmd, String status, JSONObject reply)
	{
		WaitProgress.Instance().DismissProgress();
		if(!status.equals("ok"))
		{
			_actionAfterLogin = ActionAfterLogin.ACTION_NONE;
			UjTools.SafeToast(UjTools.GetStringResource(status));
			return;
		}
		if(cmd == NetworkDefine.CMD_BIND_FACEBOOK)
		{
			UjTools.SafeToast(UjTools.GetStringResource("BindFacebookSuccess"));
			return;
		}
		if(cmd == NetworkDefine.CMD_SET_PASSWORD)
		{
			UjTools.SafeToast(UjTools.GetStringResource("ModifyPasswordSuccess"));
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			return;
		}
		_accessToken = reply.optString("token");
		_playerID = reply.optString("playerId");
		Prefs().edit().putString("player_id", _playerID).putString("key", reply.optString("key")).apply();
		ActionAfterLogin action = _actionAfterLogin;
		_actionAfterLogin = ActionAfterLogin.ACTION_NONE;
		if(action == ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD)
			ViewMgr.Instance().SwitchFrame(ViewMgr.FRAME_MODIFY_PASSWORD);
		else
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
		MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_SUCCESS, new String[]{_playerID, _accessToken});
		if(action == ActionAfterLogin.ACTION_BINDFACEBOOK)
			Send(NetworkDefine.CMD_BIND_FACEBOOK, new String[]{FacebookPlugin.Instance().Login()});
	}
}
