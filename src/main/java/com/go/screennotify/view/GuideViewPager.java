/*
 * ViewPager subclass with no behavior of its own; both constructors only pass their arguments to
 * ViewPager.
 */
package com.go.screennotify.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GuideViewPager extends ViewPager {

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideViewPager(Context context) {
        super(context);
    }

}
