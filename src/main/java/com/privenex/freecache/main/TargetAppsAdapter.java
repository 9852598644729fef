package com.privenex.freecache.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.freecache.db.ExceptionAppDB;
import com.privenex.freecache.model.TargetAppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The whitelist. Each row's remove button takes its app off the whitelist.
 */
public class TargetAppsAdapter extends RecyclerView.Adapter<AppViewHolder> {
    private final List<TargetAppEntry> mData = new ArrayList<>();

    public TargetAppsAdapter(Activity activity) {
    }

    /**
     * null empties the list.
     */
    public void setData(List<TargetAppEntry> data) {
        mData.clear();
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppViewHolder holder = new AppViewHolder(parent);
        holder.mRemove.setVisibility(View.VISIBLE);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final TargetAppEntry entry = mData.get(position);
        holder.mIcon.setImageDrawable(entry.getIcon());
        holder.mLabel.setText(entry.getLabel());
        holder.mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExceptionAppDB.delete(entry.getApp());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
