/*
 * Presents a yes/no question as a picture and a line of text, and reports the answer to an
 * OptionListener. newInstance stores the picture id and text in the arguments bundle and the
 * listener in a field. onCreateView binds the views and fills them. The correct button reports
 * Result.SUCCESS, the incorrect button Result.REFUSED, and the cross button calls start, so the
 * listener must also be a QuestStep.
 */
package com.fenralor.nugget.kid.quest.fragments;

import android.app.Fragment;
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
import com.fenralor.nugget.kid.quest.steps.QuestStep;
import com.fenralor.nugget.kid.quest.steps.OptionListener;

public class QuestYesNoOptionFragment extends Fragment {

    @BindView(R.id.quest_two_option_main_pic) ImageView mainPic;
    @BindView(R.id.quest_two_option_main_text_view) TextView mainTextView;

    /**
     * Set only by newInstance; not kept in the arguments bundle.
     */
    private OptionListener listener;

    public static QuestYesNoOptionFragment newInstance(String mainPicId, String mainText, OptionListener listener) {

        QuestYesNoOptionFragment fragment = new QuestYesNoOptionFragment();
        Bundle args = new Bundle();

        args.putString("yes_no_pic_id", mainPicId);
        args.putString("yes_no_text", mainText);

        fragment.setArguments(args);
        fragment.listener = listener;

        return fragment;
    }


    @OnClick
    void onClickCorrect() {
        listener.onResult(OptionListener.Result.SUCCESS);
    }

    @OnClick
    void onClickIncorrect() {
        listener.onResult(OptionListener.Result.REFUSED);
    }

    /**
     * The cast to QuestStep throws ClassCastException if the listener is not one.
     */
    @OnClick void onClickCross() {
        ((QuestStep)listener).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quest_yes_no_option, container, false);
        // Binding must come before bindArguments, which reads mainPic and mainTextView.
        ButterKnife.bind(this, view);

        bindArguments(getArguments());

        return view;
    }

    private void bindArguments(Bundle args) {
        // Loading uses the image view's own context, and the picture is requested at the
        // yes_no_main_pic_size dimension in pixels.
        ImageLoader.loadImage(mainPic.getContext(), mainPic, null, ContentHelper.buildCloudinaryUrl(args.getString("yes_no_pic_id"), getResources().getDimensionPixelSize(R.dimen.yes_no_main_pic_size)));
        mainTextView.setText(args.getString("yes_no_text"));
    }
}
