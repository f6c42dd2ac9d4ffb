/*
 * Keeps purchases in the device's shared preferences with no billing service behind it. No call
 * here needs startSetup first or fails after dispose, whereas the library helper throws
 * IllegalStateException in both cases.
 */
package com.pribevan.mars.GoogleIAB.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play in-app billing (see README). The store's products are read from
 * products.json beside this file; what the player buys is held on the device until consumed. The
 * purchase screen is the device's: launchPurchaseFlow starts it for a result on the given
 * activity, and its answer comes back through handleActivityResult. A purchase is taken only with
 * a signature that the key given to the helper accepts, so a run without the store's private key
 * can only cancel. Answers arrive on the UI thread, as the store's do.
 */
public class IabHelper
{
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context _context;
	private final String _publicKey;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private int _requestCode = -1;
	private OnIabPurchaseFinishedListener _purchaseListener = null;

	public IabHelper(Context context, String base64PublicKey)
	{
		_context = context;
		_publicKey = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Setup is posted as a success every time; the library helper reports billing unavailable
		// when the device has no billing service.
		_handler.post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void dispose()
	{
		// Only the pending purchase listener is dropped; the library helper also unbinds its
		// billing service.
		_purchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
	{
		if(Owned().contains(sku))
		{
			listener.onIabPurchaseFinished(new IabResult(7, "Item already owned"), null);
			return;
		}
		_requestCode = requestCode;
		_purchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("developerPayload", payload), requestCode);
	}

	/**
	 * The purchase screen's answer: RESULT_OK with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE, or
	 * RESULT_CANCELED.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		OnIabPurchaseFinishedListener listener = _purchaseListener;
		if(requestCode != _requestCode || listener == null)
			return false;
		_purchaseListener = null;
		if(resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
			return true;
		}
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		if(resultCode != Activity.RESULT_OK || json == null || signature == null)
		{
			listener.onIabPurchaseFinished(new IabResult(-1002, "Null data in purchase result"), null);
			return true;
		}
		Purchase purchase = null;
		try
		{
			if(Verify(json, signature))
				purchase = new Purchase(json, signature);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(purchase == null)
		{
			listener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed"), null);
			return true;
		}
		Owned().edit().putString(purchase.getSku(), new JSONArray().put(json).put(signature).toString()).apply();
		listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * Owned purchases, and the details of moreSkus when asked; details need a connection.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		final List<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSkus);
		_handler.post(new Runnable()
		{
			public void run()
			{
				NetworkInfo info = ((ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if(querySkuDetails && (info == null || !info.isConnected()))
				{
					listener.onQueryInventoryFinished(new IabResult(2, "Error refreshing inventory: network down"), null);
					return;
				}
				Inventory inventory = new Inventory();
				try
				{
					InputStream in = IabHelper.class.getResourceAsStream("products.json");
					JSONArray products = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					for(int i = 0; i < products.length(); i++)
					{
						JSONObject product = products.getJSONObject(i);
						if(skus.contains(product.getString("productId")))
							inventory._details.put(product.getString("productId"), new SkuDetails(product));
					}
					for(Object held : Owned().getAll().values())
					{
						JSONArray pair = new JSONArray((String)held);
						inventory._purchases.add(new Purchase(pair.getString(0), pair.getString(1)));
					}
				}
				catch(Exception e)
				{
					listener.onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory: " + e), null);
					return;
				}
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		_handler.post(new Runnable()
		{
			public void run()
			{
				listener.onConsumeFinished(purchase, Consume(purchase));
			}
		});
	}

	public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
	{
		final List<Purchase> toConsume = new ArrayList<Purchase>(purchases);
		_handler.post(new Runnable()
		{
			public void run()
			{
				List<IabResult> results = new ArrayList<IabResult>();
				for(Purchase purchase : toConsume)
					results.add(Consume(purchase));
				listener.onConsumeMultiFinished(toConsume, results);
			}
		});
	}

	private IabResult Consume(Purchase purchase)
	{
		try
		{
			// held: [json, signature]
			if(purchase.getSignature().equals(new JSONArray(Owned().getString(purchase.getSku(), "[]")).optString(1)))
			{
				Owned().edit().remove(purchase.getSku()).apply();
				return new IabResult(0, "Successful consume of sku " + purchase.getSku());
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return new IabResult(8, "Item not owned: " + purchase.getSku());
	}

	// The device's record of what the player owns, one purchase a product
	private SharedPreferences Owned()
	{
		return _context.getSharedPreferences("iab_owned", Context.MODE_PRIVATE);
	}

	private boolean Verify(String json, String signature) throws Exception
	{
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(_publicKey))));
		verifier.update(json.getBytes(StandardCharsets.UTF_8));
		return verifier.verify(Base64.getDecoder().decode(signature));
	}
}
