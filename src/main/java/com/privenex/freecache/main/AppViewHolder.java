package com.privenex.freecache.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.freecache.R;

/**
 * A row of the main screen's app lists: icon and label, with a size or a remove button.
 */
class AppViewHolder extends RecyclerView.ViewHolder {
    final ImageView mIcon;
    final TextView mLabel;
    final TextView mSize;
    final View mRemove;

    AppViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
        mIcon = itemView.findViewById(R.id.icon);
        mLabel = itemView.findViewById(R.id.label);
        mSize = itemView.findViewById(R.id.size);
        mRemove = itemView.findViewById(R.id.remove);
    }
}
