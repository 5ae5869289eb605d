/*
 * A bound Android service that tracks online state from a Firebase Realtime Database listener and
 * tells registered observers about each change. onCreate makes a Handler on the main thread, takes
 * the shared AppManager and builds the listener in registerConnectionListener. onDestroy cancels
 * any pending delayed check before the service stops. The listener writes the state into
 * AppManager, where null means not yet known, and then calls notifyObservers. Clients bind, get
 * the service instance from LocalBinder, and then add or remove ConnectivityObserver instances,
 * with LOCK guarding both calls.
 */
package com.fenralor.nugget.kid.connectivity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenralor.nugget.AppManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectionStateService extends Service {

    private static final String TAG = ConnectionStateService.class.getSimpleName();
    private static final Object LOCK = new Object();
    private final IBinder binder = new LocalBinder();
    private List<ConnectivityObserver> observers;
    private Handler handler;
    private DatabaseReference connectedRef;
    private ValueEventListener connectionListener;
    private AppManager app;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        connectedRef = FirebaseDatabase.getInstance().a(".info/connected");
        app = AppManager.getInstance();
        observers = new ArrayList<>();
        registerConnectionListener();
    }

    private void registerConnectionListener() {

        connectionListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(Boolean.class)) {
                    // A true report cancels any pending delayed offline check, so a brief false at
                    // startup never reaches observers.
                    handler.removeCallbacksAndMessages(null); // Remove the pending callback
                    app.setConnectionState(true);
                    notifyObservers(true);
                } else {
                    // Once the state is known, a drop to offline is reported at once.
                    if (app.getConnectionState() != null) {
                        app.setConnectionState(false);
                        notifyObservers(false);
                    } else {
                        // While no state is known yet, the offline report waits 6000 ms. For
                        // example, false at 0 s followed by true at 2 s cancels it, while no true
                        // by 6 s sets and reports offline.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The state is checked again so that a state set elsewhere during
                                // the wait is not overwritten.
                                if (app.getConnectionState() == null) {
                                    app.setConnectionState(false);
                                    notifyObservers(false);
                                }
                            }
                        }, 6000);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "Error while getting connection state.", error.toException());
            }
        };
        connectedRef.a(connectionListener);
    }

    @Override
    public void onDestroy() {
        // Drops any pending delayed check so that it cannot run after the service is gone.
        handler.removeCallbacksAndMessages(null); // Remove the pending callback
        connectedRef.c(connectionListener);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void addObserver(ConnectivityObserver observer) {
        synchronized (LOCK) {
            // Adding the same observer twice keeps one entry, so it is notified once per change.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(ConnectivityObserver observer) {
        synchronized (LOCK) {
            observers.remove(observer);
        }
    }

    public void notifyObservers(boolean isOnline) {

        for (ConnectivityObserver observer : observers) {
            try {
                // Each observer's exception is caught and logged so that the remaining observers
                // still get notified.
                observer.onConnectionStateChanged(isOnline);
            } catch (Exception e) {
                Log.e(TAG, "Exception in calling observer", e);
            }
        }
    }

    public class LocalBinder extends Binder {
        public ConnectionStateService getService() {
            // Return this service so clients can call its public methods
            return ConnectionStateService.this;
        }
    }

}
