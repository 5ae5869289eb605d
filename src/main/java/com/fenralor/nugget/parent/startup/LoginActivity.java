/*
 * Signs a parent in with Google and links the result to Firebase, carrying over a profile stored
 * under the earlier Firebase user before opening the summary screen. On create it builds the
 * Google client and looks up a stored profile for the current Firebase user, keeping the sign-in
 * button disabled until that lookup settles. A click launches the Google sign-in activity, and its
 * result is exchanged for a Firebase credential. The auth state listener, not the sign-in
 * callback, then carries the flow on. It builds a new profile from the loaded one, waits for the
 * database connection flag, writes the profile only if none exists, stores the user id and
 * finishes into SummaryActivity.
 */
package com.fenralor.nugget.parent.startup;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.UserProfile2;
import com.fenralor.nugget.parent.summary.SummaryActivity;

public class LoginActivity extends FragmentActivity
    implements GoogleApiClient.OnConnectionFailedListener {

  private static final String TAG = LoginActivity.class.getSimpleName();
  /**
   * Request code that ties the sign-in activity's result back to onActivityResult.
   */
  private static final int RC_SIGN_IN = 9001;

  @BindView(R.id.login_with_google) View googleSignIn;
  @BindView(R.id.login_progress_bar) ProgressBar loginProgressBar;
  private GoogleApiClient googleApiClient;
  private FirebaseAuth auth;
  private FirebaseAuth.AuthStateListener authListener;
  private FirebaseUser currentUser;
  /**
   * Set by loadProfile and read later by upgradeAnonymousProfile. It stays null when there is no
   * user, no stored data or a cancelled read.
   */
  private UserProfile2 profile;

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplied on every focus change, not only in onCreate, so the fullscreen state returns
    // whenever focus comes back.
    FullscreenHelper.enterImmersiveMode(this);
  }

  @OnClick(R.id.login_with_google)
  void onSignClick() {
    Log.d(TAG, "Sign in button clicked");
    // The button is disabled before launching so a second tap cannot start a parallel sign-in;
    // each failure path below enables it again.
    disableSignIn();
    loginProgressBar.setVisibility(View.VISIBLE);
    startSignIn();
  }

  private void startSignIn() {
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
    startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RC_SIGN_IN) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      // The account is passed on only when result.c() is true. Otherwise the progress bar is
      // hidden, the button is restored and any resolution intent the status carries is fired.
      if (result.c()) {
        GoogleSignInAccount account = result.getSignInAccount();
        firebaseAuthWithGoogle(account);
      } else {
        Log.e(TAG, "Sign-in failed. Status: " + result.getStatus().a());
        loginProgressBar.setVisibility(View.INVISIBLE);
        enableSignIn();

        PendingIntent pendingIntent = result.getStatus().getResolution();
        if (pendingIntent != null) {
          Log.v(TAG, "Fire Pending Intent.");
          try {
            pendingIntent.send();
          } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "Error in firing pending intent", e);
          }
        } else {
          Log.e(TAG, "Pending intent null.");
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_parent_login);

    ButterKnife.bind(this);
    FullscreenHelper.enterImmersiveMode(this);

    GoogleSignInOptions gso =
        new GoogleSignInOptions.Builder(GoogleSignInOptions.f).a("YOUR_WEB_CLIENT_ID")
            .b()
            .d();
    // enableAutoManage ties the client's connection to this activity's lifecycle and routes
    // connection failures to onConnectionFailed.
    googleApiClient =
        new GoogleApiClient.Builder(this).enableAutoManage(this, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build();

    auth = FirebaseAuth.getInstance();

    // loadProfile must run after auth is assigned, because it reads the current Firebase user.
    loadProfile();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Each onStart creates a new listener and so a fresh upgradeStarted flag. Within one listener
    // the upgrade starts at most once, however many state changes arrive.
    authListener = new FirebaseAuth.AuthStateListener() {
      private boolean upgradeStarted = false;

      @Override
      public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        currentUser = firebaseAuth.getCurrentUser();
        if (currentUser != null) {

          // Only users for whom b() is false reach the upgrade; all others just log.
          if (!currentUser.b()) {
            Log.d(TAG, "Auth State signed_in:" + "");
            if (!upgradeStarted) {
              upgradeStarted = true;
              upgradeAnonymousProfile(profile, currentUser);
            } else {
              Log.i(TAG, "Upgrade in progress.");
            }
          } else {
            Log.d(TAG, "Auth Anonymous signed_in:" + "");
          }
        } else {
          Log.d(TAG, "onAuthStateChanged:signed_out");
        }
      }
    };
    auth.addAuthStateListener(authListener);
  }

  @Override
  public void onStop() {
    if (authListener != null) {
      // Removing the listener here pairs with adding it in onStart, so auth callbacks cannot drive
      // navigation while the activity is stopped.
      auth.removeAuthStateListener(authListener);
    }
    super.onStop();
  }

  private void disableSignIn() {
    googleSignIn.setEnabled(false);
    Log.d(TAG, "SingIn btn disabled");
  }

  private void enableSignIn() {
    googleSignIn.setEnabled(true);
    Log.d(TAG, "SingIn btn enabled");
  }

  private void loadProfile() {
    // Sign-in stays disabled until the lookup settles. The branch without a user enables it at
    // once; otherwise the database callbacks enable it on data or on cancellation.
    disableSignIn();
    profile = null;

    FirebaseUser firebaseUser = auth.getCurrentUser();
    // The lookup runs only for a current user with a non-empty a() value for whom b() is true.
    // Anyone else is treated as a new user with no profile.
    if (firebaseUser != null
        && StringUtils.isNotEmpty(firebaseUser.a())
        && firebaseUser.b()) {
      FirebaseDatabase.getInstance()
          .b(FirebaseUrls.firebaseUserURI(firebaseUser.a(), DataType2.USER_PROFILE))
          .b(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

              profile = dataSnapshot.getValue(UserProfile2.class);
              if (profile != null) {
                Log.i(TAG, "Found anonymous profile. " + "");
              } else {
                Log.w(TAG, "Anonymous but profile not found.");
              }
              // finishProfileLoad runs only after a successful read, not on cancellation.
              finishProfileLoad();
              enableSignIn();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
              Log.w(TAG, "DB error." + "");
              enableSignIn();
            }
          });
    } else {
      Log.i(TAG, "New user");
      enableSignIn();
    }
  }

  private void finishProfileLoad() {
    auth.d();
    // Clears the stored user id; goToSummary sets it again once the flow completes.
    Prefs.setUserId("");
  }

  private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
    if (acct == null) {
      Log.w(TAG, "Account null.");
      loginProgressBar.setVisibility(View.INVISIBLE);
      enableSignIn();
    } else {
      AuthCredential credential = GoogleAuthProvider.getCredential(acct.b(), null);
      auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
          Log.v(TAG, "signInWithCredential:onComplete: " + task.b());

          // Nothing happens here on success. The listener registered in onStart continues the
          // flow, so the progress bar stays visible.
          if (!task.b()) {
            Log.w(TAG, "signInWithCredential", task.getException());
            Toast.makeText(LoginActivity.this, "Authentication failed.",
                Toast.LENGTH_SHORT).show();

            loginProgressBar.setVisibility(View.INVISIBLE);
            enableSignIn();
          } else {
            Log.i(TAG, "signInWithCredential - Pass");
            // Auth state change will trigger.
          }
        }
      });
    }
  }

  private void upgradeAnonymousProfile(UserProfile2 anonymousProfile,
      FirebaseUser newUser) {
    String token = FirebaseInstanceId.getInstance().d();
     if (anonymousProfile != null) {
      Log.i(TAG, "Upgrade anonymous profile. " + "");
      // Identity fields come from the new user, while leader profile id, birth year and the
      // getIsBoy value carry over from the loaded profile, along with the instance id token.
      UserProfile2 userProfile =
          new UserProfile2(newUser.a(), newUser.f(),
              newUser.e(), anonymousProfile.getLeaderProfileId(),
              anonymousProfile.getBirthYear(), anonymousProfile.getIsBoy(), token);

      checkConnectionThenSave(userProfile);

    } else {
      Log.i(TAG, "No anonymous profile found for upgrade");
      // With no loaded profile nothing is written and the user goes straight to the summary.
      goToSummary();
    }
  }

  private void checkConnectionThenSave(final UserProfile2 profile) {
    final DatabaseReference ref = FirebaseDatabase.getInstance().b(FirebaseUrls.firebaseConnectTestUri());
    ref.a(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        // A false value only logs. The save happens only from a callback that receives true, right
        // after ref.c(this) is called with this listener.
        if (snapshot.getValue(Boolean.class)) {
          ref.c(this);
          saveProfileIfNew(profile);
        } else {
          Log.w(TAG, "Firebase not yet connected");
        }
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        Log.w(TAG, "Database Error.", databaseError.toException());
        enableSignIn();
      }
    });
  }

  private void saveProfileIfNew(final UserProfile2 profile) {
    final String path =
        FirebaseUrls.firebaseUserURI(profile.getUserId(), DataType2.USER_PROFILE);
    Log.i(TAG, "Adding if new user" + "");
    DatabaseReference ref = FirebaseDatabase.getInstance().b(path);
    ref.keepSynced(false);

    ref.runTransaction(new Transaction.Handler() {
      @Override
      public Transaction.Result doTransaction(MutableData mutableData) {
        // Firebase may run doTransaction more than once with fresh data, so it depends only on
        // mutableData. An empty node gets the new profile, and an existing one is left untouched.
        UserProfile2 p = mutableData.getValue(UserProfile2.class);
        if (p == null) {
          Log.w(TAG, "New profile. " + "");
          mutableData.setValue(profile);
        } else {
          Log.w(TAG, "Valid profile exists. " + "");
        }

        // Success is returned in both cases, so an existing profile still reaches onComplete
        // without error and moves on to the summary.
        return Transaction.success(mutableData);
      }

      @Override
      public void onComplete(
          DatabaseError dbe, boolean committed, DataSnapshot t) {
        // Navigation depends only on dbe being null, not on committed.
        if (dbe == null) {
          Log.i(TAG, "Profile up to date.");
          goToSummary();
        } else {
          Log.e(TAG, "Error in writing to DB.", dbe.toException());
          enableSignIn();
        }
      }
    });
  }

  private void goToSummary() {
    // currentUser was set by the auth listener before any path reaches this point.
    Prefs.setUserId(currentUser.a());
    Intent intent = new Intent(this, SummaryActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // Connection failures are only logged; the sign-in button state is left unchanged.
    Log.e(TAG, "Error in connecting to google services. "
        + connectionResult.e());
  }
}
