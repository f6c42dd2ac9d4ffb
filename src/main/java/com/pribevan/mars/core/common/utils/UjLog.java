/*
 * Writes SDK messages to the Android log under one tag, and can also forward an error to the
 * game's server.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

public class UjLog
{
	private static final String TAG = "Mars";

	public static void LogInfo(String msg)
	{
		Log.i(TAG, msg);
	}

	public static void LogErr(String msg)
	{
		LogErr(msg, false);
	}

	/**
	 * toServer also sends the message to the game's server.
	 */
	public static void LogErr(String msg, boolean toServer)
	{
		Log.e(TAG, msg);
		// The forward goes through TransmitCmd, so on an offline device it only shows the
		// no-connection toast, and HandleReply ignores the CMD_LOG reply.
		if(toServer)
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetworkDefine.CMD_LOG, new String[]{msg});
	}
}
