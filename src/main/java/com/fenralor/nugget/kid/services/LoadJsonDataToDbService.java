/*
 * Loads bundled content into the database in an IntentService. When the offline_json flag from
 * createIntent is true, it reads assets/data/offline_data.json, parses it with ContentParser,
 * refreshes the repository and marks the offline table loaded. The elapsed seconds are tracked on
 * every run with a non-null intent, whether or not anything was loaded.
 */
package com.fenralor.nugget.kid.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.util.ContentParser;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.ContentItem2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class LoadJsonDataToDbService extends IntentService {
    private static final String logTag = LoadJsonDataToDbService.class.getSimpleName();

    public LoadJsonDataToDbService() {
        super("LoadJsonDataToDbService");
    }

    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            long startTime = CatalogUtils.getCurrentTimestampSeconds();
            boolean offline_json = intent.getBooleanExtra("offline_json", false);
            boolean cbActive = intent.getBooleanExtra("is_cb_active", false);
            ContentRepository repository = new ContentRepository(this);
            if (offline_json) {
                ContentHelper.logInfo(logTag, "Updating db with offline json");
                List<ContentItem2> contentList = readJsonData("offline_data.json");
                // Prefs are updated only after refreshContent returns, so a run that throws first
                // leaves the version and loaded flag unchanged.
                repository.refreshContent(contentList, true, cbActive);

                Prefs.setOfflineJsonVersion(319);
                Prefs.setOfflineTableLoaded(true);
            }
            AppManager.getInstance().getAnalyticsTracker().trackLongValue("DbLoad_Timer", AnalyticsTracker.getElapsedSeconds(startTime));
        }
    }

    public static Intent createIntent(Context context, boolean offline_json, boolean online_json, boolean cbActive) {
        Intent createIntent = new Intent(context, LoadJsonDataToDbService.class);
        createIntent.putExtra("offline_json", offline_json);
        createIntent.putExtra("online_json", online_json);
        createIntent.putExtra("is_cb_active", cbActive);
        return createIntent;
    }

    /**
     * An unreadable asset yields the empty string from readAssetFile, which is still passed to the
     * parser.
     */
    private List<ContentItem2> readJsonData(final String jsonName) {
        String jsonFile = readAssetFile(this, jsonName);
        return ContentParser.parseContentList(jsonFile);
    }

    /**
     * Reads the file under the assets "data/" folder as UTF-8, line by line. readLine drops line
     * terminators and the lines are joined with nothing between them, so the result holds the file
     * on one line. Any IOException returns "" and discards what was read.
     */
    public static String readAssetFile(final Context context, final String inFile) {
        String tContents = "";
        try {
            InputStream stream = context.getAssets().open("data/" + inFile);

            BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String str;
            while ((str = br.readLine()) != null) {
                tContents = tContents + str;
            }
            br.close();

        } catch (IOException e) {
            Log.w(logTag, "Error loading json", e);
            tContents = "";
        }
        return tContents;
    }
}
