/*
 * Turns Firebase child events into ordered cards for a FullCardAdapter. Each onChildAdded goes to
 * one HandlerThread, where handleSnapshot gives the item the next stream position and loadCard
 * fetches it. Fetches finish in any order, so bufferCard parks results in freshBuffer by position,
 * and drainBuffer releases only an unbroken run from nextDisplayIndex. Buffer and position state
 * lives on the worker, and adapter and view changes are posted to the main looper. After the END
 * card, new cards wait for requestFreshProcessing, which puts them at the top.
 */
package com.fenralor.nugget.kid.common.fullcardstream.cards;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.fullcardstream.FullCardAdapter;
import com.fenralor.nugget.kid.common.fullcardstream.recyclerview.FullCardRecyclerView;
import com.fenralor.nugget.kid.content2.ContentType;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.ContentItem;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.Game;
import com.fenralor.nugget.model.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Loads card stream content into main thread
public class CardStreamLoader implements ChildEventListener {

  private static final String TAG = CardStreamLoader.class.getSimpleName();

  /**
   * Null after shutdown, at which point postToWorker and postToWorkerDelayed drop tasks without
   * running them.
   */
  @VisibleForTesting Handler workerHandler;
  /**
   * Doubles as the shutdown flag: worker tasks return early when it is null, and
   * assertWorkerThread compares the current thread against it.
   */
  private HandlerThread workerThread;
  private final Handler mainHandler;
  private final AppManager app;
  private final ImageView spinner;
  /**
   * progressBar and emptyView are set to null once hidden, so each is hidden at most once.
   */
  private ProgressBar progressBar;
  private View emptyView;

  private boolean introPlayed;
  private final FullCardAdapter adapter;
  private Runnable freshRunnable;
  /**
   * nextPosition is the next stream slot to hand out, and nextDisplayIndex is the lowest slot
   * drainBuffer has not yet released; clearBuffer resets both to 0.
   */
  private int nextPosition;
  private int nextDisplayIndex;
  /**
   * Set once the END card is shown; from then on bufferCard holds cards for requestFreshProcessing
   * instead of draining them.
   */
  private boolean endReached;
  /**
   * The pending 15 s fallback; it is set to null once either empty-state method cancels it.
   */
  private Runnable timeoutRunnable;
  // maps date key -> occurrence count for that day
  private final SparseIntArray occurrenceCounts;
  private final FirebaseDatabase database;
  /**
   * Resurface candidates from seedQueue, kept in insertion order; each RESURFACE entry in the
   * stream takes the head.
   */
  private final Set<Pair<String, DataType2>> pendingCards;
  /**
   * Every id/type pair already loaded, whether it was resurfaced or arrived normally, so that a
   * repeat is skipped.
   */
  private final Set<Pair<String, DataType2>> resurfacedCards;
  private final List<DataSnapshot> introBuffer;
  /**
   * Cards keyed by stream position while they wait to be shown; SparseArray keeps its keys sorted.
   */
  private final SparseArray<CardSlot> freshBuffer;
  private final FullCardRecyclerView recyclerView;

  public CardStreamLoader(FullCardAdapter adapter, ProgressBar progressBar, View emptyView, ImageView spinner, boolean immediatelyLoad, FullCardRecyclerView recyclerView) {
    this.adapter = adapter;
    this.recyclerView = recyclerView;
    this.progressBar = progressBar;
    this.emptyView = emptyView;
    this.spinner = spinner;
    database = FirebaseDatabase.getInstance();
    pendingCards = new LinkedHashSet();
    resurfacedCards = new LinkedHashSet<>();
    introBuffer = new ArrayList();
    freshBuffer = new SparseArray();
    introPlayed = Prefs.isNewItemIntroShown();
    app = AppManager.getInstance();
    occurrenceCounts = new SparseIntArray();
    mainHandler = new Handler(Looper.getMainLooper());
    nextPosition = 0;
    nextDisplayIndex = 0;
    endReached = false;
    freshRunnable = null;

    // The worker must exist before seedQueue runs and before any Firebase callback posts to it,
    // because postToWorker drops work while the handler is null.
    startWorker();

    if (immediatelyLoad) {
      seedQueue();
    }

    timeoutRunnable = new Runnable() {
      @Override
      public void run() {
        hideProgress();

        if (!app.isReady()) {
          showEmptyState();
        }
      }
    };
    // If no card has appeared within 15 s, the progress bar is hidden and, while the app is still
    // not ready, the empty view is shown; hideEmptyState cancels this once a card arrives.
    mainHandler.postDelayed(timeoutRunnable, 15000);
  }

  // seeds the resurface queue with up to five series and games
  private void seedQueue() {
    // Each round compares the negated first keys of the two lists. Example: series keys {-30, -10}
    // and games keys {-20} give 30 vs 20 (series), then 10 vs 20 (game), then series alone.
    LongSparseArray<String> seriesKeys = app.getHistoryStore().getRecentSeriesHistory();
    LongSparseArray<String> gamesKeys = app.getHistoryStore().getRecentOfflineHistory();

    pendingCards.clear();
    resurfacedCards.clear();

    int seriesCount = 0;
    int gamesCount = 0;
    for (int i = 0; i < 5; i++) {
      long seriesKey = 0;
      if (seriesKeys.size() > 0) {
        // A key value of 0 means the list is exhausted, so a stored key of 0 is also treated as
        // absent.
        seriesKey = -seriesKeys.keyAt(0);
      }

      long gamesKey = 0;
      if (gamesKeys.size() > 0) {
        gamesKey = -gamesKeys.keyAt(0);
      }

      DataType2 type = DataType2.END;

      if (seriesKey != 0 && gamesKey != 0) {
        // While both lists still have entries, neither kind is picked more than three times, so
        // the five picks split at most 3 to 2.
        if (gamesCount > 2) {
          type = DataType2.SERIES;
        } else if (seriesCount > 2) {
          type = DataType2.GAMES;
        } else if (seriesKey > gamesKey){
          type = DataType2.SERIES;
        } else {
          type = DataType2.GAMES;
        }
      } else if (seriesKey != 0) {
        type = DataType2.SERIES;
      } else if (gamesKey != 0) {
        type = DataType2.GAMES;
      }

      if (type == DataType2.END) break;

      switch (type) {
        case SERIES:
          pendingCards.add(Pair.create(seriesKeys.valueAt(0), DataType2.SERIES));
          seriesKeys.removeAt(0);
          seriesCount++;
          break;
        case GAMES:
          pendingCards.add(Pair.create(gamesKeys.valueAt(0), DataType2.GAMES));
          gamesKeys.removeAt(0);
          gamesCount++;
          break;
      }
    }
  }

  @Override
  public void onChildAdded(final DataSnapshot snapshot, String s) {
    Log.v(TAG, new StringBuilder().append("Received item. ").append("").toString());
    // Snapshots are handled on the worker so that position assignment and buffering stay on one
    // thread.
    postToWorker(new Runnable() {
      @Override
      public void run() {
        handleSnapshot(snapshot);
      }
    });
  }

  @Override
  public void onChildChanged(DataSnapshot snapshot, String s) {
    Log.i(TAG, new StringBuilder().append("Child changed dataId:").append("").toString());
  }

  @Override
  public void onChildRemoved(final DataSnapshot snapshot) {
    Log.i(TAG, new StringBuilder().append("Child removed dataId:").append("").toString());
    // Passing through the worker first puts the removal after worker tasks that are already
    // queued, so their main-thread posts land before it.
    postToWorker(new Runnable() {
      @Override
      public void run() {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              // A negative result means the adapter held no item with that key, and nothing is
              // notified.
              int position = adapter.removeItemById(snapshot.getKey());
              if (position >= 0) {
                adapter.notifyItemRemoved(position);
              }
            }
          });
      }
    });
  }

  @Override
  public void onChildMoved(DataSnapshot snapshot, String s) {
    Log.i(TAG, new StringBuilder().append("Child moved dataId:").append("").toString());
  }

  @Override
  public void onCancelled(DatabaseError error) {
    Log.e(TAG, "Cancelled database error:" + error.b());
  }

  private void postToWorker(Runnable task) {
    if (workerHandler != null) workerHandler.post(task);
  }

  private void postToWorkerDelayed(Runnable task, long delay) {
    if (workerHandler != null) workerHandler.postDelayed(task, delay);
  }

  private void handleSnapshot(DataSnapshot snapshot) {
    if (workerThread == null) return; // shutdown called
    assertWorkerThread();

    DataType2 type = null;
    String dataId = null;
    Object value = snapshot.a();
    // Only a String value is mapped to a type; any other value leaves type null, and the entry is
    // logged as invalid below.
    if (value instanceof String) {  // the value names the data type
      type = DataType2.fromString(String.valueOf(value));
      dataId = snapshot.getKey();
    } else {
      dataId = snapshot.getKey();
    }
    if (type == null || !ContentType.isMapped(type)) {
      Log.e(TAG, new StringBuilder().append("Invalid stream data. ").append("").toString());
    } else if (type == DataType2.RESURFACE) {
        // pendingCards iterates in seeding order, so each RESURFACE entry takes the oldest
        // remaining candidate and moves it into resurfacedCards.
        Iterator<Pair<String, DataType2>> iterator = pendingCards.iterator();
        if (iterator.hasNext()) {
          Pair<String, DataType2> p = iterator.next();
          pendingCards.remove(p);
          resurfacedCards.add(p);
          loadCard(p.first, p.second, nextPosition++, true, (Double) snapshot.f());
          Log.d(TAG, new StringBuilder().append("Resurfacing Card. ").append("").toString());
        } else {
          Log.d(TAG, "Ignore resurface types as nothing more to resurface.");
          postToWorker(new Runnable() {
            // The field initializer runs now, reserving the next position in stream order even
            // though bufferCard runs in a later worker task.
            private final int position = nextPosition++;
            @Override
            public void run() {
              Log.d(TAG, new StringBuilder().append("Resurface card.").append("").toString());
              bufferCard(CardSlot.RESURFACE_CARD, position);
            }
          });
        }
    } else if (type == DataType2.END) {
      Log.i(TAG, new StringBuilder().append("Found end card.").append("").toString());
      postToWorker(new Runnable() {
        // The END sentinel claims its slot at once in the same way, so entries after it in the
        // stream get higher positions.
        private final int position = nextPosition++;
        @Override
        public void run() {
          Log.i(TAG, new StringBuilder().append("Found end.").append("").toString());
          bufferCard(CardSlot.END_CARD, position);
        }
      });
    } else if (!introPlayed && introBuffer.size() < 0) {
      Log.i(TAG, new StringBuilder().append("Add to intro buffer.").append("").toString());
      introBuffer.add(snapshot);
    } else {
      final Pair<String, DataType2> p = Pair.create(dataId, type);
      // A normally arriving item also leaves pendingCards, so the seeded list will not resurface
      // it again; a repeat of a pair already loaded is dropped without taking a position.
      if (!resurfacedCards.contains(p)) {
        pendingCards.remove(p);
        resurfacedCards.add(p);
        loadCard(dataId, type, nextPosition++, false, (Double) snapshot.f());
      } else {
        Log.d(TAG, new StringBuilder().append("Already resurfaced. ").append("").toString());
      }
    }
  }

  private void loadCard(final String dataId, final DataType2 type, final int position, final boolean resurface, final Double priority) {
    // LOCAL_VIDEOS cards come from CardCatalog and are buffered at once on this thread; every
    // other type is fetched from Firebase.
    if (type == DataType2.LOCAL_VIDEOS) {
      loadLocalVideo(dataId, position);
    } else {
      final Class<? extends ContentItem> clazz = FirebaseUrls.getDataClassFromDataType(type);
      final String firebaseUrl = FirebaseUrls.firebaseDataURI(dataId, type);
      // Even without a URL, the slot is filled with UNAVAILABLE_CARD so that drainBuffer can move
      // past this position.
      if (StringUtils.isEmpty(firebaseUrl)) {
        Log.w(TAG, "Ignoring unknown data item.");
        bufferCard(CardSlot.UNAVAILABLE_CARD, position);
      } else {
        database.b(firebaseUrl).b(new ValueEventListener() {
          @Override
          public void onDataChange(final DataSnapshot snapshot) {
            // buildCard asserts the worker thread, so the listener's result is posted there
            // instead of being handled on the callback's thread.
            postToWorker(new Runnable() { // process result on background worker thread
              @Override
              public void run() {
                buildCard(snapshot, type, dataId, clazz, firebaseUrl, position, resurface, priority);
              }
            });
          }
          @Override
          public void onCancelled(DatabaseError error) {
            // A failed fetch also fills the slot, because an empty position would hold every later
            // card back in drainBuffer.
            postToWorker(new Runnable() {
              @Override
              public void run() {
                bufferCard(CardSlot.UNAVAILABLE_CARD, position);
              }
            });
            Log.e(TAG, "Error in fetching data.", error.toException());
          }
        });
      }
    }
  }

  private void loadLocalVideo(String dataId, int position) {
    CardSlot card = CardCatalog.getCard(dataId);
    bufferCard(card != null ? card : CardSlot.UNAVAILABLE_CARD, position);
  }

  private void buildCard(DataSnapshot snapshot, DataType2 type, String dataId, Class<? extends ContentItem> clazz, String firebaseUrl, final int position, final  boolean resurface, final Double priority) {
    if (workerThread == null) return; // shutdown called
    assertWorkerThread();
    ContentItem data = null;
    try {
      // A parse failure is logged and then treated like missing data.
      data = snapshot.getValue(clazz);
    } catch (Exception e) {
      Log.e(TAG, new StringBuilder().append("Error in loading data. ").append("").toString(), e);
    }
    if (data == null) {
      Log.w(TAG, "Got null data.");
      postToWorker(new Runnable() {
        @Override
        public void run() {
          bufferCard(CardSlot.UNAVAILABLE_CARD, position);
        }
      });
    } else if (data instanceof Game && ((Game) data).getWebOnly()) {
      Log.w(TAG, new StringBuilder().append("Skip web only game. ").append("").toString());
      postToWorker(new Runnable() {
        @Override
        public void run() {
          bufferCard(CardSlot.UNAVAILABLE_CARD, position);
        }
      });
    } else {
      // A missing priority counts as 0; a date of 0 gets occurrence 0 and leaves the per-date
      // counts unchanged.
      int date = CatalogUtils.getDateFromPriority(priority != null ? priority.intValue() : 0);
      int occurrence = date != 0 ? nextOccurrence(date) : 0;
      CardSlot card = new CardSlot.CardData(data, dataId, type, data.getUrl(), date, occurrence, resurface);
      bufferCard(card, position);
    }
  }

  private void bufferCard(CardSlot card, int position) {
    if (workerThread == null) return; // shutdown called
    assertWorkerThread();
    freshBuffer.put(position, card);
    // Before the end card, each arrival schedules a drain; after it, cards only accumulate, and a
    // single delayed task shows the spinner.
    if (endReached) {
      scheduleFreshFlush();
    } else {
      postToWorker(new Runnable() {
        @Override
        public void run() {
          drainBuffer();
        }
      });
    }
  }

  private void scheduleFreshFlush() {
    // freshRunnable stays non-null while a flush is pending, so a burst of arrivals schedules only
    // one 5 s task.
    if (freshRunnable == null) {
      freshRunnable = new Runnable() {
        @Override
        public void run() {
          showSpinner();
          Log.i(TAG, "Processed all fresh items.");
          freshRunnable = null;
        }
      };
      postToWorkerDelayed(freshRunnable, 5000);
    }
  }

  private void showSpinner() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        spinner.setVisibility(View.VISIBLE);
        ((AnimationDrawable) spinner.getBackground()).start();
      }
    });
  }

  /**
   * Public entry for showing held-back cards; like everything else that touches freshBuffer, the
   * work runs on the worker.
   */
  public void requestFreshProcessing() {
    postToWorker(new Runnable() {
      @Override
      public void run() {
        processFreshItems();
      }
    });
  }

  private void processFreshItems() {
    if (workerThread == null) return; // shutdown called
    assertWorkerThread();

    final List<CardSlot.CardData> insertList = new ArrayList<>();

    Log.i(TAG, "Processing fresh items");

    if (null == freshBuffer) {
      Log.w(TAG, "Fresh buffer null");
      return;
    }

    final int count = freshBuffer.size();

    if (count <= 0) {
      return;
    }

    // keyAt walks the keys in ascending order, so insertList keeps stream order; sentinels are
    // skipped.
    for (int i = 0; i < count; i++) {
      int position = freshBuffer.keyAt(i);
      CardSlot card = freshBuffer.get(position);
      if (null == card || !(card instanceof CardSlot.CardData)) {
        Log.w(TAG, "Fresh buffer item error");
        continue;
      }

      CardSlot.CardData cardData = (CardSlot.CardData) card;
      Log.i(TAG, new StringBuilder().append("Fresh data added.").append("").toString());

      insertList.add(cardData);
    }

    // Clearing also resets both position counters, so the next stream entries are numbered from 0
    // again.
    clearBuffer();

    final int insertCount = insertList.size();
    if (insertCount > 0) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          // Inserting from last to first at the front keeps stream order: for [a, b, c], c goes in
          // first, then b, then a, leaving a, b, c at the top.
          for (int i = insertCount - 1; i >= 0; i--) {
            adapter.insertItemFirst(insertList.get(i));
          }
          adapter.notifyItemRangeInserted(1, insertCount);

          if (null != recyclerView) {
            recyclerView.smoothScrollToPosition(0);
          }
        }
      });
    } else {
      Log.w(TAG, "Fresh buffer empty");
    }
  }

  private void drainBuffer() {
    if (workerThread == null) return; // shutdown called
    assertWorkerThread();
    CardSlot card;
    // Only an unbroken run is released: with cards at 0, 1 and 3 and nextDisplayIndex 0, slots 0
    // and 1 go out while 3 waits for 2.
    while((card = freshBuffer.get(nextDisplayIndex)) != null) {
      freshBuffer.remove(nextDisplayIndex);
      // Sentinels use up their index without adding an adapter item, and only END posts
      // processEndCard.
      if (card instanceof CardSlot.CardData) {
        final CardSlot.CardData cardData = (CardSlot.CardData) card;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            adapter.addItem(cardData);
            // The inserted position is taken as two less than the adapter count after adding.
            adapter.notifyItemInserted(adapter.getItemCount() - 2);
            hideProgress();
            hideEmptyState();
          }
        });
      } else if (card == CardSlot.END_CARD){
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            processEndCard();
          }
        });
      } else if (card == CardSlot.RESURFACE_CARD){
        Log.i(TAG, "Resurface card data");
      } else if (card == CardSlot.UNAVAILABLE_CARD){
        Log.i(TAG, "Not available card data");
      } else {
        Log.w(TAG, "Unknown type of card data");
      }
      nextDisplayIndex++;
    }
  }

  private void hideProgress() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
      progressBar = null;
    }
  }

  private void showEmptyState() {
    // The empty view appears only while the adapter holds at most two items.
    if (emptyView != null && adapter.getItemCount() <= 2) {
      emptyView.setVisibility(View.VISIBLE);
    }
    if (timeoutRunnable != null) {
      mainHandler.removeCallbacks(timeoutRunnable);
      timeoutRunnable = null;
    }
  }

  private void hideEmptyState() {
    if (emptyView != null) {
      emptyView.setVisibility(View.GONE);
      emptyView = null;
    }
    if (timeoutRunnable != null) {
      mainHandler.removeCallbacks(timeoutRunnable);
      timeoutRunnable = null;
    }
  }

  private void processEndCard() {
    Log.i(TAG, "Process End Card");
    // Runs on the main thread, posted from drainBuffer. The worker replays buffered intro
    // snapshots through handleSnapshot after 5 s and records the intro as shown in Prefs.
    postToWorkerDelayed(new Runnable() {
      @Override
      public void run() {
        for (DataSnapshot snapshot : introBuffer) {
          Log.i(TAG, "Delayed processing items");
          handleSnapshot(snapshot);
        }
        introBuffer.clear();
        introPlayed = true;
        Prefs.setNewItemIntroShown(true);
      }
    }, 5000);
    endReached = true;
  }

  private void clearBuffer() {
    freshBuffer.clear();

    nextPosition = 0;
    nextDisplayIndex = 0;
  }

  @VisibleForTesting
  void assertWorkerThread() {
    // Worker-only methods call this so that state they change without locks is never reached from
    // another thread.
    if (Thread.currentThread() != workerThread) {
      Log.e(TAG, new StringBuilder().append("Wrong thread. ").append("").toString());
      throw new IllegalStateException("Executed on wrong thread.");
    }
  }

  private void startWorker() {
    if (workerThread == null) {
      // Both buffers are emptied before a new worker starts taking tasks.
      freshBuffer.clear();
      introBuffer.clear();

      workerThread = new HandlerThread("Data fetcher");
      workerThread.start();
      workerHandler = new Handler(workerThread.getLooper());
    }
  }

  public void shutdown() {
    // Pending tasks on both handlers are dropped first; after workerThread is set to null, tasks
    // already running or late Firebase callbacks stop at their first check.
    workerHandler.removeCallbacksAndMessages(null);
    mainHandler.removeCallbacksAndMessages(null);

    // quitSafely, available from API 18, still delivers messages that are already due, while quit
    // discards every pending message.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      workerThread.quitSafely();
    } else {
      workerThread.quit();
    }
    workerThread = null;
    workerHandler = null;
  }

  // maintain a count of occurrences for each date
  private int nextOccurrence(int date) {
    // -1 marks a date not seen yet. For example, three cards sharing one date get occurrences 1, 2
    // and 3.
    int occurrence = occurrenceCounts.get(date, -1) != -1 ? occurrenceCounts.get(date) + 1 : 1;
    occurrenceCounts.put(date, occurrence);
    return occurrence;
  }
}
