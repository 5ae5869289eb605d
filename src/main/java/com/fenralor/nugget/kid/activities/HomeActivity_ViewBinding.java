/*
 * Connects HomeActivity's layout to its fields and click handlers, on top of the base activity
 * binding, which super binds first. The constructor looks up each view in source, stores the views
 * that have fields on the target, and attaches debouncing click listeners that forward taps to the
 * activity's methods. The quest character and the question bubble both route to questTriggerClick.
 * The private view fields keep every view that got a listener so unbind can detach it. unbind
 * depends on the constructor having run and leaves target null afterwards.
 */
package com.fenralor.nugget.kid.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.base.BaseActivity_ViewBinding;

public class HomeActivity_ViewBinding<T extends HomeActivity> extends BaseActivity_ViewBinding<T> {
    /**
     * Kept so unbind can clear the activity's fields; unbind sets it to null.
     */
    private T target;

    /**
     * This and the other private view fields hold the views that got listeners, for unbind to
     * detach; the optional ones stay null when the layout lacks them.
     */
    private View subStreamButtonView;

    private View inventoryLibButtonView;

    private View questCharacterHolderView;

    private View questQuestionBubbleView;

    private View appExitButtonView;

    private View gameSubStreamView;

    private View favoriteSubStreamView;

    @UiThread
    public HomeActivity_ViewBinding(final T target, View source) {
        // The base binding runs first, so the views shared with other activities are bound before
        // the ones specific to this screen.
        super(target, source);
        this.target = target;

        View view;
        // sub_stream_button is optional: findViewById returns null when the layout lacks it,
        // castView then leaves the field null instead of failing, and the listener is attached
        // only when the view was found.
        view = source.findViewById(R.id.sub_stream_button);
        target.subStreamButton = Utils.castView(view, R.id.sub_stream_button, "field 'subStreamButton'", ImageView.class);
        if (view != null) {
            subStreamButtonView = view;
            subStreamButtonView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.subStreamButtonClick();
                }
            });
        }
        // findRequiredView throws an IllegalStateException that names this field and method when
        // the id is missing, so a layout without this button fails at bind time.
        view = Utils.findRequiredView(source, R.id.inventory_lib_button, "field 'inventoryLibButton' and method 'inventoryButtonClick'");
        target.inventoryLibButton = Utils.castView(view, R.id.inventory_lib_button, "field 'inventoryLibButton'", ImageView.class);
        inventoryLibButtonView = view;
        inventoryLibButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inventoryButtonClick();
            }
        });
        // This is a field only, with no listener, so unbind just nulls it.
        target.profileSignInFragmentContainer = Utils.findRequiredViewAsType(source, R.id.profile_signin_fragment_holder, "field 'profileSignInFragmentContainer'", FrameLayout.class);
        // This listener and the bubble's both call questTriggerClick, so tapping the character or
        // its bubble starts the same action.
        view = Utils.findRequiredView(source, R.id.quest_character_holder, "field 'questCharacterHolder' and method 'questTriggerClick'");
        target.questCharacterHolder = Utils.castView(view, R.id.quest_character_holder, "field 'questCharacterHolder'", ImageView.class);
        questCharacterHolderView = view;
        questCharacterHolderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.questTriggerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.quest_question_bubble, "field 'questQuestionBubble' and method 'questTriggerClick'");
        target.questQuestionBubble = Utils.castView(view, R.id.quest_question_bubble, "field 'questQuestionBubble'", ImageView.class);
        questQuestionBubbleView = view;
        questQuestionBubbleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.questTriggerClick();
            }
        });
        target.sideCharacterTextView = Utils.findRequiredViewAsType(source, R.id.side_character_dialog_text, "field 'sideCharacterTextView'", TextView.class);
        target.sideCharacterSubStreamImage = Utils.findRequiredViewAsType(source, R.id.side_character_substream_image, "field 'sideCharacterSubStreamImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.app_exit_button, "field 'appExitButton' and method 'confirmAppExit'");
        target.appExitButton = Utils.castView(view, R.id.app_exit_button, "field 'appExitButton'", ImageView.class);
        appExitButtonView = view;
        appExitButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.confirmAppExit();
            }
        });
        // game_sub_stream is optional like sub_stream_button and has no field on the target; only
        // its listener is kept here.
        view = source.findViewById(R.id.game_sub_stream);
        if (view != null) {
            gameSubStreamView = view;
            gameSubStreamView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.gameSubStreamClick();
                }
            });
        }
        // This view is required but bound only to a method, so the activity gets no field for it.
        view = Utils.findRequiredView(source, R.id.favorite_sub_stream, "method 'favoriteSubStreamClick'");
        favoriteSubStreamView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.favoriteSubStreamClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy is taken before super.unbind and before this.target is nulled, so the
        // activity's fields can still be cleared below.
        T target = this.target;
        super.unbind();
        this.target = null;

        target.subStreamButton = null;
        target.inventoryLibButton = null;
        target.profileSignInFragmentContainer = null;
        target.questCharacterHolder = null;
        target.questQuestionBubble = null;
        target.sideCharacterTextView = null;
        target.sideCharacterSubStreamImage = null;
        target.appExitButton = null;

        // These null checks match the two optional views from the constructor; the required views
        // are always set once the constructor has finished, so they are detached without checks.
        if (subStreamButtonView != null) {
            subStreamButtonView.setOnClickListener(null);
            subStreamButtonView = null;
        }
        inventoryLibButtonView.setOnClickListener(null);
        inventoryLibButtonView = null;
        questCharacterHolderView.setOnClickListener(null);
        questCharacterHolderView = null;
        questQuestionBubbleView.setOnClickListener(null);
        questQuestionBubbleView = null;
        appExitButtonView.setOnClickListener(null);
        appExitButtonView = null;
        if (gameSubStreamView != null) {
            gameSubStreamView.setOnClickListener(null);
            gameSubStreamView = null;
        }
        favoriteSubStreamView.setOnClickListener(null);
        favoriteSubStreamView = null;
    }
}
