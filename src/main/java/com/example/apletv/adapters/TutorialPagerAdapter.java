/*
 * Gives a ViewPager its six tutorial pages, building each one by its position through
 * TutorialFragment.newInstance.
 */
package com.example.apletv.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.apletv.fragment.TutorialFragment;

/**
 * The six tutorial pages; page i shows TutorialFragment i.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

	private static final int PAGE_COUNT = 6;

	public TutorialPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so each
	 * page is built once and then reused.
	 */
	@Override
	public Fragment getItem(int position) {
		return TutorialFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
