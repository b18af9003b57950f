/*
 * Shows a user's profile when it is opened from the like list. Dislike, like and super-like
 * buttons sit in the toolbar row, and their clicks are passed to a LikeClickListener. The
 * super-like button flips between its icon and a count text, and that count comes from a
 * SuperLikeCountProvider. The count is refreshed after the views are built and each time the
 * profile is shown. Hiding fades the root view out. At the start it notifies a LikePageListener
 * and the image listener, and at the end it hides the fragment and notifies the listener again.
 * The base onBackClick starts the hide, and the isShowing and isHiding flags make it ignore back
 * presses during either animation.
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
 * 从Like列表进入的Profile界面
 * <p>
 * A {@link Fragment} subclass to show user profile.
 */
public class LikePageProfileFragment extends MatcherProfileFragment
        implements View.OnClickListener {

    private View likeButton;
    private View dislikeButton;
    private View superLikeIcon;
    private TextView superLikeCountText;
    /**
     * Gets onShow when the exit animation starts. Gets onHide only after the fragment has actually
     * been hidden at the end of that animation.
     */
    protected LikePageListener likePageListener;
    private ViewFlipAnimation superLikeAnimator;
    private FrameLayout superLikeContainer;
    private LikeClickListener likeClickListener;
    /**
     * Read each time the count is updated. While it is null, updateSuperLikeCount does nothing.
     */
    private SuperLikeCountProvider superLikeCountProvider;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On API 23 and later, the root is padded by the status bar height so that its content
        // starts below the bar. Nothing is padded if there is no activity.
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootView.setPadding(0, ResourceUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        profileView.setBackgroundColor(Color.TRANSPARENT);
        dislikeButton = toolbarView.findViewById(R.id.iv_dislike);
        dislikeButton.setOnClickListener(this);
        likeButton = toolbarView.findViewById(R.id.iv_like);
        likeButton.setOnClickListener(this);
        superLikeIcon = toolbarView.findViewById(R.id.iv_super_like);
        superLikeContainer = toolbarView.findViewById(R.id.fl_super_like);
        superLikeCountText = toolbarView.findViewById(R.id.tv_super_like_bg);
        superLikeContainer.setOnClickListener(this);
        superLikeAnimator = new ViewFlipAnimation();
        // With INFINITE repeat, the flip keeps running until cancel is called, which onClick does
        // for a super-like tap.
        superLikeAnimator.setRepeatCount(Animation.INFINITE);
        superLikeAnimator.setViews(superLikeIcon, superLikeCountText);
        shareButton.setVisibility(View.VISIBLE);
        // The base onCreateView has already run onProfileShown, but superLikeAnimator was still
        // null at that point, so that refresh was skipped. This call fills in the count now that
        // the views exist.
        if (superLikeCountProvider != null) {
            updateSuperLikeCount(superLikeCountProvider.getSuperLikeCount());
        }
        return rootView;
    }

    @Override
    protected void onProfileShown() {
        if (rootView != null) {
            AnimationUtils2.fadeInScale(rootView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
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

            // Refreshes the count on every later show, for example after the fragment is unhidden.
            if (superLikeAnimator != null && superLikeCountProvider != null) {
                updateSuperLikeCount(superLikeCountProvider.getSuperLikeCount());
            }
        }
    }

    @Override
    protected void onProfileHidden() {
        if (rootView != null) {
            AnimationUtils2.fadeOutScale(rootView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isHiding = true;
                    if (likePageListener != null) {
                        // This is sent as the exit starts, so the listener can react while the
                        // profile is still fading out.
                        likePageListener.onShow();
                    }

                    if (imageListener != null) {
                        // Passes the URL of the head image currently on screen, so the caller
                        // receives the picture the user was last looking at.
                        imageListener.onUserImageReady(userInfo.uid, userInfo.getHeadImageUrl(profileView.getCurrentHeadImageIndex()));
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isHiding = false;
                    // If the fragment was removed or hidden while the animation ran, it is not
                    // hidden again and onHide is not sent.
                    if (isAdded() && !isHidden()) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (fragmentManager != null) {
                                fragmentManager.beginTransaction().hide(LikePageProfileFragment.this).commitAllowingStateLoss();
                            }
                            if (likePageListener != null) {
                                likePageListener.onHide();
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
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when no listener is set. Each id is checked on its own, and only one of
        // them can match a given view.
        if (likeClickListener != null) {
            if (view.getId() == R.id.iv_dislike) {
                likeClickListener.onDislikeClick(view);
            }
            if (view.getId() == R.id.iv_like) {
                likeClickListener.onLikeClick(view);
            }
            if (view.getId() == R.id.fl_super_like) {
                // Stops the endless flip before the tap is passed on.
                superLikeAnimator.cancel();
                likeClickListener.onSuperLikeClick(view);
            }
        }
    }

    /**
     * Reads the current count from the provider and always shows it as text, using previousCount
     * only when that count is zero. The callers here pass the provider's own value, so with count
     * 3 the text is "3" and startFlip(0) runs. A call with count 0 and previousCount 1 runs
     * startFlip(1). With both at 0, no flip is started.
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

    public void setLikeClickListener(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    public void setSuperLikeCountProvider(SuperLikeCountProvider superLikeCountProvider) {
        this.superLikeCountProvider = superLikeCountProvider;
    }

    @Override
    public void onRightActionClick() {
        // Only the report choice acts. It calls openChat, which shows the report dialog for the
        // user; the unmatch and remove-all choices are left empty.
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

    public interface LikePageListener {
        void onShow();

        void onHide();
    }

    /**
     * Each callback receives the view that was tapped.
     */
    public interface LikeClickListener {
        void onDislikeClick(View likeIcon);

        void onLikeClick(View likeIcon);

        void onSuperLikeClick(View superLikeIcon);
    }

    /**
     * Queried on every count update, and the result sets both the text and whether a flip starts.
     */
    public interface SuperLikeCountProvider {
        int getSuperLikeCount();
    }
}
