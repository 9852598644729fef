/*
 * A preference that stores one int color in the preference's persisted storage and shows it as the
 * background of an image in its own layout. setColor writes the value and calls notifyChanged so
 * the row is rebound, and onBindView reads it back through getColor, which falls back to black
 * when nothing is stored.
 */
package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.LogHelper;

public class ColorPreference extends Preference
{
    public static String TAG = ColorPreference.class.getSimpleName();

    /**
     * Fallback that getColor returns when no int has been persisted, so an unset preference shows
     * black.
     */
    private static int DEFAULT_COLOR = Color.BLACK;


    public ColorPreference(Context context) {
        super(context);
        init();
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initialize this preference
     */
    private void init() {
        // The layout must contain an ImageView with id color_icon, because onBindView looks it up
        // and uses it without a null check.
        setLayoutResource(R.layout.ruic_preference_color);
    }



    public int getColor() {

        // getPersistedInt returns DEFAULT_COLOR when nothing is stored under this key or the
        // preference does not persist.
        return getPersistedInt(DEFAULT_COLOR);
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        ImageView colorView = view.findViewById(R.id.color_icon);
        // The color is read again on every bind, so a value written by setColor appears once the
        // row is rebound.
        colorView.setBackgroundColor(getColor());

        LogHelper.log(TAG, "onCreateView");


    }
    @Override
    protected View onCreateView(ViewGroup parent )
    {
        LogHelper.log(TAG, "onCreateView");

        return super.onCreateView(parent);
    }

    public void setColor(int color) {
        // notifyChanged asks the host list to rebind this row, which makes onBindView repaint the
        // swatch with the new color.
        persistInt(color);
        notifyChanged();
    }


  }
