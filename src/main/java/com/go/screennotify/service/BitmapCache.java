/*
 * Keeps bitmaps per package name in two soft-reference maps, one for images pulled out of
 * notification layouts and one for application icons, behind a lazily created process-wide
 * instance. extractBitmap inflates a RemoteViews, findDrawable walks the view tree for the first
 * ImageView drawable, and drawableToBitmap turns that drawable into the Bitmap stored under the
 * package name. loadAppIcon checks the icon map first and asks the PackageManager only on a miss.
 * Because the garbage collector may clear soft references under memory pressure, any lookup can
 * return null even for a package cached earlier.
 */
package com.go.screennotify.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache {
    /**
     * singleton instance
     */
    private static BitmapCache instance;

    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Soft-referenced caches keyed by package name: notification bitmaps and app icons
     */
    private HashMap bitmapCache;
    private HashMap iconCache;

    private BitmapCache() {
        // Decode options: 16-bit pixels with no alpha, and pixel memory the system may purge and
        // re-decode from the shared input.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        bitmapCache = new HashMap(10);
        iconCache = new HashMap(10);
    }

    /**
     * Gets the singleton of BitmapCache
     *
     * @return the singleton instance of BitmapCache
     */
    public static synchronized BitmapCache getInstance() {
        // Only creation is synchronized; the two maps have no locking of their own.
        if(instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap getCachedBitmap(String pkgName){
        Bitmap bitmap = null;
        // The result is null when the package was never cached, when null was cached, or when the
        // collector cleared the soft reference; callers see all three the same way.
        SoftReference softRef = (SoftReference)bitmapCache.get(pkgName);
        if(softRef != null){
            bitmap = (Bitmap)softRef.get();
        }
        return bitmap;
    }

    public void cacheBitmap(String pkgName, Bitmap bitmap){
        // A later call for the same package replaces the earlier entry.
        bitmapCache.put(pkgName, new SoftReference(bitmap));
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other Drawable (an adaptive icon, say) is drawn
     * into a new bitmap of its intrinsic size, at least 1x1.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            return bd.getBitmap();
        }
        // A drawable with no intrinsic size reports -1, which Math.max turns into 1, giving a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the passed drawable's own bounds so that it fills the whole bitmap
        // when drawn.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getCachedIcon(String pkgName){
        Bitmap bitmap = null;
        SoftReference softRef = (SoftReference)iconCache.get(pkgName);
        if(softRef != null){
            bitmap = (Bitmap)softRef.get();
        }
        return bitmap;
    }

    public Bitmap loadAppIcon(Context context, String pkgName) {

        Bitmap bitmap = null;
        // A key whose reference was cleared still passes containsKey, so bitmap can stay null here
        // and fall through to a reload.
        if(iconCache.containsKey(pkgName)){
            bitmap = getCachedIcon(pkgName);
        }
        if( null == bitmap && context != null){
            Drawable d = null;
            try {
                PackageManager pm=context.getPackageManager();
                // getPackageInfo throws for an unknown package; the catch swallows it, d stays
                // null and the method returns null.
                PackageInfo pinfo = pm.getPackageInfo(pkgName, 0);
                if(pinfo != null){
                    d = pinfo.applicationInfo.loadIcon(pm);
                }

                if (d == null) {
                    d = pm.getApplicationIcon(pkgName);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if(d != null){
                bitmap = drawableToBitmap(d);
            }
            // Only a non-null icon is cached, so a failed lookup is tried again on the next call.
            if(bitmap != null) {
                iconCache.put(pkgName, new SoftReference(bitmap));
            }
        }
        return bitmap;
    }

    public Bitmap extractBitmap(Context context, RemoteViews remoteViews, String pkgName) {
        Bitmap bitmap = null;
        // The new LinearLayout serves only as the parent for inflation and is not kept.
        View itemView = remoteViews.apply(context, new LinearLayout(context));
        Drawable drawable = findDrawable(itemView);
        if (drawable != null) {
            bitmap = drawableToBitmap(drawable);
        }
        if(bitmap != null) {
            cacheBitmap(pkgName, bitmap);
        }
        return bitmap;
    }

    /**
     * Gets the Drawable object under the view
     *
     * @param itemView contentView of the notification
     * @return Drawable
     */
    public Drawable  findDrawable(View itemView) {
        Drawable drawable = null;
        // Depth-first in child order: an ImageView without a drawable yields null and the search
        // moves on to its next sibling, and any view that is neither an ImageView nor a group
        // yields null.
        if (itemView instanceof ImageView) {
            ImageView imageView = (ImageView) itemView;
            drawable = imageView.getDrawable();
        } else if (itemView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) itemView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                drawable = findDrawable(child);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return drawable;
    }
}
