package com.pribevan.mars.GoogleIAB.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's answer to an inventory query (see IabHelper).
 */
public class Inventory
{
	final Map<String, SkuDetails> _details = new HashMap<String, SkuDetails>();
	final List<Purchase> _purchases = new ArrayList<Purchase>();

	public boolean hasDetails(String sku)
	{
		return _details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return _details.get(sku);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(_purchases);
	}
}
