/*
 * Sorts MessageWindow items by their view's slideCount, highest first. Any exception makes the
 * pair compare equal.
 */
package com.go.screennotify.view;

import java.util.Comparator;

public class ViewCountComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		try {
			MessageWindow left = (MessageWindow) lhs;
			MessageWindow right = (MessageWindow) rhs;
			return right.view.slideCount - left.view.slideCount;
		} catch (Exception e) {
			return 0;
		}
	}
}
