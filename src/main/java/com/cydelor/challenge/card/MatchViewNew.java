/*
 * Drives a stack of four card views over an ordered user list, with the head of the list on the
 * front card. A drag moves and tilts the front card while the cards behind grow toward the slot
 * above, and on release the gesture is taken as a tap, a swipe off to either side, or a snap back.
 * Button exits, peeks and pushes of a returning user reuse the same animators, and a shared
 * animating flag stops a new animation from starting, and swallows touches, while one runs. When a
 * card leaves, the head user is removed, every slot is laid out again from the list, and the
 * SwipeListener learns the direction.
 */
package com.cydelor.challenge.card;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.util.AnimationUtils2;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Match View which controls swipe movement of a stack of card views.
 */

public class MatchViewNew extends RelativeLayout implements View.OnTouchListener {
    private final String tag = MatchViewNew.class.getSimpleName();

    /**
     * Receives taps, drag progress and finished swipes; every call site checks it for null, so it
     * may stay unset.
     */
    private SwipeListener itemTouchListener;
    /**
     * Slot i mirrors userList entry i; a slot with no matching entry is made invisible.
     */
    private final MatchItemViewNew[] matchItems = new MatchItemViewNew[4]; // Top down
    /**
     * Set to 1.2 times the measured width, so it stays 0 until the first measure pass, and
     * onSwiping is skipped while it is 0.
     */
    private float flyDistance; // Fly distance when card slide off to left or right.
    /**
     * Degrees; a drag of one eighth of the width reaches it, e.g. 125 px on a 1000 px wide view.
     */
    private final float maxRotation = 15; // Max rotation for card.
    /**
     * Set to Float.MIN_VALUE, with downTime at Long.MIN_VALUE, after each release; that pair marks
     * a gesture with no fresh down, whose moves and release are ignored.
     */
    private float downX; // Down X position when touch start.
    private long downTime; // Down time when touch start.
    /**
     * While true, the parent's touch interception is left alone, so the parent can take the
     * gesture.
     */
    private boolean scrolling;

    /**
     * Set by each animation entry point and cleared when it ends; while set, touches are swallowed
     * and new animations do not start.
     */
    private boolean animating = false;
    /**
     * When false, a touch release past the swipe thresholds snaps the card back; animateOutLeft
     * and animateOutRight do not read it.
     */
    private boolean enableSwiped = true;
    /**
     * Entry 0 is the front card's user; swipes remove from the head and pushUser inserts there.
     */
    private final List<UserMatchModel> userList = new ArrayList<>();
    /**
     * Pulse on the front card's super-like circle; hideSuperLike ends it.
     */
    ObjectAnimator superLikeAnimator;

    public MatchViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_match_new, this);
        matchItems[0] = findViewById(R.id.miv_match_item_0);
        matchItems[1] = findViewById(R.id.miv_match_item_1);
        matchItems[2] = findViewById(R.id.miv_match_item_2);
        matchItems[3] = findViewById(R.id.miv_match_item_3);

        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 1.2 times the width moves the front card more than a full width sideways, e.g. 1200 px
        // for a 1000 px width.
        flyDistance = 1.2f * MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Unless scrolling is set, a down or move asks the parent not to intercept so horizontal
        // drags reach the cards, and up or cancel hands interception back.
        if (!scrolling) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are consumed but ignored while an animation runs or the list is empty, which
        // also means userList.get(0) below always has an entry.
        if (animating || userList.size() == 0) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                matchItems[0].showButtons();
                // The sentinel pair means this release has no down of its own, so there is no
                // offset to measure.
                if (downX == Float.MIN_VALUE && downTime == Long.MIN_VALUE) {
                    Log.d(tag, "need reset action x and time");
                    break;
                }

                float offsetX = event.getX() - downX;
                long currentTime = System.currentTimeMillis();
                long passTime = currentTime - downTime;
                // Tap: under 8 px of travel within 200 ms; the card still snaps back to undo any
                // small drag.
                if (Math.abs(offsetX) < 8 && passTime < 200) { // Click event.
                    if (itemTouchListener != null && userList.size() > 0) {
                        itemTouchListener.onItemClick(userList.get(0), 0);
                    }
                    animateReset(offsetX);
                } else if (offsetX > 0.125 * getWidth() || offsetX / passTime > 1) { // Slide off to right.
                    LogUtils.log("MatchView", "ACTION_UP right mEnableSwiped = " + enableSwiped);
                    if (enableSwiped) {
                        animateSwipeRight(offsetX);
                    } else {
                        animateReset(offsetX);
                    }
                } else if (offsetX < -0.125 * getWidth() || offsetX / passTime < -1) { // Slide off to left.
                    LogUtils.log("MatchView", "ACTION_UP left mEnableSwiped = " + enableSwiped);
                    if (enableSwiped) {
                        animateSwipeLeft(offsetX);
                    } else {
                        animateReset(offsetX);
                    }
                } else { // Reset the view.
                    animateReset(offsetX);
                }

                // These sentinels make any further move or release of this gesture a no-op until
                // the next down.
                downX = Float.MIN_VALUE;
                downTime = Long.MIN_VALUE;

                break;
            case MotionEvent.ACTION_MOVE:
                if (downX == Float.MIN_VALUE && downTime == Long.MIN_VALUE) {
                    Log.d(tag, "need reset action x and time");
                    break;
                }

                offsetX = event.getX() - downX;
                matchItems[0].setTranslationX(offsetX);
                // Tilt grows 8 times faster than a linear ramp across the width: on a 1000 px view
                // a 62.5 px drag gives 7.5 degrees, and 125 px or more is clamped at 15.
                float offsetRotation = offsetX * maxRotation * 8 / getWidth();
                if (offsetRotation > maxRotation) {
                    offsetRotation = maxRotation;
                }
                if (offsetRotation < -maxRotation) {
                    offsetRotation = -maxRotation;
                }
                matchItems[0].setRotation(offsetRotation);

                // Drag progress from 0 to 1 taken from the clamped tilt; at 1, slot 1 reaches
                // scale 1, offset 0 and alpha 1, and slot 2 reaches slot 1's rest values of 0.9,
                // 0.07 of the height and 0.75.
                float percentage = Math.abs(offsetRotation) / maxRotation;

                matchItems[1].setScaleX(0.9f + 0.1f * percentage);
                matchItems[1].setScaleY(0.9f + 0.1f * percentage);
                matchItems[1].setTranslationY(getHeight() * 0.07f * (1 - percentage));

                matchItems[1].setAlpha(0.75f + 0.25f * percentage);

                matchItems[1].showButtons();

                matchItems[2].setScaleX(0.8f + 0.1f * percentage);
                matchItems[2].setScaleY(0.8f + 0.1f * percentage);
                matchItems[2].setAlpha(0.50f + 0.25f * percentage);
                matchItems[2].setTranslationY(getHeight() * 0.07f + getHeight() * 0.07f * (1 - percentage));
                // Slot 3 only fades, from 0.25 to 0.5, since it already shares slot 2's scale and
                // offset.
                matchItems[3].setAlpha(0.25f + 0.25f * percentage);

                // Drags within 8 px send no progress; the fraction passed is signed, e.g. 300 px
                // over a 1200 px fly distance gives 0.25.
                if (Math.abs(offsetX) > 8) {
                    if (itemTouchListener != null && flyDistance != 0) {
                        itemTouchListener.onSwiping(userList.get(0), offsetX, offsetX / flyDistance);
                    }

                    matchItems[0].updateSwipeAlpha(offsetX, percentage);
                }

                break;
            default:
                break;
        }

        return true;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setEnableSwiped(boolean enabled) {
        LogUtils.log("MatchView", "setEnableSwiped mEnableSwiped = " + enabled);
        enableSwiped = enabled;
    }

    /**
     * Animate card reset to the center position.
     */
    private void animateReset(float fromX) {
        // Slot 1's buttons are hidden even when the reset is skipped because an animation is
        // running.
        matchItems[1].hideButtons();
        if (!animating) {
            animating = true;
            PropertyValuesHolder positionHolderX = PropertyValuesHolder.ofFloat("translationX", fromX, 0);
            PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat("rotation", matchItems[0].getRotation(), 0);
            ObjectAnimator objectAnimatorPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(matchItems[0], positionHolderX, rotationHolder).setDuration(200);
            objectAnimatorPropertyValuesHolder.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Empty
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the front card's animation clears the flag; the stack animations
                    // started below have the same 200 ms duration.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Empty
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Empty
                }
            });
            objectAnimatorPropertyValuesHolder.start();
            // Slots 1 and 2 return to their rest scale, offset and alpha.
            resetStackItem(1);
            resetStackItem(2);
            // The last slot keeps slot 2's scale and offset at rest, so only its alpha returns.
            ObjectAnimator.ofFloat(matchItems[3], "alpha", matchItems[3].getAlpha(), 1 - 0.25f * 3).setDuration(200).start();
            matchItems[0].playDismissAnimation();
        }
    }

    /**
     * Animates one slot back to its rest values over 200 ms: offset of 0.07 of the height times
     * the index, scale 1 minus 0.1 times it, alpha 1 minus 0.25 times it; for slot 2 that is 0.14
     * of the height, 0.8 and 0.5.
     */
    private void resetStackItem(int index) {
        PropertyValuesHolder translateHolder = PropertyValuesHolder.ofFloat("translationY", matchItems[index].getTranslationY(), getHeight() * 0.07f * index);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", matchItems[index].getScaleX(), 1 - 0.1f * index);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", matchItems[index].getScaleY(), 1 - 0.1f * index);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", matchItems[index].getAlpha(), 1 - 0.25f * index);
        ObjectAnimator.ofPropertyValuesHolder(matchItems[index], translateHolder, scaleXHolder, scaleYHolder, alphaHolder).setDuration(200).start();
    }

    /**
     * Animate card to slide off to left, with other card appear forward.
     */
    public void animateOutLeft() {
        // Starts only with the front card at rest and nothing animating, and runs at 500 ms
        // against 250 ms for a touch swipe.
        if (matchItems[0].getTranslationX() == 0 && !animating) {
            animateSwipeWithDuration(0, -flyDistance, matchItems[0].getRotation(), -maxRotation, 500, true);
        } else {
            Log.d(tag, "onLeftAnimOut failed, translationX need zero");
        }
    }

    /**
     * Animate card to slide off to right, with other card appear forward.
     */
    public void animateOutRight() {
        // Same as animateOutLeft toward the right edge.
        if (matchItems[0].getTranslationX() == 0 && !animating) {
            animateSwipeWithDuration(0, flyDistance, matchItems[0].getRotation(), maxRotation, 500, true);
        } else {
            Log.d(tag, "onRightAnimOut failed, translationX need zero");
        }
    }

    /**
     * Animate card to slide to right by a certain offset distance, then back to the center.
     */
    public void peekRight() {
        // Goes a quarter of the fly distance, e.g. 300 px for 1200 px, and passes false so the
        // card comes back instead of leaving.
        if (matchItems[0].getTranslationX() == 0 && !animating) {
            animateSwipeWithDuration(0, flyDistance / 4, matchItems[0].getRotation(), maxRotation, 500, false);
        } else {
            Log.d(tag, "onRightAnimOut failed, translationX need zero");
        }
    }

    /**
     * Animate card to slide to left by a certain offset distance, then back to the center.
     */
    public void peekLeft() {
        // Mirror of peekRight to the left.
        if (matchItems[0].getTranslationX() == 0 && !animating) {
            animateSwipeWithDuration(0, -flyDistance / 4, matchItems[0].getRotation(), -maxRotation, 500, false);
        } else {
            Log.d(tag, "onRightAnimOut failed, translationX need zero");
        }
    }

    /**
     * Animate push a card forward, with horizontal offset to left.
     */
    public void pushFromLeft(UserMatchModel matchModel) {
        // Starts the card one fly distance to the left and slides it in to the centre.
        pushUser(matchModel, -flyDistance);
    }

    /**
     * Animate push a card forward, with horizontal offset to right.
     */
    public void pushFromRight(UserMatchModel matchModel) {
        pushUser(matchModel, flyDistance);
    }

    /**
     * Puts a user back on top and slides the front card in from fromX. It runs when the front card
     * is at rest and nothing animates, or whenever the list is empty, but never for a null model.
     * Slots are placed first, then animateReset carries the front card from fromX to the centre
     * and slots 1 and 2 to rest.
     */
    public void pushUser(UserMatchModel matchModel, float fromX) {
        if (!((matchItems[0].getTranslationX() == 0 && !animating) || userList.size() == 0) || (matchModel == null)) {
            Log.d(tag, "onAnimBack failed");
            return;
        }

        // The pushed user becomes entry 0, so every later entry shifts one slot back.
        userList.add(0, matchModel);
        for (int i = matchItems.length - 1; i >= 0; i--) {
            if (userList.size() > i) {
                // Only the two top items get user data
                if (i == 0 || i == 1) {
                    matchItems[i].setMatchUser(userList.get(i), i);
                }

                // Slot 2 starts at scale 0.9 and 0.04 of the height down; the other slots start at
                // full scale and offset 0.
                matchItems[i].setScaleX(1 - (i == 2 ? 1 : 0) * 0.1f);
                matchItems[i].setScaleY(1 - (i == 2 ? 1 : 0) * 0.1f);
                matchItems[i].setTranslationX(i == 0 ? fromX : 0);
                matchItems[i].setTranslationY(getHeight() * 0.04f * (i == 2 ? 1 : 0));
                matchItems[i].setRotation(0);
                matchItems[i].setVisibility(View.VISIBLE);
            } else {
                matchItems[i].setVisibility(View.INVISIBLE);
            }
        }

        // The reset starts from fromX because the front card was just placed there.
        animateReset(fromX);
    }

    private void animateSwipeLeft(float fromX) {
        animateSwipe(fromX, -flyDistance, matchItems[0].getRotation(), -maxRotation);
    }

    private void animateSwipeRight(float fromX) {
        animateSwipe(fromX, flyDistance, matchItems[0].getRotation(), maxRotation);
    }

    /**
     * Touch swipes run at 250 ms and always dismiss the front card.
     */
    private void animateSwipe(float fromX, final float toX, float fromRotation, float toRotation) {
        animateSwipeWithDuration(fromX, toX, fromRotation, toRotation, 250, true);
    }

    /**
     * Common path for swipes, exits and peeks: the front card slides to toX over duration while
     * slots 1 to 3 move up one place. With dismissTopCard the head user is dropped at the end and
     * the stack rebuilt; without it the card is reset from toX.
     */
    private void animateSwipeWithDuration(float fromX, final float toX, float fromRotation, float toRotation, long duration, final boolean dismissTopCard) {
        if (!animating) {
            animating = true;

            // Translate gradually
            PropertyValuesHolder toX1 = PropertyValuesHolder.ofFloat("translationX", fromX, toX);
            PropertyValuesHolder toRotation1 = PropertyValuesHolder.ofFloat("rotation", fromRotation, toRotation);

            ObjectAnimator xAnimator = ObjectAnimator.ofPropertyValuesHolder(matchItems[0], toX1).setDuration(duration);
            xAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Empty
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (dismissTopCard) {
                        // Posting runs the list change and rebuild on a later turn of the view's
                        // message queue, after this animator callback returns.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                UserMatchModel userMatchModel = null;
                                // With an empty list the listener receives a null user.
                                if (userList.size() > 0) {
                                    userMatchModel = userList.remove(0);
                                }

                                // The views return to rest with the shortened list, so the user
                                // from slot 1 now shows on the front card in place of the one that
                                // flew off.
                                refreshStack();

                                // Cleared before the listener runs, so a listener may start
                                // another animation, such as pushUser, at once.
                                animating = false;
                                if (itemTouchListener != null) {
                                    // Direction comes from the sign of toX; a toX of 0, as when
                                    // flyDistance is still unmeasured, counts as right.
                                    if (toX < 0) {
                                        itemTouchListener.onSwipedLeft(userMatchModel);
                                    } else {
                                        itemTouchListener.onSwipedRight(userMatchModel);
                                    }
                                }

                                matchItems[0].resetViews();
                            }
                        });
                    } else {
                        // Must be cleared first, since animateReset does nothing while the flag is
                        // set.
                        animating = false;
                        animateReset(toX);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Empty
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Empty
                }
            });
            xAnimator.start();

            // Tilt completes in a fifth of the slide time, e.g. 50 ms for a 250 ms swipe.
            ObjectAnimator.ofPropertyValuesHolder(matchItems[0], toRotation1).setDuration(duration / 5).start();

            // Each card behind moves into the slot above it.
            animateStackItem(1);
            animateStackItem(2);
            animateStackItem(3);
        }
    }

    /**
     * Animates a slot to the rest values of the slot above over 200 ms; e.g. slot 1 goes to offset
     * 0, scale 1, alpha 1, and slot 3 to 0.14 of the height, 0.8 and 0.5.
     */
    private void animateStackItem(int index) {
        PropertyValuesHolder translateHolder = PropertyValuesHolder.ofFloat("translationY", matchItems[index].getTranslationY(), getHeight() * 0.07f * (index - 1));
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", matchItems[index].getScaleX(), 1 - 0.1f * (index - 1));
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", matchItems[index].getScaleY(), 1 - 0.1f * (index - 1));
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", matchItems[index].getAlpha(), 1 - 0.25f * (index - 1));
        ObjectAnimator.ofPropertyValuesHolder(matchItems[index], translateHolder, scaleXHolder, scaleYHolder, alphaHolder).setDuration(200).start();
    }

    /**
     * Load user list to create card stack.
     */
    public void refreshStack() {
        // Slots are laid out from back to front; then the front card gets the listener and shows
        // its buttons while slots 1 and 2 hide theirs.
        for (int i = matchItems.length - 1; i >= 0; i--) {
            refreshItem(i);
        }
        if (itemTouchListener != null) {
            matchItems[0].setClickListener(itemTouchListener);
        }
        matchItems[0].showButtons();
        matchItems[1].hideButtons();
        matchItems[2].hideButtons();
    }

    /**
     * Places slot i at its rest values: scale and offset step by 0.1 and 0.07 of the height per
     * slot, but slot 3 takes slot 2's step, while alpha keeps stepping by 0.25. E.g. slot 3 gets
     * scale 0.8, offset 0.14 of the height and alpha 0.25. Indexes of 4 or more are ignored, and a
     * slot without a user is made invisible.
     */
    public void refreshItem(int i) {
        // Each call stops the super-like pulse, so any refresh ends it.
        hideSuperLike();
        if (i < matchItems.length) {
            if (userList.size() > i) {
                // Only the two top items get user data
                if (i == 0 || i == 1) {
                    LogUtils.log("refreshItem", i + ":" + userList.get(i).distance);
                    matchItems[i].setMatchUser(userList.get(i), i);
                    // The gift animation plays only on the front card and only when the config
                    // enables it.
                    if (i == 0 && ChallengeConfig.isGiftShakeEnabled(getContext())) {
                        matchItems[i].giftLottie.playAnimation();
                    }
                }

                matchItems[i].setScaleX(1 - (i < matchItems.length - 1 ? i : i - 1) * 0.1f);
                matchItems[i].setScaleY(1 - (i < matchItems.length - 1 ? i : i - 1) * 0.1f);
                matchItems[i].setTranslationX(0);
                matchItems[i].setTranslationY(getHeight() * 0.07f * (i < matchItems.length - 1 ? i : i - 1));
                matchItems[i].setRotation(0);
                matchItems[i].setAlpha(1 - 0.25f * i);
                matchItems[i].setVisibility(View.VISIBLE);
            } else {
                matchItems[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Replaces the list when clearList is true, else appends. The view is made visible only for a
     * non-empty users list and is never hidden here; the rebuild is posted, so it runs after this
     * call returns.
     */
    public void setUsers(List<UserMatchModel> users, boolean clearList) {
        if (clearList) {
            userList.clear();
        }

        if (!CollectionUtils.isEmpty(users)) {
            userList.addAll(users);
            setVisibility(View.VISIBLE);
        }

        post(new Runnable() {
            @Override
            public void run() {
                refreshStack();
            }
        });
    }

    public ImageView getSuperLikeItem() {
        return matchItems[0].superLikeButton;
    }

    /**
     * Shows and pulses the circle on the front card; hideSuperLike and every refreshItem stop it.
     */
    public void showSuperLike() {
        getItemView(0).superLikeCircle.setVisibility(VISIBLE);
        superLikeAnimator = AnimationUtils2.createPulseAnimator(getItemView(0).superLikeCircle);
        superLikeAnimator.start();
    }

    public void hideSuperLike() {
        getItemView(0).superLikeCircle.setVisibility(GONE);
        if (superLikeAnimator != null) {
            superLikeAnimator.end();
        }
    }

    public void setOnItemTouchListener(SwipeListener listener) {
        itemTouchListener = listener;
    }

    /**
     * Returns null past the end of the list instead of throwing.
     */
    public UserMatchModel getUser(int position) {
        return (userList == null || userList.size() <= position) ? null : userList.get(position);
    }

    public MatchItemViewNew getItemView(int position) {
        // Returns null for positions of 4 or more.
        return position < matchItems.length ? matchItems[position] : null;
    }

    /**
     * Callback interface to handle swipe event.
     */
    public interface SwipeListener {
        /**
         * Gets the user removed from the head after a left swipe or exit; null if the list was
         * already empty.
         */
        void onSwipedLeft(UserMatchModel user);

        /**
         * Sent during a drag past 8 px; percentage is the signed offset over the fly distance, so
         * its size passes 1 only beyond 1.2 widths of travel.
         */
        void onSwiping(UserMatchModel userMatchModel, float currentX, float percentage);

        /**
         * Sent on a tap of the front card; this view always passes index 0.
         */
        void onItemClick(UserMatchModel userMatchModel, int index);

        /**
         * Right-hand counterpart of onSwipedLeft, also sent when toX is 0.
         */
        void onSwipedRight(UserMatchModel user);
    }
}
