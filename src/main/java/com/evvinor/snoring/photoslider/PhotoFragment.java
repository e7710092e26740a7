/*
 * One slider page, built from its arguments: an image resource and a button text resource. The
 * button shows only on the page whose image equals the last entry of PhotoSliderAdapter.CONTENT.
 * Tapping it starts HomeActivity and finishes the hosting activity, so Back does not lead back
 * into the slider.
 */
package com.evvinor.snoring.photoslider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evvinor.snoring.HomeActivity;
import com.evvinor.snoring.R;

/**
 * One picture of the slider; the last picture of PhotoSliderAdapter.CONTENT also shows the button
 * that goes on to the home screen.
 */
public class PhotoFragment extends Fragment implements View.OnClickListener {

	private static final String KEY_IMAGE = "image";
	private static final String KEY_BUTTON = "button";

	/**
	 * Values go into the arguments Bundle rather than fields because the framework restores
	 * arguments when it re-creates the fragment.
	 */
	public static PhotoFragment newInstance(int image, int button) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_IMAGE, image);
		args.putInt(KEY_BUTTON, button);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_photo, container, false);
		int image = getArguments().getInt(KEY_IMAGE);
		((ImageView) v.findViewById(R.id.iv_photo)).setImageResource(image);

		Button btn = (Button) v.findViewById(R.id.btn_start);
		int[] content = PhotoSliderAdapter.CONTENT;
		// The last page is recognised by its image id, not by its position in the pager.
		if (image == content[content.length - 1]) {
			btn.setText(getArguments().getInt(KEY_BUTTON));
			btn.setOnClickListener(this);
		} else {
			btn.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), HomeActivity.class));
		getActivity().finish();
	}
}
