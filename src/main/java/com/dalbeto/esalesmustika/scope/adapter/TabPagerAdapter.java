/*
 * Holds the fragments and titles of a tabbed pager in two parallel lists, returning the stored
 * fragment and title for each position.
 */
package com.dalbeto.esalesmustika.scope.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private List<String> titles = new ArrayList<>();
	private List<Fragment> fragments = new ArrayList<>();

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Appending to both lists together keeps each title at its fragment's index. Pages added after
	 * the adapter is attached need notifyDataSetChanged.
	 */
	public void addFragment (String title, Fragment fragment) {
		titles.add(title);
		fragments.add(fragment);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

}
