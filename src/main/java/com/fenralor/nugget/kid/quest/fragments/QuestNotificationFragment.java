/*
 * Shows a notification screen with one picture and one line of text, built by newInstance from a
 * picture id and text stored in the arguments bundle. onCreateView binds the views and fills them
 * from that bundle. A tap on the notification layout calls the listener's onDismiss. The cross
 * button calls start on the same listener, which must therefore also be a QuestStep.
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
import com.fenralor.nugget.kid.quest.steps.DismissListener;

public class QuestNotificationFragment extends Fragment {

    /**
     * Set only by newInstance and not saved in the arguments bundle.
     */
    private DismissListener listener;

    @BindView(R.id.notification_pic_holder) ImageView notificationPic;
    @BindView(R.id.notification_text_holder) TextView notificationTextView;

    public static QuestNotificationFragment newInstance(String notificationPicId, String notificationText, DismissListener listener) {

        QuestNotificationFragment fragment = new QuestNotificationFragment();
        Bundle args = new Bundle();

        args.putString("notification_pic_id", notificationPicId);
        args.putString("notification_text", notificationText);

        fragment.setArguments(args);
        fragment.listener = listener;

        return fragment;
    }

    /**
     * Bound to the notification layout view; it dismisses through the listener.
     */
    @OnClick void onClickChoice() {
        listener.onDismiss();
    }

    /**
     * Casts the DismissListener to QuestStep, so a listener that is not a QuestStep throws
     * ClassCastException here.
     */
    @OnClick void onClickCross() {
        ((QuestStep)listener).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quest_notification, container, false);
        // Binding must happen before bindArguments, which writes into notificationPic and
        // notificationTextView.
        ButterKnife.bind(this, view);

        bindArguments(getArguments());

        return view;
    }

    private void bindArguments(Bundle args) {
        // The picture is requested at the notification_pic_size dimension in pixels. The id and
        // text are read under the keys written in newInstance.
        ImageLoader.loadImage(getActivity(), notificationPic, null, ContentHelper.buildCloudinaryUrl(args.getString("notification_pic_id"), getResources().getDimensionPixelSize(R.dimen.notification_pic_size)));
        notificationTextView.setText(args.getString("notification_text"));
    }
}
