/*
 * Runnable that asks the given InputMethodManager to show the soft keyboard for the given
 * EditText, with no flags, each time it runs.
 */
package com.go.screennotify.controller;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowSoftInputTask implements Runnable {
	final MoreSettingActivity activity;
	private final InputMethodManager manager;
	private final EditText text;

	ShowSoftInputTask(MoreSettingActivity activity, InputMethodManager imm,
			EditText editText) {
		this.activity = activity;
		this.manager = imm;
		this.text = editText;
	}

	public void run() {
		this.manager.showSoftInput(this.text, 0);
	}
}
