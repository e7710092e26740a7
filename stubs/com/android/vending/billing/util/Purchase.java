/*
 * Billing stand-in (not Google Play's in-app billing): one owned item. The stand-in never makes
 * one; only a test puts one into an Inventory.
 */
package com.android.vending.billing.util;

public class Purchase {
	private final String m_strSku;
	private final String m_strPayload;

	Purchase(String sku, String payload) {
		m_strSku = sku;
		m_strPayload = payload;
	}

	public String getSku() {
		return m_strSku;
	}

	public String getDeveloperPayload() {
		return m_strPayload;
	}
}
