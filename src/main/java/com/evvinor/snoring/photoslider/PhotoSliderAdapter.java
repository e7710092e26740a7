package com.evvinor.snoring.photoslider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter that supplies the photo fragments of the photo slider.
 * 
 */
class PhotoSliderAdapter extends FragmentPagerAdapter {

	private int mCount;
	/**
	 * These fields are static, so every adapter shares the last content and button passed in.
	 * Fragments built later use those values.
	 */
	private static int BUTTON;
	protected static int[] CONTENT;

	/**
	 * Construct adapter with the images of the photo slider
	 * 
	 * @param fm
	 * @param content
	 * @param button
	 */
	public PhotoSliderAdapter(FragmentManager fm, int[] content, int button) {
		super(fm);
		if (content == null) {
			throw new IllegalArgumentException("no content passed");
		}
		PhotoSliderAdapter.CONTENT = content;
		mCount = PhotoSliderAdapter.CONTENT.length;
		PhotoSliderAdapter.BUTTON = button;
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo lets getCount exceed the content length; positions past the end wrap back to
		// the first image.
		return PhotoFragment.newInstance(CONTENT[position % CONTENT.length], BUTTON);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Values outside 1 to 10 are silently ignored.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

}
