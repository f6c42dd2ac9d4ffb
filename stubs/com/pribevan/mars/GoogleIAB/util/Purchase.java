package com.pribevan.mars.GoogleIAB.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a purchase as the store hands it back (see IabHelper): its JSON and signature.
 */
public class Purchase
{
	private final String _originalJson;
	private final String _signature;
	private final JSONObject _data;

	public Purchase(String originalJson, String signature) throws JSONException
	{
		_originalJson = originalJson;
		_signature = signature;
		_data = new JSONObject(originalJson);
	}

	public String getOrderId()
	{
		return _data.optString("orderId");
	}

	public String getSku()
	{
		return _data.optString("productId");
	}

	public String getDeveloperPayload()
	{
		return _data.optString("developerPayload");
	}

	public String getOriginalJson()
	{
		return _originalJson;
	}

	public String getSignature()
	{
		return _signature;
	}
}
