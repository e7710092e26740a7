/*
 * Supplies widths by index from a fixed array, using 0 for indices past its end, and passes the
 * given height through; dims needs at least two slots.
 */
package com.evvinor.scrollmenu;

public class SizeCallbackForMain implements MyHorizontalScrollView.SizeCallback {
	int[] m_widths = null;
	
	public SizeCallbackForMain(int[] widths){
		m_widths = widths;
	}
	public void onGlobalLayout() {
	}

	public void getViewSize(int idx, int h, int[] dims) {
		if(m_widths==null || idx>=m_widths.length )
			dims[0] = 0;
		else
			dims[0] = m_widths[idx];
		dims[1] = h;
	}
}
