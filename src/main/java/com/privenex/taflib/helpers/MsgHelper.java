package com.privenex.taflib.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class MsgHelper {

    /**
     * Safe from any thread: the toast is shown on the main thread.
     */
    public static void toastLong(final Context context, final String msg) {
        AppHelper.postOnUi(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void alert(Activity activity, String msg) {
        alert(activity, msg, null);
    }

    /**
     * onOk may be null; it runs when the OK button is pressed.
     */
    public static void alert(Activity activity, String msg, final Runnable onOk) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) onOk.run();
                    }
                })
                .show();
    }
}
