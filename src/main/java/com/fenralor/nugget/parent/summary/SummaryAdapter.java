/*
 * Feeds a RecyclerView from one list of SummaryState entries that mixes question cards and viewing
 * summaries. getItemViewType tags each entry as 1 for a QuestionCard or 2 for anything else,
 * onCreateViewHolder inflates the matching card layout, and onBindViewHolder fills it in. Question
 * cards load a Cloudinary image through Glide and show optional question lines and a read-more
 * link. Summary cards show learn and fun totals, then one tile per category, two tiles to a row.
 * Every bind first clears the recycled holder, and the items list is the state that all adapter
 * methods share.
 */
package com.fenralor.nugget.parent.summary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloudinary.Cloudinary;
import com.cloudinary.android.Utils;
import com.fenralor.nugget.R;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.ViewStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entries arrive only through addItem, and the view type returned for a position decides which
 * holder class onBindViewHolder casts to.
 */
class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = com.fenralor.nugget.parent.summary.SummaryAdapter.class.getSimpleName();
    /**
     * Used to load images with Glide, resolve plural strings, inflate tiles and start the
     * read-more activity.
     */
    private Context context;
    /**
     * RecyclerView positions map directly to indices here, so getItemCount, getItemViewType and
     * onBindViewHolder all read this list by the same index.
     */
    private List<SummaryState> items = new ArrayList<>();

    SummaryAdapter(Context ctx) {
        context = ctx;
    }

    /**
     * Appends without calling any notify method, so entries added after the adapter is attached
     * appear only once the owner calls one of the RecyclerView notify methods.
     */
    void addItem(SummaryState item) {
        items.add(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns 1 or 2, so one of the two branches below always sets
        // vh.
        RecyclerView.ViewHolder vh = null;
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_card_item, parent, false);
            vh = new QuestionViewHolder(itemView);
        } else if(viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_card_item, parent, false);
            vh = new com.fenralor.nugget.parent.summary.SummaryAdapter.SummaryViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.i(TAG, "On BindView Holder Called" + position);
        // RecyclerView hands back a holder created for this position's view type, so type 1 means
        // the item is a QuestionCard and the casts below hold.
        if(holder.getItemViewType() == 1) {
            Log.i(TAG, "Type1");
            final QuestionCard question = (QuestionCard) items.get(position);
            com.fenralor.nugget.parent.summary.SummaryAdapter.QuestionViewHolder questionViewHolder = (com.fenralor.nugget.parent.summary.SummaryAdapter.QuestionViewHolder) holder;
            // Holders are reused across positions. Clearing first hides the circles and the button
            // and blanks the image, so a card that lacks those fields shows none of the previous
            // card's content.
            clearQuestionView(questionViewHolder);
            questionViewHolder.questionTitle.setText(question.getTitle());
            // A new Cloudinary client is built on every bind from the configuration read through
            // the context. generate turns the item's default image id into a full delivery URL.
            Cloudinary cloudinary = new Cloudinary(Utils.cloudinaryUrlFromContext(context));
            String imageUrl = cloudinary.url().generate(question.getDefaultImage());
            if (StringUtils.isNotEmpty(imageUrl)) {
                Glide.with(context).load(imageUrl).into(questionViewHolder.questionImage);
            }
            // Each question line shows only when its text is non-empty; otherwise its circle stays
            // INVISIBLE, as clearQuestionView set it, and keeps its space in the layout.
            if(StringUtils.isNotEmpty(question.getSimpleQuestion())) {
                questionViewHolder.firstCircle.setVisibility(View.VISIBLE);
                questionViewHolder.firstQuestionText.setText(question.getSimpleQuestion());
            }
            if(StringUtils.isNotEmpty(question.getAdvancedQuestion())) {
                questionViewHolder.secondCircle.setVisibility(View.VISIBLE);
                questionViewHolder.secondQuestionText.setText(question.getAdvancedQuestion());
            }
            // A listener from an earlier bind may remain on the button, but on cards without a URL
            // the button stays GONE from clearQuestionView, and a GONE view receives no clicks.
            if(StringUtils.isNotEmpty(question.getReadMoreUrl())) {
                questionViewHolder.readMoreButton.setVisibility(View.VISIBLE);
                questionViewHolder.readMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_VIEW with the parsed URL lets the system choose an app that can
                        // open it, such as a browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(question.getReadMoreUrl()));
                        context.startActivity(intent);
                    }
                });
            }
        } else if(items.get(position) instanceof SummaryViewData){
            Log.i(TAG, "Type2");
            final SummaryViewData summaryData = (SummaryViewData) items.get(position);
            com.fenralor.nugget.parent.summary.SummaryAdapter.SummaryViewHolder summaryViewHolder = (SummaryViewHolder) holder;
            // Clearing removes all rows from both containers, so the loops below rebuild the tile
            // grid from scratch on every bind instead of adding to a recycled card's tiles.
            clearSummaryView(summaryViewHolder);
            summaryViewHolder.summaryDate.setText(summaryData.getTitle());
            int learnNumViewed = summaryData.getLearnNumViewed();
            // Milliseconds to minutes. Integer division truncates, so any value below 60000 gives 0
            // and the time label stays hidden. For example, 180000 gives 3 and 179999 gives 2.
            int learnMins = summaryData.getLearnTimeViewed()/60000;
            int funNumViewed = summaryData.getFunNumViewed();
            int funMins = summaryData.getFunTimeViewed()/60000;
            // getQuantityString picks the plural form by the count and also formats the count into
            // the text, so 1 and 5 can use different wording.
            if(learnNumViewed != 0) {
                summaryViewHolder.learnTitleCount.setVisibility(View.VISIBLE);
                summaryViewHolder.learnTitleCount.setText(context.getResources().getQuantityString(R.plurals.titles, learnNumViewed, learnNumViewed));
            }
            if(learnMins != 0) {
                summaryViewHolder.learnTime.setVisibility(View.VISIBLE);
                summaryViewHolder.learnTime.setText(context.getResources().getQuantityString(R.plurals.mins, learnMins, learnMins));
            }
            if(funNumViewed != 0) {
                summaryViewHolder.funTitleCount.setVisibility(View.VISIBLE);
                summaryViewHolder.funTitleCount.setText(context.getResources().getQuantityString(R.plurals.titles, funNumViewed, funNumViewed));
            }
            if(funMins != 0) {
                summaryViewHolder.funTime.setVisibility(View.VISIBLE);
                summaryViewHolder.funTime.setText(context.getResources().getQuantityString(R.plurals.mins, funMins, funMins));
            }
            // Items are laid out two per horizontal row
            Map<String, ViewStats> learnCategories = summaryData.getLearnCategories();
            // i counts only the tiles actually added. Even values start a new horizontal row and
            // use its item_1; odd values fill item_2 of the row made just before. With three
            // categories, i runs 0, 1, 2: the first row holds two tiles and the second row holds
            // only its item_1. Tile order follows the map's key iteration order.
            int i = 0;
            LinearLayout parentLayout = null;
            for(String sub : learnCategories.keySet()) {
                Log.i(TAG, "Learn:" + sub);
                SubjectItem item = buildItem(sub, learnCategories.get(sub).getTotalNumViewed(), learnCategories.get(sub).getTotalTimeViewed());
                if (item != null) {
                    // The container is passed only for layout params. attachToRoot is false, so
                    // the view is added by hand to item_1 or item_2 below.
                    View child_view = LayoutInflater.from(context).inflate(R.layout.items, summaryViewHolder.learningContainer, false);
                    if (i % 2 == 0) {
                        parentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.linear_layout_horizantal, summaryViewHolder.learningContainer, false);

                        summaryViewHolder.learningContainer.addView(parentLayout);
                        FrameLayout item1 = parentLayout.findViewById(R.id.item_1);
                        item1.addView(child_view);
                    } else {
                        // An odd i is only reached after an even i added a tile, and that
                        // iteration created parentLayout.
                        assert parentLayout != null;
                        FrameLayout item2 = parentLayout.findViewById(R.id.item_2);
                        item2.addView(child_view);
                    }
                    bindItem(child_view, item);
                    i++;
                }
            }

            // The fun categories use the same two-per-row layout, with their own counter and row
            // variable kept apart from the learning tiles.
            Map<String, ViewStats> funCategories = summaryData.getFunCategories();
            int j =0;
            LinearLayout parentLayout2 = null;
            for(String sub : funCategories.keySet()) {
                Log.i(TAG, "Fun:" + sub);
                SubjectItem item = buildItem(sub, funCategories.get(sub).getTotalNumViewed(), funCategories.get(sub).getTotalTimeViewed());
                if(item != null) {
                    View child_view = LayoutInflater.from(context).inflate(R.layout.items, summaryViewHolder.funContainer, false);

                    if (j % 2 == 0) {
                        parentLayout2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.linear_layout_horizantal, summaryViewHolder.funContainer, false);

                        summaryViewHolder.funContainer.addView(parentLayout2);
                        FrameLayout item1 = parentLayout2.findViewById(R.id.item_1);
                        item1.addView(child_view);
                    } else {
                        // As in the learning loop, an odd j means a row was already created when j
                        // was one less.
                        if(parentLayout2 != null) {

                        FrameLayout item2 = parentLayout2.findViewById(R.id.item_2);
                        item2.addView(child_view);
                        }
                    }
                    bindItem(child_view, item);
                    j++;
                }
            }
        }
    }

    // 1: question card, 2: summary card
    @Override
    public int getItemViewType(int position) {
        // Anything that is not a QuestionCard is reported as a summary card.
        if(items.get(position) instanceof QuestionCard) {
            Log.i(TAG, "Position:" + position + " is Question");
            return 1;
        } else {
            Log.i(TAG, "Position:" + position + " is Summary");
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns a question card to its empty state. Image resource 0 clears the drawable. The
     * circles become INVISIBLE, so they keep their space, and the read-more button becomes GONE,
     * so it takes none.
     */
    private void clearQuestionView(com.fenralor.nugget.parent.summary.SummaryAdapter.QuestionViewHolder holder) {
        holder.questionTitle.setText("");
        holder.questionImage.setImageResource(0);
        holder.firstCircle.setVisibility(View.INVISIBLE);
        holder.firstQuestionText.setText("");
        holder.secondCircle.setVisibility(View.INVISIBLE);
        holder.secondQuestionText.setText("");
        holder.readMoreButton.setVisibility(View.GONE);
    }

    /**
     * Blanks the header texts and removes every row and tile view from both containers before a
     * rebind.
     */
    private void clearSummaryView(com.fenralor.nugget.parent.summary.SummaryAdapter.SummaryViewHolder holder) {
        holder.summaryDate.setText("");
        holder.learnTitleCount.setText("");
        holder.funTitleCount.setText("");
        holder.learnTime.setText("");
        holder.funTime.setText("");
        holder.funContainer.removeAllViews();
        holder.learningContainer.removeAllViews();
    }

    /**
     * Maps a category key to an icon and a display title and wraps them with the count and time
     * passed in. The time is passed on unchanged, and bindItem later divides it by 60000. Every
     * path ends in a new SubjectItem, so the method never returns null.
     */
    private SubjectItem buildItem(String sub, int numViewed, int minutes) {
        int icon;
        String title;
        // Several keys share an icon. "songs" gets the same icon and title as "music".
        switch (sub) {
            case "action" :
                icon = R.drawable.sub_art_n_craft;
                title = "ACTION";
                break;
            case "funny" :
                icon = R.drawable.sub_funny;
                title = "FUNNY";
                break;
            case "crashcoursekids" :
                icon = R.drawable.sub_educational;
                title = "CRASHCOURSEKID";
                break;
            case "numbers" :
                icon = R.drawable.sub_math;
                title = "MATHS";
                break;
            case "nature" :
                icon = R.drawable.sub_nature;
                title = "NATURE";
                break;
            case "art" :
                icon = R.drawable.sub_art_n_craft;
                title = "ART";
                break;
            case "space" :
                icon = R.drawable.sub_space;
                title = "SPACE";
                break;
            case "music" :
                icon = R.drawable.sub_music;
                title = "MUSIC";
                break;
            case "rhymes" :
                icon = R.drawable.sub_rhyme;
                title = "RHYMES";
                break;
            case "disney" :
                icon = R.drawable.sub_disney;
                title = "DISNEY_TAG";
                break;
            case "fashion" :
                icon = R.drawable.sub_makeup;
                title = "FASHION";
                break;
            case "drama" :
                icon = R.drawable.sub_dramaromance;
                title = "DRAMA";
                break;
            case "sports" :
                icon = R.drawable.sub_sports;
                title = "SPORTS";
                break;
            case "science" :
                icon = R.drawable.sub_science;
                title = "SCIENCE";
                break;
            case "dance" :
                icon = R.drawable.sub_dance;
                title = "DANCE";
                break;
            case "animals" :
                icon = R.drawable.sub_animals;
                title = "ANIMALS";
                break;
            case "songs" :
                icon = R.drawable.sub_music;
                title = "MUSIC";
                break;
            case "cars" :
                icon = R.drawable.sub_vehicles;
                title = "CARS";
                break;
            case "innovations" :
                icon = R.drawable.sub_science;
                title = "INNOVATION";
                break;
            case "cultures" :
                icon = R.drawable.sub_culture;
                title = "CULTURE";
                break;
            // "unclassified_fun" and any unknown key both land here. Java matches case labels
            // wherever the default sits, so "unclassified_learn" below still reaches its own case
            // rather than this one.
            case "unclassified_fun" :
            default:
                icon = R.drawable.sub_funny;
                title = "OTHERS";
                break;
            case "unclassified_learn" :
                icon = R.drawable.sub_educational;
                title = "OTHERS";
                break;
        }
        return new SubjectItem(icon, title, numViewed, minutes);
    }

    /**
     * Fills one tile inflated from R.layout.items, looking up its four child views by id on each
     * call.
     */
    private void bindItem(View child, SubjectItem item) {
        ImageView icon = child.findViewById(R.id.item_image);
        TextView title = child.findViewById(R.id.item_title);
        TextView numViewed = child.findViewById(R.id.item_no_titles);
        TextView time = child.findViewById(R.id.item_time);

        icon.setImageResource(item.getImageRes());
        title.setText(item.getTitle());
        int viewed = item.getNumViewed();
        // The same truncating division by 60000 as the card totals. Counts and times of zero leave
        // their labels in the layout's default visibility.
        int minutes = item.getTimeViewed()/60000;
        if(viewed != 0) {
            numViewed.setVisibility(View.VISIBLE);
            numViewed.setText(context.getResources().getQuantityString(R.plurals.titles, viewed, viewed));
        }
        if(minutes != 0) {
            time.setVisibility(View.VISIBLE);
            time.setText(context.getResources().getQuantityString(R.plurals.mins, minutes, minutes));
        }
    }


    /**
     * Caches the question card's child views so binding avoids repeated findViewById. The
     * enclosing adapter reads these private fields directly.
     */
    private class QuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView questionTitle;
        private ImageView questionImage;
        private ImageView firstCircle;
        private TextView firstQuestionText;
        private ImageView secondCircle;
        private TextView secondQuestionText;
        private Button readMoreButton;

        private QuestionViewHolder(View v) {
            super(v);
            questionTitle = v.findViewById(R.id.question_title);
            questionImage = v.findViewById(R.id.question_image);
            firstQuestionText = v.findViewById(R.id.first_question_text);
            secondQuestionText = v.findViewById(R.id.second_question_text);
            readMoreButton = v.findViewById(R.id.button_read_more);
            firstCircle = v.findViewById(R.id.circle_first_question);
            secondCircle = v.findViewById(R.id.circle_second_question);
        }
    }

    /**
     * Caches the summary card's header labels and the two LinearLayout containers into which
     * onBindViewHolder inserts row layouts.
     */
    private class SummaryViewHolder extends RecyclerView.ViewHolder {
        private TextView summaryDate;
        private TextView learnTitleCount;
        private TextView funTitleCount;
        private TextView learnTime;
        private TextView funTime;
        private LinearLayout learningContainer;
        private LinearLayout funContainer;

        private SummaryViewHolder(View itemView) {
            super(itemView);
            summaryDate = itemView.findViewById(R.id.text_summary_date);
            learnTitleCount = itemView.findViewById(R.id.learn_title_count);
            learnTime = itemView.findViewById(R.id.learn_time);
            funTime = itemView.findViewById(R.id.fun_time);
            funTitleCount = itemView.findViewById(R.id.fun_title_count);
            learningContainer = itemView.findViewById(R.id.learning_item);
            funContainer = itemView.findViewById(R.id.fun_item);
        }
    }
}
