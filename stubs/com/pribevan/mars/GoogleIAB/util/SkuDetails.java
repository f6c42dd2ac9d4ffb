package com.pribevan.mars.GoogleIAB.util;

import org.json.JSONObject;

/**
 * Stand-in for a store product's details (see IabHelper).
 */
public class SkuDetails
{
	private final JSONObject _json;

	SkuDetails(JSONObject json)
	{
		_json = json;
	}

	public String getPrice()
	{
		return _json.optString("price");
	}

	// "SkuDetails:" is 11 characters, then the details' JSON
	public String toString()
	{
		return "SkuDetails:" + _json;
	}
}
