/*
 * Shows one multiple-choice quest screen and reports taps back to a MultipleChoiceStep. The screen
 * holds a main picture, a title, up to four choices (each an optional picture plus optional text)
 * and an optional hint. newInstance packs the display data into the fragment's arguments bundle,
 * while the listener goes straight into a field. onCreateView inflates the layout, binds the
 * views, reads pixel sizes and then hands the bundle to bindArguments, which fills the views. A
 * tap on any choice view sends that view's tag to selectChoice, and the cross button calls start.
 */
package com.fenralor.nugget.kid.quest.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.ImageLoader;
import com.fenralor.nugget.kid.quest.steps.MultipleChoiceStep;
import com.fenralor.nugget.model.Choice;
import com.fenralor.nugget.model.StringUtils;

import java.util.HashMap;

public class MultipleChoiceFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView, so null before that and again after the binding is
     * undone.
     */
    @BindView(R.id.quest_main_pic) ImageView questMainPic;
    @BindView(R.id.quest_title_holder) TextView questTitleTextView;

    /**
     * Each choice has an image and a text view, and both are wired to onClickChoice.
     */
    @BindView(R.id.choice_1_image) ImageView choice1Image;
    @BindView(R.id.choice_1_text) TextView choice1TextView;
    @BindView(R.id.choice_2_image) ImageView choice2Image;
    @BindView(R.id.choice_2_text) TextView choice2TextView;
    @BindView(R.id.choice_3_image) ImageView choice3Image;
    @BindView(R.id.choice_3_text) TextView choice3TextView;
    @BindView(R.id.choice_4_image) ImageView choice4Image;
    @BindView(R.id.choice_4_text) TextView choice4TextView;

    @BindView(R.id.quest_hint) TextView questHintTextView;

    /**
     * Activity captured in onCreateView for ImageLoader; it must be set before bindArguments runs.
     */
    private Context context;

    /**
     * Heights in pixels, read from dimension resources and passed with each picture id to
     * ContentHelper.buildCloudinaryUrl.
     */
    private int mainPicHeight;
    private int choicePicHeight;

    /**
     * Kept only in this field, not in the arguments bundle, so it exists only on the instance
     * built by newInstance.
     */
    private MultipleChoiceStep listener;

    /**
     * The choices map is read back by the keys choice1 to choice4, so entries under any other key
     * are ignored.
     */
    public static MultipleChoiceFragment newInstance(String mainPicId, String questTitle, HashMap<String, Choice> choices, String hint, MultipleChoiceStep listener) {

        MultipleChoiceFragment fragment = new MultipleChoiceFragment();
        Bundle args = new Bundle();

        args.putString("mainPicId", mainPicId);
        args.putString("questTitle", questTitle);
        args.putSerializable("choiceHash", choices);
        args.putString("hint", hint);

        fragment.listener = listener;

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quest_multiple_choice, container, false);
        // Binding has to come before bindArguments, which writes into the bound fields.
        ButterKnife.bind(this, view);

        context = getActivity();

        // getDimensionPixelSize converts the dimension to whole pixels, rounding so that a
        // non-zero size never becomes zero.
        mainPicHeight = getResources().getDimensionPixelSize(R.dimen.quest_multiple_choice_main_pic_height);
        choicePicHeight = getResources().getDimensionPixelSize(R.dimen.quest_multiple_choice_choice_pic_height);

        bindArguments(getArguments());

        return view;
    }

    /**
     * The clicked view's tag, turned into a string, is the value sent to selectChoice, so every
     * choice view needs a tag; a null tag would throw here.
     */
    @OnClick void onClickChoice(View view) {
        listener.selectChoice(view.getTag().toString());
    }

    /**
     * The cross button hands control back to the step through start.
     */
    @OnClick void onClickCross() {
        listener.start();
    }

    /**
     * Reads the bundle written by newInstance and fills the views. Views are only ever switched to
     * VISIBLE here and never hidden, so a missing or empty picture or text leaves that view as the
     * layout defines it.
     */
    private void bindArguments(Bundle args) {
        String mainPicId = args.getString("mainPicId");
        String questTitle = args.getString("questTitle");

        // Unchecked cast: the value is assumed to be the HashMap that newInstance stored under
        // this key.
        HashMap<String, Choice> choices = (HashMap<String, Choice>) args.getSerializable("choiceHash");

        String choice1PicId = null;
        String choice1Text = null;
        String choice2PicId = null;
        String choice2Text = null;
        String choice3PicId = null;
        String choice3Text = null;
        String choice4PicId = null;
        String choice4Text = null;

        // Nothing is shown when no choices were passed
        if (choices != null) {
            Choice choice1 = choices.get("choice1");

            Choice choice2 = choices.get("choice2");
            Choice choice3 = choices.get("choice3");
            Choice choice4 = choices.get("choice4");

            // A missing entry leaves both of its values null, which the isNotEmpty checks below
            // treat as absent.
            if (choice1 != null) {
                choice1PicId = choice1.getPic();
                choice1Text = choice1.getText();
            }

            if (choice2 != null) {
                choice2PicId = choice2.getPic();
                choice2Text = choice2.getText();
            }

            if (choice3 != null) {
                choice3PicId = choice3.getPic();
                choice3Text = choice3.getText();
            }

            if (choice4 != null) {
                choice4PicId = choice4.getPic();
                choice4Text = choice4.getText();
            }

            String hint = args.getString("hint");

            // Unlike the choice pictures, the main picture is loaded without checking its id, so
            // even an empty id reaches buildCloudinaryUrl.
            ImageLoader.loadImage(context, questMainPic, null, ContentHelper.buildCloudinaryUrl(mainPicId, mainPicHeight));

            // Pictures and texts are checked separately: a choice with a picture id but empty text
            // shows its image alone, and one with text but no picture shows its text alone.
            if (StringUtils.isNotEmpty(choice1PicId)) {
                ImageLoader.loadImage(context, choice1Image, null, ContentHelper.buildCloudinaryUrl(choice1PicId, choicePicHeight));
                choice1Image.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isNotEmpty(choice2PicId)) {
                ImageLoader.loadImage(context, choice2Image, null, ContentHelper.buildCloudinaryUrl(choice2PicId, choicePicHeight));
                choice2Image.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isNotEmpty(choice3PicId)) {
                ImageLoader.loadImage(context, choice3Image, null, ContentHelper.buildCloudinaryUrl(choice3PicId, choicePicHeight));
                choice3Image.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isNotEmpty(choice4PicId)) {
                ImageLoader.loadImage(context, choice4Image, null, ContentHelper.buildCloudinaryUrl(choice4PicId, choicePicHeight));
                choice4Image.setVisibility(View.VISIBLE);
            }

            // Set without a check inside this branch, so a null title leaves the text view empty.
            questTitleTextView.setText(questTitle);

            if (StringUtils.isNotEmpty(choice1Text)) {
                choice1TextView.setText(choice1Text);
                choice1TextView.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isNotEmpty(choice2Text)) {
                choice2TextView.setText(choice2Text);
                choice2TextView.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isNotEmpty(choice3Text)) {
                choice3TextView.setText(choice3Text);
                choice3TextView.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isNotEmpty(choice4Text)) {
                choice4TextView.setText(choice4Text);
                choice4TextView.setVisibility(View.VISIBLE);
            }

            // The hint view is made visible only for non-empty hint text.
            if (StringUtils.isNotEmpty(hint)) {
                questHintTextView.setText(hint);
                questHintTextView.setVisibility(View.VISIBLE);
            }
        }

    }

}
