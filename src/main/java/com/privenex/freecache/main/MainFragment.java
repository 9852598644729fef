/*
 * Shows two lists and a cleaning control: excluded ("exception") apps, loaded through a Loader
 * into TargetAppsAdapter, and installed apps with their cache sizes in InstalledAppsAdapter, under
 * an arc that shows either scan progress or storage use. onStart creates a background
 * HandlerThread, and onResume then registers for EventBus events and calls readCache and
 * refreshList. From Android O on, readCache builds the installed-app list on that thread and posts
 * the result back to the UI handler; below O it runs a ReadCacheTask whose listener callbacks post
 * UI updates. Apps picked in the selection dialog are written to ExceptionAppDB and the loader is
 * forced to reload. The clean button starts ServerManager actions only once the overlay and
 * accessibility permission checks pass.
 */
package com.privenex.freecache.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.freecache.App;
import com.privenex.freecache.MainActivity;
import com.privenex.freecache.R;
import com.privenex.freecache.db.AppEntity;
import com.privenex.freecache.db.ExceptionAppDB;
import com.privenex.freecache.events.ExceptionListChangedEvent;
import com.privenex.freecache.logic.CacheReader;
import com.privenex.freecache.logic.IClientController;
import com.privenex.freecache.logic.MemoryUtil;
import com.privenex.freecache.logic.ReadCacheTask;
import com.privenex.freecache.logic.ServerManager;
import com.privenex.freecache.logic.SystemUtil;
import com.privenex.freecache.model.TargetAppEntry;
import com.privenex.freecache.permission.OverlayPermission;
import com.privenex.freecache.pro.ProHelper;
import com.privenex.freecache.shared.DividerItemDecoration;
import com.privenex.freecache.ui.listDialog.DefaultListDialog;
import com.privenex.freecache.ui.listDialog.Entry;
import com.privenex.freecache.utils.FeatureUtil;
import com.privenex.freecache.utils.PermissionManager;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the LoaderCallbacks for the excluded-app list and as the ReadCacheTask listener that
 * drives the cache arc and the installed-apps list before Android O.
 */
public class MainFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<TargetAppEntry>>, ReadCacheTask.Listener {

    public static String TAG  = MainFragment.class.getSimpleName();
    /**
     * The same id is used by initLoader, refreshList and destroyLoader, so all three must keep
     * using this constant to reach the same Loader.
     */
    protected static final int LOADER_ID = 1;

    protected RecyclerView mListView;
    protected FloatingActionButton mAddBtn;
    protected RecyclerView mInstalledAppsListView;

    /**
     * Application context taken in onCreate, so it stays valid after the activity goes away; used
     * for resources, size formatting and package lookups.
     */
    Context mContext;

    protected IClientController mClientController;
    protected TargetAppsAdapter mAdapter;
    protected InstalledAppsAdapter mInstalledAppsAdapter;
    protected Handler mUiHandler;
    protected InstalledAppsFactory mInstalledAppsFactory;

    /**
     * Stays null until selectApp first runs; onPause and onResume check for null before touching
     * it.
     */
    protected DefaultListDialog mInstalledAppsDialog;
    protected ItemSelectionListenerImp mItemSelectionListener;

    AppCompatDialog mRequestOverlayPermissionDialog;
    protected AppCompatDialog mRequestAccessibilityPermissionDialog;

    /**
     * Used only below Android O; each readCache call there replaces it with a new task.
     */
    ReadCacheTask mReadCacheTask;
    TextView mCacheSizeView;
    ArcProgress mCacheProgress;
    protected ImageView mClean;

    /**
     * Both are created in onStart and cleared in onStop, so the Oreo path of readCache can post
     * work only between those two calls.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The application context is kept instead of the activity so the two helper classes below
        // can hold it without holding the activity.
        mContext = getActivity().getApplicationContext();

        mUiHandler = new Handler();

        mInstalledAppsFactory = new InstalledAppsFactory(this);
        mItemSelectionListener = new ItemSelectionListenerImp(this);

        // Both permission dialogs are built once per fragment and reused: checkCleanConstraints
        // shows them, onPause hides them and onDestroy dismisses them.
        mRequestAccessibilityPermissionDialog = PermissionManager
                .createRequestAccessibilityPermissionDialog(this);

        mRequestOverlayPermissionDialog = PermissionManager
                .createRequestOverlayPermissionDialog(this);

        // The hosting activity must implement IClientController; if it does not, this cast throws
        // ClassCastException during onCreate.
        mClientController = (IClientController) getActivity();
    }

    /**
     * Reloads the installed-app list and refreshes the arc and size text; called from onResume,
     * from the switch listeners and when the exception list changes.
     */
    private void readCache()
    {
        // From Oreo on, list the apps with unknown cache size and show storage usage instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The package query and database read run on the background thread; this needs
            // mAsyncHandler, which exists only between onStart and onStop.
            mAsyncHandler.post( new Runnable() {
                @Override
                public void run() {
                    // The system-apps setting is passed through, so the list includes system
                    // packages only when that option is on.
                    final List<String> installedApps = SystemUtil.getInstalledApps(mContext, App.settings().getCleanSystemApps(), true);
                    List<AppEntity> exceptionApps = ExceptionAppDB.getAll();
                    // Excluded packages are dropped by name; List.remove(Object) drops only the
                    // first match, so a package listed twice would stay once.
                    for (AppEntity app:exceptionApps){
                        installedApps.remove(app.getPackage());
                    }
                    final int appsCount = installedApps.size();
                    final List<CacheReader.CacheInfo> cacheList = new ArrayList<>();

                    for (String packageName : installedApps) {
                        // Size -1 marks a cache size that is not read here; SIZE_COMPARATOR orders
                        // such entries after any known size.
                        CacheReader.CacheInfo entry = new CacheReader.CacheInfo(packageName, -1L);
                        cacheList.add(entry);
                    }
                    // Views may only be changed on the main thread, so the finished list is posted
                    // back through the UI handler.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A max of 100 makes the progress the used storage percentage,
                            // matching the "%" suffix set in initView for Oreo and later.
                            mCacheProgress.setMax(100);
                            mCacheProgress.setProgress(MemoryUtil.getUsedStoragePercent());
                            // On this path the text shows free internal storage rather than a
                            // cache total, matching the free-storage label set in initView.
                            mCacheSizeView.setText(android.text.format.Formatter.formatFileSize(mContext, MemoryUtil.getAvailableInternalStorageSizeInBytes()));
                            mInstalledAppsAdapter.setData(cacheList);
                        }
                    });
                }
            });
        }
        else {
            // The previous task is cancelled and unhooked first, so its later callbacks cannot
            // overwrite the views with results from old settings.
            if (mReadCacheTask != null) {
                mReadCacheTask.cancel(true);
                mReadCacheTask.setListener(null);
            }
            mReadCacheTask = new ReadCacheTask(mUiHandler);
            mReadCacheTask.setListener(this);

            // The task gets the current user and system switches, and each excluded package is
            // ignored before it starts.
            mReadCacheTask.enableUserApps(App.settings().getCleanUserApps());
            mReadCacheTask.enableSystemApps(App.settings().getCleanSystemApps());
            List<AppEntity> exceptionApps = ExceptionAppDB.getAll();

            for (AppEntity app : exceptionApps) {
                mReadCacheTask.ignoreApp(app.getPackage());
            }
            mReadCacheTask.execute();
        }
    }

    /**
     * Starts the worker thread and its Handler; if this fails the error is only logged and
     * mAsyncHandler stays null.
     */
    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        }
        catch(Exception ex)
        {
            LogHelper.logx(ex);
        }

    }

    /**
     * Shuts down the worker thread and waits for it to finish before clearing both references.
     */
    private void stopBackgroundThread()
    {
        try {
            if (mThread != null ) {

                // On API 18 and later quitSafely lets messages already due run before the looper
                // stops, while quit drops all pending messages.
                if (Build.VERSION.SDK_INT >= 18 )
                    mThread.quitSafely();
                else
                    mThread.quit();


                // join blocks the main thread until any readCache work still running on the worker
                // thread has returned.
                mThread.join();
                mThread = null;
            }

            if (mAsyncHandler != null ) {
                mAsyncHandler = null;
            }
        }
        catch(Exception ex)
        {
            LogHelper.logx(ex);
        }
    }

    /**
     * Sets the action bar title, starts the excluded-app loader and, when the activity was
     * launched with ACTION_CHECK_PERMISSIONS, runs the permission checks at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            LogHelper.log(TAG, "onActivityCreated");

            ActionBar actionBar =  ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(ProHelper.getAppTitle(mContext));

            // Initialize a Loader with id '1'. If the Loader with this id already
            // exists, then the LoaderManager will reuse the existing Loader.
            getLoaderManager().initLoader(LOADER_ID, null, this);
            // Called after initLoader, so getLoader in refreshList finds the loader and forces a
            // load.
            refreshList();

            if (getActivity().getIntent() != null) {
                final String action = getActivity().getIntent().getAction();
                if (MainActivity.ACTION_CHECK_PERMISSIONS.equals(action)) {
                    checkCleanConstraints();
                }
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        initView(rootView);

        return rootView;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public Loader<List<TargetAppEntry>> onCreateLoader(int id, Bundle args) {
        LogHelper.log("onCreateLoader");
        // Create and return a TargetAppsLoader that will load the list of
        // excluded apps.
        return new TargetAppsLoader(getActivity());
    }

    /**
     * The adapter's data is replaced with the loader's list each time a load ends, including each
     * forced reload from refreshList.
     */
    @Override
    public void onLoadFinished(Loader<List<TargetAppEntry>> loader, List<TargetAppEntry> data) {
        LogHelper.log("onLoadFinished");
        // Set the new data in the adapter.
        mAdapter.setData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<TargetAppEntry>> loader) {
        // Clear the data in the adapter.
        mAdapter.setData(null);
    }


    /**
     * Binds the views, sets up both lists and wires the add button, the clean button and the two
     * app-type switches; mAdapter must exist before the loader delivers data.
     */
    protected void initView(View rootView) {
            mListView = rootView.findViewById(R.id.list);
            mAddBtn = rootView.findViewById(R.id.add);
            mInstalledAppsListView = rootView.findViewById(R.id.installed_apps_list);
            mCacheProgress = rootView.findViewById(R.id.ram_progress);
            mClean = rootView.findViewById(R.id.clean);

            SwitchCompat userApps = rootView.findViewById(R.id.user_apps);
            SwitchCompat systemApps = rootView.findViewById(R.id.system_apps);

            TextView whiteListTitle = rootView.findViewById(R.id.whitelist_title);
            TextView availableTitle = rootView.findViewById(R.id.installed_apps_title);
            mCacheSizeView = rootView.findViewById(R.id.free_cache);
            TextView freeCacheLabel = rootView.findViewById(R.id.free_cache_label);

            // The arc starts empty with max 0; below O, onReadCacheProgress later sets max to the
            // app count, and from O on readCache sets it to 100.
            mCacheProgress.setSuffixText("");
            mCacheProgress.setProgress(0);
            mCacheProgress.setMax(0);

            // From Android O on, the label and the arc refer to storage, and the arc shows a
            // percentage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                freeCacheLabel.setText(mContext.getResources().getString(R.string.uiMain_freeStorage));
                mCacheProgress.setSuffixText("%");
                mCacheProgress.setBottomText(mContext.getResources()
                        .getString(R.string.uiMain_storage));
            }

            mAdapter = new TargetAppsAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setHasFixedSize(true);
            mListView.setLayoutManager(new LinearLayoutManager(mContext));
            mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            registerForContextMenu(mListView);


            mInstalledAppsAdapter = new InstalledAppsAdapter(getActivity());
            mInstalledAppsListView.setAdapter(mInstalledAppsAdapter);
            mInstalledAppsListView.setHasFixedSize(true);
            mInstalledAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
            mInstalledAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            registerForContextMenu(mInstalledAppsListView);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // "smcp" is the OpenType small-capitals feature; setFontFeatureSettings exists
                // only from Lollipop on, hence the version check.
                whiteListTitle.setFontFeatureSettings("smcp");
                availableTitle.setFontFeatureSettings("smcp");
            }

            mAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectApp();
                }
            });

            // Cleaning starts only when checkCleanConstraints reports that both permissions are in
            // place; otherwise it has already shown the matching dialog.
            mClean.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    boolean canContinue = checkCleanConstraints();
                    if ( canContinue ) {
                        ServerManager.startActions();
                    }
                }
            });


        // For example, with both settings stored as false, user apps is set to true here, before
        // either switch is set from the settings.
        if (App.settings().getCleanUserApps() == false &&
                App.settings().getCleanSystemApps() == false) {

            //Must always have one option checked
            App.settings().setCleanUserApps(true);
        }

        userApps.setChecked(App.settings().getCleanUserApps());
        // Without pro the system switch is shown off, but the stored system-apps setting is left
        // as it was.
        if (App.isPro() == false) {
            systemApps.setChecked(false);
        } else {
            systemApps.setChecked(App.settings().getCleanSystemApps());
        }

        // readCache is posted rather than called, so the rescan runs after this listener has
        // returned.
        userApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.settings().setCleanUserApps(isChecked);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readCache();
                    }
                });

            }
        });

        systemApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without pro, a move to checked shows the upgrade alert and sets the switch back;
                // that setChecked(false) fires this listener again with false, which stores false
                // and posts a rescan.
                if (isChecked) {
                    if (App.isPro() == false) {
                        ProHelper.alertProFeatureRestriction(getActivity(), new Runnable(){
                            @Override
                            public void run() {
                                mClientController.upgrader().upgrade();
                            }
                        });
                        buttonView.setChecked(false);
                        return;
                    }
                }



                App.settings().setCleanSystemApps(isChecked);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readCache();
                    }
                });
            }
        });
    }

    /**
     * True only when the fragment is attached to an activity that is not finishing and the
     * fragment is neither detached nor being removed.
     */
    boolean isUiAvailable()
    {
        Activity activity = getActivity();
        return ( activity == null || activity.isFinishing()
                || isDetached() || isRemoving() || !isAdded())?false:true;
    }

    /**
     * EventBus delivers events to this method by its onEvent name; a changed exception list
     * reloads the excluded list and rescans the installed apps.
     */
    public void onEvent(ExceptionListChangedEvent event){
        refreshList();
        readCache();
    }

    /**
     * Runs because onCreate calls setHasOptionsMenu(true).
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_target_apps, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds a new multi-select dialog on each call and shows it only while the UI is available,
     * so a tap during teardown does nothing.
     */
    protected void selectApp(){
        int trackTheme = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);
        String title = mContext.getResources().getString(R.string.uiApps_dialogTitle );
        mInstalledAppsDialog = new DefaultListDialog(title, mInstalledAppsFactory);
        mInstalledAppsDialog.setTheme(trackTheme);
        mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);
        FragmentManager fm=getFragmentManager();
        if (isUiAvailable()) {
            mInstalledAppsDialog.show(fm, null);
        }
    }

    /**
     * A null package is skipped and nothing is written; the method returns true in every case.
     */
    protected boolean addApp(String pkg) {

        if ( pkg != null ){
            ExceptionAppDB.add(new AppEntity(pkg));
        }

        return true;
        }

    /**
     * forceLoad reloads even when the loader already holds data; before initLoader there is no
     * loader and the call only logs.
     */
    protected void refreshList()
    {
        Loader<List<TargetAppEntry>> loader = getLoaderManager().getLoader(LOADER_ID);

        if (loader != null  ) {
            getLoaderManager().getLoader(LOADER_ID).forceLoad();
        }
        else {
            LogHelper.log(TAG, "getLoader null");
        }
    }

    /**
     * Destroying the loader makes onLoaderReset clear the adapter; both permission dialogs are
     * dismissed so they do not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
        getLoaderManager().destroyLoader(LOADER_ID);
        mRequestAccessibilityPermissionDialog.dismiss();
        mRequestOverlayPermissionDialog.dismiss();
    }



    /**
     * Checks overlay permission first, then the accessibility service, and shows the dialog for
     * the first one missing. For example, with both missing only the overlay dialog appears and
     * the result is false.
     */
    public boolean checkCleanConstraints()
    {
        boolean canContinue = false;
        if (OverlayPermission.hasOverlayPermissionGranted() == false) {
            mRequestOverlayPermissionDialog.show();
        }
        else if (FeatureUtil.isAccessibilityServiceEnabled() == false) {
                mRequestAccessibilityPermissionDialog.show();
        }else {
            canContinue = true;
        }

        return canContinue;
    }

    /**
     * The permission dialogs are only hidden, so they can be shown again later, while the app
     * picker is dismissed. Unregistering stops exception-list events from arriving while paused.
     */
    @Override
    public void onPause() {
        if (mRequestAccessibilityPermissionDialog.isShowing()){
            mRequestAccessibilityPermissionDialog.hide();
        }

        if (mRequestOverlayPermissionDialog.isShowing()){
            mRequestOverlayPermissionDialog.hide();
        }

        if (mInstalledAppsDialog != null) {
            if (mInstalledAppsDialog.isShowing())
                mInstalledAppsDialog.dismiss();
        }
        super.onPause();
        LogHelper.log(TAG, "onPause");
        EventBus.getDefault().unregister(this);
    }

    /**
     * The dialog gets the selection listener again, and registerSticky also delivers any sticky
     * event already posted, which runs onEvent.
     */
    @Override
    public void onResume() {

        super.onResume();
        LogHelper.log(TAG, "onResume");

        if (mInstalledAppsDialog != null) {
            mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        }

        EventBus.getDefault().registerSticky(this);

        // readCache here relies on onStart having already created the worker thread.
        readCache();

        refreshList();

    }

    /**
     * The worker thread is created before onResume, which is the first caller of readCache in each
     * visible period.
     */
    @Override
    public void onStart() {
        super.onStart();
        startBackgroundThread();
    }
    /**
     * The task is unhooked from this fragment and the worker thread is stopped, so no readCache
     * work is posted until the next onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");
        if (mReadCacheTask != null) {
            mReadCacheTask.setListener(null);
        }

        stopBackgroundThread();
    }

    @Override
    public void onReadCachePreStart(final int count) {
    }

    /**
     * The progress fraction is scaled to the app count. For example, progress 0.25 with 40 apps
     * sets max to 40 and progress to 10, and the text shows the cache total read so far.
     */
    @Override
    public void onReadCacheProgress(final float progress, CacheReader.CacheInfo pProgressInfo, final CacheReader reader) {

        mUiHandler.post(new Runnable() {


            @Override
            public void run() {

                if (mCacheProgress.getMax() != reader.getAppCount()) {
                    mCacheProgress.setMax(reader.getAppCount());
                }
                int p = (int)(progress * reader.getAppCount());
                mCacheProgress.setProgress(p);

                mCacheSizeView.setText(android.text.format.Formatter.formatFileSize(mContext, reader.getTotalCache()));

            }
        });

        // Pauses the reporting thread for 5 ms after each progress report.
        LangHelper.sleep(5L);
    }

    /**
     * Shows the final total, resets the arc when no apps were read, and fills the installed-apps
     * list sorted largest cache first.
     */
    @Override
    public void onReadCacheCompleted(final CacheReader reader) {

        LogHelper.log(TAG,"onReadCacheCompleted " + android.text.format.Formatter.formatFileSize(mContext, reader.getTotalCache()));

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                mCacheSizeView.setText(android.text.format.Formatter.formatFileSize(mContext, reader.getTotalCache()));

                if (reader.getAppCount() == 0){
                  mCacheProgress.setProgress(0);
                }
                List<CacheReader.CacheInfo> cacheInfoList = reader.getCacheInfoList();
                // The list returned by the reader is sorted in place before it is handed to the
                // adapter.
                Collections.sort(cacheInfoList, SIZE_COMPARATOR);

                mInstalledAppsAdapter.setData(cacheInfoList);

            }
        });

    }



    /**
     * Supplies the picker's entries and icons; the WeakReference does not keep the fragment
     * reachable while the dialog holds this factory.
     */
    static class InstalledAppsFactory   implements DefaultListDialog.EntryFactory{

        WeakReference<MainFragment> mOuterPtr;
        Context mContext;

        public InstalledAppsFactory(MainFragment pFragment) {
            mContext = pFragment.mContext;
            mOuterPtr = new WeakReference<>(pFragment);
        }

        /**
         * Returns null once the fragment is gone or detached; otherwise it loads the icon of the
         * package stored as the entry id.
         */
        @Override
        public Drawable buildIcon(Entry entry) {
            Drawable icon = null;

            MainFragment fragment = mOuterPtr.get();

            if ( fragment != null && fragment.isAdded()) {
                String pkg = entry.getId();
                icon =  PackageHelper.getAppIcon(fragment.mContext, pkg);
            }
            return icon;
        }

        @Override
        public Drawable buildEndIcon(Entry entry){
            return null;
        }

        /**
         * Returns null when the fragment is gone; otherwise a user section, then a system section,
         * each under a title-only header entry and each present only when its setting is on.
         */
        @Override
        public List<Entry> buildEntries() {

            List<Entry> entries = null;

            MainFragment fragment = mOuterPtr.get();

            if ( fragment != null && fragment.isAdded()) {

                List<Entry> userApps = new ArrayList<>();
                List<Entry> systemApps = new ArrayList<>();

                entries = new ArrayList<>();
                List<String> uApps = SystemUtil.getUserApps(mContext, true);
                List<String> sApps = SystemUtil.getSystemApps(mContext, true);

                // Packages already in the exception database are left out, so the picker offers
                // only apps not yet excluded.
                List<AppEntity> appList = ExceptionAppDB.getAll();
                List<String> mAppsPkgList = new ArrayList<>();
                for (AppEntity app : appList) {
                    mAppsPkgList.add(app.getPackage());
                }
                String pkgName = "";

                if (App.settings().getCleanUserApps() == true) {

                    entries.add(new Entry(mContext.getString(R.string.uiApps_cat_user)));

                    for (int i = 0; i < uApps.size(); i++) {
                        pkgName = uApps.get(i);
                        if (pkgName == null) continue;

                        if (!mAppsPkgList.contains(pkgName)) {
                            String appLabel = PackageHelper.getAppLabel(mContext, pkgName);
                            // An app with an empty label is listed under its package name.
                            if (appLabel.isEmpty()) {
                                appLabel = pkgName;
                            }
                            userApps.add(new Entry(pkgName, appLabel));
                        }
                    }

                    // Each section is sorted by its own titles, so the header stays at the top of
                    // its section.
                    Collections.sort(userApps, ALPHA_COMPARATOR);
                    entries.addAll(userApps);
                }

                if (App.settings().getCleanSystemApps() == true) {
                    entries.add(new Entry(mContext.getString(R.string.uiApps_cat_system)));

                    for (int i = 0; i < sApps.size(); i++) {
                        pkgName = sApps.get(i);
                        if (pkgName == null) continue;

                        if (!mAppsPkgList.contains(pkgName)) {

                            String appLabel = PackageHelper.getAppLabel(mContext, pkgName);
                            if (appLabel.isEmpty()) {
                                appLabel = pkgName;
                            }
                            systemApps.add(new Entry(pkgName, appLabel));
                        }
                    }

                    Collections.sort(systemApps, ALPHA_COMPARATOR);
                }

                // With the system setting off, systemApps is still empty here, so this adds
                // nothing.
                entries.addAll(systemApps);
            }

            return entries;
        }
    }


    /**
     * Orders entries by title with a Collator for the default locale, so ordering follows that
     * locale's rules rather than raw character codes.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {

        Collator sCollator = Collator.getInstance();


        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    /**
     * For example, sizes 5, -1 and 20 sort as 20, 5, -1.
     */
    protected static final Comparator<CacheReader.CacheInfo> SIZE_COMPARATOR = new Comparator<CacheReader.CacheInfo>() {

        Collator sCollator = Collator.getInstance();

        @Override
        public int compare(CacheReader.CacheInfo object1, CacheReader.CacheInfo object2) {
            // Larger sizes sort first. Entries with size -1 (unknown) come after all known sizes.
            return Long.compare(object2.size, object1.size);
        }
    };



    /**
     * Both single and multiple picks add the chosen packages to the exception database and then
     * reload the excluded list once.
     */
    static class ItemSelectionListenerImp implements DefaultListDialog.ItemSelectionListener {

        WeakReference<MainFragment> mOuterPtr;
        Context mContext;

        public ItemSelectionListenerImp(MainFragment pFragment) {
            mContext = pFragment.mContext;
            mOuterPtr = new WeakReference<>(pFragment);
        }

        @Override
        public void onItemSelected(Entry pEntry) {
            String pkg = pEntry.getId();
            LogHelper.log("onItemSelected " + pkg);

            MainFragment fragment = mOuterPtr.get();

            if ( fragment != null && fragment.isAdded()) {
                fragment.addApp(pkg);
                fragment.refreshList();
            }
        }

        @Override
        public void onItemsSelected(List<Entry> pEntry) {

            LogHelper.log("onItemsSelected ");
            MainFragment fragment = mOuterPtr.get();

            if ( fragment != null && fragment.isAdded()) {

                for (Entry e:pEntry) {
                    // Each selected id is added in turn; since addApp returns true, the loop goes
                    // through every entry before the single refresh.
                    if (!fragment.addApp(e.getId())) break;
                }

                fragment.refreshList();
            }

        }
    }


}
