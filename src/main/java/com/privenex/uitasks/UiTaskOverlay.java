package com.privenex.uitasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.util.ArrayList;

/**
 * Base for a full-screen window drawn over other apps while tasks run. Subclasses supply the view
 * in setupView. The base returns null, so showing this class directly ends in onShowFailed.
 */
public class UiTaskOverlay {

    public static String TAG = UiTaskOverlay.class.getSimpleName();

    protected WindowManager.LayoutParams mOverlayLayoutParams;
    protected WindowManager mWinManager;
    protected Context mContext;
    protected View mView;
    protected boolean mIsVisible = false;
    private ArrayList<Listener> mListeners;
    protected boolean mCloseOnScreenOff;
    protected Handler mUiHandler;
    protected boolean mRunning = false;

    public interface Listener {

        void onPreShow();
        void onShown();
        void onShowFailed();
        void onCloseClicked();
        void onPreHide();
        void onHidden();
    }

    public UiTaskOverlay() {
        LogHelper.log(TAG, "UiTaskOverlay ");
        mContext =UiTaskLib.getContext();
        mListeners = new ArrayList<>();
        mCloseOnScreenOff = true;

        initWinManager();
    }


    public void addListener(Listener listener) {
        mListeners.add(listener);
        LogHelper.log(TAG, "mListeners " + mListeners.size());
    }

    public void dim() {
    }

    /**
     * mRunning is cleared first, so queued progress updates are dropped even when the overlay was
     * never visible. Pre-hide listeners run synchronously before the window is removed, and hidden
     * listeners are posted after it.
     */
    public synchronized void hide() {
        LogHelper.log(TAG, "hide");
        try {
                mRunning = false;
                LogHelper.log(TAG, "hide " + mIsVisible);
                if(!mIsVisible) return;

                notifyOnPreHideListeners();

                // removeView is called only while the view is attached, since removing a detached
                // view throws.
                if (mView.getParent() != null) {
                    mWinManager.removeView(mView);
                }
                mIsVisible = false;
                onViewUnloaded();

        }
        catch (Exception e) {
            LogHelper.logx(e);
            return;
        }

        try {
            // The screen-off receiver may already have unregistered itself. The resulting
            // exception is ignored.
            mContext.unregisterReceiver(mBroadcastReceiver);
        }catch(Exception e1) {}

    }

    /**
     * Use hideOnUI and showOnUI from threads other than the main one, because window changes must
     * happen on the UI thread.
     */
    public void hideOnUI() {
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }


    protected void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlays. Older versions use
        // TYPE_SYSTEM_ERROR so the window sits above other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mOverlayLayoutParams.type =
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else{
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        mOverlayLayoutParams.format = PixelFormat.RGBA_8888;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mOverlayLayoutParams.flags = 0;

        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Not focusable, so key input still goes to the window underneath. The screen stays on and
        // the overlay shows over the lock screen.
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

        // Immersive sticky with hidden status and navigation bars. This value is applied to the
        // view in show().
        uiOptions = 0;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;  // hide status bar
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;


        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        onWinManagerInitialized();
    }

    int uiOptions ;

    public synchronized boolean isShown() {
        return mIsVisible;
    }

    /**
     * These notifications post to mUiHandler, which exists only after setupView has run. Pre-show
     * and pre-hide instead run synchronously, so they finish before the window is added or
     * removed.
     */
    public void notifyOnCloseClickedListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : new ArrayList<>(mListeners)) {
                    l.onCloseClicked();
                }
            }
        });
    }

    public void notifyOnHiddenListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onHidden();
                }
            }
        });
    }

    public void notifyOnPreHideListeners() {
            for (Listener l : mListeners) {
                l.onPreHide();
            }
    }

    public void notifyOnPreShowListeners() {
        for (Listener l : mListeners) {
            l.onPreShow();
        }
    }

    public void notifyOnShowFailedListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onShowFailed();
                }
            }
        });
    }

    public void notifyOnShownListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : mListeners) {
                    l.onShown();
                }
            }
        });
    }


    protected void onProgressUpdated(float progress){

    }
    protected void onViewLoaded() {
        LogHelper.log(TAG, "onViewLoaded");
        notifyOnShownListeners();
    }

    protected void onViewUnloaded() {
        LogHelper.log(TAG, "onViewUnloaded");
        notifyOnHiddenListeners();
    }

    protected void onWinManagerInitialized() {
        LogHelper.log(TAG, "onWinManagerInitialized ");
    }



    public void removeAllListeners() {
        mListeners.clear();
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void setAutoCloseOnScreenOff(boolean v) {
        mCloseOnScreenOff = v;
    }

    protected View setupView() {
        // Handler() binds to the calling thread's looper, so setupView has to run on a thread that
        // has one, such as the main thread through showOnUI.
        mUiHandler = new Handler();
        return  null;
    }

    public synchronized void show() {
        LogHelper.log(TAG, "show " + mIsVisible);
        // Repeated calls while visible do nothing, so listeners and the receiver are set up once
        // per showing.
        if(mIsVisible) return;


        try {
                mRunning = true;
                mView = setupView();
                mView.setSystemUiVisibility(uiOptions);
                // The listener removes itself, so onViewLoaded and onShown fire only after the
                // first layout.
                mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewHelper.removeOnGlobalLayoutListener(mView, this);
                        onViewLoaded();
                    }
                });


                mOverlayLayoutParams.x = 0;
                mOverlayLayoutParams.y = 0;
                // Rebuilds the layout params and calls onWinManagerInitialized again on every
                // show.
                initWinManager();

                notifyOnPreShowListeners();

                if (mView.getParent() == null) {
                    mWinManager.addView(mView, mOverlayLayoutParams);
                }
                mIsVisible = true;

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                mContext.registerReceiver(mBroadcastReceiver, filter);
        }
        catch (Exception e) {
            LogHelper.logx(e);
            notifyOnShowFailedListeners();
        }
    }

    /**
     * On screen off, and only when auto-close is enabled, the overlay is hidden on the UI thread
     * and this receiver unregisters itself.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogHelper.log(TAG, "onReceive : " + action);
            if (action.equals(Intent.ACTION_SCREEN_OFF) && mCloseOnScreenOff) {
                if(isShown()) {
                    hideOnUI();
                    try {
                        mContext.unregisterReceiver(mBroadcastReceiver);
                    } catch(Exception e) {}
                }
            }
        }
    };



    public void showOnUI() {
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void undim() {
    }

    /**
     * The update is dropped if hide has cleared mRunning before the post runs.
     */
    public void updateProgress(final float progress){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!mRunning) return;
                onProgressUpdated(progress);
            }
        });
    }
}
