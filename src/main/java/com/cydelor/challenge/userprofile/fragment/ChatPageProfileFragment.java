/*
 * Shows a user's profile when it is opened from a chat page, and reuses the base fragment's layout
 * and back handling. The base onCreateView builds the views and then calls onProfileShown, which
 * here plays a fade-and-scale entrance. A back press reaches onProfileHidden, which fades the root
 * view out and then hides this fragment through fragmentManager. The isShowing and isHiding flags
 * are set during these animations so that the base onBackClick consumes back presses until they
 * finish. The right title button opens a chat more-menu, and its choices are passed to an optional
 * ChatPageListener.
 */
package com.cydelor.challenge.userprofile.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.challenge.util.AnimationUtils2;
import com.cydelor.challenge.util.Dialogs;

/**
 * 从聊天界面进入的Profile界面
 * <p>
 * A {@link Fragment} subclass to show user profile.
 */
public class ChatPageProfileFragment extends MatcherProfileFragment {

    /**
     * Optional. Every use checks it for null first, so menu choices do nothing with it when it is
     * absent.
     */
    private ChatPageListener pageListener;
    private boolean autoShowDialog;
    /**
     * Defaults to true. It is combined with fromSource to form the last argument of the chat
     * more-menu.
     */
    private boolean allowChatCheck = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must run first because it assigns rootView, shareButton and toolbarView,
        // which the next lines use.
        super.onCreateView(inflater, container, savedInstanceState);
        shareButton.setVisibility(View.VISIBLE);
        // The chat variant has no use for the toolbar row, which the like and match variants fill
        // with their dislike, like and super-like buttons.
        toolbarView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    protected void onProfileShown() {
        // This runs from the base onCreateView and again each time the fragment is unhidden, so a
        // null root view is skipped.
        if (rootView != null) {
            AnimationUtils2.fadeInScale(rootView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // While this is true, the base onBackClick returns true without starting a
                    // hide, so a back press during the entrance is consumed.
                    isShowing = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isShowing = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @Override
    protected void onProfileHidden() {
        if (rootView != null) {
            AnimationUtils2.fadeOutScale(rootView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isHiding = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isHiding = false;
                    // The animation ends asynchronously, so the activity may be finishing by then.
                    // commitAllowingStateLoss lets the hide go through even after the state has
                    // been saved.
                    if (getActivity() != null && !getActivity().isFinishing() && fragmentManager != null) {
                        fragmentManager.beginTransaction().hide(ChatPageProfileFragment.this).commitAllowingStateLoss();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @Override
    public void onRightActionClick() {
        // The final argument is true only when allowChatCheck is set and the profile was not
        // opened from the rank source. For example, with fromSource
        // "show_matcher_profile_from_rank" it is false even though allowChatCheck is true.
        Dialogs.showChatMatchMoreMenu(getActivity(), new Dialogs.MoreActionListener() {
            @Override
            public void onUnmatch() {
                if (pageListener != null) {
                    pageListener.onShow();
                }
            }

            @Override
            public void onReport() {
                if (pageListener != null) {
                    pageListener.onHide();
                }
                // openChat in the base shows the report dialog for the user's uid.
                openChat();
            }

            @Override
            public void onRemoveAll() {

            }
        }, autoShowDialog, allowChatCheck && !"show_matcher_profile_from_rank".equals(fromSource));
    }

    /**
     * Receives the unmatch choice as onShow, and the report choice as onHide before the report
     * dialog opens.
     */
    public interface ChatPageListener {
        void onShow();

        void onHide();
    }
}
