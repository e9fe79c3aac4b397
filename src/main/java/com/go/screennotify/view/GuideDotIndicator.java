/*
 * Draws a centered row of page dots for a pager, one selected bitmap and the rest unselected. The
 * bitmaps are loaded and measured in onFinishInflate, the view size is taken in onLayout, and
 * onDraw lays out the row from those values. setPageCount and setCurrentIndex change the state and
 * request a redraw.
 */
package com.go.screennotify.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.go.screennotify.R;

public class GuideDotIndicator extends View {
    /**
     * Gap between dots in raw pixels, not scaled for screen density.
     */
    private int dotSpacing = 10;

    private int selectedWidth;
    private int selectedHeight;
    private int unselectedWidth;
    private int unselectedHeight;

    private int pageCount;
    private int selectedIndex;

    private Bitmap selectedBitmap;
    private Bitmap unselectedBitmap;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GuideDotIndicator(Context context) {
        super(context);
    }

    public GuideDotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideDotIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Runs only when the view is inflated from XML. If the view is built in code, both bitmaps
        // stay null, the sizes stay zero and no dot is drawn. A decode failure is swallowed and
        // has the same result.
        try {
            selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.setting_indicator_selected);
            unselectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.setting_indicator_unselected);
            measureBitmaps();
        } catch (Exception e) {
        }

        super.onFinishInflate();
    }

    private void measureBitmaps() {
        if (selectedBitmap != null) {
            selectedWidth = selectedBitmap.getWidth();
            selectedHeight = selectedBitmap.getHeight();
        }

        if (unselectedBitmap != null) {
            unselectedWidth = unselectedBitmap.getWidth();
            unselectedHeight = unselectedBitmap.getHeight();
        }
    }

    private int viewWidth;
    private int viewHeight;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        viewWidth = right - left;
        viewHeight = bottom - top;

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount > 0) {
            paint.setAlpha(255);

            // The row width counts the gap only between dots. For example, with a 20 px selected
            // dot, 12 px unselected dots and 4 pages, 20 + (12 + 10) × 3 = 86; in a 200 px wide
            // view, startX = (200 − 86) / 2 = 57.
            int totalWidth = selectedWidth + (unselectedWidth + dotSpacing) * (pageCount - 1);
            int startX = (viewWidth - totalWidth) >> 1;
            canvas.save();
            // Centered vertically on the selected dot; unselected dots share its top edge rather
            // than being centered themselves.
            int startY = viewHeight - selectedHeight;
            startY = startY >> 1;

            if (unselectedBitmap != null) {
                for (int i = 0; i < selectedIndex; i++) {
                    canvas.drawBitmap(unselectedBitmap, startX, startY, paint);
                    startX = startX + unselectedWidth + dotSpacing;
                }
            }

            if (selectedBitmap != null) {
                canvas.drawBitmap(selectedBitmap, startX, startY, paint);
                startX = startX + selectedWidth + dotSpacing;
            }

            if (unselectedBitmap != null) {
                for (int i = selectedIndex + 1; i < pageCount; i++) {
                    canvas.drawBitmap(unselectedBitmap, startX, startY, paint);
                    startX = startX + unselectedWidth + dotSpacing;
                }
            }

            canvas.restore();
        }

        super.onDraw(canvas);
    }

    public void setPageCount(int count) {
        // Counts of zero or less are ignored, so once set, the count never returns to zero.
        if (count > 0) {
            pageCount = count;
            invalidate();
        }
    }

    public void setCurrentIndex(int index) {
        // Indices outside 0 to pageCount − 1 are ignored, so every index is rejected until a page
        // count is set.
        if (index >= 0 && index < pageCount) {
            selectedIndex = index;
            invalidate();
        }
    }
}
