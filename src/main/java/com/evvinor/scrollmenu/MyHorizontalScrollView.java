package com.evvinor.scrollmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal row of panes that slide over each other, such as a menu beside the main screen.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface SizeCallback {
		public void onGlobalLayout();

		/** Puts the width and height of child idx into dims[0] and dims[1]; h is the view's height. */
		public void getViewSize(int idx, int h, int[] dims);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
