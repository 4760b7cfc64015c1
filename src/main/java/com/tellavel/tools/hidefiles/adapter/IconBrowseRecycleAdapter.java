/*
 * Reuses all of BrowseRecycleAdapter's browsing, selection and click handling but inflates
 * R.layout.rcell instead of rrow, so that layout must supply the view ids the holder looks up.
 */
package com.tellavel.tools.hidefiles.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tellavel.tools.hidefiles.R;

public class IconBrowseRecycleAdapter extends BrowseRecycleAdapter {
    public IconBrowseRecycleAdapter(BrowseRecycleListener listener){
        super(listener);
    }


    @NonNull
    @Override
    public BrowseRecycleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcell, parent, false);
        return new BrowseRecycleHolder(row);
    }
}
