/*
 * Process-wide cache of decoded raw-resource bitmaps keyed by resource id and held through soft
 * references, so the system may reclaim them under memory pressure. Name lookups resolve to an id
 * and take the same path. A miss or a cleared reference decodes and caches the resource again.
 */
package com.go.screennotify.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache {

	private static BitmapCache instance;

	private Context context;
	private BitmapFactory.Options decodeOptions;
	private SparseArray bitmapsById;
	private HashMap idsByBitmap;

	private BitmapCache(Context context) {
		this.context = context;
		this.decodeOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and drops alpha; purgeable and
		// input-shareable let older platforms free pixel data.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		bitmapsById = new SparseArray(50);
		idsByBitmap = new HashMap(50);
	}

	/**
	 * Keeps the first Context passed; later calls ignore their argument.
	 */
	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCache(context);
		}
		return instance;
	}
	
	public Bitmap getBitmap(int id) {
		return getBitmap(id, false);
	}

	public Bitmap getBitmap(int id, boolean scale) {
		SoftReference reference = (SoftReference) bitmapsById.get(id);
		Bitmap bitmap = null; // 软引用的bitmap

		if (reference != null) {
			bitmap = (Bitmap) reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}

		try {
			bitmap = decodeResource(context.getResources(), id);
			if(bitmap != null) {
				if(scale) {
					// Stretches to the full DisplayHelper screen size; the cache key ignores
					// scale, so a later call with the other flag gets whichever version was cached
					// first.
					bitmap = Bitmap.createScaledBitmap(bitmap, DisplayHelper.screenWidth, DisplayHelper.screenHeight, true);
				}
				bitmapsById.put(id, new SoftReference(bitmap));
				idsByBitmap.put(bitmap.toString(), id);
			}
			
		} catch (OutOfMemoryError e) {
			// Out of memory
		} catch (Exception e) {

		}

		// Null when the resource cannot be decoded or decoding ran out of memory.
		return bitmap;
	}
	
	public Bitmap getBitmapByName(String resName) {
		return getBitmapByName(resName, false);
	}

	public Bitmap getBitmapByName(String resName, boolean scale) {
		Bitmap bitmap = null;
		if (resName != null && this.context != null) {
			int id = context.getResources().getIdentifier(resName, "raw", "com.go.screennotify");
			// getIdentifier returns 0 when no raw resource has that name, so unknown names yield
			// null.
			if (id > 0) {
				bitmap = getBitmap(id, scale);
			}
		}
		return bitmap;
	}

	private Bitmap decodeResource(Resources res, int id) {
		InputStream is = res.openRawResource(id);
		try {
			return BitmapFactory.decodeStream(is, null, decodeOptions);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

}
