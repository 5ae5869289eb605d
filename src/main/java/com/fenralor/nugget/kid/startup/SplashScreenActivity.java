/*
 * Runs the splash screen, and most of its work happens only in landscape. onCreate binds the
 * views, enters immersive mode, cancels any scheduled fact alarm and shows the storage-permission
 * dialog when AppManager asks for it. Once storage permission is in place, through onResume or the
 * grant callback, startLocationTasks runs once: it detects the country and starts the splash
 * video. Starting the video also posts the data-load runnable, and the video's completion opens
 * the category menu and finishes the activity. A denial leads to a retry dialog or an app-settings
 * dialog, and the quit and cancel choices in both log the user out.
 */
package com.fenralor.nugget.kid.startup;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.CountryDetector;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.receivers.NotificationReceiver;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.kid.rhymes.NsdkBaseActivity;
import com.fenralor.nugget.kid.services.LoadJsonDataToDbService;
import com.fenralor.nugget.kid.subscription.layout.StoragePermissionDialog;

public class SplashScreenActivity extends NsdkBaseActivity {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * Placeholder shown until the splash video starts rendering
     */
    @BindView(R.id.video_placeholder)
    FrameLayout videoPlaceholder;

    /**
     * Video View for splash video
     */
    @BindView(R.id.splash_video_view)
    VideoView splashVideoView;

    /**
     * Starts the data-load service. startSplashVideo posts it and onPause removes it if it has not
     * run yet.
     */
    private Runnable navigateRunnable;
    private Uri videoUri;
    private Handler handler;
    /**
     * Stops onResume and the permission callback from both starting the location work.
     */
    private boolean locationTasksStarted = false;
    private FusedLocationProviderClient locationClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ContentHelper.logInfo(TAG, "Splash Screen OnCreate country");
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.splash_screen);
            ButterKnife.bind(this);
            FullscreenHelper.enterImmersiveMode(this);
            AppManager.getInstance().getAnalyticsTracker().trackActivityCreate("SplashScreenActivity");
            navigateRunnable = new Runnable() {
                @Override
                public void run() {
                    startDataLoadService(Prefs.isCbGamesActive());
                }
            };
            locationClient = LocationServices.a(this);
            handler = new Handler();

            // Runs on each landscape creation, whether or not an alarm exists.
            cancelFactAlarm(this);

            if (AppManager.getInstance().needsStoragePermission()) {
                StoragePermissionDialog.show(this);
            }
        }
    }

    /**
     * Code 301 matches the retry dialog's request. shouldShowRequestPermissionRationale is false
     * both before the first request and after "don't ask again", so the first-time flag tells the
     * two apart. Example: the first denial gives firstTime true and shows the error dialog; a
     * later denial with the rationale false opens the settings dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 301: {
                // permissions and grantResults are parallel arrays, and only the storage entry
                // triggers any action.
                for (int index = 0, length = permissions.length; index < length; index++) {
                    String permission = permissions[index];
                    int result = grantResults[index];
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        boolean firstTime = Prefs.consumeFirstTimePermRequest();
                        boolean neverAskAgain = !shouldShowRequestPermissionRationale
                                (Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            startLocationTasks();
                        } else if (neverAskAgain && !firstTime) {
                            showSettingsDialog();
                        } else {
                            showPermissionErrorDialog();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void showPermissionErrorDialog() {
        AlertDialog.Builder dialogBuilder = ContentHelper.createAlertDialogBuilder(this);
        dialogBuilder.setIcon(R.drawable.warning)
                .setTitle(R.string.permission_error)
                .setMessage(R.string.storage_permission_msg)
                .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks again with code 301, so the answer returns to
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SplashScreenActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                301);
                    }
                })
                .setNegativeButton("QUIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getInstance().logout(SplashScreenActivity.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ContentHelper.logInfo(TAG, "Permission error cancelled");
                        AppManager.getInstance().logout(SplashScreenActivity.this);
                    }
                });
        final AlertDialog dialog = dialogBuilder.show();
        // Blocks outside taps, which would otherwise cancel the dialog and log the user out.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void showSettingsDialog() {
        AlertDialog.Builder dialogBuilder = ContentHelper.createAlertDialogBuilder(this);
        dialogBuilder.setIcon(R.drawable.warning)
                .setTitle(R.string.permission_error)
                .setMessage(R.string.goto_settings_msg)
                .setPositiveButton("GO TO APP SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        // The return from settings arrives in onActivityResult as request code
                        // 201.
                        startActivityForResult(settingsIntent, 201);
                    }
                })
                .setNegativeButton("QUIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getInstance().logout(SplashScreenActivity.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ContentHelper.logInfo(TAG, "Go to settings dialog cancelled");
                        AppManager.getInstance().logout(SplashScreenActivity.this);
                    }
                });
        final AlertDialog dialog = dialogBuilder.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If permission is still missing after settings, the dialog is shown again. If it was
        // granted, onResume then starts the location tasks.
        if (requestCode == 201) {
            if (AppManager.getInstance().needsStoragePermission()) {
                showSettingsDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Starts work only once permission exists; otherwise the permission dialogs drive what
            // happens next.
            if (!AppManager.getInstance().needsStoragePermission()) {
                startLocationTasks();
            }
        }
    }

    private void startLocationTasks() {
        if (locationTasksStarted) {
            ContentHelper.logInfo(TAG, "Location Splash tasks already started");
            return;
        }
        locationTasksStarted = true;
        boolean status = CountryDetector.detectCountry(this);
        if (!status) {
            ContentHelper.logInfo(TAG, "Location Call back Not triggered");
            // When detectCountry returns false, "US" goes to Prefs.trySaveCountry. The video
            // starts on both branches.
            Prefs.trySaveCountry("US");
            startSplashVideo();
        } else {
            startSplashVideo();
        }
    }

    /**
     * Starts the data load and plays the splash video
     */
    private void startSplashVideo() {
        // One flag drives the sound preload, the download queue's test mode and the data-load
        // request.
        boolean isCbGamesActive = Prefs.isCbGamesActive();
        AppManager appManager = AppManager.getInstance();
        appManager.getSoundManager().preloadSounds(isCbGamesActive);
        appManager.getDownloadQueue().setTestMode(isCbGamesActive);
        // Posting defers the data-load start until after this method returns on the main thread,
        // and onPause can still remove it.
        handler.post(navigateRunnable);
        // Builds an android.resource URI from the package name and the raw resource id.
        videoUri = Uri.parse("android.resource://"
                + getPackageName()
                + "/" + R.raw.ad_video_cut);
        splashVideoView.setVideoURI(videoUri);

        splashVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion is the only path shown here from the splash screen into the category
                // menu.
                openCategoryMenu();

            }
        });


        splashVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Error with the splash video player. Error code::" + extra);
                // Returning false leaves the error unhandled, so VideoView applies its default
                // error handling.
                return false;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            splashVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        //Hide Loader
                        videoPlaceholder.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            videoPlaceholder.setVisibility(View.GONE); //No info listener on older platforms. Close the placeholder anyway
        }

        splashVideoView.start();
        ContentHelper.logInfo(TAG, "Splash Video Start Country");
    }

    @Override
    public void onPause() {
        // Both fields are null when onCreate skipped setup in portrait, hence the null check
        // before removing the runnable.
        if (handler != null && navigateRunnable != null) {
            handler.removeCallbacks(navigateRunnable);
        }
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies immersive mode on every focus change, since dialogs and system bars can take
        // focus.
        FullscreenHelper.enterImmersiveMode(SplashScreenActivity.this);
    }

    private void openCategoryMenu() {
        startActivity(CategoryMenu.createLaunchIntent(SplashScreenActivity.this));
        ContentHelper.logInfo(TAG, "Going to next activity country");
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    private void startDataLoadService(boolean isCbGamesActive) {
        ContentHelper.logInfo(TAG, "Country Init db offline table session " + Prefs.getSessionNumber());
        // Example: session 3, offline table not loaded and not a free category gives true; session
        // 1 gives false, so only a stale flag can start the service.
        boolean sessionLoad = (Prefs.getSessionNumber() > 1) && !Prefs.isOfflineTableLoaded() && !ContentHelper.isFreeCategory();

        boolean offlineStale = Prefs.isOfflineDataStale();
        if (offlineStale || sessionLoad) {
            //start loading service
            Intent service = LoadJsonDataToDbService.createIntent(this, offlineStale, sessionLoad, isCbGamesActive);
            startService(service);
        }
    }

    /*Cancel the fact alarm if one is scheduled*/
    private static void cancelFactAlarm(final Context context) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // FLAG_NO_CREATE yields null instead of creating a PendingIntent when no match exists. A
        // match needs the same receiver intent and request code 0.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ContentHelper.logInfo(TAG, "Disabling fact alarm");
            AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Cancels the alarm and the PendingIntent, so a later FLAG_NO_CREATE lookup finds
            // nothing.
            alarm.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
