/*
 * Reads single values from the theme of a given Context. Each getter wraps one attribute id in a
 * one-element array, resolves it, reads index 0 and recycles the TypedArray before returning.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ThemeHelper {
	public static String TAG = ThemeHelper.class.getSimpleName();
	
	public static int getColor(Context context, int id) {
		int [] attrs = {
		        id
		     };
		
		TypedArray arr = context.obtainStyledAttributes(attrs);
		// Index 0 is the only entry; if the theme does not set the attribute, the default 0 is
		// returned.
		int color = arr.getColor(0, 0);
        arr.recycle();
        
        return color;
	}

	public static Drawable getDrawable(Context context, int id) {
		int [] attrs = {
		        id
		     };
		
		TypedArray arr = context.obtainStyledAttributes(attrs);
		Drawable drawable = arr.getDrawable(0);
        arr.recycle();
        
        return drawable;
	}
	
	public static int getResourceId(Context context, int id) {
		int [] attrs = {
		        id
		     };
		
		TypedArray arr = context.obtainStyledAttributes(attrs);
		int resId = arr.getResourceId(0, 0);
        arr.recycle();
        
        return resId;
	}

	public static float getDimension(Context context, int id) {
		int [] attrs = {
				id
				};
		
		TypedArray arr = context.obtainStyledAttributes(attrs);
		// The value comes back in pixels, already scaled by the display metrics, or 0 when unset.
		float dimen = arr.getDimension(0, 0);
        arr.recycle();
        
        return dimen;
	}
	/**
	 * Unlike the getters, neither overload recycles the returned array, so the caller must call
	 * recycle() when done.
	 */
	public static TypedArray getTypedArray(Context context, int id, int[] attrs) {
		return (context.getTheme().obtainStyledAttributes(id, attrs));
	}
	
	public static TypedArray getTypedArray(Context context, int [] attrs) {
		return (context.getTheme().obtainStyledAttributes(attrs));
	}
}
