/*
 * Turns each command into a JSON POST to the game's server and routes the reply by command number.
 * TransmitCmd checks connectivity, shows the wait overlay and builds the request with the current
 * login token on the caller's thread. It then queues the request for the worker. The reply from
 * Post is handed to the main looper, where HandleReply gives the billing commands to
 * GoogleIABPlugin and every other command to LoginMgr.OnReply.
 */
package com.pribevan.mars.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends commands to the game's server (MarsDefine.SERVER_ADDRESS) over HTTP, one at a time on a
 * background thread, and hands each reply on to the code that acts on it, on the UI thread.
 */
public class NetMgr
{
	private static NetMgr _instance = null;
	/**
	 * With a single worker thread, requests never overlap and their replies are handed back in the
	 * order the commands were sent.
	 */
	private ExecutorService _sender = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper, so HandleReply and the UI work it triggers run on the UI thread.
	 */
	private Handler _uiHandler = new Handler(Looper.getMainLooper());

	public static NetMgr Instance()
	{
		if(_instance == null)
		{
			_instance = new NetMgr();
		}
		return _instance;
	}

	public boolean NetworkDetect()
	{
		ConnectivityManager manager = (ConnectivityManager)MarsMain.Instance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A missing active network counts as not connected, the same as one that reports itself
		// disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * Returns -1 when the device has no connection and nothing is sent, else 0.
	 */
	public int TransmitCmd(NetworkDefine.AgentID agent, final int cmd, String[] args)
	{
		// When the device is offline, the no-connection toast shows and -1 returns before any
		// overlay or request; LoginMgr uses that -1 to drop its pending after-login action.
		if(!UjTools.CheckNetworkConnection())
			return -1;
		// The player waits on every command but the log and the key check.
		if(cmd != NetworkDefine.CMD_LOG && cmd != 13)
			WaitProgress.Instance().ShowProgress();
		final JSONObject request = new JSONObject();
		try
		{
			request.put("agent", agent.name());
			request.put("cmd", cmd);
			// The token is null before the first login, and JSONObject.put with a null value
			// removes the key, so such requests carry no token at all.
			request.put("token", LoginMgr.Instance().GetAccessToken());
			request.put("args", new JSONArray(Arrays.asList(args)));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		// Only the send and the wait happen on the worker; request is final so the task can read
		// it.
		_sender.execute(new Runnable()
		{
			public void run()
			{
				// Post never throws and turns every failure into a status object, so each queued
				// command gets one HandleReply call.
				final JSONObject reply = Post(request.toString());
				_uiHandler.post(new Runnable()
				{
					public void run()
					{
						HandleReply(cmd, reply);
					}
				});
			}
		});
		return 0;
	}

	private JSONObject Post(String body)
	{
		try
		{
			// The address is read for each request, so a change to SERVER_ADDRESS applies to every
			// later command.
			HttpURLConnection connection = (HttpURLConnection)new URL(MarsDefine.SERVER_ADDRESS).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Ten seconds to connect and ten between reads; running past either ends in the catch
			// as a connection failure.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			// For an HTTP error status, getInputStream throws, which also ends as
			// ServerConnectFail.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for(int n; (n = in.read(buffer)) > 0; )
				reply.write(buffer, 0, n);
			in.close();
			// A body that is not a JSON object throws JSONException and is handled like a network
			// failure.
			return new JSONObject(reply.toString("UTF-8"));
		}
		catch(Exception e)
		{
			UjLog.LogErr("[Net]server not reached: " + e);
			JSONObject fail = new JSONObject();
			try
			{
				// LoginMgr.OnReply shows the status as a toast through GetStringResource, so this
				// value doubles as the name of the failure string.
				fail.put("status", "ServerConnectFail");
			}
			catch(JSONException ignored)
			{
			}
			return fail;
		}
	}

	private void HandleReply(int cmd, JSONObject reply)
	{
		// A reply without a status gives "", which counts as a failure in every branch.
		String status = reply.optString("status");
		boolean ok = status.equals("ok");
		GoogleIABPlugin iab = GoogleIABPlugin.Instance();
		switch(cmd)
		{
			case NetworkDefine.CMD_LOG:
				break;
			// On ok, the store purchase starts with the product id and payload the server chose;
			// on failure, the pending-purchase flag is cleared, the overlay closed and the status
			// toasted.
			case 10: // order made
			case 17:
				if(ok)
				{
					iab.DoPurchase(reply.optString("productId"), reply.optString("payload"));
				}
				else
				{
					iab.SetTryToPurchase(false);
					WaitProgress.Instance().DismissProgress();
					UjTools.SafeToast(UjTools.GetStringResource(status));
				}
				break;
			// A refused verification is handed on with its status rather than dropped.
			case 11: // purchase verified
				if(ok)
					iab.doConsumeAsync();
				else
					iab.RecordVerifyFailAndContinue(status);
				break;
			case 12: // product list
			case 18:
				JSONArray products = reply.optJSONArray("products");
				// The list is used only when the reply is ok, carries products and the plugin is
				// initialised; each entry, read as a string, becomes both the recheck list and the
				// set to consume. Otherwise only the overlay is closed.
				if(ok && products != null && iab.IsInited())
				{
					ArrayList<String> skuList = new ArrayList<String>();
					for(int i = 0; i < products.length(); i++)
						skuList.add(products.optString(i));
					iab.SetRecheckSkuList(skuList);
					iab.consumeItems(skuList);
				}
				else
				{
					WaitProgress.Instance().DismissProgress();
				}
				break;
			// No overlay was shown for this command, so there is nothing to dismiss; only the
			// "KeyNotMatch" status raises an event.
			case 13: // key check
				if(status.equals("KeyNotMatch"))
					iab.SendRSAKeyNotMatchEvent();
				break;
			// All other commands, the login ones included, go to LoginMgr, which dismisses the
			// overlay and handles failures itself.
			default:
				LoginMgr.Instance().OnReply(cmd, status, reply);
		}
	}
}
