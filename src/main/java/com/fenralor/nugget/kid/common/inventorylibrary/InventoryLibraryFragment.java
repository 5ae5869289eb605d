/*
 * Shows the inventory catalogue in a horizontally scrolling grid of two rows and marks which items
 * the user owns. Once the activity exists, the catalogue comes from the InventoryLoader cache or,
 * if that is null or empty, from the Firebase inventory database. Next the user's inventory node
 * is read, each owned count is written into the matching catalogue items, and only then is the
 * adapter built. The host BaseActivity acts as both context and purchase listener. Nothing is
 * shown until both reads succeed, and the exit button asks the activity to hide the inventory.
 */
package com.fenralor.nugget.kid.common.inventorylibrary;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.content.InventoryLoader;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.InventoryItem;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.CountedItem;

import java.util.ArrayList;
import java.util.List;

public class InventoryLibraryFragment extends Fragment {
    private static final String TAG = InventoryLibraryFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated; it is passed to the adapter as a PurchaseListener and used for
     * toasts and hideInventory.
     */
    private BaseActivity activity;
    
    private Handler handler;
    /**
     * Replaced when a catalogue arrives, then filled with owned counts by updateOwnedCount; the
     * adapter receives this same list.
     */
    private List<InventoryLoader.InventoryItem> items;
    private InventoryItemAdapter adapter;

    @BindView(R.id.inventory_items_grid_view) RecyclerView inventoryGrid;
    @BindView(R.id.inventory_lib_exit_button) ImageView inventoryLibExitButton;

    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inventory_library_fragment, container, false);
        ButterKnife.bind(this, view);
        setupGrid(view);
        return view;
    }

    @OnClick(R.id.inventory_lib_exit_button)
    void hideInventoryLibrary() {
        activity.hideInventory();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before loadInventory, because its callbacks use activity for toasts and for
        // building the adapter.
        activity = (BaseActivity) getActivity();

        loadInventory();
    }

    private void setupGrid(View view) {
        // In a horizontal GridLayoutManager the span count of 2 is the number of rows, and the
        // grid scrolls sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 2, LinearLayoutManager.HORIZONTAL, false);
        inventoryGrid.setLayoutManager(gridLayoutManager);
    }

    private void loadInventory() {
        List<InventoryLoader.InventoryItem> inventoryCache = AppManager.getInstance().getInventoryLoader().loadAll();
        // A non-empty cache skips the catalogue download and goes straight to the user's owned
        // counts.
        if(inventoryCache != null && !inventoryCache.isEmpty()) {
            items = inventoryCache;
            fetchUserInventory();
        } else {
            fetchInventoryFromFirebase();
        }
    }

    private void fetchInventoryFromFirebase() {
        String inventoryDbUrl = FirebaseUrls.firebaseInventoryDb();
        DatabaseReference inventoryDbRef = FirebaseDatabase.getInstance().b(inventoryDbUrl);

        Log.i(TAG, "Fetching Inventory Db from Firebase");

        inventoryDbRef.b(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Entries that do not map to InventoryItem are skipped. If none remain, the grid
                // gets no adapter and no message is shown.
                List<InventoryLoader.InventoryItem> newInventoryCache = new ArrayList<>();
                for (DataSnapshot inventorySnapshot : dataSnapshot.getChildren()) {
                    InventoryItem inventoryItem = inventorySnapshot.getValue(InventoryItem.class);
                    if (inventoryItem != null) {
                        // Only catalogue fields are copied here; owned counts are filled in
                        // afterwards by fetchUserInventory.
                        newInventoryCache.add(new InventoryLoader.InventoryItem(inventoryItem.getCloudinaryId(), inventoryItem.getTitle(), inventoryItem.getRarityScore(), inventoryItem.getInventoryId()));
                    }
                }
                if(!newInventoryCache.isEmpty()) {
                    items = newInventoryCache;
                    // Owned counts are read only once a catalogue exists, since updateOwnedCount
                    // walks items.
                    fetchUserInventory();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Inventory DB error.", databaseError.toException());
                Toast.makeText(activity, R.string.inventory_cloudinaryid_fetching_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchUserInventory() {
        final String userInventoryUrl = FirebaseUrls.firebaseUserInventoryURI(Prefs.getUserId());

        // Without a user id, a warning is the only result and the grid stays without an adapter.
        if (StringUtils.isEmpty(userInventoryUrl)) {
            Log.w(TAG, "User id not set.");
        } else {
            FirebaseDatabase.getInstance().b(userInventoryUrl).b(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot inventorySnapshot : dataSnapshot.getChildren()) {
                        CountedItem inventoryItem = inventorySnapshot.getValue(CountedItem.class);
                        // Each child's key is an inventory id, and its count becomes that item's
                        // owned count.
                        InventoryLibraryFragment.this.updateOwnedCount(inventorySnapshot.getKey(),inventoryItem.getCount());
                    }

                    // Built only after every count has been applied, so the first bind already
                    // shows owned and locked cells correctly.
                    adapter = new InventoryItemAdapter(activity, items, activity);
                    inventoryGrid.setAdapter(adapter);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "Database Error", databaseError.toException());
                    Toast.makeText(activity, R.string.inventory_cloudinaryid_fetching_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void updateOwnedCount(String inventoryId, long count) {
        // Scans every item, so duplicate inventory ids all get the count and an unknown id changes
        // nothing. Example: key "abc" with count 3 makes the item with that id show 3 and hide its
        // price.
        for(InventoryLoader.InventoryItem item: items) {
            if(item.getInventoryId().equals(inventoryId)) {
                item.setId(count);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops any callbacks or messages still queued on this fragment's handler before it is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
