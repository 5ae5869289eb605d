/*
 * Shows the profile leader's chosen sub streams in a grid of three rows that scrolls sideways.
 * onCreateView inflates and binds the layout. setUpGrid then builds the layout manager, refreshes
 * the static id-to-item maps from SubStreamRegistry and asks the Firebase Realtime Database for
 * the leader's sub stream ids. When the ids arrive, showSubStreams turns them into items and
 * installs the adapter and layout manager, so the grid stays empty until that callback runs. The
 * exit button returns control to HomeActivity through onFeedbackDismissed.
 */
package com.fenralor.nugget.kid.common.substreamchooser;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.kid.activities.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubStreamChooserFragment extends Fragment {

    private static final String TAG = SubStreamChooserFragment.class.getSimpleName();
    /**
     * These maps are static, so every instance of the fragment shares them. showSubStreams reads
     * them, so loadSubStreamMaps must run first, as setUpGrid arranges.
     */
    protected static Map<String, SubStreamItem> subStreamsById;
    protected static Map<String, SubStreamItem> defaultSubStreams;

    public static void loadSubStreamMaps() {

        subStreamsById = SubStreamRegistry.getInstance().getAllSubStreams();
        defaultSubStreams = SubStreamRegistry.getInstance().getBuiltInSubStreams();
    }

    @BindView(R.id.repo_items_grid_view)
    RecyclerView repoGridView;

    @BindView(R.id.substream_chooser_exit_button)
    ImageView substreamChooserExitButton;
    private GridLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sub_stream_chooser_fragment, container, false);
        ButterKnife.bind(this, view);
        setUpGrid();

        substreamChooserExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFeedbackDismissed();
            }
        });

        return view;
    }

    private void setUpGrid() {

        // A span count of 3 with horizontal orientation gives three rows that scroll sideways.
        layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.HORIZONTAL, false);
        // The maps are loaded before the fetch so that they are set by the time its callback needs
        // them.
        loadSubStreamMaps();
        fetchLeaderSubStreams();

    }

    private void fetchLeaderSubStreams() {

        final String profileId = Prefs.getProfileId();
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().b(FirebaseUrls.firebaseLeaderSubStreamsURI(profileId));
        databaseReference.b(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the child keys are used. Each key is a sub stream id, kept in the order the
                // snapshot yields the children.
                final ArrayList<String> keys = new ArrayList<>();
                for (DataSnapshot id : dataSnapshot.getChildren()) {
                    final String subStreamId = id.getKey();
                    keys.add(subStreamId);
                }
                showSubStreams(keys);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the grid is never filled, and the error is only logged.
                Log.e(TAG, "Error.", databaseError.toException());
            }
        });

    }

    private void showSubStreams(ArrayList<String> subStreamOrder) {

        final List<SubStreamItem> subStreamItems = new ArrayList<>();
        // Ids with no entry in subStreamsById are skipped. For example, keys [a, x, b] with x
        // unknown give items [a, b].
        for (String id : subStreamOrder) {
            SubStreamItem subStreamItem = subStreamsById.get(id);
            if (subStreamItem != null) {
                subStreamItems.add(subStreamItem);
            }
        }
        // Fall back to the default sub streams when none of the leader's are known
        if (subStreamItems.isEmpty()) {
            // The defaults come in the map's own iteration order, not in any order the leader
            // chose.
            subStreamItems.addAll(defaultSubStreams.values());
        }
        final SubStreamChooserAdapter subStreamChooserAdapter = new SubStreamChooserAdapter(subStreamItems, (HomeActivity) getActivity());
        repoGridView.setAdapter(subStreamChooserAdapter);
        repoGridView.setLayoutManager(layoutManager);
        // This declares that adapter changes do not alter the RecyclerView's own size, so it can
        // skip a full relayout when they happen.
        repoGridView.setHasFixedSize(true);
    }
}
