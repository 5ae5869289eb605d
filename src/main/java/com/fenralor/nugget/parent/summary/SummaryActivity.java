/*
 * Builds a list of history entries for the current user by listening to a Firebase history stream
 * and resolving each entry into either a progress summary or a question card. Each entry gets a
 * sequence index on arrival. Database callbacks repost their results to a single background
 * HandlerThread, where all pending-item state lives and checkWorkerThread guards it. Finished
 * results wait in pendingItems and are flushed to the adapter on the main thread strictly in index
 * order, so slow lookups never reorder the list. A ten-second timeout shows the no-data message
 * unless a real item cancels it first, and onDestroy tears down the thread, the queued work and
 * the stream listener.
 */
package com.fenralor.nugget.parent.summary;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.common.FirebaseUserDataSaver;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.DataItem;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.LinkedSpecialInfo;
import com.fenralor.nugget.model.NuggetData;
import com.fenralor.nugget.model.ProgressStats;
import com.fenralor.nugget.model.Question;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.UserProfile2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SummaryActivity extends AppCompatActivity {

    private static final String logTag = SummaryActivity.class.getSimpleName();

    /**
     * Assigned in setupRecyclerView on the main thread before the history load is posted, so items
     * posted back by the flush find it assigned.
     */
    @VisibleForTesting
    SummaryAdapter summaryAdapter;

    @BindView(R.id.recycler_view_summary) RecyclerView recyclerViewSummary;

    @BindView(R.id.summary_toolbar) Toolbar summaryToolbar;
    @BindView(R.id.kid_name_toolbar) TextView kidName;
    @BindView(R.id.kid_image_toolbar) ImageView kidImage;
    @BindView(R.id.info_parent) ImageView infoParent;

    @BindView(R.id.summary_progress_bar) ProgressBar summaryProgressBar;
    @BindView(R.id.no_data_available) TextView noDataAvailable;

    // Variables for threaded retrieval of data
    private HandlerThread fetchThread;

    @VisibleForTesting
    Handler workerHandler;

    /**
     * Holds results waiting for their turn, keyed by stream index and touched only on the fetch
     * thread. An index stays here until every lower index has been stored, empty results included.
     */
    private SparseArray<SummaryState> pendingItems;

    /**
     * Lowest index not yet handed on by flushPendingItems; every index below it has already left
     * pendingItems.
     */
    private int nextDisplayIndex;
    /**
     * Next index to hand out to a history entry; both counters are reset in loadHistory and read
     * and changed only on the fetch thread.
     */
    private int itemCount;

    /**
     * Main-thread handler for view updates and the no-data timeout; onDestroy clears everything
     * queued on it.
     */
    private Handler mainHandler;
    private Runnable timeoutRunnable;

    // The history stream listener, removed again in onDestroy.
    private Query historyQuery;
    private ChildEventListener historyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        ButterKnife.bind(this);

        pendingItems = new SparseArray<>();

        // Set up data loading thread
        fetchThread = new HandlerThread("Data fetcher");
        fetchThread.start();
        workerHandler = new Handler(fetchThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        // Shows the no-data message. It is removed whenever a summary or question card is stored,
        // but not for empty results, so a stream made up only of failed lookups still ends with
        // the message.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                noDataAvailable.setVisibility(View.VISIBLE);
            }
        };
        mainHandler.postDelayed(timeoutRunnable, 10 * 1000); // 10 seconds

        loadUserProfile();
        setupRecyclerView();

        // loadHistory must run on the fetch thread because it checks for it, so it is posted
        // rather than called; the profile load and list setup above stay on the main thread
        // because they touch views.
        postToWorker(new Runnable() {
            @Override
            public void run() {
                loadHistory();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dropping queued runnables first stops pending flushes from adding to the adapter, and
        // the timeout from touching views, after teardown.
        workerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);

        // Shut down data loading thread
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            fetchThread.quitSafely();
        } else {
            fetchThread.quit();
        }

        fetchThread = null;
        // With workerHandler null, postToWorker ignores late database callbacks instead of posting
        // to a looper that has quit.
        workerHandler = null;

        // historyQuery stays null if loadHistory returned early, and then there is no listener to
        // remove.
        if (historyQuery != null) {
            historyQuery.removeEventListener(historyListener);
        }

        super.onDestroy();
    }

    /**
     * Single gate for posting to the fetch thread; it does nothing once onDestroy has cleared the
     * handler.
     */
    private void postToWorker(Runnable r) {
        if (workerHandler != null) {
            workerHandler.post(r);
        }
    }

    /**
     * Nulling the field turns later calls into no-ops, so the timeout and hideInfoParent can both
     * call this, in either order.
     */
    private void hideProgressBar() {
        if (summaryProgressBar != null) {
            summaryProgressBar.setVisibility(View.GONE);
            summaryProgressBar = null;
        }
    }

    /**
     * Called at the top of the fetch-thread methods. A call from any other thread throws
     * IllegalStateException instead of racing on the shared counters and map.
     */
    @VisibleForTesting
    void checkWorkerThread() {
        if (Thread.currentThread() != fetchThread) {
            Log.e(logTag, "Wrong thread");
            throw new IllegalStateException("Executed on wrong thread");
        }
    }

    /**
     * Opens the history stream for the current user on the fetch thread. With no user or no
     * reference it only logs and returns, and the pending timeout then shows the no-data message.
     */
    private void loadHistory() {
        checkWorkerThread();

        FirebaseUser fbUser = FirebaseUserDataSaver.getCurrentFirebaseUser();
        if (fbUser == null) {
            Log.e(logTag, "Unable to get logged in user.");
            return;
        }

        // The counters restart at zero, so the first stream entry gets index 0, which is where the
        // flush cursor starts.
        itemCount = 0;
        nextDisplayIndex = 0;
        final String userId = fbUser.a();
        String dbIndex = FirebaseUrls.firebaseHistoryStreamURI(userId);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().b(dbIndex);
        if (databaseReference == null) {
            Log.e(logTag, "Unable to get database reference.");
            return;
        }

        historyQuery = databaseReference.d();
        // Only callback a acts. It posts the snapshot to the worker, and because that queue is
        // first-in first-out, indexes follow the order in which a fires. b, c and onChildRemoved
        // are empty, so no other stream change reaches the list.
        historyListener = historyQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void a(final DataSnapshot dataSnapshot, String previousChildKey) {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        // itemCount++ runs inside the posted runnable on the fetch thread, so each
                        // entry takes the next index without a lock; three entries get 0, 1 and 2.
                        handleHistoryEntry(itemCount++, userId, dataSnapshot);
                    }
                });
            }

            @Override
            public void b(DataSnapshot dataSnapshot, String previousChildKey) {}

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}

            @Override
            public void c(DataSnapshot dataSnapshot, String previousChildKey) {}

            // A cancelled stream only logs; indexes already handed out still resolve through their
            // own lookups.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(logTag, "Database Error.", databaseError.toException());
            }
        });
    }

    /**
     * Routes one stream entry by its type. The index travels with every later lookup, so the
     * result lands in its original position.
     */
    private void handleHistoryEntry(final int index, final String userId, DataSnapshot snapshot) {
        checkWorkerThread();

        DataItem dataItem = snapshot.getValue(DataItem.class);
        if (dataItem != null) {
            String dataId = dataItem.getDataId();
            DataType2 dataType = DataType2.fromString(dataItem.getDataType());

            // HISTORY_SUMMARY entries load progress stats; every other type goes through the
            // two-step special info lookup.
            switch (dataType) {
                case HISTORY_SUMMARY:
                    loadHistorySummary(index, userId, dataId);
                    break;
                default:
                    loadSpecialInfo(index, dataType, dataId);
                    break;
            }
        } else {
            // An unreadable entry still fills its index with EMPTY. Leaving it unfilled would
            // stall flushPendingItems at this index and hold back every later item.
            postEmptyState(index);
            Log.e(logTag, "Error in getting history data.");
        }
    }

    /**
     * Posts the view changes to the main thread. It also clears the no-data message, so a first
     * item that arrives after the timeout replaces the message, and it removes the progress bar.
     */
    private void hideInfoParent() {
        if (infoParent.getVisibility() == View.VISIBLE) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    infoParent.setVisibility(View.INVISIBLE);
                    noDataAvailable.setVisibility(View.GONE);
                    hideProgressBar();
                }
            });
        }
    }

    /**
     * First of two chained lookups for non-summary entries: it reads the linked special info for
     * dataId, then loadActivityData reads the matching nugget data. Every failure path in either
     * step stores EMPTY for the index, so ordering never stalls.
     */
    private void loadSpecialInfo(final int index, final DataType2 dataType, final String dataId) {
        checkWorkerThread();

        String dbIndex = FirebaseUrls.firebaseSpecialInfoURI(dataId);

        DatabaseReference seQuestionDatabaseReference = FirebaseDatabase.getInstance().b(dbIndex);
        if (seQuestionDatabaseReference == null) {
            Log.e(logTag, "Special Info Database  reference null");
            postEmptyState(index);
            return;
        }

        // The result is reposted to the worker because showActivity, reached from here, checks for
        // the fetch thread, and pendingItems is only touched there.
        seQuestionDatabaseReference.b(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        LinkedSpecialInfo linkedSpecialInfo = dataSnapshot.getValue(LinkedSpecialInfo.class);
                        if (linkedSpecialInfo != null) {
                            loadActivityData(index, dataId, dataType, linkedSpecialInfo);
                        } else {
                            Log.e(logTag, "The question read is null");
                            postEmptyState(index);
                        }
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(logTag, "Database Error", databaseError.toException());
                postEmptyState(index);
            }
        });
    }

    /**
     * Second lookup, reached on the fetch thread from loadSpecialInfo. The path is built from both
     * dataId and dataType, and the special info already loaded is carried through to showActivity.
     */
    private void loadActivityData(final int index, final String dataId,
                                  final DataType2 dataType,
                                  final LinkedSpecialInfo linkedSpecialInfo) {
        String dbIndex = FirebaseUrls.firebaseDataURI(dataId, dataType);

        DatabaseReference historyDatabaseReference = FirebaseDatabase.getInstance().b(dbIndex);
        if (historyDatabaseReference == null) {
            postEmptyState(index);
            Log.e(logTag, "History Database reference null.");
            return;
        }

        historyDatabaseReference.b(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        NuggetData nuggetData = dataSnapshot.getValue(NuggetData.class);
                        if (nuggetData != null) {
                            showActivity(index, nuggetData, linkedSpecialInfo, dataId, dataType);
                        } else {
                            postEmptyState(index);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                postEmptyState(index);
                Log.e(logTag, "Database Error.", databaseError.toException());
            }
        });
    }

    /**
     * Merges the two lookups into a QuestionCard, taking the image from the nugget data and the
     * title, questions and read-more link from the special info.
     */
    private void showActivity(int index,
                              NuggetData nuggetData,
                              LinkedSpecialInfo linkedSpecialInfo,
                              String dataId,
                              DataType2 dataType) {
        checkWorkerThread();

        String nuggetImage = nuggetData.getDefaultImage();
        Question simpleQn = linkedSpecialInfo.getSimpleQn();
        Question advancedQn = linkedSpecialInfo.getAdvancedQn();
        // A missing simple or advanced question becomes an empty string rather than failing on
        // null.
        String simpleQuestion = simpleQn != null ? simpleQn.getQuestion() : "";
        String advancedQuestion = advancedQn != null ? advancedQn.getQuestion() : "";

        QuestionCard card = new QuestionCard(
                linkedSpecialInfo.getTitle(),
                nuggetImage,
                simpleQuestion,
                advancedQuestion,
                linkedSpecialInfo.getReadMoreUrl());

        // Hide the placeholder, store the card, then cancel the timeout, because a real item means
        // the no-data message must not appear.
        hideInfoParent();
        storePendingItem(index, card);
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Reads the progress stats for one summary id under the user's path; the URI is kept final so
     * the warning logged for a missing value can include it.
     */
    private void loadHistorySummary(final int index, final String userId, String summaryId) {
        checkWorkerThread();

        final String summaryUri = FirebaseUrls.firebaseHistorySummaryURI(userId, summaryId);

        DatabaseReference summaryDatabaseReference = FirebaseDatabase.getInstance().b(summaryUri);
        if (summaryDatabaseReference == null) {
            Log.e(logTag, "History Summary Database is null");
            postEmptyState(index);
            return;
        }

        summaryDatabaseReference.b(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        ProgressStats progressStats = dataSnapshot.getValue(ProgressStats.class);
                        if (progressStats != null) {
                            showHistorySummary(index, progressStats);
                        } else {
                            Log.w(logTag, "Unable to load Summary - " + summaryUri);
                            postEmptyState(index);
                        }
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                postEmptyState(index);
                Log.e(logTag, "Database Error.", databaseError.toException());
            }
        });
    }

    /**
     * Turns progress stats into SummaryViewData, with the stats title reformatted as a readable
     * date.
     */
    private void showHistorySummary(int index, ProgressStats progressStats) {
        checkWorkerThread();

        String title = "";
        try {
            // The title is read as an eight-digit year, month and day string and rewritten as a
            // two-digit day, full month name and short weekday in the default locale. If parsing
            // fails, the title stays empty and the summary is still stored.
            Date date = new SimpleDateFormat("yyyyMMdd").parse(progressStats.getTitle());
            title = new SimpleDateFormat("dd MMMM EEE").format(date);
        } catch (ParseException e) {
            Log.e(logTag, "Error in parsing.", e);
        }

        SummaryViewData viewData = new SummaryViewData(
                title,
                progressStats.getLearnTotalNumViewed(),
                progressStats.getLearnTotalTimeViewed(),
                progressStats.getFunTotalNumViewed(),
                progressStats.getFunTotalTimeViewed(),
                progressStats.getListOfLearnCategories(),
                progressStats.getListOfFunCategories());

        hideInfoParent();

        storePendingItem(index, viewData);
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Stores EMPTY by way of the worker, so it can be called from database callbacks as well as
     * from the fetch thread; a direct call from another thread would fail the check in
     * storePendingItem.
     */
    private void postEmptyState(final int index) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                storePendingItem(index, SummaryState.EMPTY);
            }
        });
    }

    /**
     * Every result, real or EMPTY, enters here; SparseArray.put replaces any item already waiting
     * at the same index.
     */
    private void storePendingItem(final int index, final SummaryState state) {
        checkWorkerThread();
        pendingItems.put(index, state);
        flushPendingItems();
    }

    // Hands items to the adapter in stream order, skipping empty results
    private void flushPendingItems() {
        checkWorkerThread();

        SummaryState state;
        // Drains consecutive ready indexes starting at nextDisplayIndex and stops at the first
        // gap. Suppose results for 2, 0 and 1 arrive in that order. Storing 2 flushes nothing,
        // storing 0 hands on 0 and stops at the gap at 1, and storing 1 hands on 1 and then 2,
        // leaving nextDisplayIndex at 3.
        do {
            state = pendingItems.get(nextDisplayIndex);
            if (state != null) {
                pendingItems.remove(nextDisplayIndex);
                ++nextDisplayIndex;
                // EMPTY still advances the cursor but posts nothing, so a failed lookup leaves no
                // row and blocks nothing. The comparison is by identity, because the anonymous
                // EMPTY does not override equals.
                if (!state.equals(SummaryState.EMPTY)) {
                    final SummaryState finalState = state;
                    // Adapter changes happen on the main thread, and posts run in the order they
                    // were made, so rows appear in stream order.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            summaryAdapter.addItem(finalState);
                            summaryAdapter.notifyDataSetChanged();
                        }
                    });

                }
            } else {
                break;
            }
        } while (true);

    }

    private void setupRecyclerView() {
        LinearLayoutManager highlightsLayoutManager = new LinearLayoutManager(this);
        recyclerViewSummary.setLayoutManager(highlightsLayoutManager);
        recyclerViewSummary.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes need not re-measure it.
        recyclerViewSummary.setHasFixedSize(true);
        summaryAdapter = new SummaryAdapter(this);
        recyclerViewSummary.setAdapter(summaryAdapter);
    }

    /**
     * Fills the toolbar with the child's age and picture from the user profile. It runs from
     * onCreate on the main thread, and its listener updates views directly without going through
     * the worker.
     */
    private void loadUserProfile() {
        FirebaseUser user = FirebaseUserDataSaver.getCurrentFirebaseUser();
        if (user == null) {
            Log.e(logTag, "Firebase auth null");
            // Without a user, the toolbar is still installed as the action bar, just without
            // profile details.
            setSupportActionBar(summaryToolbar);
            return;
        }

        String userId = user.a();
        String userUri = FirebaseUrls.firebaseUserURI(userId, DataType2.USER_PROFILE);
        DatabaseReference userDatabaseReference = FirebaseDatabase.getInstance().b(userUri);
        if (userDatabaseReference == null) {
            Log.e(logTag, "History Database  reference null");
            return;
        }

        userDatabaseReference.b(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                UserProfile2 userProfile = dataSnapshot.getValue(UserProfile2.class);
                if (userProfile != null) {
                    String kidImage = userProfile.getLeaderProfileId();
                    int age = CatalogUtils.getAgeFromBirthYear(userProfile.getBirthYear());

                    if (StringUtils.isNotEmpty(kidImage)) {
                        showKidProfile(kidImage, age);
                    }
                } else {
                    Log.e(logTag, "Unable to fetch user." + "");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(logTag, "Database Error", databaseError.toException());
            }
        });
    }

    private void showKidProfile(String kidImage, int age) {
        // getQuantityString picks the plural form of R.plurals.years for age and also formats age
        // into it, so an age of 1 and an age of 5 can read differently.
        kidName.setText(getResources().getQuantityString(R.plurals.years, age, age));
        setKidImage(kidImage);
        setSupportActionBar(summaryToolbar);
    }

    /**
     * Three listed ids select R.drawable.boy and three select R.drawable.girl; any other id leaves
     * the image unchanged.
     */
    private void setKidImage(String kidImage) {
        switch (kidImage) {
            case "angularboy0-4yr":
            case "angularboy5-7yr":
            case "angularboy8-10yr":
                this.kidImage.setImageResource(R.drawable.boy);
                break;
            case "angulargirl0-4yr":
            case "angulargirl5-7yr":
            case "angulargirl8-10yr":
                this.kidImage.setImageResource(R.drawable.girl);
                break;
            default:
                break;
        }
    }

    /**
     * Wired to the feedback button in SummaryActivity_ViewBinding.
     */
    @OnClick(R.id.feedback_button)
    void sendFeedBack() {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the subject is
        // filled in ahead of time.
        Intent send = new Intent(Intent.ACTION_SENDTO);
        Uri uri = Uri.fromParts("mailto", "feedback@publisher.example", null);
        send.setData(uri);
        send.putExtra(Intent.EXTRA_SUBJECT, "Your FeedBack About Nugget");
        startActivity(Intent.createChooser(send,
                getResources().getText(R.string.choose_email_client)));
    }
}
