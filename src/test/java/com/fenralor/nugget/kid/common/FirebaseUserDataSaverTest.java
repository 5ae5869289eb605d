/*
 * Checks that FirebaseUserDataSaver writes the signed-in user's record and each store order to the
 * database only once. Each test signs in anonymously, runs the save, idles the main looper so the
 * write completes, and reads the stored value back through StoredValue. It then deletes what was
 * written and saves again. Because the value stays null afterwards, the second call cannot have
 * repeated the write. The payment test first records a purchase in PaidStore and runs
 * BillingManager setup so there is an order to save.
 */
package com.fenralor.nugget.kid.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenralor.nugget.StoredValue;
import com.fenralor.nugget.helpers.Prefs;
import com.android.vending.billing.PaidStore;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * After sign-in the user's record is written to the school data once, with the install's
 * push token, and each order the store reports is written to the purchases once.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseUserDataSaverTest {

    /** Signs in anonymously and gives the record path of the user (sharded, as for new installs). */
    public static String signInAndGetRecordPath() {
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().a();
        // The path is sharded by the uid's first character: a uid starting with "k" goes under
        // school_data_sharded/k/ followed by the whole uid.
        return "school_data_sharded/" + uid.charAt(0) + "/" + uid;
    }

    @Test
    public void writesTheUserRecordOnce() {
        String path = signInAndGetRecordPath();
        String uid = FirebaseAuth.getInstance().getCurrentUser().a();

        // The first call returns true because it goes ahead with the write.
        assertTrue(FirebaseUserDataSaver.saveUserData(uid));
        // Idling lets the write and its callbacks run before the record is read.
        shadowOf(Looper.getMainLooper()).idle();

        Map<?, ?> record = (Map<?, ?>) StoredValue.read(path);
        assertEquals(Prefs.getSchoolUserUuid(), record.get("schoolUid"));
        assertEquals(FirebaseInstanceId.getInstance().d(), record.get("fcmToken"));
        // The saved flag in Prefs is what holds back the second call below.
        assertTrue(Prefs.isSchoolDataSaved());

        // Removing the record first makes any repeated write visible: a false return and a null
        // read show that nothing was written again.
        FirebaseDatabase.getInstance().getReference(path).removeValue();
        assertFalse(FirebaseUserDataSaver.saveUserData(uid));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StoredValue.read(path));
    }

    @Test
    public void writesEachOrderOnce() {
        signInAndGetRecordPath();
        String uid = FirebaseAuth.getInstance().getCurrentUser().a();
        // Records one order with a one-year subscription sku, stamped with the current time.
        PaidStore.recordPurchase("GPA.1111-2222", "ss_sku_subscription_v2_1_year", System.currentTimeMillis());
        // Setup is run and idled before the save so the recorded order is available to it.
        new BillingManager(Robolectric.buildActivity(Activity.class).create().get()).startSetup();
        shadowOf(Looper.getMainLooper()).idle();
        // The database key swaps the order id's '.' for '_' (GPA.1111-2222 becomes GPA_1111-2222),
        // since Firebase keys may not contain '.'.
        String path = "purchases/" + uid + "/GPA_1111-2222";

        FirebaseUserDataSaver.savePaymentsForUser(uid);
        shadowOf(Looper.getMainLooper()).idle();

        Map<?, ?> record = (Map<?, ?>) StoredValue.read(path);
        assertEquals("ss_sku_subscription_v2_1_year", record.get("sku"));
        assertEquals(Prefs.getSchoolUserUuid(), record.get("buyerId"));
        // The fired-payment flag is keyed by the raw order id, dot included, and marks the order
        // as already written.
        assertTrue(Prefs.hasFiredPaymentEvent("GPA.1111-2222"));

        // As with the user record, removing the order and saving again must leave the path empty.
        FirebaseDatabase.getInstance().getReference(path).removeValue();
        FirebaseUserDataSaver.savePaymentsForUser(uid);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StoredValue.read(path));
    }
}
