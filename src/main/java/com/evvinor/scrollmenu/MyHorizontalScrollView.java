package com.evvinor.scrollmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

	/**
	 * On the first layout, gives each of children (the panes, in order) the size that sizeCallback
	 * tells, then shows the pane scrollToViewIdx.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx, final SizeCallback sizeCallback) {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				sizeCallback.onGlobalLayout();

				int[] dims = new int[2];
				int scrollX = 0;
				for (int i = 0; i < children.length; i++) {
					sizeCallback.getViewSize(i, getMeasuredHeight(), dims);
					ViewGroup.LayoutParams lp = children[i].getLayoutParams();
					lp.width = dims[0];
					lp.height = dims[1];
					children[i].setLayoutParams(lp);
					if (i < scrollToViewIdx)
						scrollX += dims[0];
				}
				final int x = scrollX;
				post(new Runnable() {
					@Override
					public void run() {
						scrollTo(x, 0);
					}
				});
			}
		});
	}
}
