package com.privenex.freecache.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.privenex.freecache.App;
import com.privenex.freecache.R;

public class ProHelper {

    public static String getAppTitle(Context context) {
        return context.getString(App.isPro() ? R.string.app_name_pro : R.string.app_name);
    }

    /**
     * Tells that a feature needs pro; the upgrade button runs upgrade.
     */
    public static void alertProFeatureRestriction(Activity activity, final Runnable upgrade) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.pro_proFeatureDialog_proFeatureMsg)
                .setPositiveButton(R.string.pro_proFeatureDialog_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upgrade.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
