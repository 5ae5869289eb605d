/*
 * Base activity for screens that show a horizontal stream of full-size cards, an offline overlay
 * and an inventory panel. Its setup runs only in landscape: onCreate builds the shared helpers,
 * onStart binds ConnectionStateService, and once the service connects the activity registers as a
 * ConnectivityObserver. onConnectionStateChanged then swaps the no-internet fragment in and out of
 * the fragment holder and records the state in AppManager. Subclasses call setupRecyclerView
 * before observeNewItems, because the card loader is built around the adapter that
 * setupRecyclerView creates. One ContentCallback player is attached at a time, and it receives
 * back presses, pause and resume calls, and seek results.
 */
package com.fenralor.nugget.kid.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.common.ContentCallback;
import com.fenralor.nugget.kid.common.NoInternetFragment;
import com.fenralor.nugget.kid.common.fullcardstream.FullCardAdapter;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardCatalog;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardStreamLoader;
import com.fenralor.nugget.kid.common.fullcardstream.recyclerview.FullCardRecyclerView;
import com.fenralor.nugget.kid.common.fullcardstream.recyclerview.FullCardScrollListener;
import com.fenralor.nugget.kid.common.inventorylibrary.InventoryItemAdapter;
import com.fenralor.nugget.kid.common.inventorylibrary.InventoryLibraryFragment;
import com.fenralor.nugget.kid.connectivity.ConnectionStateService;
import com.fenralor.nugget.kid.connectivity.ConnectivityObserver;
import com.fenralor.nugget.kid.onboarding.OnBoarding;

public abstract class BaseActivity extends Activity implements InventoryItemAdapter.PurchaseListener,
                                                               ConnectivityObserver {

  private static final String TAG = BaseActivity.class.getSimpleName();
  /**
   * Kept from onServiceConnected; the service reference is read from it.
   */
  private ConnectionStateService.LocalBinder binder;
  protected StreamController environment;
  /**
   * Set when the service connects and cleared when it disconnects, so every use checks it for
   * null.
   */
  protected ConnectionStateService connectionService;
  protected InventoryLibraryFragment inventoryFragment;

  @BindView(R.id.full_card_recycler_view)
  protected FullCardRecyclerView fullCardRecyclerView;
  @BindView(R.id.fragment_holder)
  protected FrameLayout genericFragmentHolder;
  @BindView(R.id.progress_bar)
  ProgressBar progressBar;
  @BindView(R.id.new_items_available)
  ImageView newItemButton;
  @BindView(R.id.no_data_error)
  View noDataErrorView;
  /**
   * The query and newItemsHandler are both set by observeNewItems, and onDestroy needs both to
   * detach the listener.
   */
  private Query query;
  private CardStreamLoader newItemsHandler;
  private FullCardAdapter fullCardAdapter;
  private FullCardScrollListener scrollListener;
  private AppManager appManager;
  /**
   * True from a successful bindService until onStop unbinds; it guards against calling
   * unbindService when nothing is bound.
   */
  private boolean serviceBound;
  private ContentCallback playerController;
  /**
   * Read only by isPlayerActive, together with playerController.
   */
  private boolean playerActive;
  private NoInternetFragment noInternetFragment;
  /**
   * Assigned only in the landscape branch of onCreate, and used by the show and hide methods of
   * the no-internet fragment.
   */
  private FragmentManager fragmentManager;
  /**
   * Fallback for isDestroyed on platforms before API 17, set at the end of onDestroy.
   */
  private boolean destroyed;

  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      if (service != null) {
        // The cast to LocalBinder works only for a service running in this process; the binder
        // gives direct access to the service object.
        binder = (ConnectionStateService.LocalBinder) service;
        connectionService = binder.getService();
        // Observer registration waits until the service exists, because onResume may run before
        // the connection is made.
        registerConnectionListener();
        serviceBound = true;
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // serviceBound is left true, so onStop still unbinds the connection after an unexpected
      // disconnect.
      connectionService = null;
    }
  };

  /**
   * Each subclass must declare whether it needs the network.
   */
  public abstract boolean requiresNetwork();

  @CallSuper @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // In portrait nothing is built, so appManager, fragmentManager and the fragments stay null and
    // the later lifecycle methods guard against that.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

      appManager = AppManager.getInstance();
      noInternetFragment = new NoInternetFragment();
      fragmentManager = getFragmentManager();

      serviceBound = false;
      // Marks the app as not ready; showOffline checks this flag before removing the onboarding
      // overlay.
      appManager.setReady(false);
      destroyed = false;

      inventoryFragment = new InventoryLibraryFragment();
      FullscreenHelper.enterImmersiveMode(this);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // bindService returns false when binding fails, and the flag then stays false so that onStop
      // does not unbind.
      serviceBound = bindService(new Intent(this, ConnectionStateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
      if (scrollListener != null) {
        scrollListener.resumeCurrent();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // After a pause the observer was removed, so it is added again here if the service is already
    // connected.
    if (connectionService != null) {
      connectionService.addObserver(this);
    }

    // show or hide the offline screen based on the saved connection state
    if (appManager != null && appManager.getConnectionState() != null) {
      if (appManager.getConnectionState()) {
        onNetworkRestored();
      } else {
        showOffline();
      }
    }
  }

  @Override
  protected void onPause() {
    // An exception from the framework pause is reported instead of thrown, so the observer below
    // is still removed.
    try {
      super.onPause();
    } catch (Exception e) {
      android.util.Log.e(TAG, "Error in pausing.");
      FirebaseCrash.report(e);
    }
    if (connectionService != null) {
      connectionService.removeObserver(this);
    }
  }

  @Override
  protected void onStop() {
    // The onboarding overlay is removed before the activity stops, so it is not left attached to a
    // hidden window.
    OnBoarding.removeOverlay(this);
    if (scrollListener != null) {
      scrollListener.pauseCurrent();
    }

    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }

    super.onStop();
  }

  @CallSuper @Override
  protected void onDestroy() {

    if (scrollListener != null) {
      scrollListener.clear();
    }
    // The loader is shut down and then detached from the query, so Firebase stops delivering items
    // to a destroyed activity.
    if (query != null && newItemsHandler != null) {
      newItemsHandler.shutdown();
      query.removeEventListener(newItemsHandler);
    }
    environment = null;
    destroyed = true;
    super.onDestroy();
  }

  @CallSuper @Override
  public void onBackPressed() {
    // While a player is active, the back button tells it to hide instead of closing the activity.
    if (isPlayerActive()) {
      try {
        playerController.onVisibilityChanged(false);
      } catch (Exception e) {
        FirebaseCrash.report(e);
      }
    } else {
      super.onBackPressed();
    }
  }

  @CallSuper @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Immersive mode is applied again whenever focus changes, because dialogs or system UI can
    // bring the system bars back.
    FullscreenHelper.enterImmersiveMode(this);
  }

  @Override
  public boolean isDestroyed() {
    // From API 17 the framework answers; older versions use the flag that onDestroy sets.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isDestroyed() : destroyed;
  }


  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    android.util.Log.d(TAG, "SEEK_VALUE OnActivityResult called");
    // Only a successful result for request code 1991 is handled; the seek position defaults to 0
    // when the extra is missing.
    if (requestCode == 1991 && resultCode == Activity.RESULT_OK) {
      int seekPosition = data.getIntExtra("local_video_seek_position", 0);
      playerController.onProgress(seekPosition);
    }
  }

  public StreamController getEnvironment() {
    return environment;
  }

  protected void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
    // The indeterminate spinner is tinted red each time it is shown.
    progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
  }

  protected void hideProgress() {
    progressBar.setVisibility(View.GONE);
  }

  public void onFeedReset() {
  }

  /**
   * Needs setupRecyclerView to have run first, since fullCardAdapter, progressBar and the views
   * are passed into the loader here.
   */
  public void observeNewItems(String node, Integer initItemLimit, boolean newItemsFirst) {
    DatabaseReference ref = FirebaseDatabase.getInstance().b(node);
    // Turns off local syncing for this node.
    ref.keepSynced(false);
    newItemsHandler =
      new CardStreamLoader(fullCardAdapter, progressBar, noDataErrorView, newItemButton, newItemsFirst,
                           fullCardRecyclerView);

    // When initItemLimit is non-null it goes into one more call on the query; when it is null the
    // query is used without it.
    if (initItemLimit != null) {
      query = ref.d().a(initItemLimit);
    } else {
      query = ref.d();
    }
    query.a(newItemsHandler);
  }

  protected void clearFullCards() {
    for (CardSlot.CardData card : CardCatalog.getCards()) {
      // every card but this one goes into the stream
      if (!card.getVideoId().equals("qXwy6M5eATY")) {
        // The cards come from the static CardCatalog, not from the database query.
        fullCardAdapter.addItem(card);
      }
    }
    // The progress bar is checked for null because this method can run when the views are not
    // bound.
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }

  protected void setupRecyclerView() {
    // A horizontal LinearLayoutManager lays the cards out side by side, and the scroll listener
    // needs it to track the current card.
    final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    // One listener object handles scroll, recycle and child attach events, so it can pause and
    // resume the card on screen; onStart, onStop and onDestroy call it too.
    scrollListener = new FullCardScrollListener(layoutManager, fullCardRecyclerView);
    fullCardRecyclerView.setHasFixedSize(true);
    fullCardRecyclerView.setLayoutManager(layoutManager);
    fullCardRecyclerView.addOnScrollListener(scrollListener);
    fullCardRecyclerView.setRecyclerListener(scrollListener);
    fullCardRecyclerView.addOnChildAttachStateChangeListener(scrollListener);

    // Passes the subclass's environment, which may still be null if the subclass has not set it
    // before this call.
    fullCardRecyclerView.setEnvironmentAnimations(environment);

    // The adapter shares the scroll listener so that cards and playback tracking stay in step.
    fullCardAdapter = new FullCardAdapter(this, scrollListener);
    fullCardRecyclerView.setAdapter(fullCardAdapter);
  }

  /**
   * Replaces any earlier player and notifies the new one straight away with a new empty token.
   */
  public void attachPlayer(ContentCallback contentCallback) {
    playerController = contentCallback;
    playerController.onSelect(new ContentCallback.Token() {
    });
  }

  public void detachPlayer(ContentCallback controller) {
    // The player is cleared only when the caller is the attached one, so a late detach from an old
    // player keeps a newer player attached.
    if (playerController == controller) {
      playerController = null;
    }
  }

  public void pausePlayer() {
    if (playerController != null) {
      playerController.onStop();
    }
  }

  public void resumePlayer() {
    if (playerController != null) {
      playerController.onStart();
    }
  }

  /**
   * Bound to clicks on the new-items button; it needs observeNewItems to have run so that
   * newItemsHandler exists.
   */
  @OnClick void scrollToFirstElement() {
    newItemsHandler.requestFreshProcessing();
    newItemButton.setVisibility(View.GONE);
    appManager.logEvent("New_Items_Button_Clicked", null);
  }

  public void onScrollSettled() {
  }

  public void scrollToPosition(int position) {
    fullCardRecyclerView.smoothScrollToPosition(position);
  }

  public void removeCard(CardSlot.CardData card) {
    // Reads the adapter back from the view and calls insertItemFirst on it.
    FullCardAdapter fullCardAdapter = (FullCardAdapter) fullCardRecyclerView.getAdapter();
    fullCardAdapter.insertItemFirst(card);
  }

  protected boolean isPlayerActive() {
    return playerController != null && playerActive;
  }

  public void hideInventory() {
    // Uses a fresh FragmentManager lookup rather than the cached field.
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.remove(inventoryFragment);
    transaction.commit();
    fullCardRecyclerView.setVisibility(View.VISIBLE);
    // Pauses the player after the card stream is shown again.
    pausePlayer();
  }

  @Override
  public void onPurchased(int price) {
    // The score animates by the negative price, so a purchase costing 30 animates -30; it needs
    // environment to be non-null.
    environment.animateScore(-price);
  }

  protected boolean isFragmentVisible(Fragment fragment) {
    // Returns false when the fragment is null, not yet added or has no view; only a view that is
    // VISIBLE counts.
    return fragment != null && fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE;
  }

  private void onNetworkRestored() {
    // The state is written only when it was unknown or false, which avoids redundant writes.
    if (appManager.getConnectionState() == null || !appManager.getConnectionState()) {
      appManager.setConnectionState(true);
    }
    hideNoInternetFragment();
  }

  public void showOffline() {
    // Screens that allow offline use keep working; the holder is made invisible instead of showing
    // the offline fragment.
    if (!isOfflineAllowed()) {
      if (appManager.getConnectionState() == null || appManager.getConnectionState()) {
        appManager.setConnectionState(false);
      }
      // The onboarding overlay is removed only after the app is marked ready.
      if (appManager.isReady()) {
        OnBoarding.removeOverlay(this);
      }
      showNoInternetFragment();
    } else {
      genericFragmentHolder.setVisibility(View.INVISIBLE);
    }
  }

  private void showNoInternetFragment() {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    resumePlayer();
    genericFragmentHolder.setVisibility(View.VISIBLE);
    // replace with a fixed tag means repeated calls swap in the same instance and do not stack
    // copies in the holder.
    transaction.replace(R.id.fragment_holder, noInternetFragment, "no_internet_fragment");
    transaction.commit();
    Bundle bundle = new Bundle();
    // The offline event is logged with the current session number.
    bundle.putInt("App_Session_", Prefs.getSessionNumber());
    appManager.logEvent("Offline_Fragment_Visible", bundle);
  }

  public void hideNoInternetFragment() {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // A commit happens only when the fragment is on screen, so repeated restore events do nothing.
    if (isFragmentVisible(noInternetFragment)) {
      transaction.remove(noInternetFragment);
      transaction.commit();
      // INVISIBLE rather than GONE, so the holder keeps its place in the layout.
      genericFragmentHolder.setVisibility(View.INVISIBLE);
    }
  }

  protected void onHidden() {
  }

  protected void onShown() {
  }

  /**
   * Returns false here; subclasses override it to stay usable while offline.
   */
  public boolean isOfflineAllowed() {
    return false;
  }

  @Override
  public void onConnectionStateChanged(boolean isConnected) {
    // The overlay is updated first and then the subclass hook runs: onShown after a reconnect,
    // onHidden after a loss.
    if (isConnected) {
      onNetworkRestored();
      onShown();
    } else {
      showOffline();
      onHidden();
    }
  }

  /**
   * Called from onServiceConnected once connectionService has been assigned.
   */
  protected void registerConnectionListener() {
    if (connectionService != null) {
      connectionService.addObserver(this);
    }
  }
}
