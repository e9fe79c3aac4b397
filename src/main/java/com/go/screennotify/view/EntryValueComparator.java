/*
 * Comparator for Map entries holding Integer values that sorts them from largest to smallest. For
 * example, values 3 and 7 give 7 - 3 = 4, so 7 comes first.
 */
package com.go.screennotify.view;

import java.util.Comparator;
import java.util.Map;

class EntryValueComparator implements Comparator {
	final MessageInfoView view;

	EntryValueComparator(MessageInfoView view) {
		this.view = view;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return this.compareByValue((Map.Entry) obj1, (Map.Entry) obj2);
	}

	public int compareByValue(Map.Entry entry1, Map.Entry entry2) {
		return ((Integer) entry2.getValue()).intValue() - ((Integer) entry1.getValue()).intValue();
	}
}
