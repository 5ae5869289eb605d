/*
 * Refreshes a screen when school data is broadcast. It reloads the category index into the given
 * repository, redraws the list adapter, and, if the intent carries a content item, opens
 * NewGameDialog for it. The repository, adapter, activity and optional source label are fixed at
 * construction and reused on every broadcast.
 */
package com.fenralor.nugget.kid.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.kid.rhymes.NewGameDialog;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.ContentItem2;

public class SchoolDataReceiver extends BroadcastReceiver {

    private Activity activity;
    private ContentRepository content;
    private String source;
    private RecyclerView.Adapter adapter;

    public SchoolDataReceiver(ContentRepository content, RecyclerView.Adapter adapter, Activity activity) {
        // Source defaults to null, which is passed unchanged to NewGameDialog.
        this(content, adapter, activity, null);
    }

    public SchoolDataReceiver(ContentRepository content, RecyclerView.Adapter adapter, Activity activity, String source) {
        this.content = content;
        this.adapter = adapter;
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips all work unless CatalogUtils.isNotNull accepts the repository, adapter and
        // activity.
        if (CatalogUtils.isNotNull(content, adapter, activity)) {
            Bundle extras = intent.getExtras();
            ContentItem2 academyContent = (ContentItem2) extras.getSerializable("school_data");
            // is_fresh reads as false when the extra is absent.
            boolean isFresh = extras.getBoolean("is_fresh");
            AppManager.getInstance().getContentCategoryIndex().loadItems(content);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (academyContent != null)
                NewGameDialog.show(activity, academyContent, isFresh, source);
        }
    }
}
