/*
 * Runs one quest end to end against the Firebase database. seedMagicSheep writes a tree of steps:
 * a notification, a two-way choice, a cost step supplied by the test, success and not-enough
 * notifications, and an end step. startSignedIn seeds that tree, starts the home screen and waits
 * until sign-in has stored the profile "winky". payTheCost taps the quest character, the
 * notification and the first choice, checks the cost question and confirms it. Each test sets the
 * child's stars or items first, then checks which branch text shows and what score is left.
 * endTheQuest checks that the end step puts the card stream back.
 */
package com.fenralor.nugget.kid.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenralor.nugget.StoredValue;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.activities.HomeActivity;
import com.fenralor.nugget.model.CountedItem;
import com.fenralor.nugget.model.FirebaseUrls;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Quest "magicsheep" runs from the quest character through its steps to the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class QuestTest {

    /**
     * Builds the fields common to every step; all steps share one picture id, and the caller adds
     * the branch targets as nextStep or as the cost branch keys.
     */
    static Map<String, Object> step(String stepNo, String stepType, String mainText) {
        Map<String, Object> s = new HashMap<>();
        s.put("stepNo", stepNo);
        s.put("stepType", stepType);
        s.put("mainPicId", "sheep_pic");
        s.put("mainText", mainText);
        return s;
    }

    /**
     * nextStep holds a full step key such as "magicsheep-3", not the bare step number.
     */
    static Map<String, Object> choice(String text, String nextStep) {
        Map<String, Object> c = new HashMap<>();
        c.put("pic", "choice_pic");
        c.put("text", text);
        c.put("nextStep", nextStep);
        return c;
    }

    /** A star cost of 10. */
    static Map<String, Object> starCost() {
        // Step number 3 matches the key magicsheep-3 under which seedMagicSheep stores the cost.
        Map<String, Object> s3 = step("3", "Cost-Stars", "");
        s3.put("numOfStar", 10);
        return s3;
    }

    /** Notification, then a choice, then the cost whose branches end the quest. */
    static void seedMagicSheep(Map<String, Object> s3) {
        // Each step key is the quest id, a hyphen and the step number, and every nextStep or
        // branch value names one of these keys.
        Map<String, Object> steps = new HashMap<>();
        Map<String, Object> s1 = step("1", "Notification", "A sheep is stuck in the mud");
        s1.put("nextStep", "magicsheep-2");
        steps.put("magicsheep-1", s1);
        Map<String, Object> s2 = step("2", "Multiple-Choice", "Will you help it?");
        s2.put("hint", "Sheep like friends");
        Map<String, Object> choices = new HashMap<>();
        choices.put("choice1", choice("Help the sheep", "magicsheep-3"));
        // Choice 2 jumps straight to the end step and skips the cost.
        choices.put("choice2", choice("Walk away", "magicsheep-9"));
        s2.put("choiceHashMap", choices);
        steps.put("magicsheep-2", s2);
        // The caller's cost map gets the three branch targets written into it, so each test must
        // pass a fresh map.
        s3.put("successNextStep", "magicsheep-4");
        s3.put("notEnoughNextStep", "magicsheep-5");
        // Refusing the cost leads directly to the end, just as walking away does.
        s3.put("refusedNextStep", "magicsheep-9");
        steps.put("magicsheep-3", s3);
        Map<String, Object> s4 = step("4", "Notification", "The sheep is free, thank you!");
        s4.put("nextStep", "magicsheep-9");
        steps.put("magicsheep-4", s4);
        Map<String, Object> s5 = step("5", "Notification", "You need more stars");
        s5.put("nextStep", "magicsheep-9");
        steps.put("magicsheep-5", s5);
        steps.put("magicsheep-9", step("9", "End", ""));
        Map<String, Object> quest = new HashMap<>();
        quest.put("questId", "magicsheep");
        quest.put("stepHash", steps);
        // The whole quest is written at quest/magicsheep in a single setValue, which replaces
        // whatever was stored there.
        FirebaseDatabase.getInstance().getReference("quest/magicsheep").setValue(quest);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The lookup is scoped to the fragment holder, so a view with the same id elsewhere in the
     * activity is not picked up.
     */
    static String shownText(Activity activity, int id) {
        return ((TextView) activity.findViewById(R.id.fragment_holder).findViewById(id)).getText().toString();
    }

    /** The home screen, once its anonymous sign-in has stored the user. */
    static HomeActivity startSignedIn(Map<String, Object> cost) throws InterruptedException {
        seedMagicSheep(cost);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Sign-in finishes off the main thread, so this polls for up to 1000 rounds of idle plus a
        // 20 ms sleep, about 20 s in all. If the profile id never arrives, the activity is
        // returned anyway and the later assertions fail.
        for (int i = 0; i < 1000 && !"winky".equals(Prefs.getProfileId()); i++) {
            idle();
            Thread.sleep(20);
        }
        return activity;
    }

    /** Taps from the quest character through to the star cost screen's "yes". */
    static void payTheStarCost(HomeActivity activity) {
        // The expected question is stars_cost_text formatted with 10, the same number starCost
        // stores as numOfStar.
        payTheCost(activity, activity.getString(R.string.stars_cost_text, 10));
    }

    /** Taps from the quest character through to the cost screen, which asks this, and its "yes". */
    static void payTheCost(HomeActivity activity, String question) {
        activity.findViewById(R.id.quest_character_holder).performClick();
        idle();
        // While the quest runs, its fragment holder shows and the card list is only made
        // invisible, not removed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_holder).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.full_card_recycler_view).getVisibility());
        assertEquals("A sheep is stuck in the mud", shownText(activity, R.id.notification_text_holder));

        activity.findViewById(R.id.notification_layout).performClick();
        idle();
        assertEquals("Will you help it?", shownText(activity, R.id.quest_title_holder));
        assertEquals("Help the sheep", shownText(activity, R.id.choice_1_text));

        activity.findViewById(R.id.choice_1_text).performClick();
        idle();
        // This text shows which cost step was reached, and the correct button is the "yes" that
        // pays it.
        assertEquals(question, shownText(activity, R.id.quest_two_option_main_text_view));
        activity.findViewById(R.id.quest_two_option_correct_button).performClick();
        idle();
    }

    static void endTheQuest(HomeActivity activity) {
        activity.findViewById(R.id.notification_layout).performClick();
        idle();
        // After the end step the holder is GONE rather than invisible, and the card list and quest
        // character can be used again.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_holder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.full_card_recycler_view).getVisibility());
        assertTrue(activity.findViewById(R.id.quest_character_holder).isClickable());
    }

    @Test
    public void enoughStarsPayTheCostAndTheEndRestoresTheStream() throws Exception {
        // The local score and the database count both start at 25, so the paid cost can be checked
        // in both places.
        Prefs.setUserStarScore(25);
        HomeActivity activity = startSignedIn(starCost());
        String stars = "users/" + Prefs.getUserId() + "/stars";
        // The stars node is written only after startSignedIn returns, because its path needs the
        // user id stored by sign-in.
        FirebaseDatabase.getInstance().getReference(stars).setValue(new CountedItem(25L));
        payTheStarCost(activity);

        // 25 stars minus the cost of 10 leaves 15.
        assertEquals(15, Prefs.getUserStarScore());
        assertEquals("The sheep is free, thank you!", shownText(activity, R.id.notification_text_holder));
        // One second of looper time lets the new database count and the score label catch up
        // before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(15, (long) StoredValue.read(stars, CountedItem.class).getCount());
        assertEquals("15", ((TextView) activity.findViewById(R.id.star_score_text)).getText().toString());

        endTheQuest(activity);
    }

    @Test
    public void aCostEqualToTheStarsIsPaid() throws Exception {
        // Stars equal to the cost test the boundary: 10 of 10 is enough, and it leaves 0.
        Prefs.setUserStarScore(10);
        HomeActivity activity = startSignedIn(starCost());
        FirebaseDatabase.getInstance().getReference("users/" + Prefs.getUserId() + "/stars").setValue(new CountedItem(10L));
        payTheStarCost(activity);

        assertEquals("The sheep is free, thank you!", shownText(activity, R.id.notification_text_holder));
        assertEquals(0, Prefs.getUserStarScore());
    }

    @Test
    public void tooFewStarsTakeTheNotEnoughBranch() throws Exception {
        // One star short of the cost; no database count is written here, and the local score must
        // stay at 9.
        Prefs.setUserStarScore(9);
        HomeActivity activity = startSignedIn(starCost());
        payTheStarCost(activity);

        assertEquals("You need more stars", shownText(activity, R.id.notification_text_holder));
        assertEquals(9, Prefs.getUserStarScore());
        endTheQuest(activity);
    }

    /** The cost is two shells and the child holds two; the quest also holds a half-hour delay step. */
    @Test
    public void anItemCostEqualToTheItemsHeldIsPaid() throws Exception {
        // The cost step keeps number 3, so it takes the same slot in the tree as the star cost.
        Map<String, Object> shells = step("3", "Cost-Inventory", "");
        shells.put("inventoryId", "shell");
        shells.put("inventoryNum", 2);
        Map<String, Object> halfHour = step("8", "Delay", "");
        halfHour.put("delayInHours", 0.5);
        halfHour.put("nextStep", "magicsheep-9");
        HomeActivity activity = startSignedIn(shells);
        // The delay step is added under its own key after seeding, and none of the seeded steps
        // points to magicsheep-8.
        FirebaseDatabase.getInstance().getReference("quest/magicsheep/stepHash/magicsheep-8").setValue(halfHour);
        // The child holds 2 shells, equal to inventoryNum, so payment succeeds at the boundary.
        FirebaseDatabase.getInstance().getReference(FirebaseUrls.firebaseUserInventoryURI(Prefs.getUserId(), "shell"))
                .setValue(new CountedItem(2L));
        payTheCost(activity, activity.getString(R.string.inventory_cost_text));

        assertEquals("The sheep is free, thank you!", shownText(activity, R.id.notification_text_holder));
    }
}
