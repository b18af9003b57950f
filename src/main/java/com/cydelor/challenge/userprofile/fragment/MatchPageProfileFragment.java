/*
 * Shows a user's profile when it is opened from the match page. It has the same dislike, like and
 * super-like toolbar buttons and super-like count flip as the like-page variant. For entrance and
 * exit, AnimationUtils2.playEnterAnimation and playExitAnimation move the image pager, info
 * layout, toolbar and top bar, rather than fading the whole root. The profile background stays
 * transparent while the views move and turns white once the entrance ends. The image index
 * indicator is only touched when there is more than one image. The exit notifies a
 * MatchPageListener and the image listener at the start, then hides the fragment, sends onHide and
 * cancels the super-like flip. The base onBackClick starts the exit, and the isShowing and
 * isHiding flags make it consume back presses during either animation.
 */
package com.cydelor.challenge.userprofile.fragment;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.AnimationUtils2;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.widget.ViewFlipAnimation;
import com.cydelor.common.utils.ResourceUtils;

/**
 * A {@link Fragment} subclass to show user profile.
 */
public class MatchPageProfileFragment extends MatcherProfileFragment
        implements View.OnClickListener {

    private View likeButton;
    private View dislikeButton;
    private View superLikeIcon;
    private TextView superLikeCountText;
    /**
     * Gets onShow when the exit animation starts, and onHide after the fragment has been hidden at
     * its end.
     */
    protected MatchPageListener matchPageListener;
    private ViewFlipAnimation superLikeAnimator;
    private FrameLayout superLikeContainer;
    private MatchClickListener likeClickListener;
    /**
     * Read on each count refresh. If it is null, updateSuperLikeCount leaves the count text and
     * flip unchanged.
     */
    private MatchSuperLikeCountProvider superLikeCountProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        shareButton.setVisibility(View.VISIBLE);
        profileView.setBackgroundColor(Color.TRANSPARENT);
        dislikeButton = toolbarView.findViewById(R.id.iv_dislike);
        dislikeButton.setOnClickListener(this);
        likeButton = toolbarView.findViewById(R.id.iv_like);
        likeButton.setOnClickListener(this);
        superLikeIcon = toolbarView.findViewById(R.id.iv_super_like);
        superLikeContainer = toolbarView.findViewById(R.id.fl_super_like);
        superLikeCountText = toolbarView.findViewById(R.id.tv_super_like_bg);
        superLikeContainer.setOnClickListener(this);
        // The flip alternates between the super-like icon and the count text, and INFINITE repeat
        // keeps it going until cancel.
        superLikeAnimator = new ViewFlipAnimation();
        superLikeAnimator.setRepeatCount(Animation.INFINITE);
        superLikeAnimator.setViews(superLikeIcon, superLikeCountText);
        // On API 23 and later, the root is padded by the status bar height so the content starts
        // below the bar.
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootView.setPadding(0, ResourceUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        // The base onCreateView has already called onProfileShown, but superLikeAnimator was null
        // at that point and the refresh was skipped. This call shows the first count.
        if (superLikeCountProvider != null) {
            updateSuperLikeCount(superLikeCountProvider.getSuperLikeCount());
        }
        return rootView;
    }

    @Override
    protected void onProfileShown() {
        // This checks profileView rather than rootView because every step below works on
        // profileView's children.
        if (profileView != null) {
            profileView.setBackgroundColor(Color.TRANSPARENT);
            // The default head image layout is hidden on entry, but the exit animation list
            // includes it, so it animates out with the rest.
            profileView.defaultHeadImageLayout.setVisibility(View.INVISIBLE);
            // With one image or none, the indicator's visibility is left as it is. With two or
            // more, it becomes visible.
            if (profileView.indexIndicator.getSize() > 1) {
                profileView.indexIndicator.setVisibility(View.VISIBLE);
            }

            AnimationUtils2.playEnterAnimation(getContext(), new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isShowing = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // isShowing is cleared only while the activity is still alive. If the activity
                    // is finishing, it stays true and the base onBackClick keeps returning true.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        profileView.setBackgroundColor(Color.WHITE);
                        isShowing = false;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            },  profileView.viewPagerContainer, profileView.userInfoLayout,
                    toolbarView, topBarView);

            // Refreshes the count each time the profile is shown, which restarts the flip when the
            // count is positive.
            if (superLikeAnimator != null && superLikeCountProvider != null) {
                updateSuperLikeCount(superLikeCountProvider.getSuperLikeCount());
            }
        }
    }

    @Override
    protected void onProfileHidden() {
        if (profileView != null) {
            // The background is made transparent before the exit, just as it is before the entry.
            profileView.setBackgroundColor(Color.TRANSPARENT);
            if (profileView.indexIndicator.getSize() > 1) {
                profileView.indexIndicator.setVisibility(View.INVISIBLE);
            }

            AnimationUtils2.playExitAnimation(getContext(), new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isHiding = true;

                    if (matchPageListener != null) {
                        // This is sent as the exit starts, while the views are still moving out.
                        matchPageListener.onShow();
                    }

                    if (imageListener != null) {
                        // Sends the URL of the head image currently on screen, so the caller can
                        // show the same picture.
                        imageListener.onUserImageReady(userInfo.uid, userInfo.getHeadImageUrl(profileView.getCurrentHeadImageIndex()));
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isHiding = false;
                    // If the fragment was removed or hidden during the animation, it is neither
                    // hidden again nor reported through onHide.
                    if (isAdded() && !isHidden()) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (fragmentManager != null) {
                                fragmentManager.beginTransaction().hide(MatchPageProfileFragment.this).commitAllowingStateLoss();
                            }
                            if (matchPageListener != null) {
                                matchPageListener.onHide();
                            }
                        }
                    }

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            },  profileView.viewPagerContainer, profileView.userInfoLayout,
                    profileView.defaultHeadImageLayout, toolbarView, topBarView);

            // This stops the endless flip as the exit begins; the next onProfileShown restarts it
            // if the count is above zero.
            if (superLikeAnimator != null) {
                superLikeAnimator.cancel();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored without a listener. The ids are checked separately, and at most one
        // matches.
        if (likeClickListener != null) {
            if (view.getId() == R.id.iv_dislike) {
                likeClickListener.onDislikeClick(view);
            }
            if (view.getId() == R.id.iv_like) {
                likeClickListener.onLikeClick(view);
            }
            if (view.getId() == R.id.fl_super_like) {
                superLikeAnimator.cancel();
                likeClickListener.onSuperLikeClick(view);
            }
        }
    }

    /**
     * Shows the provider's current count as text. It starts startFlip(0) when the count is
     * positive, or startFlip(1) when the count is 0 and previousCount is 1. Callers here pass the
     * provider's own value, so a count of 2 gives text "2" and flip 0, while a count of 0 starts
     * no flip.
     */
    public void updateSuperLikeCount(int previousCount) {
        if (superLikeAnimator != null && superLikeCountProvider != null) {
            int superLikeCount = superLikeCountProvider.getSuperLikeCount();
            superLikeCountText.setText(superLikeCount + "");
            superLikeCountText.setVisibility(View.VISIBLE);

            if (superLikeCount > 0) {
                superLikeAnimator.startFlip(0);
            } else if (previousCount == 1) {
                superLikeAnimator.startFlip(1);
            }
        }
    }

    public void setLikeClickListener(MatchClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    public void setSuperLikeCountProvider(MatchSuperLikeCountProvider superLikeCountProvider) {
        this.superLikeCountProvider = superLikeCountProvider;
    }

    @Override
    public void onRightActionClick() {
        // Only the report choice acts, by calling openChat, which shows the report dialog.
        Dialogs.showMatchMoreMenu(getActivity(), new Dialogs.MoreActionListener() {
            @Override
            public void onUnmatch() {

            }

            @Override
            public void onReport() {
                openChat();
            }

            @Override
            public void onRemoveAll() {

            }
        });
    }

    public interface MatchPageListener {
        void onShow();

        void onHide();
    }

    /**
     * Each callback receives the toolbar view that was tapped.
     */
    public interface MatchClickListener {
        void onDislikeClick(View likeIcon);

        void onLikeClick(View likeIcon);

        void onSuperLikeClick(View superLikeIcon);
    }

    /**
     * Queried on every count refresh.
     */
    public interface MatchSuperLikeCountProvider {
        int getSuperLikeCount();
    }
}
