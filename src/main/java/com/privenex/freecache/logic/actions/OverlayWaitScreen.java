/*
 * Shows an overlay while caches are cleared: setupView inflates a layout with a donut progress,
 * the current app's name and a close button. updateProgress posts to mUiHandler instead of
 * touching views directly. The posted work then shows a 0–1 progress as a percentage and turns the
 * package name into its app label. The close button clears mRunning, shows the stopping text and
 * notifies close listeners; ClearCacheAction responds by stopping its tasks.
 */
package com.privenex.freecache.logic.actions;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.privenex.freecache.R;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.uitasks.UiTaskOverlay;

public class OverlayWaitScreen extends UiTaskOverlay {
    public static String TAG = OverlayWaitScreen.class.getSimpleName();

    DonutProgress mProgressView;
    TextView mAppName;

    public OverlayWaitScreen() {

    }



    /**
     * Returns an empty string when the label lookup throws, so the caller keeps the previous name
     * rather than blanking it.
     */
    private String getAppName(String packageName) {
        String pName = "";
        try {
            pName = PackageHelper.getAppLabel(mContext, packageName);
        } catch (Exception e) {

        }
        return pName;
    }

    protected void onProgressUpdated(final float progress, final String app) {
        // Progress arrives as a fraction. For example, 0.457 sets the donut to 45.7 and the text
        // to "45%", because the int cast truncates.
        mProgressView.setProgress(progress * 100);

        int progressAsInteger = (int)(progress * 100);
        mProgressView.setText( progressAsInteger+ "%");
        if(app != null) {
            String label = getAppName(app);
            if(!label.isEmpty())
                mAppName.setText(label);
        }
    }

    @Override
    protected View setupView() {
        super.setupView();

        View overlay = LayoutInflater.from(mContext)
                .inflate(R.layout.overlay_wait_screen, null, false);

        // Clickable, so the root view takes the touches that land on it.
        overlay.setClickable(true);
        mAppName = overlay.findViewById(R.id.app_name);
        mProgressView = overlay.findViewById(R.id.progress);
        Button closeButton = overlay.findViewById(R.id.close);
        TextView txt = overlay.findViewById(R.id.msg);


        mProgressView.setMax(100);
        mProgressView.setProgress(0);
        mProgressView.setText(mContext.getResources().getString(R.string.msg_starting));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRunning  = false;

                mProgressView.setText(mContext.getResources().getString(R.string.msg_stopping));

                notifyOnCloseClickedListeners();
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // "smcp" turns on OpenType small capitals for the name; setFontFeatureSettings exists
            // only from API 21, hence the check.
            mAppName.setFontFeatureSettings("smcp");
        }

        return overlay;

    }



    public void updateProgress(final float progress, final String app) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdated(progress, app);
            }
        });

    }
}
