/*
 * Pages a fixed list of prebuilt Views: instantiateItem adds the view at a position to the pager
 * and returns that same view as its key, which is why isViewFromObject compares by identity. A
 * null list gives zero pages, and positions past the end add or remove nothing.
 */
package com.go.screennotify.controller;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List pages;

	public GuidePagerAdapter(List pages) {
		this.pages = pages;
	}

	public int getCount() {
		return this.pages != null ? this.pages.size() : 0;
	}

	public Object instantiateItem(View container, int position) {
		if ((this.pages != null) && (this.pages.size() > position)) {
			((ViewPager) container).addView((View) this.pages.get(position), 0);

			return this.pages.get(position);
		}

		return null;
	}

	public void destroyItem(View container, int position, Object object) {
		if ((this.pages != null) && (this.pages.size() > position))
			((ViewPager) container).removeView((View) this.pages.get(position));
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
