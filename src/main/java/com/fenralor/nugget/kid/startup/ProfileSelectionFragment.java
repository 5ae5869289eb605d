/*
 * Hosts the child-profile step, and does its work only in landscape: the user picks a girl or boy
 * icon and signs in. Anonymous sign-in goes straight to Firebase. Google sign-in builds a
 * GoogleApiClient and launches the sign-in activity with request code 9001. onActivityResult turns
 * the returned account's ID token into a Firebase credential, and onComplete receives the outcome.
 * Those paths, and the Continue button shown once a Firebase user exists, all meet in
 * onUserSignedIn, which saves the profile and tells the hosting HomeActivity to load its stream.
 * isBoy, childAge and selectedIcon are shared state read at save time, and the sign-in buttons
 * stay disabled while a request is in flight.
 */
package com.fenralor.nugget.kid.startup;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.core.ProfileSaver;
import com.fenralor.nugget.helpers.NetworkUtils;
import com.fenralor.nugget.kid.activities.HomeActivity;
import com.fenralor.nugget.kid.common.FirebaseUserDataSaver;
import com.fenralor.nugget.kid.content2.AvatarKeys;
import com.fenralor.nugget.kid.content2.AvatarNames;
import com.fenralor.nugget.model.StringUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileSelectionFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, OnCompleteListener<AuthResult> {

    private static final String TAG = ProfileSelectionFragment.class.getSimpleName();
    /**
     * The icon view currently drawn at full opacity. dimPreviousIcon dereferences it, so
     * onCreateView must set it before any profile click.
     */
    private View selectedIcon;
    private Context context;
    private AppManager app;
    /**
     * Passed into saveChildProfile, where it picks the avatar key and forms the analytics event
     * name.
     */
    private int childAge;
    /**
     * False means girl. onCreate starts it false to match the girl icon that onCreateView
     * preselects.
     */
    private boolean isBoy;
    /**
     * Non-null only from signInWithGoogle until disconnectGoogleClient clears it.
     */
    private GoogleApiClient googleApiClient;

    @BindView(R.id.date_format)
    TextView dateFormat;

    @BindView(R.id.selected_number)
    TextView selectedAgeView;

    @BindView(R.id.google_signin)
    View googleSignIn;

    @BindView(R.id.anonymous_signin)
    View anonymousSignIn;

    @BindView(R.id.signedIn_continue)
    Button signedInContinue;

    @BindView(R.id.girl_icon_container)
    LinearLayout girlIconContainer;

    @BindView(R.id.edit_date)
    EditText editDate;

    @BindView(R.id.signin_button_layout)
    LinearLayout signInButtonLayout;

    @BindView(R.id.login_progress_bar)
    ProgressBar loginProgressBar;

    /**
     * The icons swap only when the current choice is boy, so a repeat tap on girl changes nothing.
     * Example: with isBoy true, the boy icon drops to 0.4 alpha, the girl icon rises to 1 and
     * isBoy becomes false.
     */
    @OnClick
    void selectGirlProfile(View view) {
        if (isBoy) {
            dimPreviousIcon();
            selectIcon(view);
        }

        isBoy = false;
    }

    @OnClick
    void selectBoyProfile(View view) {
        if (!isBoy) {
            dimPreviousIcon();
            selectIcon(view);
        }

        isBoy = true;
    }

    /**
     * An alpha of 0.4 marks the unselected icon, and selectIcon restores the chosen one to 1.
     */
    private void dimPreviousIcon() {
        selectedIcon.setAlpha(0.4f);
    }

    private void selectIcon(View view) {
        view.setAlpha(1f);
        selectedIcon = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In portrait, app and context stay null and onCreateView returns no view, so the
        // landscape check guards all later use.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            app = AppManager.getInstance();
            context = getActivity();
            isBoy = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View v = inflater.inflate(R.layout.profile_age_selection_fragment, container, false);
            ButterKnife.bind(this, v);

            // Preselects girl so the visible selection agrees with isBoy starting false.
            selectIcon(girlIconContainer);

            // A user already signed in to Firebase sees Continue in place of the sign-in buttons.
            if (FirebaseUserDataSaver.getCurrentFirebaseUser() != null) {
                showSignedInContinue();
            }

            app.logEvent("Profile_Activity_Visited", null);

            List<String> ages = new ArrayList<>();

            Locale locale;
            // API 24 added the ordered locale list; older releases expose only the single locale
            // field.
            if (Build.VERSION.SDK_INT >= 24) {
                locale = getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = getResources().getConfiguration().locale;
            }

            int age;
            // Formats 1 to 14 with the locale's digits. The loop leaves age at 15, which becomes
            // the argument of the age_overflow label.
            for (age = 1; age <= 14; ++age){
                ages.add(NumberFormat.getInstance(locale).format(age));
            }
            ages.add(getResources().getString(R.string.age_overflow, age));

            return v;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Repeats the check from onCreateView, so coming back to the fragment after signing in
            // shows Continue.
            if (FirebaseUserDataSaver.getCurrentFirebaseUser() != null) {
                showSignedInContinue();
            }
        }
    }


    @Override
    public void onStop() {
        // Drops the Google client whenever the fragment stops, so a later Google sign-in starts
        // from a fresh client.
        disconnectGoogleClient();
        super.onStop();
    }

    private void showSignedInContinue() {
        signInButtonLayout.setVisibility(View.GONE);
        signedInContinue.setVisibility(View.VISIBLE);
    }

    private void disconnectGoogleClient() {
        if (googleApiClient != null) {
            // Any exception from the client is reported to FirebaseCrash rather than thrown. The
            // field is cleared either way.
            try {
                if (googleApiClient.j() || googleApiClient.k()) {
                    googleApiClient.g();
                }
            }catch (Exception ex) {
                FirebaseCrash.report(ex);
            }
            googleApiClient = null;
        }
    }

    @OnClick
    void continueFromAgeSelection() {
        // When offline, it shows a toast and disables both sign-in buttons before returning.
        // Otherwise it reuses the current Firebase user without signing in again.
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            setSignInEnabled(false);
            return;
        }

        onUserSignedIn(FirebaseUserDataSaver.getCurrentFirebaseUser());
    }

    @OnClick
    void signInAnonymous() {
        // Offline, it returns before disabling anything, so the buttons stay usable.
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            return;
        }

        Log.i(TAG, "Login anonymously.");
        setSignInEnabled(false);
        app.logEvent("Anonymous_Login", null);

        loginProgressBar.setVisibility(View.VISIBLE);

        // A failed task restores the buttons; otherwise success is judged by whether a current
        // Firebase user exists. The activity-scoped listener is dropped when the activity stops.
        FirebaseAuth.getInstance().c()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.b()) {
                            Log.w(TAG, "signInAnonymously", task.d());
                            Toast.makeText(context, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            loginProgressBar.setVisibility(View.GONE);
                            setSignInEnabled(true);
                            return;
                        }
                        onUserSignedIn(FirebaseUserDataSaver.getCurrentFirebaseUser());
                    }
                });
    }

    @OnClick
    void signInWithGoogle() {
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            return;
        }

        Log.i(TAG, "Login with google.");
        setSignInEnabled(false);
        app.logEvent("Google_Login", null);

        loginProgressBar.setVisibility(View.VISIBLE);
        // An existing Firebase user skips the Google flow entirely and goes straight to saving the
        // profile.
        FirebaseUser firebaseUser = FirebaseUserDataSaver.getCurrentFirebaseUser();
        if (firebaseUser != null) {
            onUserSignedIn(firebaseUser);
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .a("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .b()
                .d();

        // Tears down any earlier client first, so only one client is held at a time.
        disconnectGoogleClient();

        googleApiClient = new GoogleApiClient.Builder(context)
                .a(Auth.e, gso)
                .b();

        // The result comes back through onActivityResult under request code 9001.
        startGoogleSignIn();
    }

    private void onUserSignedIn(FirebaseUser user) {
        // The cast requires the hosting activity to be a HomeActivity; any other host throws
        // ClassCastException. Nothing happens when the save reports false.
        if (saveChildProfile(user, isBoy, childAge)) {
            ((HomeActivity) context).loadMixedStream();
            ((HomeActivity) context).showNoInternetFragment();
        }
    }

    /**
     * Returns false, logging "Empty User ID", when the user is null or the string read from it is
     * empty. The analytics event fires either way: age 5 with isBoy true logs "Child_Age_5" with
     * Child_Gender true.
     */
    private static boolean saveChildProfile(FirebaseUser firebaseUser, boolean isBoy, int age) {
        Bundle eventParams = new Bundle();
        eventParams.putBoolean("Child_Gender", isBoy);
        AppManager.getInstance().logEvent("Child_Age_" + age, eventParams);

        String profileImage = buildAgeKey(age, isBoy);
        if (firebaseUser != null && !StringUtils.isEmpty(firebaseUser.a())) {
            ProfileSaver.saveUserProfile(firebaseUser, profileImage, age, isBoy,
                    FirebaseInstanceId.a().d());
            return true;
        }
        Log.w(TAG, "Empty User ID");
        return false;
    }

    /**
     * Chains the age and gender through AvatarKeys and AvatarNames to get the asset name stored as
     * the profile image.
     */
    private static String buildAgeKey(int age, boolean isBoy) {
        return AvatarNames.avatarAsset(AvatarKeys.avatarKey(age, isBoy));
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.h.a(googleApiClient);
        // 9001 must match the code that onActivityResult tests.
        startActivityForResult(signInIntent, 9001);
    }

    private void signInWithGoogleAccount(GoogleSignInAccount acct) {
        // A null account puts the UI back as it was before the attempt: progress hidden and
        // buttons enabled.
        if (acct == null) {
            Log.w(TAG, "Account null.");
            loginProgressBar.setVisibility(View.GONE);
            setSignInEnabled(true);
            return;
        }

        String idToken = acct.b();
        // Builds the credential from the ID token alone with a null access token. The result is
        // delivered to this fragment's onComplete through an activity-scoped listener.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth.getInstance().a(credential)
                .addOnCompleteListener(getActivity(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (requestCode == 9001) {
                GoogleSignInResult result = Auth.h.getSignInResultFromIntent(data);
                // A null result hides the progress bar and re-enables the buttons so the user can
                // try again.
                if (result == null) {
                    setSignInEnabled(true);
                    loginProgressBar.setVisibility(View.GONE);
                    Log.e(TAG, "Null result for signin.");
                    return;
                }

                if (result.c()) {
                    GoogleSignInAccount acct = result.a();
                    signInWithGoogleAccount(acct);
                } else {
                    // On this failure branch the buttons are re-enabled. If the status carries a
                    // PendingIntent, it is fired and the progress bar stays visible; otherwise the
                    // progress bar is hidden.
                    Log.e(TAG, "Sign-in failed. Status: " + result.b().a());
                    setSignInEnabled(true);
                    PendingIntent pendingIntent = result.b().g();
                    if (pendingIntent != null) {
                        Log.v(TAG, "Fire Pending Intent.");
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            Log.e(TAG, "Error in firing pending intent", e);
                        }
                    } else {
                        loginProgressBar.setVisibility(View.GONE);
                        Log.e(TAG, "Pending intent null.");
                    }
                }
            }
        }
    }

    /**
     * Both sign-in views switch together, and the Continue button is left alone.
     */
    private void setSignInEnabled(boolean enable) {
        googleSignIn.setEnabled(enable);
        anonymousSignIn.setEnabled(enable);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Shows a toast and re-enables the buttons, but leaves the progress bar's visibility as it
        // is.
        Toast.makeText(context, R.string.error_in_getting_accounts, Toast.LENGTH_LONG).show();
        setSignInEnabled(true);
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        Log.v(TAG, "signInWithCredential:onComplete: " + task.b());

        // On failure it shows a toast and restores the buttons. Otherwise the FirebaseUser taken
        // from the task's result goes to onUserSignedIn.
        if (!task.b()) {
            Log.w(TAG, "signInWithCredential", task.d());
            Toast.makeText(context, "Authentication failed.",
                    Toast.LENGTH_SHORT).show();
            loginProgressBar.setVisibility(View.GONE);
            setSignInEnabled(true);
        } else {
            Log.i(TAG, "signInWithCredential - Pass");
            onUserSignedIn(task.c().a());
        }
    }
}
