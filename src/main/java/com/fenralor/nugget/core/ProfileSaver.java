package com.fenralor.nugget.core;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.auth.j;
import com.google.firebase.database.c;
import com.google.firebase.database.e;
import com.google.firebase.database.g;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.UserProfile2;

/**
 * Handles when a new User Profile is first registered with Firebase.
 */

public class ProfileSaver {

    /* Tag used for logging*/
    private final static String TAG = ProfileSaver.class.getSimpleName();


    /**
     * Push the new user profile up Firebase.
     *
     * @param user User's Firebase object, must be non-null or nothing will save!
     */
    public static void saveUserProfile(final j user, String leader, int age, boolean isFemale, String prefs) {

        // Save user to database
        if (user != null) {

            // Build the user profile
            UserProfile2 userDataProfile = buildUserProfile(user, leader, CatalogUtils.getBirthYearFromAge(age), isFemale, prefs);

            // With an empty leader profile id, nothing is written remotely and nothing is stored
            // locally.
            if (!StringUtils.isEmpty(userDataProfile.getLeaderProfileId())) {
                // Send to Firebase
                final String userId = user.a();
                // The write is asynchronous. Its callback only logs and sends analytics events,
                // and it never touches prefs.
                g.a().b(FirebaseUrls.firebaseUserURI(userId, DataType2.USER_PROFILE)).a(userDataProfile, new e.a_2() {
                    public void a(c databaseError, e databaseReference) {
                        if (databaseError != null) {
                            Log.e(TAG, "Error in writing to database.", null);

                            Bundle params = new Bundle();
                            params.putString("Signin_Firebase_Error", databaseError.b());
                            AppManager.getInstance().logEvent("SignIn_Unsuccessfull", params);

                        } else {

                            String providerType = "";
                            // The provider name comes from the same flag that buildUserProfile
                            // branches on.
                            if (user.b()) {
                                providerType = "Anonymous";
                            } else providerType = "Google_SignIn";

                            Bundle params = new Bundle();
                            params.putString("SignIn_Type", providerType);
                            AppManager.getInstance().logEvent("SignIn_Successfull", params);
                            Log.i(TAG, "User saved. ");
                        }
                    }
                });

                // Store to local preferences
                storeSession(userDataProfile.getLeaderProfileId(), userId);
            }
        } else {
            Log.e(TAG, "User Profile not saved. FirebaseUser is null");
        }
    }

    /**
     * Create a new user profile that will be saved to the firebase servers.
     *
     * @param user the current Firebase object for the user
     * @return a model object used for uploading to the firebase server
     */
    private static UserProfile2 buildUserProfile(j user, String leaderProfileId, int birthYear, boolean isFemale, String recs) {

        final String userId = user.a();
        String name = null;
        String email;
        if (user.b()) {
            // Check if user is anonymous/anon user
            email = user.a() + "@anonymous.example";
        } else {
            // Read data from user reference.
            email = user.f();
            name = user.e();
        }
        // Fall back to the email when there is no name
        if (StringUtils.isEmpty(name)) {
            // Anonymous users always take this path, because their name stays null.
            name = email;
        }
        return new UserProfile2(userId, email, name,
                leaderProfileId, birthYear, isFemale, recs);
    }

    /**
     * Persist the child ID and user ID to local prefs (device storage)
     *
     * @param profileId The child ID
     * @param userId    the User ID
     */
    private static void storeSession(String profileId, String userId) {
        // All four values are written together, which is what AppManager.hasUserIds relies on.
        Prefs.setUserId(userId);
        Prefs.setProfileId(profileId);
        Prefs.saveUserCreateTime();
        Prefs.setDeviceRegistered(true);
    }
}
