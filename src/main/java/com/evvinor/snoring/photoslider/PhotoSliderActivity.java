/*
 * Hosts a ViewPager whose pages PhotoSliderAdapter builds from the int-array extra CONTENT and the
 * string-resource extra BUTTON. GETTING_STARTED_CONTENT is the picture set that TermsActivity
 * sends.
 */
package com.evvinor.snoring.photoslider;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evvinor.snoring.R;

/**
 * Pages through the pictures given in the CONTENT extra; the last one carries the BUTTON extra's
 * button.
 */
public class PhotoSliderActivity extends FragmentActivity {

	public static final int[] GETTING_STARTED_CONTENT = {
		R.drawable.getting_started_1,
		R.drawable.getting_started_2,
		R.drawable.getting_started_3
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_slider);

		int[] content = getIntent().getIntArrayExtra("com.evvinor.snoring.photoslider.CONTENT");
		// Without a BUTTON extra, the start label is used.
		int button = getIntent().getIntExtra("com.evvinor.snoring.photoslider.BUTTON", R.string.start_btn);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PhotoSliderAdapter(getSupportFragmentManager(), content, button));
	}
}
