/*
 * Runs the landscape home screen. On creation it binds the views, turns an item bundled with a
 * notification into a removed card, and then does one of two things: it loads the mixed stream at
 * once, or it first signs in anonymously and saves a profile. It also checks over Firebase whether
 * this build must be upgraded. A single shared fragment holder carries the feedback, sub-stream
 * chooser, inventory and quest screens. The feedback, inventory and quest paths call resumePlayer
 * as they show it, and onFeedbackDismissed or the quest's onScreenCleared hides it again and calls
 * pausePlayer. Buttons that need an account open the profile sign-in container while no user ids
 * exist, and onResume picks a feedback prompt from remote config and the stored session counters.
 */
package com.fenralor.nugget.kid.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.core.ProfileSaver;
import com.fenralor.nugget.helpers.NetworkUtils;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.common.RemoteConfig;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot;
import com.fenralor.nugget.kid.common.substreamchooser.SubStreamChooserFragment;
import com.fenralor.nugget.kid.common.substreamchooser.SubStreamRegistry;
import com.fenralor.nugget.kid.onboarding.OnBoarding;
import com.fenralor.nugget.kid.quest.FragmentHost;
import com.fenralor.nugget.kid.quest.QuestListener;
import com.fenralor.nugget.kid.quest.QuestLoader;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.kid.startup.ProfileSelectionFragment;
import com.fenralor.nugget.model.AppVersionConfig;
import com.fenralor.nugget.model.ContentItem;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.StringUtils;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class HomeActivity extends BaseActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Intent extra key under which a serialized ContentItem arrives; it is prefixed with the class
     * name, so it cannot match extras set under other names.
     */
    private static final String bundledNuggetDataKey = HomeActivity.class.getName() + ".bundled_nugget_data";

    @BindView(R.id.inventory_lib_button)
    ImageView inventoryLibButton;
    /**
     * Marked nullable so binding succeeds when the layout has no such view;
     * setQuestButtonsClickable checks it for null and its click handler is marked Optional.
     */
    @Nullable
    @BindView(R.id.sub_stream_button)
    ImageView subStreamButton;
    @BindView(R.id.side_character_substream_image)
    ImageView sideCharacterSubStreamImage;
    @BindView(R.id.side_character_dialog_text)
    TextView sideCharacterTextView;

    @BindView(R.id.app_exit_button)
    ImageView appExitButton;

    @BindView(R.id.quest_character_holder)
    ImageView questCharacterHolder;
    @BindView(R.id.quest_question_bubble)
    ImageView questQuestionBubble;
    @BindView(R.id.profile_signin_fragment_holder)
    FrameLayout profileSignInFragmentContainer;

    private FragmentManager fragmentManager2;
    private TextFeedbackFragment textFeedbackFragment;
    private QuestionFeedbackFragment questionFeedbackFragment;
    /**
     * Created once in onCreate and reused, so isFragmentVisible can check whether this same
     * instance is in the holder.
     */
    private SubStreamChooserFragment subStreamChooserFragment;
    /**
     * Stays null when onCreate ran in portrait; onResume checks it before reading the feedback
     * keys.
     */
    private RemoteConfig feedbackConfig;
    /**
     * Handler made on the main thread in onCreate and handed to the session timer in both onResume
     * and onPause, so start and pause use the same one.
     */
    private Handler handler;
    private boolean initialized;
    private AppManager appManager;

    /**
     * All setup happens only in landscape. In portrait no views are bound and appManager and
     * handler stay null, so the other lifecycle methods repeat the orientation check.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Orientation Control. Only Landscape Permitted
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setContentView(R.layout.activity_home);
            ButterKnife.bind(this); // injecting views
            appManager = AppManager.getInstance();
            fragmentManager2 = getFragmentManager();
            feedbackConfig = appManager.getRemoteConfig();
            textFeedbackFragment = new TextFeedbackFragment();
            questionFeedbackFragment = new QuestionFeedbackFragment();
            subStreamChooserFragment = new SubStreamChooserFragment();
            initialized = false;

            environment = new StreamController(this);
            setupRecyclerView();

            // A launch from a notification carries the clicked item under bundledNuggetDataKey. It
            // is wrapped in a CardData with zero for both numeric fields and false, removed from
            // the stream by removeCard, and counted as a Notification_Clicked event.
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getSerializable(bundledNuggetDataKey) != null) {
                ContentItem bundledContentData = (ContentItem) extras.getSerializable(bundledNuggetDataKey);
                if (bundledContentData != null) {
                    CardSlot.CardData bundledCardData = new CardSlot.CardData(bundledContentData, bundledContentData.getDataId(), DataType2.fromString(bundledContentData.getDataType()), bundledContentData.getUrl(), 0, 0, false);
                    removeCard(bundledCardData);
                    appManager.logEvent("Notification_Clicked", null);
                }
            }

            // With stored user ids the stream loads at once; otherwise signIn loads it only after
            // anonymous sign-in succeeds.
            if(AppManager.getInstance().hasUserIds()) {
                loadMixedStream();
            } else {
                signIn();
            }

            handler = new Handler();
            // Runs once per creation; on a slow network it only warns and skips the upgrade
            // lookup.
            checkUpgrade();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Skipped in portrait, where no views were bound and appManager is null.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        appExitButton.setVisibility(View.VISIBLE);
        fullCardRecyclerView.setVisibility(View.VISIBLE);

        OnBoarding.showSwipeOnBoarding(this);

        // Progress stays up until the app manager reports ready; loadMixedStream shows it only
        // when it is not.
        if (appManager.isReady()) {
            hideProgress();
        }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Same orientation guard as onStart, since handler and appManager exist only after a
        // landscape onCreate.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        appManager.getSessionTimer().start(handler);
        // If the sign-in container or the shared holder is showing when the activity returns,
        // resumePlayer runs again, as it did when they were opened.
        if (requiresNetwork()) {
            resumePlayer();
        }
        if(feedbackConfig!=null){
            String feedbackType= feedbackConfig.getRemoteString("feedback_type");
            String sessionNum = feedbackConfig.getRemoteString("feedback_session_number");
            // Storing the current session number right after a due check makes the next check fail
            // its stored-below-threshold test, so each threshold prompts once. Example: threshold
            // 5, session 5 and stored 0 give true; after 5 is stored, 5 < 5 is false.
            if(isRemoveConfigDue(sessionNum)) {

                Prefs.setFeedbackSessionNum(Prefs.getSessionNumber());
                // Types other than QA and YN show nothing, yet the session number has already been
                // recorded above.
                if("QA".equals(feedbackType)){
                    showTextFeedback();
                }
                else if("YN".equals(feedbackType)){
                    showQuestionFeedback();
                }

            }
        }
        }
    }

    @Override
    protected void onPause() {
        // appManager is null when onCreate ran in portrait.
        if(appManager!=null)
            appManager.getSessionTimer().pause(handler);
        super.onPause();
    }

    /**
     * Without user ids the buttons ask for a child profile and sign-in first.
     */
    @Override
    public void onFeedReset() {
        profileSignInFragmentContainer.setVisibility(View.VISIBLE);
        // replace puts a new ProfileSelectionFragment in the container on each call and drops any
        // earlier one.
        fragmentManager2.beginTransaction().replace(R.id.profile_signin_fragment_holder, new ProfileSelectionFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        // While the player is active, back goes to the base class handling; otherwise a dialog
        // asks before closing the app.
        if(isPlayerActive())
            super.onBackPressed();
        else
            confirmAppExit();
    }

    @Override
    public void onScrollSettled() {
        sideCharacterTextView.setVisibility(View.INVISIBLE);
        sideCharacterSubStreamImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean requiresNetwork() {
        // True when either overlay is VISIBLE; INVISIBLE and GONE both count as hidden.
        boolean required = ((profileSignInFragmentContainer.getVisibility() == View.VISIBLE)
                || (genericFragmentHolder.getVisibility() == View.VISIBLE));
        return required;
    }

    /**
     * A sub-stream was picked in the chooser: the chooser is closed behind it.
     */
    public void onNetworkRestored() {
        // Runs onFeedbackDismissed's teardown: removes the holder's fragment and brings back the
        // card list and exit button.
        onFeedbackDismissed();
    }

    /**
     * The profile was saved (ProfileSelectionFragment), so the sign-in screen gives way to the
     * stream.
     */
    public void showNoInternetFragment() {
        // GONE also makes requiresNetwork stop counting the sign-in container.
        profileSignInFragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideInventory() {
        super.hideInventory();
        // INVISIBLE, so requiresNetwork no longer counts the holder once the inventory closes.
        genericFragmentHolder.setVisibility(View.INVISIBLE);
        appExitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the text feedback fragment unless the activity is destroyed, the fragment is null or
     * the holder is already visible, so it never replaces an overlay already on screen.
     */
    public void showTextFeedback() {

        if (!this.isDestroyed()) {

            if (textFeedbackFragment == null) {
                Log.e(TAG, "Error in showing feedback fragment.");
            } else {

                if (genericFragmentHolder.getVisibility() == View.VISIBLE) {
                    Log.w(TAG, "Feedback already shown");
                } else {
                    resumePlayer();
                    genericFragmentHolder.setVisibility(View.VISIBLE);

                    // commit throws IllegalStateException once the activity has saved its state;
                    // the exception goes to crash reporting, and the holder set visible above
                    // stays visible.
                    try {
                        FragmentTransaction transaction = fragmentManager2.beginTransaction();
                        transaction.replace(R.id.fragment_holder, textFeedbackFragment);
                        transaction.commit();
                    } catch (IllegalStateException e) {
                        FirebaseCrash.report(e);
                    }

                }
            }
        }
    }

    /**
     * Same guards and error reporting as showTextFeedback, but with the yes/no question fragment.
     */
    public void showQuestionFeedback() {

        if (!this.isDestroyed()) {
            if (questionFeedbackFragment == null) {
                Log.e(TAG, "Error in showing feedback fragment.");
            } else {
                if (genericFragmentHolder.getVisibility() == View.VISIBLE) {
                    Log.w(TAG, "Feedback Questions already shown");
                } else {
                    resumePlayer();
                    genericFragmentHolder.setVisibility(View.VISIBLE);
                    try {
                        FragmentTransaction transaction = fragmentManager2.beginTransaction();
                        transaction.replace(R.id.fragment_holder, questionFeedbackFragment);
                        transaction.commit();
                    } catch (IllegalStateException e) {
                        FirebaseCrash.report(e);
                    }
                }
            }
        }
    }

    /**
     * The completion listener is registered with this activity, so the Tasks API removes it when
     * the activity stops.
     */
    private void signIn() {

        final FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                // On success the profile is saved with fixed arguments and the instance id, then
                // the stream loads; on failure an error toast shows and progress is hidden.
                if (task.isSuccessful()) {

                    FirebaseUser user = task.getResult().getUser();
                    user.a();

                    ProfileSaver.saveUserProfile(user, "winky", 3, false, FirebaseInstanceId.getInstance().d());
                    loadMixedStream();

                } else {
                    Toast.makeText(HomeActivity.this, R.string.error_fetching_data, Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }
        });
    }

    /**
     * Shows progress while the app manager is not ready, logs session analytics, then observes the
     * mixed-stream URL built from the stored profile id.
     */
    public void loadMixedStream() {

        if (!appManager.isReady()) {
            showProgress();
        }

        String cardSlotName = Prefs.getEditorialDate();

        String uid = Prefs.getProfileId();

        logSessionAnalytics();

        if (StringUtils.isNotEmpty(cardSlotName) ) {
        }
        String streamUri = FirebaseUrls.firebaseLeaderMixedStreamURI(uid);
        // Stream type becomes Mixed and the stream id is cleared before observing, so Prefs holds
        // no id from an earlier sub-stream.
        Prefs.setStreamType("Mixed");
        Prefs.setStreamId(null);
        observeNewItems(streamUri, null, true);

    }

    private void logSessionAnalytics() {

        // Both dates are cut to the start of the day, so whole calendar days are counted: created
        // at 23:00 and now 01:00 the next day gives 1.
        DateTime nowDate = new DateTime();
        DateTime userCreateDate = new DateTime(Prefs.getUserCreateTime());
        userCreateDate = userCreateDate.withTimeAtStartOfDay();
        int daysSinceSignUp = Days.daysBetween(userCreateDate, nowDate.withTimeAtStartOfDay()).getDays();
        appManager.logEvent("Home_Activity_Visited", null);
        String eventDayName, sessionName;

        int sessionCount = Prefs.getSessionNumber();
        // Event names cap at 50+, so day 73 logs Day_50+; the bundles still carry the exact day or
        // session number.
        if(daysSinceSignUp > 50)
            eventDayName = "Day_" + "50+";
        else
            eventDayName = "Day_" + daysSinceSignUp;
        if(sessionCount > 50)
            sessionName = "Session_" + "50+";
        else
            sessionName = "Session_" + sessionCount;
        Bundle bundle = new Bundle();
        bundle.putInt("Day_", daysSinceSignUp);
        // The session event is logged on every call, with the exact day count attached.
        appManager.logEvent(sessionName, bundle);

        // The day event fires only when the day count differs from the stored one, and storing it
        // afterwards stops repeats for the same day value.
        if (Prefs.getUsageDayNumber() != daysSinceSignUp) {

            Bundle bundle1 = new Bundle();
            bundle1.putInt("Session_", sessionCount);
            appManager.logEvent(eventDayName, bundle1);

            Prefs.setUsageDayNumber(daysSinceSignUp);
        }

    }

    @Optional
    @OnClick()
    void subStreamButtonClick() {
        // Toggles the chooser in the shared holder, as the inventory button does.
        if (isFragmentVisible(subStreamChooserFragment)) {
            onFeedbackDismissed();
        } else {
            // Unlike the inventory path, opening the chooser leaves the exit button and card list
            // visible and does not call resumePlayer.
            genericFragmentHolder.setVisibility(View.VISIBLE);
            fragmentManager2.beginTransaction().replace(R.id.fragment_holder, subStreamChooserFragment).commit();
        }
    }

    /**
     * Without user ids this sends the child to profile sign-in; otherwise it toggles the inventory
     * in the shared holder.
     */
    @OnClick()
    void inventoryButtonClick() {

        if(!AppManager.getInstance().hasUserIds()) {
            onFeedReset();
        } else {

            appManager.logEvent("Inventory_Button_Clicked", null);

            if (isFragmentVisible(inventoryFragment)) {
                hideInventory();
            } else {

                FragmentTransaction transaction = fragmentManager2.beginTransaction();
                // The chooser is removed in the same transaction that puts the inventory in, so
                // both changes commit together.
                if (isFragmentVisible(subStreamChooserFragment)) {
                    transaction.remove(subStreamChooserFragment);
                }
                resumePlayer();
                genericFragmentHolder.setVisibility(View.VISIBLE);
                // The exit button and card list are hidden while the inventory covers the screen;
                // hideInventory shows the exit button again.
                appExitButton.setVisibility(View.INVISIBLE);
                fullCardRecyclerView.setVisibility(View.INVISIBLE);
                transaction.replace(R.id.fragment_holder, inventoryFragment);
                transaction.commit();
            }
        }
    }

    /**
     * Opens SubStreamActivity for the games type, titled with the registry's entry for that type.
     */
    @Optional
    @OnClick()
    void gameSubStreamClick() {


        if(!AppManager.getInstance().hasUserIds()) {
            onFeedReset();
        } else {

            String type =  "type_games";
            String name = SubStreamRegistry.getInstance().getSubStream(type).getTitle();
            Intent intent = SubStreamActivity.newIntent(this, type, name);
            startActivity(intent);
        }
    }

    /**
     * Same user-id gate as the games button, with the favorite type and a fixed Favorites title.
     */
    @OnClick()
    void favoriteSubStreamClick() {

        if(!AppManager.getInstance().hasUserIds()) {
            onFeedReset();
        } else {
            String type =  "favorite";
            String name = "Favorites";
            Intent intent = SubStreamActivity.newIntent(this, type, name);
            startActivity(intent);
        }
    }


    @OnClick
    void questTriggerClick() {

        if(!AppManager.getInstance().hasUserIds()) {
            onFeedReset();
        } else {
            appManager.logEvent("Quest_Trigger_Clicked", null);
            // The quest character, bubble, inventory and sub-stream buttons stay unclickable until
            // the quest's onScreenCleared turns them back on, so no second quest load can start
            // meanwhile.
            setQuestButtonsClickable(false);

            resumePlayer();
            appExitButton.setVisibility(View.INVISIBLE);
            fullCardRecyclerView.setVisibility(View.INVISIBLE);

            String questId = "magicsheep";
            QuestLoader questLoader = new QuestLoader(questId, getEnvironment());
            // The listener runs once QuestLoader has the navigator ready; by then the card list
            // and exit button are already hidden.
            questLoader.load(new QuestListener() {
                @Override
                public void onQuestReady(QuestNavigator questFsa) {
                    Log.d(TAG, "received questFsa");
                    questFsa.setFragmentHost(new FragmentHost() {
                        @Override
                        public void onFragmentShown(Fragment fragment) {
                            // Each quest screen replaces the holder's fragment, so only the
                            // current one stays attached.
                            genericFragmentHolder.setVisibility(View.VISIBLE);
                            getFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
                        }

                        @Override
                        public void onScreenCleared() {
                            // The holder's views are cleared and it is hidden before the card list
                            // and exit button come back and the quest buttons are re-enabled.
                            genericFragmentHolder.removeAllViews();
                            genericFragmentHolder.setVisibility(View.GONE);
                            appExitButton.setVisibility(View.VISIBLE);
                            fullCardRecyclerView.setVisibility(View.VISIBLE);
                            pausePlayer();
                            setQuestButtonsClickable(true);
                        }
                    });
                }
            });

        }
    }

    /**
     * The text feedback or the sub-stream chooser was closed: the shared holder is cleared and the
     * stream comes back.
     */
    public void onFeedbackDismissed() {
        // Removes whichever fragment sits in the holder, so this serves every overlay that uses
        // it; when none is present, only the visibility changes apply.
        Fragment shown = fragmentManager2.findFragmentById(R.id.fragment_holder);
        if (shown != null) {
            fragmentManager2.beginTransaction().remove(shown).commit();
        }
        genericFragmentHolder.setVisibility(View.INVISIBLE);
        appExitButton.setVisibility(View.VISIBLE);
        fullCardRecyclerView.setVisibility(View.VISIBLE);
        pausePlayer();
    }


    /**
     * Empty body: a call leaves the holder and its fragment as they are.
     */
    public void onQuestionsDismissed() {

    }

    /**
     * The yes/no feedback was closed.
     */
    public void onQuestDismissed() {
        onFeedbackDismissed();
    }

    private void setQuestButtonsClickable(boolean clickable) {
        questCharacterHolder.setClickable(clickable);
        questQuestionBubble.setClickable(clickable);
        inventoryLibButton.setClickable(clickable);
        // Only touched when the layout provided a sub-stream button.
        if(subStreamButton!=null)
        subStreamButton.setClickable(clickable);
    }

    /**
     * Parses the remote threshold; a null or non-numeric value is logged and gives false.
     */
    private boolean isRemoveConfigDue(String config) {
        int remoteConfigValue;
        try {
            remoteConfigValue = Integer.parseInt(config);
        } catch (NumberFormatException error) {
            Log.e(TAG, "Error in getting remove config", error);
            return false;
        }
        // Due only while the app manager is not ready and user ids exist, with the session number
        // at or past the threshold and the stored feedback session below it; threshold 3, session
        // 4, stored 2 gives true.
        if (!appManager.isReady()) {
            if (appManager.hasUserIds()) {
                if (Prefs.getSessionNumber() >= remoteConfigValue && Prefs.getFeedbackSessionNum() < remoteConfigValue) {
                    return true;
                }
            }
        }
        return false;
    }

    private void checkUpgrade() {

        if (!NetworkUtils.isFastNetwork(this)) {
            showSlowNetworkWarning();
        } else {

            String url = FirebaseUrls.firebaseUpgradeControlUri();
            FirebaseDatabase.getInstance().b(url).b(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    AppVersionConfig versionConfig = dataSnapshot.getValue(AppVersionConfig.class);
                    // Missing upgrade data is only logged, and the app carries on.
                    if (versionConfig != null) {

                        // version code of this build
                        int appVersion = 319;
                        int minVersion = versionConfig.getObsoleteAppVersion();

                        // A build at or below the obsolete version gets the forced dialog: with an
                        // obsolete version of 319 this build matches, with 318 it does not.
                        if (appVersion <= minVersion) {
                            String pkgUrl = versionConfig.getMandatoryUpgradePkgUrl().trim();
                            showForceUpgradeDialog(pkgUrl);
                        }

                    } else {
                        Log.e(TAG, "Upgrade Control data is Null");
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "Database Error", databaseError.toException());
                }

            });

        }
    }

    /**
     * The only button opens the store page for the given package and then closes this activity.
     */
    private void showForceUpgradeDialog(final String pkgUrl) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning)
                .setTitle(R.string.force_upgrade_title)
                .setMessage(R.string.force_upgrade_message)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgUrl)));
                        finish();
                    }
                });

        final AlertDialog dialog = builder.show();

        // Touching outside cannot close the dialog, and back cancels it into onCancel, which also
        // finishes, so each exit from the dialog ends the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Logs Slow_Network with the active network's type name, or with no parameters when there is
     * no active network, then shows a warning with only an OK button.
     */
    private void showSlowNetworkWarning() {

        Bundle params = null;
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo2(this);
        if (info != null) {
            params = new Bundle();
            params.putString("Internet_Speed", info.getTypeName());
        }

        appManager.logEvent("Slow_Network", params);
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.slow_network_warning_title)
                .setMessage(R.string.slow_network_warning_message)
                .setNeutralButton(R.string.ok, null)
                .show();
    }

    /**
     * OK finishes the activity; Cancel or a touch outside only closes the dialog.
     */
    @OnClick
    void confirmAppExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning)
                .setTitle(R.string.exit)
                .setMessage(R.string.exit_alert_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }

}
