/*
 * Writes per-user values to Firebase Realtime Database through static helpers. Stars and inventory
 * go through incrementLikes, a transaction that adds an amount to a stored CountedItem count,
 * while history entries go through writeValue. Paths come from FirebaseUrls using the user id from
 * Prefs or the caller; an empty path or user id makes the call log and write nothing. Completion
 * listeners only log, except that writeValue throws on a failed save when logging is enabled.
 */
package com.fenralor.nugget.kid.common.fullcardstream.cards;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.CountedItem;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.ViewHistory;

public class FirebaseSaver {

  private static final String TAG = FirebaseSaver.class.getSimpleName();

  /**
   * The id argument is the amount added to the star count.
   */
  public static void saveStar(int id) {
    String firebasePath = FirebaseUrls.firebaseUserStarURI(Prefs.getUserId());
    if (StringUtils.isNotEmpty(firebasePath)) {
      DatabaseReference ref = FirebaseDatabase.getInstance().b(firebasePath);
      FirebaseSaver.incrementLikes(ref, id, TAG);
    } else {
      Log.e(TAG, "Save star failed.");
    }
  }

  public static void saveInventory(String itemId, int awardValue) {
    String firebasePath = FirebaseUrls.firebaseUserInventoryURI(Prefs.getUserId(), itemId);
    // Zero or negative awards are refused along with empty paths, so this never lowers the count.
    if (StringUtils.isNotEmpty(firebasePath) && awardValue > 0) {
      DatabaseReference ref = FirebaseDatabase.getInstance().b(firebasePath);
      FirebaseSaver.incrementLikes(ref, awardValue, TAG);
    } else {
      Log.e(TAG, "Save inventory failed. ");
    }
  }

  public static void recordHistory(String userId, ViewHistory vh) {
    Log.i(TAG, "Record history.");
    if (StringUtils.isNotEmpty(userId)) {
      // The path combines the user id with the current date from CatalogUtils.
      String firebasePath = FirebaseUrls.firebaseUserHistoryURI(userId, CatalogUtils.getCurrentDate());
      DatabaseReference ref = FirebaseDatabase.getInstance().b(firebasePath).a();
      FirebaseSaver.writeValue(ref, vh, "history user-id:" + userId);
    } else {
      Log.w(TAG, "Skipping recording user history.");
    }
  }

  public static <T> void writeValue(DatabaseReference ref, T object, final String tag) {
    if (ref != null) {
      try {
        // Exceptions thrown while starting the write are caught below, and errors reported later
        // arrive in onComplete.
        ref.a(object, new DatabaseReference.CompletionListener() {
          @Override
          public void onComplete(DatabaseError error, DatabaseReference ref) {
            if (error != null) {
              ContentHelper.logError(TAG, "Error in saving.", error.toException());
              // With logging enabled, a failed save throws from the completion callback instead of
              // only being logged.
              if (ContentHelper.isLoggingEnabled()) throw new IllegalStateException(error.toException());
            } else {
              ContentHelper.logInfo(TAG, "Saved successfully.");
            }
          }
        });
      } catch (Exception e) {
        ContentHelper.logError(TAG, "Saving to firebase failed", e);
      }
    }
  }

  public static void removeValue(DatabaseReference ref, final String tag) {
    if (ref != null) {
      // A null ref does nothing, and a failed removal is only logged as a warning.
      ref.removeValue(new DatabaseReference.CompletionListener() {
        @Override
        public void onComplete(DatabaseError error, DatabaseReference ref) {
          if (error != null) {
            Log.w(TAG, "Error in removing.", error.toException());
          }
        }
      });
    }
  }

  private static void incrementLikes(DatabaseReference userIdRef, final int likeCount, final String tag) {
    // Firebase may run doTransaction more than once when the stored value changes underneath it,
    // so the result is built only from mutableData.
    userIdRef.runTransaction(new Transaction.Handler() {
      @Override
      public Transaction.Result doTransaction(MutableData mutableData) {
        if (mutableData.b() == null) { // count is null
          mutableData.a(new CountedItem(Long.valueOf(likeCount)));
        } else {
          // Example: a stored count of 4 with likeCount 3 commits 7; when the count is null, the
          // first branch stores 3.
          long count = mutableData.getValue(CountedItem.class).getCount();
          mutableData.a(new CountedItem(Long.valueOf(count + likeCount)));
        }
        return Transaction.success(mutableData);
      }
      @Override
      public void onComplete(DatabaseError firebaseError, boolean commited, DataSnapshot currentData) {
        // A failed transaction is logged under the caller's tag, not this class's.
        if (firebaseError != null) {
          Log.e(tag, "Error in writing like.", firebaseError.toException());
        }
      }
    });
  }
}
