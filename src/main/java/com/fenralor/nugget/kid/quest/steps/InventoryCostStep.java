/*
 * Yes/no quest step that checks whether the user holds enough of one inventory item before
 * continuing. createFragment starts a Firebase Realtime Database read of the user's count for that
 * item and shows QuestYesNoOptionFragment with this step as its OptionListener. onResult then
 * sends the navigator to successStep, notEnoughStep or refusedStep. The database callbacks and
 * onResult share countLoaded and successPending, so a yes given before the count arrives is
 * replayed by onCountLoaded.
 */
package com.fenralor.nugget.kid.quest.steps;

import android.app.Fragment;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.quest.QuestNavigator;
import com.fenralor.nugget.kid.quest.fragments.QuestYesNoOptionFragment;
import com.fenralor.nugget.model.CountedItem;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.InventoryStep;
import com.fenralor.nugget.model.Step;

import java.util.HashMap;

public class InventoryCostStep extends QuestStep implements OptionListener {

    private static final String TAG = InventoryCostStep.class.getSimpleName();

    private InventoryStep inventoryStep;
    private QuestStep successStep;
    private QuestStep refusedStep;
    private QuestStep notEnoughStep;
    /**
     * Last count read from the database. It keeps its previous value, 0 at first, when the
     * snapshot holds no data or the read is cancelled.
     */
    private int inventoryCount = 0;
    /**
     * Set only by onCountLoaded and cleared at the start of each fetch. While it is false,
     * onResult defers SUCCESS.
     */
    private boolean countLoaded = false;
    /**
     * Records a SUCCESS that arrived before the count. onCountLoaded clears it and replays
     * onResult(SUCCESS) once.
     */
    private boolean successPending = false;

    @Override
    public void initialize(HashMap<String, QuestStep> map, Step data, QuestNavigator qHost, StreamController sHost) {
        super.initialize(map, data, qHost, sHost);

        inventoryStep = (InventoryStep) data;
        notEnoughStep = map.get(inventoryStep.getNotEnoughNextStep());
        refusedStep = map.get(inventoryStep.getRefusedNextStep());
        successStep = map.get(inventoryStep.getSuccessNextStep());
    }

    @Override
    public Fragment createFragment() {
        // The count is loaded asynchronously each time the screen is built. A SUCCESS answered
        // before the load completes is held and decided once the count has arrived.
        fetchInventoryCount();
        final Resources r = AppManager.getInstance().getResources();
        String text = r.getString(R.string.inventory_cost_text);
        return QuestYesNoOptionFragment.newInstance(inventoryStep.getInventoryId(),text,this);
    }

    /**
     * Builds the path from the Prefs user id and the step's inventory id, gets a DatabaseReference
     * for it and attaches a ValueEventListener. Both listener outcomes end in onCountLoaded.
     */
    private void fetchInventoryCount() {
        String userId = Prefs.getUserId();
        String inventoryId = inventoryStep.getInventoryId();
        // Both flags are reset before the request, so a count or a yes left over from an earlier
        // showing of the screen is not acted on until this load reports back.
        countLoaded = false;
        successPending = false;
        DatabaseReference myRef = FirebaseDatabase.getInstance().b(FirebaseUrls.firebaseUserInventoryURI(userId, inventoryId));
        myRef.b(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A null CountedItem means the path holds no data, and inventoryCount then keeps
                // its old value.
                CountedItem counted = snapshot.getValue(CountedItem.class);
                if(counted!=null) {
                    // Expects getCount() to be non-null, since intValue is called on it.
                    inventoryCount = counted.getCount().intValue();
                } else {
                    Log.e(TAG,"Unable to fetch inventory count");
                }
                onCountLoaded();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG,"Unable to fetch inventory count",databaseError.toException());
                // A cancelled read still marks the count as loaded, so a pending yes is not left
                // waiting. The decision then uses whatever inventoryCount already holds, for
                // example 0 against a cost of 1, which goes to notEnoughStep.
                onCountLoaded();
            }
        });
    }

    private void onCountLoaded() {
        // The flag is set before the replay so the nested onResult takes the decision branch
        // instead of deferring again.
        countLoaded = true;
        if(successPending) {
            successPending = false;
            onResult(Result.SUCCESS);
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onResult(Result result) {
        switch(result) {
            case SUCCESS:
                if(!countLoaded) {
                    // Only the answer is recorded here; no screen changes until onCountLoaded
                    // replays it.
                    successPending = true;
                    break;
                }
                // The held count must be at least getInventoryNum(). For example, 3
                // held against a cost of 3 goes to successStep.
                if(inventoryCount>= inventoryStep.getInventoryNum()) {
                    controller.showScreen(successStep);
                } else {
                    controller.showScreen(notEnoughStep);
                }
                break;
            case REFUSED:
                // A refusal is routed at once and does not wait for the count.
                controller.showScreen(refusedStep);
                break;
        }
    }
}
