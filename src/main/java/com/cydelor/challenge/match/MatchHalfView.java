/*
 * Shows a stack of up to three cards over a user list, where the front card follows a horizontal
 * drag and the two cards behind it grow toward the front as the drag lengthens. onTouch turns a
 * short, quick touch into onItemClick and a long or fast drag into animateSwipeEnd, which is the
 * same path the public swipe and peek methods take. The shared animating flag blocks new gestures
 * and animations while one runs. It is cleared by resetSwipe's end listener, by
 * SwipeAnimationListener after a peek, or by SwipeFinishRunnable after a full swipe, which also
 * removes the front user and lays the cards out again.
 */
package com.cydelor.challenge.match;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.challenge.R;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchHalfView extends RelativeLayout implements View.OnTouchListener {

    public interface OnItemTouchListener {
        void onSwiping(UserMatchModel scaleUser, float deltaX, float scaling);

        void onSwipedLeft(UserMatchModel scaleUser);

        void onSwipedRight(UserMatchModel scaleUser);

        void onItemClick(UserMatchModel scaleUser, int position);
    }

    private final String TAG = MatchHalfView.class.getSimpleName();

    /**
     * Index 0 is the front card and indexes 1 and 2 sit behind it; only the first two are ever
     * bound to users.
     */
    final MatchItemHalfView[] itemViews = new MatchItemHalfView[3];
    /**
     * Package-private so SwipeAnimationListener and SwipeFinishRunnable can clear it when their
     * animation work ends.
     */
    boolean animating = false;
    OnItemTouchListener itemTouchListener;
    /**
     * The front user is at index 0; a full swipe removes index 0 and an insert adds at index 0.
     */
    final List<UserMatchModel> users = new ArrayList<>();

    /**
     * After each gesture ends, this and touchStartTime hold the MIN_VALUE sentinels, so MOVE or UP
     * events arriving without a new DOWN are ignored.
     */
    private float touchStartX;
    private long touchStartTime;
    /**
     * Set to 1.2 times the measured width in onMeasure; it stays zero until the first measure.
     */
    private float swipeDistance;
    /**
     * When true, dispatchTouchEvent leaves the parent's interception alone.
     */
    private boolean scrolling;
    /**
     * When false, a drag past the swipe threshold springs back instead of leaving the stack.
     */
    private boolean enableSwiped = true;

    public MatchHalfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_view_match_half, this);
        itemViews[0] = (MatchItemHalfView) findViewById(R.id.miv_match_item_0);
        itemViews[1] = (MatchItemHalfView) findViewById(R.id.miv_match_item_1);
        itemViews[2] = (MatchItemHalfView) findViewById(R.id.miv_match_item_2);

        setOnTouchListener(this);
    }

    /**
     * Animates a back card to its resting slot over 200 ms: index 1 goes to translationY -0.07h,
     * scale 0.9 and alpha 0.75, and index 2 goes to -0.14h, 0.8 and 0.5. Animation starts from the
     * current values, so it also finishes a partial drag.
     */
    private void animateItemForward(int index) {
        PropertyValuesHolder yHolder =
                PropertyValuesHolder.ofFloat("translationY", itemViews[index].getTranslationY(), -getHeight() * 0.07f * index);
        PropertyValuesHolder scaleXHolder =
                PropertyValuesHolder.ofFloat("scaleX", itemViews[index].getScaleX(), 1.f - (0.1f * index));
        PropertyValuesHolder scaleYHolder =
                PropertyValuesHolder.ofFloat("scaleY", itemViews[index].getScaleY(), 1.f - (0.1f * index));

        PropertyValuesHolder alphaHolder =
                PropertyValuesHolder.ofFloat("alpha", itemViews[index].getAlpha(), 1.f - 0.25f * index);

        ObjectAnimator.ofPropertyValuesHolder(itemViews[index], yHolder, scaleXHolder, scaleYHolder, alphaHolder)
                .setDuration(200)
                .start();
    }

    /**
     * Moves a back card one slot forward while the front card leaves: index 1 goes to translation
     * 0, scale 1 and alpha 1, and index 2 goes to -0.07h, 0.9 and 0.75.
     */
    private void animateItemBackward(int index) {
        PropertyValuesHolder yHolder =
                PropertyValuesHolder.ofFloat("translationY", itemViews[index].getTranslationY(), -getHeight() * 0.07f * (index - 1));
        PropertyValuesHolder scaleXHolder =
                PropertyValuesHolder.ofFloat("scaleX", itemViews[index].getScaleX(), 1.f - (0.1f * (index - 1)));
        PropertyValuesHolder scaleYHolder =
                PropertyValuesHolder.ofFloat("scaleY", itemViews[index].getScaleY(), 1.f - (0.1f * (index - 1)));

        PropertyValuesHolder alphaHolder =
                PropertyValuesHolder.ofFloat("alpha", itemViews[index].getAlpha(), 1.f - 0.25f * (index - 1));

        ObjectAnimator.ofPropertyValuesHolder(itemViews[index], yHolder, scaleXHolder, scaleYHolder, alphaHolder)
                .setDuration(200)
                .start();

    }

    /**
     * Runs only from rest with no animation running; slides the front card to swipeDistance and
     * tilts it to 15° over 500 ms, with needRefresh true so the user is removed afterwards.
     */
    public void swipeRightOut() {
        if (itemViews[0].getTranslationX() != 0 || animating) {
            Log.d(TAG, "onRightAnimOut failed, translationX need zero");
            return;
        }

        animateSwipeEnd(0, swipeDistance, itemViews[0].getRotation(), 15f, 500, true);
    }

    /**
     * While a gesture is down or moving, this asks the parent not to intercept, so a scrolling
     * container cannot take over horizontal drags; the request is released on up or cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrolling) {
            return super.dispatchTouchEvent(ev);
        }
        final int action = ev.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a width of 1000 px gives 1200 px, enough for the card to leave the view
        // entirely.
        swipeDistance = MeasureSpec.getSize(widthMeasureSpec) * 1.2f;
    }

    /**
     * Always returns true so the whole gesture stays here; while animating, or with no users,
     * every event is swallowed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (animating || users.size() == 0) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchStartX == Float.MIN_VALUE && touchStartTime == Long.MIN_VALUE) {
                    Log.d(TAG, "need reset action x and time");
                    break;
                }

                float deltaX = event.getX() - touchStartX;
                itemViews[0].setTranslationX(deltaX);

                // For example, with a width of 1000 and deltaX 50, rotation is 15*50*8/1000 = 6°;
                // it saturates at ±15° once |deltaX| reaches width/8, the same distance as the
                // swipe threshold on release.
                float rotation = 15f * deltaX * 8 / getWidth();

                if (rotation > 15f) {
                    rotation = 15f;
                }

                if (rotation < -15f) {
                    rotation = -15f;
                }

                itemViews[0].setRotation(rotation);

                // Ranges from 0 to 1, so the back cards reach the next slot exactly when the tilt
                // saturates.
                float scale = Math.abs(rotation) / 15f;

                // Card 1 moves from 0.9 scale, -0.07h and 0.75 alpha at scale 0 to 1, 0 and 1 at
                // scale 1.
                itemViews[1].setScaleX(0.9f + 0.1f * scale);
                itemViews[1].setScaleY(0.9f + 0.1f * scale);
                itemViews[1].setTranslationY(-getHeight() * 0.07f * (1.f - scale));
                itemViews[1].setAlpha(0.75f + 0.25f * scale);

                // Card 2 goes from 0.8 to 0.9 in scale and from 0.5 to 0.75 in alpha.
                itemViews[2].setScaleX(0.8f + 0.1f * scale);
                itemViews[2].setScaleY(0.8f + 0.1f * scale);
                itemViews[2].setAlpha(0.5f + 0.25f * scale);
                // Simplifies to -0.07*height*(2-scale).
                itemViews[2].setTranslationY(-getHeight() * 0.07f - getHeight() * 0.07f * (1.f - scale));

                // animate like icons
                if (Math.abs(deltaX) > 8) {
                    // The 8 px dead zone matches the tap tolerance on release. Scaling is the
                    // fraction of swipeDistance travelled; for example, deltaX 300 with
                    // swipeDistance 1200 gives 0.25. The callback is skipped until measuring has
                    // set swipeDistance.
                    if (itemTouchListener != null && swipeDistance != 0) {
                        itemTouchListener.onSwiping(users.get(0), deltaX, deltaX / swipeDistance);
                    }
                    itemViews[0].updateSwipeAlpha(deltaX, scale);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchStartX == Float.MIN_VALUE && touchStartTime == Long.MIN_VALUE) {
                    Log.d(TAG, "need reset action x and time");
                    break;
                }

                // Reuses the deltaX declared in the MOVE case, which is legal because both cases
                // share the switch scope.
                deltaX = event.getX() - touchStartX;
                long dt = System.currentTimeMillis() - touchStartTime;
                // A tap is under 8 px and under 200 ms; resetSwipe still runs to settle the small
                // offset.
                if (Math.abs(deltaX) < 8 && dt < 200) {
                    if (this.itemTouchListener != null && users.size() > 0) {
                        this.itemTouchListener.onItemClick(users.get(0), 0);
                    }
                    resetSwipe(deltaX);
                } else {
                    // A swipe needs more than one eighth of the width, or a speed over 1 px/ms.
                    // For example, 60 px in 40 ms is 1.5 px/ms. If dt is 0, the division gives an
                    // infinity and counts as a swipe in that direction.
                    if (deltaX > getWidth() * 0.125 || deltaX / dt > 1) {
                        LogUtils.logDebug(TAG, "ACTION_UP right mEnableSwiped = " + enableSwiped);
                        if (enableSwiped) {
                            animateSwipeRight(deltaX);
                        } else {
                            resetSwipe(deltaX);
                        }
                    } else if (deltaX < -getWidth() * 0.125 || deltaX / dt < -1) {
                        LogUtils.logDebug(TAG, "ACTION_UP left mEnableSwiped = " + enableSwiped);
                        if (enableSwiped) {
                            animateSwipeLeft(deltaX);
                        } else {
                            resetSwipe(deltaX);
                        }
                    } else {
                        resetSwipe(deltaX);
                    }
                }
                // Sentinels mark the gesture as finished; see the checks at the top of MOVE and
                // UP.
                touchStartX = Float.MIN_VALUE;
                touchStartTime = Long.MIN_VALUE;
                break;
        }
        return true;
    }

    public void setEnableSwiped(boolean enableSwiped) {
        LogUtils.logDebug("MatchView", "setEnableSwiped mEnableSwiped = " + enableSwiped);
        this.enableSwiped = enableSwiped;
    }

    public void setOnItemTouchListener(OnItemTouchListener itemTouchListener) {
        this.itemTouchListener = itemTouchListener;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Moves the front card a quarter of swipeDistance; with needRefresh false,
     * SwipeAnimationListener clears animating and calls resetSwipe from that point, so the card
     * springs back and no user is removed.
     */
    public void swipeRightPeek() {
        if (itemViews[0].getTranslationX() != 0 || animating) {
            Log.d(TAG, "onRightAnimOut failed, translationX need zero");
            return;
        }

        animateSwipeEnd(0, swipeDistance / 4, itemViews[0].getRotation(), 15f, 500, false);
    }

    public void swipeLeftOut() {
        if (itemViews[0].getTranslationX() != 0 || animating) {
            Log.d(TAG, "onLeftAnimOut failed, translationX need zero");
            return;
        }

        animateSwipeEnd(0, -swipeDistance, itemViews[0].getRotation(), -15f, 500, true);
    }

    public void swipeLeftPeek() {
        if (itemViews[0].getTranslationX() != 0 || animating) {
            Log.d(TAG, "onRightAnimOut failed, translationX need zero");
            return;
        }

        animateSwipeEnd(0, -swipeDistance / 4, itemViews[0].getRotation(), -15f, 500, false);
    }

    /**
     * Puts one card in its resting state for the current list, or hides it when there are no more
     * than index users.
     */
    public void layoutItem(int index) {
        if (index >= itemViews.length) {
            return;
        }

        // set up wrapper scale / translation Y / alpha
        if (users.size() > index) {

            if (index == 0 || index == 1) {
                itemViews[index].setMatchUser(users.get(index));
            }

            // The click listener always goes to the front card, whichever index is being laid out.
            if (itemTouchListener != null) {
                itemViews[0].setClickListener(itemTouchListener);
            }

            // Indexes 0, 1 and 2 map to 0, 1 and 1, so the third card shares the second card's
            // scale and offset (0.9, -0.07h) but gets alpha 0.5.
            int multiplier = index < itemViews.length - 1 ? index : index - 1;
            itemViews[index].setScaleX(1.f - (0.1f * multiplier));
            itemViews[index].setScaleY(1.f - (0.1f * multiplier));
            itemViews[index].setTranslationX(0);
            itemViews[index].setTranslationY(-getHeight() * 0.07f * multiplier);
            itemViews[index].setRotation(0);
            itemViews[index].setAlpha(1.f - 0.25f * index);
            itemViews[index].setVisibility(View.VISIBLE);
        } else {
            itemViews[index].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finishes a user drag from its current offset to off-screen right over 250 ms.
     */
    private void animateSwipeRight(float deltaX) {
        animateSwipe(deltaX, swipeDistance, itemViews[0].getRotation(), 15f);
    }

    /**
     * Brings a user back in as the front card, sliding in from off-screen right.
     */
    public void pushUserFromRight(UserMatchModel user) {
        insertUser(user, swipeDistance);
    }

    private void animateSwipeLeft(float deltaX) {
        animateSwipe(deltaX, -swipeDistance, itemViews[0].getRotation(), -15f);
    }

    /**
     * Keeps the users whose gender equals the argument, in their order, and replaces the list with
     * a refresh.
     */
    public void filterUsersByGender(int gender) {
        List<UserMatchModel> newUsers = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            if (gender == users.get(i).gender) {
                newUsers.add(users.get(i));
            }
        }
        // A separate list is needed because setUsers with refresh clears users before appending.
        this.setUsers(newUsers, true);
    }

    /**
     * Animates the front card from x back to translation 0 and rotation 0 over 200 ms while the
     * back cards return to their slots. It does nothing while another animation runs, which is why
     * SwipeAnimationListener clears the flag before calling it.
     */
    void resetSwipe(float x) {
        if (animating) {
            LogUtils.logDebug(TAG, "On Animation  ing");
            return;
        }

        animating = true;
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", x, 0);
        PropertyValuesHolder rotHolder =
                PropertyValuesHolder.ofFloat("rotation", itemViews[0].getRotation(), 0);
        ObjectAnimator xAnim = ObjectAnimator.ofPropertyValuesHolder(
                itemViews[0], xHolder, rotHolder).setDuration(200);

        xAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This is the only place this animation clears the flag; the cancel callback
                // leaves it set.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        xAnim.start();
        animateItemForward(1);
        animateItemForward(2);

        // animate like icons
        itemViews[0].animateOutLikeIcons();
    }

    /**
     * Returns null when index is at or past the end of the list.
     */
    public UserMatchModel getUserAt(int index) {
        if (users != null && users.size() > index) {
            return users.get(index);
        }
        return null;
    }

    /**
     * Lays out from the last card to the front card.
     */
    public void layoutAllItems() {
        for (int i = itemViews.length - 1; i >= 0; i--) {
            layoutItem(i);
        }
    }

    public void pushUserFromLeft(UserMatchModel user) {
        insertUser(user, -swipeDistance);
    }

    /**
     * Refused when user is null, or while the front card is offset or animating and the list is
     * not empty.
     */
    public void insertUser(UserMatchModel user, float xX) {

        if ((itemViews[0].getTranslationX() != 0 || animating) && users.size() != 0 || user == null) {
            Log.d(TAG, "onAnimBack failed");
            return;
        }

        // The stack is first drawn in the arrangement it had before the insert: the new front card
        // is offset by xX, card 1 sits at the front slot, and card 2 is at scale 0.9 and -0.04h.
        // resetSwipe then animates every card into its slot.
        users.add(0, user);
        for (int i = itemViews.length - 1; i >= 0; i--) {
            if (users.size() > i) {
                if (i == 0 || i == 1) {
                    itemViews[i].setMatchUser(users.get(i));
                }
                itemViews[i].setScaleX(1.f - (0.1f * (i == itemViews.length - 1 ? 1 : 0)));
                itemViews[i].setScaleY(1.f - (0.1f * (i == itemViews.length - 1 ? 1 : 0)));
                itemViews[i].setTranslationX(i == 0 ? xX : 0);
                itemViews[i].setTranslationY(-getHeight() * 0.04f * (i == itemViews.length - 1 ? 1 : 0));
                itemViews[i].setRotation(0);
                itemViews[i].setVisibility(View.VISIBLE);
            } else {
                itemViews[i].setVisibility(View.INVISIBLE);
            }
        }

        resetSwipe(xX);
    }

    /**
     * Ending a user drag always removes the user, and it runs faster than the 500 ms programmatic
     * swipes.
     */
    private void animateSwipe(float x, float end, float rotation, float endRotation) {
        animateSwipeEnd(x, end, rotation, endRotation, 250, true);
    }

    /**
     * Does nothing while animating. The translation runs for duration and the tilt for duration/5,
     * so 500 ms gives a 100 ms tilt. Only the translation's listener decides the outcome:
     * needRefresh removes the user, and otherwise the card springs back from end.
     */
    private void animateSwipeEnd(float x, float end, float rotation, float endRotation, long duration, boolean needRefresh) {
        if (!animating) {
            animating = true;

            PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", x, end);
            PropertyValuesHolder rotHolder =
                    PropertyValuesHolder.ofFloat("rotation", rotation, endRotation);

            ObjectAnimator animX =
                    ObjectAnimator
                            .ofPropertyValuesHolder(itemViews[0], xHolder)
                            .setDuration(duration);

            final float endX = end;
            animX.addListener(new SwipeAnimationListener(this, needRefresh, endX));
            animX.start();

            ObjectAnimator.ofPropertyValuesHolder(itemViews[0], rotHolder).setDuration(duration / 5).start();

            animateItemBackward(1);
            animateItemBackward(2);
        }

    }

    /**
     * With refresh, the list is replaced; without it, users are appended behind the current cards
     * with no relayout, unless the list was empty, which forces a layout. The layout is posted, so
     * it runs later on the view's message queue rather than inside this call.
     */
    public void setUsers(List<UserMatchModel> newUsers, boolean refresh) {
        if (refresh) {
            users.clear();
        }

        if (CollectionUtils.isEmpty(users)) {
            refresh = true;
        }

        if (newUsers != null) {
            users.addAll(newUsers);
        }

        if (refresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    layoutAllItems();
                }
            });
        }
    }

    /**
     * Returns null for an index past the three cards.
     */
    public MatchItemHalfView getItemView(int index) {
        if (index < itemViews.length) {
            return itemViews[index];
        }
        return null;
    }

}
