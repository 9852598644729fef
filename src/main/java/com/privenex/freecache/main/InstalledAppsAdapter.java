package com.privenex.freecache.main;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.freecache.logic.CacheReader;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps a clean covers, with their cache sizes. A size of -1 is unknown and shows none.
 */
public class InstalledAppsAdapter extends RecyclerView.Adapter<AppViewHolder> {
    private final Context mContext;
    private final List<CacheReader.CacheInfo> mData = new ArrayList<>();

    public InstalledAppsAdapter(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    public void setData(List<CacheReader.CacheInfo> data) {
        mData.clear();
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        CacheReader.CacheInfo info = mData.get(position);
        String label = PackageHelper.getAppLabel(mContext, info.packagename);
        holder.mIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, info.packagename));
        holder.mLabel.setText(label.isEmpty() ? info.packagename : label);
        holder.mSize.setVisibility(info.size < 0 ? View.GONE : View.VISIBLE);
        holder.mSize.setText(Formatter.formatFileSize(mContext, info.size));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
