package com.privenex.freecache.utils;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.freecache.R;

/**
 * Dialogs that explain a missing permission and open the settings screen that grants it.
 */
public class PermissionManager {

    public static AppCompatDialog createRequestOverlayPermissionDialog(Fragment fragment) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + fragment.getActivity().getPackageName()));
        return createDialog(fragment, R.string.perm_overlayMsg, intent);
    }

    public static AppCompatDialog createRequestAccessibilityPermissionDialog(Fragment fragment) {
        return createDialog(fragment, R.string.perm_accessibilityMsg,
                new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    private static AppCompatDialog createDialog(final Fragment fragment, int msgId, final Intent intent) {
        return new AlertDialog.Builder(fragment.getActivity())
                .setMessage(msgId)
                .setPositiveButton(R.string.perm_openSettings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
