/*
 * Shows one full-screen tutorial image chosen by a page index. newInstance stores the index in the
 * fragment's arguments, so the index survives recreation of the fragment. onCreate reads it back,
 * and onCreateView inflates the layout and lets initUI pick the drawable for that page.
 */
package com.example.apletv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabevio.apletv.R;
import com.example.utils.Constants;

public class TutorialFragment extends Fragment {
	
	/**
	 * Stays 0 when no arguments were set, so the first screen is shown.
	 */
	private int pageIndex = 0;
	private ImageView image;
	
	public static TutorialFragment newInstance(int index) {
		TutorialFragment myFragment = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt(Constants.BUNDLE_TUTORIAL_PAGE_INDEX, index);
		myFragment.setArguments(args);
		return myFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pageIndex = getArguments().getInt(Constants.BUNDLE_TUTORIAL_PAGE_INDEX);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.tutorial_fragment, container, false);
		initUI(rootView);
		setFonts(rootView);
		return rootView;
	}
	
	public void initUI(View root) {
		image = (ImageView) root.findViewById(R.id.image);
		// Indexes 0 to 5 map to the six tutorial screens, and any other index leaves the image the
		// layout defines.
		switch (pageIndex) {
		case 0:
			image.setImageResource(R.drawable.tutorial_screen_1);
			break;
		case 1:
			image.setImageResource(R.drawable.tutorial_screen_2);
			break;
		case 2:
			image.setImageResource(R.drawable.tutorial_screen_3);
			break;
		case 3:
			image.setImageResource(R.drawable.tutorial_screen_4);
			break;
		case 4:
			image.setImageResource(R.drawable.tutorial_screen_5);
			break;
		case 5:
			image.setImageResource(R.drawable.tutorial_screen_6);
			break;
		}
	}

	public void setFonts(View root) {
	}

}
