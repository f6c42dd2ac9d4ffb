/*
 * Robolectric tests of GoogleIABPlugin against the game server and store key pair held by
 * TestHost. Most tests log in with one click and initialise the plugin, then place orders. The
 * plugin starts GoogleIABProxyActivity; the test builds it from the recorded intent and answers
 * the store's screen with a cancel, or with purchase data it signs with the store private key.
 * Checks read toasts, the last game message, server logs and dialogs.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.GoogleIAB.GoogleIABProxyActivity;
import com.pribevan.mars.platform.GooglePlatform;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Billing after a login, with the store stand-in; only here is a purchase paid, signed with the
 * store's key.
 */
public class BillingTest extends TestHost
{
	private GoogleIABPlugin _iab = null;

	private void LoginAndInit() throws InterruptedException
	{
		// The login must come first: Init without one only toasts PleaseLoginFirst, as
		// InitAfterLogin shows.
		LoginOneClick();
		_iab = GoogleIABPlugin.Instance();
		_iab.Init(StoreKey());
		Await(() -> _iab.IsInited());
	}

	/**
	 * The proxy the plugin starts, with the store's purchase screen up in it.
	 */
	private GoogleIABProxyActivity Proxy() throws InterruptedException
	{
		// The proxy is started only once the server's order reply reaches HandleReply, so the test
		// waits for the intent and builds the proxy from that same intent.
		Await(() -> shadowOf(_activity).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(GoogleIABProxyActivity.class, shadowOf(_activity).getNextStartedActivity()).setup().get();
	}

	/**
	 * The store's screen answers with a paid purchase; payload null keeps the order's.
	 */
	private void Pay(GoogleIABProxyActivity proxy, String payload) throws Exception
	{
		// Sku and payload come from the intent the proxy sent to the store's screen, so the
		// purchase matches the order unless a payload is forced.
		Intent screen = shadowOf(proxy).getNextStartedActivityForResult().intent;
		// The nanoTime suffix makes each paid purchase's orderId distinct.
		String data = new JSONObject().put("orderId", "GPA." + System.nanoTime())
				.put("productId", screen.getStringExtra("sku"))
				.put("developerPayload", payload != null ? payload : screen.getStringExtra("developerPayload")).toString();
		// The exact data string is signed, so it must not change after signing.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(_storeKeys.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		shadowOf(proxy).receiveResult(screen, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signer.sign())));
	}

	private boolean Logged(String text)
	{
		// True when any server log line contains the text.
		return _server.Logs.stream().anyMatch(log -> log.contains(text));
	}

	private void AwaitOverlayClosed() throws InterruptedException
	{
		// Takes the latest dialog as the wait overlay; tests end by waiting for it to close.
		Await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void InitAfterLogin() throws Exception
	{
		// Init before a login fails with a toast, an order before Init is blocked, and Init after
		// the login reports INIT_FINISHED with value 1.
		GoogleIABPlugin.Instance().Init(StoreKey());
		assertEquals(Text("PleaseLoginFirst"), Toast());
		LoginOneClick();
		GoogleIABPlugin.Instance().RequestUJOrder("item_01");
		assertEquals(Text("InitializeIAPBlock"), Toast());
		GoogleIABPlugin.Instance().Init(StoreKey());
		Await(() -> LastMessage().equals(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG + " 1"));
	}

	@Test
	public void KeyNotServersBlocksPurchases() throws Exception
	{
		LoginOneClick();
		// With a key other than the server's, Init reports RSA_KEY_NOT_MATCH with 0, and later
		// orders are refused with a toast.
		GoogleIABPlugin.Instance().Init("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC");
		Await(() -> LastMessage().equals(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH + " 0"));
		GoogleIABPlugin.Instance().RequestUJOrder("item_01");
		assertEquals(Text("GoogleRSAKeyNotMatch"), Toast());
	}

	@Test
	public void OrderListPricesInBatches() throws Exception
	{
		LoginAndInit();
		_iab.RequestUJOrderList();
		// 12 products: a batch of 10, then 2
		Await(() -> !_iab.GetSkuPrice("item_12").equals("-1"));
		// Known skus give the store's price strings and currency code, while an unknown sku gives
		// "-1" from both price getters.
		assertEquals("NT$30.00", _iab.GetSkuPrice("item_01"));
		assertEquals("TWD", _iab.GetSkuCurrency("item_01"));
		assertEquals("NT$30.00", _iab.GetSkuFormatPrice("item_01"));
		assertEquals("NT$1,490.00", _iab.GetSkuFormatPrice("item_07"));
		assertEquals("US$9.99", _iab.GetSkuPrice("item_11"));
		assertEquals("-1", _iab.GetSkuPrice("item_99"));
		assertEquals("-1", _iab.GetSkuFormatPrice("item_99"));
		AwaitOverlayClosed();
	}

	@Test
	public void UnpaidPurchaseCancels() throws Exception
	{
		LoginAndInit();
		// The server refuses an unknown product, and its status string comes back as the toast
		// through HandleReply.
		_iab.RequestUJOrder("item_99");
		Await(() -> Text("ProductNotFound").equals(Toast()));

		_iab.RequestUJOrder("item_01");
		// a second order while one is out is dropped
		_iab.RequestUJOrder("item_02");
		GoogleIABProxyActivity proxy = Proxy();
		assertEquals("item_01", proxy.getIntent().getStringExtra("sku"));
		Intent screen = shadowOf(proxy).getNextStartedActivityForResult().intent;
		// Cancelling the store's screen reports CANCEL_PURCHASE with -1005 and finishes the proxy.
		shadowOf(proxy).receiveResult(screen, Activity.RESULT_CANCELED, null);
		assertEquals(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG + " -1005", LastMessage());
		assertTrue(proxy.isFinishing());
		// Starting a purchase also logs a Facebook checkout-initiated event.
		assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(log -> log.msg.startsWith("event fb_mobile_initiated_checkout")));
		AwaitOverlayClosed();
		// the store's screen was started, and no second proxy
		for(Intent started; (started = shadowOf(_activity).getNextStartedActivity()) != null; )
			assertNull(started.getComponent());
	}

	@Test
	public void PaidPurchaseVerifiedAndConsumed() throws Exception
	{
		LoginAndInit();
		_iab.RequestUJOrder("item_03");
		// The purchase carries the order's own payload, so the server verifies it and the item is
		// consumed.
		Pay(Proxy(), null);
		Await(() -> LastMessage().equals(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG + " 1"));
		AwaitOverlayClosed();
		// consumed: nothing is left to recheck
		_iab.RecheckProductList();
		Await(() -> Text("LookingForUnfinishOrderLost").equals(Toast()));
	}

	@Test
	public void RefusedVerificationRetriedThenLogged() throws Exception
	{
		LoginAndInit();
		_iab.RequestUJOrder("item_04");
		// the payload names no order of the server's: every verification is refused
		Pay(Proxy(), "order-unknown");
		AwaitOverlayClosed();
		// A refusal shows a retry toast but writes no server log yet.
		assertTrue(ShadowToast.showedToast(Text("VerifyOrderTryAgain")));
		assertTrue(_server.Logs.isEmpty());
		// still owned: the recheck verifies it a 4th time, which is logged
		_iab.RecheckProductList();
		Await(() -> Logged("try to verify fail"));
	}

	@Test
	public void RecheckNeedsInitAndStore() throws Exception
	{
		LoginOneClick();
		_iab = GoogleIABPlugin.Instance();
		// Recheck before Init toasts InitializeIAPBlock2; after Init but with no active network,
		// it fails with LookingForUnfinishOrderFail.
		_iab.RecheckProductList();
		assertEquals(Text("InitializeIAPBlock2"), Toast());
		_iab.Init(StoreKey());
		Await(() -> _iab.IsInited());
		// With no active network, NetworkDetect returns false, so TransmitCmd returns -1 without
		// sending.
		shadowOf((ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		_iab.RecheckProductList();
		Await(() -> ShadowToast.showedToast(Text("LookingForUnfinishOrderFail")));
	}

	@Test
	public void ConsumeAllThenDispose() throws Exception
	{
		LoginAndInit();
		_iab.RequestUJOrder("item_05");
		Pay(Proxy(), null);
		// consumed while its verification is out, without it
		_iab.ConsumeAll();
		Await(() -> Logged("consume success"));

		// After DoDispose the plugin is uninitialised, so orders are blocked until Init runs
		// again.
		_iab.DoDispose();
		_iab.RequestUJOrder("item_01");
		assertEquals(Text("InitializeIAPBlock"), Toast());
		_iab.Init(StoreKey());
		Await(() -> _iab.IsInited());
	}
}
