/*
 * Billing stand-in (not Google Play's in-app billing): what the user owns. It starts empty; only a
 * test adds a purchase to it.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return m_purchases.containsKey(sku);
	}
}
