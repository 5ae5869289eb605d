/*
 * Shows a reconnecting screen with a button that opens the offline stream. Two loader dots appear
 * one after another in a repeating cycle. onCreateView inflates and binds the layout, then starts
 * a handler loop that reschedules itself every 500 ms. onDestroyView clears that handler's queue,
 * which ends the loop along with the view.
 */
package com.fenralor.nugget.kid.common;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.activities.SubStreamActivity;

public class NoInternetFragment extends Fragment {
    private Handler handler;
    private int step;
    @BindView(R.id.reconnecting_loader_2)
    ImageView loader2;
    @BindView(R.id.reconnecting_loader_3)
    ImageView loader3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_internet, container, false);
        ButterKnife.bind(this,view);
        handler = new Handler();
        // Resetting step each time the view is created restarts the animation from the all-hidden
        // state.
        step = 0;
        startTicker();
        return  view;
    }

    private void startTicker(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cycle has three phases. Step 0 hides both dots, 1 shows loader2, 2 shows
                // loader3, and 3 hides both again.
                int m = step%3;
                if (m==0){
                    loader2.setVisibility(View.INVISIBLE);
                    loader3.setVisibility(View.INVISIBLE);
                } else if (m==1){
                    loader2.setVisibility(View.VISIBLE);
                } else {
                    loader3.setVisibility(View.VISIBLE);
                }
                step++;
                startTicker();
            }
        }, 500);
    }

    @OnClick(R.id.go_offline_button)
    void goOffline(){
        startActivity(SubStreamActivity.newIntent(getActivity(),"offline","Offline"));
    }

    @Override
    public void onDestroyView() {
        // Removing every pending callback breaks the self-rescheduling loop. Without this, the
        // runnable would keep firing after the view is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
