package com.privenex.freecache;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privenex.freecache.logic.IClientController;
import com.privenex.freecache.main.MainFragment;
import com.privenex.freecache.pro.Upgrader;

public class MainActivity extends AppCompatActivity implements IClientController {
    public static String TAG = MainActivity.class.getSimpleName();

    /**
     * Opens the main screen with the missing permission's dialog shown.
     */
    public static final String ACTION_CHECK_PERMISSIONS = "com.privenex.freecache.action.checkPermissions";

    Upgrader mUpgrader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpgrader = new Upgrader(this);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MainFragment())
                    .commit();
        }
    }

    /**
     * An ACTION_CHECK_PERMISSIONS intent that reaches the open screen shows the missing
     * permission's dialog, as on a fresh start.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (ACTION_CHECK_PERMISSIONS.equals(intent.getAction())) {
            ((MainFragment) getFragmentManager().findFragmentById(android.R.id.content)).checkCleanConstraints();
        }
    }

    @Override
    public Upgrader upgrader() {
        return mUpgrader;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mUpgrader.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        mUpgrader.release();
        super.onDestroy();
    }
}
