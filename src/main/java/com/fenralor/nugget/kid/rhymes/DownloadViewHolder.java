/*
 * Holds the download-related views shared by grid card holders; the constructor leaves every field
 * null and subclasses such as CategoryViewHolder look them up.
 */
package com.fenralor.nugget.kid.rhymes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DownloadViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout downloadOverlay;
    public ImageView downloadButton;
    public ProgressBar downloadProgress;
    public TextView downloadSize;
    public ImageView deleteButton;
    public ProgressBar indeterminateProgress;
    public ImageView lockButton;
    public ImageView cancelButton;

    public DownloadViewHolder(View itemView) {
        super(itemView);
    }
}
