/*
 * Billing stand-in (not Google Play's in-app billing): the outcome of a stand-in billing call.
 */
package com.android.vending.billing.util;

public class IabResult {
	private final boolean m_bSuccess;
	private final String m_strMessage;

	public IabResult(boolean success, String message) {
		m_bSuccess = success;
		m_strMessage = message;
	}

	public boolean isSuccess() {
		return m_bSuccess;
	}

	public boolean isFailure() {
		return !m_bSuccess;
	}

	@Override
	public String toString() {
		return "IabResult: " + m_strMessage;
	}
}
