package com.privenex.freecache.pro;

import android.app.Activity;

import com.privenex.freecache.App;
import com.privenex.taflib.helpers.UpgraderBase;

/**
 * Sells the pro upgrade and keeps its state in the app's settings. The publisher's licence key is
 * not part of these sources, so none is given to the billing client.
 */
public class Upgrader extends UpgraderBase {
    public static final String PRODUCT_ID = "pro";

    public Upgrader(Activity activity) {
        super(activity, null, PRODUCT_ID);
    }

    @Override
    protected boolean getSavedProState() {
        return App.settings().getProState();
    }

    @Override
    protected void updateProState(boolean isPro) {
        App.settings().setProState(isPro);
    }
}
