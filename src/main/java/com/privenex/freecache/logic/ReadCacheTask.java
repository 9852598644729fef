/*
 * AsyncTask that, in the background, collects user and/or system package names, removes ignored
 * ones and passes each to a CacheReader subclass. The listener gets the package count before
 * reading, a progress call per item, and a completion call. Completion comes from MyCacheReader
 * when the last item arrives, or from onPostExecute when no packages were queued. The flags,
 * ignore list and listener must be set before execute().
 */
package com.privenex.freecache.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.freecache.App;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ReadCacheTask extends AsyncTask <Void,Void,Long>{
    Listener mListener;
    /**
     * Number of packages queued; it is both the progress denominator and the test for the last
     * item.
     */
    int mParamCount=0;

    MyCacheReader mCacheReader;
    boolean mEnableUserApps=false;
    boolean mEnableSystemApps=false;
    List<String> mExceptionList;

    Handler mHandler;

    public ReadCacheTask(Handler handler){
        this.mHandler=handler;
        mExceptionList = new ArrayList<>();
    }

    @Override
    protected Long doInBackground(Void... voids) {
        // Without a supplied handler, the reader gets one bound to the main looper.
        if (mHandler==null)
            mHandler = new Handler(Looper.getMainLooper());
        mCacheReader = new MyCacheReader(mHandler);
        mCacheReader.clear();

        List<String> packages = new ArrayList<>();
        if (mEnableUserApps) {
            packages.addAll(SystemUtil.getUserApps(App.getContext() , true));
        }
        if (mEnableSystemApps) {
            packages.addAll(SystemUtil.getSystemApps(App.getContext() , true));
        }

        // List.remove(Object) drops only the first match, so a package listed twice stays once.
        for (String excep : mExceptionList){
            packages.remove(excep);
        }

        mParamCount=packages.size();


        if (mListener!=null) {
            mListener.onReadCachePreStart(packages.size());
        }


        for (String packagename : packages){
            mCacheReader.readCache(packagename);
        }


        return null;
    }


    public void enableUserApps(boolean enable){
        this.mEnableUserApps=enable;

    }
    public void enableSystemApps(boolean enable){
        this.mEnableSystemApps=enable;
    }

    public void ignoreApp(String packageName){
        mExceptionList.add(packageName);
    }

    public void ignoreApps(List<String> packageNames){
        // Replaces the list with the caller's own list object, discarding earlier ignoreApp
        // entries; later ignoreApp calls add to the caller's list.
        this.mExceptionList=packageNames;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // Completion is signaled here only for the empty case, because otherwise MyCacheReader
        // reports it after the last item.
        if(mParamCount==0) {
            LogHelper.log("onPostExecute mParamCount == 0  ");
            if (mListener!=null) {
                mListener.onReadCacheCompleted(mCacheReader);
            }
        }
   }

    public void setListener(Listener listener){
        this.mListener=listener;
    }


    public interface Listener{
        void onReadCachePreStart(int max );
        void onReadCacheCompleted(CacheReader cacheReader);
        void onReadCacheProgress(float progress, CacheReader.CacheInfo ci, CacheReader cacheReader);
    }

    class MyCacheReader extends CacheReader {

        public MyCacheReader(Handler handler) {
            super(handler);
        }

        @Override
        protected void onNewItemAdded(CacheInfo ci, int count) {

            LogHelper.log(TAG, "onNewItemAdded " + ci.packagename  + " : " + ci.size);
            if (mListener!=null) {
                // count is zero-based; with 4 packages, count 0 gives 0.25 and count 3 gives 1.0
                // and triggers onReadCacheCompleted.
                float progress = (float)(count+1)/mParamCount;
                mListener.onReadCacheProgress(progress, ci, mCacheReader);

                if (count== mParamCount-1){
                    if (mListener!=null){
                        mListener.onReadCacheCompleted(mCacheReader);
                    }
                }
            }
         }
    }
}
