/*
 * Animates chat list rows for a RecyclerView. For ReceiveHolder and SendHolder rows it animates
 * the avatar, message body and fail text separately, and other holder types finish their add and
 * remove work at once. RecyclerView first queues requests through animateAdd, animateRemove,
 * animateMove and animateChange. runPendingAnimations() then starts removals at once, starts moves
 * and changes at once or after the removals, and starts additions after the removals. Each
 * finished animation takes its holder out of the running lists and the runningSets map, then calls
 * dispatchFinishedIfIdle(), which reports completion only once every list is empty.
 */
package com.cydelor.challenge.widget.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cydelor.challenge.push.chat.ChatMessageAdapter;
import com.cydelor.challenge.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Item animator for the chat list that animates the pieces of a ReceiveHolder or SendHolder (head,
 * body and fail text) rather than the whole row. Other holder types get no add or remove
 * animation, and their bookkeeping runs at once. Work moves through three stages: the pending
 * lists, then batches taken by runPendingAnimations() that have not started yet, then the running lists.
 */
public class PairItemAnimator extends SimpleItemAnimator {

    /**
     * Filled by the queueing methods and emptied by runPendingAnimations(). Between the two calls these lists are the
     * only record of queued work.
     */
    private ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    /**
     * Holders whose avatar, body and fail text animateAdd already put into the hidden start pose;
     * endAnimation and endAnimations undo that pose when they drop an entry from here.
     */
    private ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    /**
     * Each entry's itemView has already been translated back to its old position, so dropping an
     * entry without animating must reset the translation to 0.
     */
    private ArrayList<MoveInfo> pendingMoves = new ArrayList<>();
    /**
     * An entry leaves this list, or a batch in changesList, only once both its oldHolder and
     * newHolder have been cleared to null by endChangeAnimationForHolder.
     */
    private ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();

    /**
     * Batches copied out of the pending lists by runPendingAnimations(). Each batch stays here until its runnable has
     * started every entry, so isRunning() reports busy and endAnimation(holder) or endAnimations() can still find an entry that has not
     * started.
     */
    private ArrayList<ArrayList<RecyclerView.ViewHolder>> additionsList = new ArrayList<>();
    private ArrayList<ArrayList<MoveInfo>> movesList = new ArrayList<>();
    private ArrayList<ArrayList<ChangeInfo>> changesList = new ArrayList<>();

    /**
     * Running lists: a holder is added just before its animation starts and removed in that
     * animation's end listener, and isRunning() checks all four.
     */
    private ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    private ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();
    private ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    private ArrayList<RecyclerView.ViewHolder> changeAnimations = new ArrayList<>();
    /**
     * Maps a holder to the AnimatorSet animating it so that cancelRunningSet can stop it; moves
     * use the view's ViewPropertyAnimator and are never stored here, and a change stores one set
     * under each of its two holders.
     */
    private HashMap<RecyclerView.ViewHolder, Animator> runningSets = new HashMap<>();

    /**
     * Values are milliseconds, as passed to setDuration. Additions have no field of their own and
     * also run for getRemoveDuration(), the removal duration.
     */
    private long removeDuration = 250;
    private long moveDuration = 250;
    private long changeDuration = 250;
    /**
     * Static, so every instance shares the one interpolator, created on first use in
     * prepareForAnimation.
     */
    private static TimeInterpolator sInterpolator;

    /**
     * Read once when the animator is built; a layout direction change after that is not seen by
     * the pivot choices below.
     */
    private boolean isRtl = ActivityUtils.isRtlLayout();

    /**
     * View.animate() hands back the same animator object each time, so resetting the interpolator
     * keeps a reused view from keeping one set by earlier work. endAnimation(holder) then settles anything
     * already in flight or queued for this holder before it is queued again.
     */
    private void prepareForAnimation(RecyclerView.ViewHolder holder) {
        // The default interpolator of a plain ValueAnimator is captured once and reused for every
        // prepared view.
        if (sInterpolator == null) {
            sInterpolator = new ValueAnimator().getInterpolator();
        }

        holder.itemView.animate().setInterpolator(sInterpolator);
        endAnimation(holder);
    }

    @Override
    public void runPendingAnimations() {
        // Each flag is taken before its list is cleared below, so the later stages can still tell
        // what was queued in this pass.
        boolean removalsPending = !pendingRemovals.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean additionsPending = !pendingAdditions.isEmpty();
        // Nothing queued: returns without calling dispatchAnimationsFinished().
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            return;
        }

        // Removals never wait; they start first, so the delays chosen below are measured from
        // their start.
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();

        if (movesPending) {
            // The batch is copied and the pending list cleared, so moves queued while this batch
            // waits form a batch of their own.
            final ArrayList<MoveInfo> moves = new ArrayList<>(pendingMoves);
            movesList.add(moves);
            pendingMoves.clear();
            Runnable mover = new Runnable() {
                @Override
                public void run() {
                    for (MoveInfo moveInfo : moves) {
                        animateMoveImpl(moveInfo.holder, moveInfo.fromX, moveInfo.fromY,
                                moveInfo.toX, moveInfo.toY);
                    }
                    // Once every entry has started, the batch is dropped; from then on isRunning()
                    // sees these holders through moveAnimations.
                    moves.clear();
                    movesList.remove(moves);
                }
            };
            // With removals in the same pass, moves are posted to the next animation frame with
            // zero delay rather than run inline; moves.get(0) cannot fail because movesPending was
            // true.
            if (removalsPending) {
                View view = moves.get(0).holder.itemView;
                ViewCompat.postOnAnimationDelayed(view, mover, 0);
            } else {
                // Without removals the moves start synchronously inside this call.
                mover.run();
            }
        }

        if (changesPending) {
            final ArrayList<ChangeInfo> changes = new ArrayList<>(pendingChanges);
            changesList.add(changes);
            pendingChanges.clear();
            Runnable changer = new Runnable() {
                @Override
                public void run() {
                    for (ChangeInfo change : changes) {
                        animateChangeImpl(change);
                    }
                    changes.clear();
                    changesList.remove(changes);
                }
            };
            // With removals in the same pass, changes are handed to w.a with getRemoveDuration(). changes.get(0)
            // cannot fail, because changesPending was true.
            if (removalsPending) {
                View view = changes.get(0).oldHolder.itemView;
                ViewCompat.postOnAnimationDelayed(view, changer, getRemoveDuration());
            } else {
                // Without removals the changes start synchronously inside this call.
                changer.run();
            }
        }

        if (additionsPending) {
            // Copied and cleared like the moves, so the runnable starts exactly the holders queued
            // before this pass.
            final ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
            additionsList.add(additions);
            pendingAdditions.clear();
            Runnable adder = new Runnable() {
                @Override
                public void run() {
                    for (RecyclerView.ViewHolder holder : additions) {
                        animateAddImpl(holder);
                    }
                    additions.clear();
                    additionsList.remove(additions);
                }
            };
            // If anything else was queued in this pass, the additions are always posted, even when
            // the delay works out to 0; otherwise they run inline.
            if (removalsPending || movesPending || changesPending) {
                // additions only wait for the removals to finish
                long totalDelay = removalsPending ? getRemoveDuration() : 0;
                if (movesPending) {
                    getMoveDuration();
                }
                if (changesPending) {
                    getChangeDuration();
                }
                // Example: removals pending gives a delay of getRemoveDuration(), 250 ms; only
                // moves or changes pending gives 0, which still defers the additions to the next
                // animation frame.
                View view = additions.get(0).itemView;
                ViewCompat.postOnAnimationDelayed(view, adder, totalDelay);
            } else {
                adder.run();
            }
        }
    }

    /**
     * dispatchAnimationsFinished() is reached only when isRunning() reports no pending, batched or running work. Every finish path
     * must therefore remove its holder from its list before calling this.
     */
    void dispatchFinishedIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Pivots put the body's scale origin on its outer edge. For ReceiveHolder that is the left
     * edge, or the right edge when isRtl is set. SendHolder mirrors this. The head fades in while
     * sliding up from the same offset animateAdd(item) gave it at queue time.
     */
    void animateAddImpl(final RecyclerView.ViewHolder holder) {
        // These stay null for holder types other than ReceiveHolder and SendHolder, which sends
        // the method to the immediate-finish branch below.
        View itemView;
        View headView = null;
        View bodyView = null;
        View failView = null;

        if (holder instanceof ChatMessageAdapter.ReceiveHolder) {
            ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) holder;
            headView = receiveHolder.avatarContainer;
            bodyView = receiveHolder.msgContainer;
            failView = receiveHolder.failText;
            if (isRtl) {
                bodyView.setPivotX(bodyView.getMeasuredWidth());
            } else {
                bodyView.setPivotX(0.0f);
            }
            // The vertical pivot is the middle of the body; for example a measured height of 80
            // gives a pivot of 40, so the body grows out from the centre of its outer edge.
            bodyView.setPivotY(bodyView.getMeasuredHeight() / 2.0f);
            // The fail text scales from its left edge whatever the holder type or isRtl.
            failView.setPivotX(0.0f);
            failView.setPivotY(failView.getMeasuredHeight() / 2.0f);
        } else if (holder instanceof ChatMessageAdapter.SendHolder) {
            ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) holder;
            headView = sendHolder.avatarImage;
            bodyView = sendHolder.msgContent;
            failView = sendHolder.failText;
            if (isRtl) {
                bodyView.setPivotX(0.0f);
            } else {
                bodyView.setPivotX(bodyView.getMeasuredWidth());
            }
            failView.setPivotX(0.0f);
            failView.setPivotY(failView.getMeasuredHeight() / 2.0f);
            bodyView.setPivotY(bodyView.getMeasuredHeight() / 2.0f);
        }

        // The local named itemView holds the head view here, not holder.itemView; whether it is
        // null decides between animating and finishing at once.
        itemView = headView;

        // Added before the null check; the else branch takes it out again right after dispatching,
        // so the lists stay balanced in both branches.
        addAnimations.add(holder);
        if (itemView != null) {
            // The head's start offset is max((body height - head height) / 2, head height / 2);
            // for example body 120 and head 40 give max(40, 20) = 40, body 50 and head 40 give
            // max(5, 20) = 20.
            ObjectAnimator alphaTranYAnim = ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                    PropertyValuesHolder.ofFloat("translationY", Math.max((bodyView.getMeasuredHeight() - itemView.getMeasuredHeight()) / 2.0f, itemView.getMeasuredHeight() / 2.0f), 0));
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);

            ObjectAnimator bodyAnim = ObjectAnimator.ofPropertyValuesHolder(bodyView, scaleXHolder, scaleYHolder);
            ObjectAnimator failAnim = ObjectAnimator.ofPropertyValuesHolder(failView, scaleXHolder, scaleYHolder);
            final View finalHeadView = headView;
            final View finalBodyView = bodyView;
            final View finalFailView = failView;

            final AnimatorSet set = new AnimatorSet();
            // Head fade-and-slide, body scale and fail-text scale run together, so they share one
            // start, one end and one set of listeners.
            set.playTogether(alphaTranYAnim, bodyAnim, failAnim);
            // Additions take their duration from getRemoveDuration().
            set.setDuration(getRemoveDuration()).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Reported when the set really starts, which can be after the posted delay,
                    // not when it was queued.
                    dispatchAddStarting(holder);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled set jumps straight to the final pose, so a view cut off by
                    // endAnimation or endAnimations is never left half faded or half scaled.
                    finalHeadView.setAlpha(1);
                    finalHeadView.setTranslationY(0);
                    finalBodyView.setScaleX(1);
                    finalBodyView.setScaleY(1);
                    finalFailView.setScaleX(1);
                    finalFailView.setScaleY(1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    set.removeListener(this);
                    // AnimatorSet calls onAnimationEnd after onAnimationCancel as well, so this
                    // bookkeeping runs for both natural and cancelled finishes.
                    dispatchAddFinished(holder);
                    // Both removals must happen before the idle check, or isRunning() would still
                    // count this holder and the final dispatch would be skipped.
                    runningSets.remove(holder);
                    addAnimations.remove(holder);
                    dispatchFinishedIfIdle();
                }
            });

            // Registered before start() so that cancelRunningSet can find the set as soon as it
            // begins.
            runningSets.put(holder, set);
            set.start();
        } else {
            // Rows without a head view show at once: the add is reported finished and no animator
            // is created.
            dispatchAddFinished(holder);
            addAnimations.remove(holder);
            dispatchFinishedIfIdle();
        }
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        // The current translation is added, so a holder still moving from an earlier pass starts
        // from where it is drawn; for example fromY 100 with translationY -30 becomes 70.
        fromX += (int) view.getTranslationX();
        fromY += (int) holder.itemView.getTranslationY();
        // Called only after the translation has been read, because endAnimation resets the
        // translation of any move already pending or batched for this holder.
        prepareForAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // No net movement: dispatchMoveFinished(holder) is called, nothing is queued, and false is returned.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is pushed back to where it was drawn; for example a move from y 70 to y 200
        // gives deltaY 130 and translationY -130, so after layout it still shows at 70.
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        // The stored from values include the translation added above, so animateMoveImpl gets the
        // same delta that was used here.
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    void animateMoveImpl(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Only the axes that moved are animated, each back to a translation of 0, the view's new
        // layout position.
        if (deltaX != 0) {
            view.animate().translationX(0);
        }
        if (deltaY != 0) {
            view.animate().translationY(0);
        }
        // view.animate() returns the same animator as the two calls above, so the duration and
        // listener set here apply to both axis animations.
        final ViewPropertyAnimator animation = view.animate();
        // Added before start() so isRunning() reports busy during the whole move.
        moveAnimations.add(holder);
        animation.setDuration(getMoveDuration()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                dispatchMoveStarting(holder);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel the moved axes snap to 0 so the row sits at its laid-out position.
                if (deltaX != 0) {
                    view.setTranslationX(0);
                }
                if (deltaY != 0) {
                    view.setTranslationY(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener is cleared because the ViewPropertyAnimator belongs to the view and
                // is reused, and it would otherwise call this listener for later animations of the
                // same view.
                animation.setListener(null);
                dispatchMoveFinished(holder);
                moveAnimations.remove(holder);
                dispatchFinishedIfIdle();
            }
        }).start();
    }

    /**
     * Ends every trace of item: running view animations, pending entries, and entries in unstarted
     * batches. Each removed entry gets the callback its stage would have made (j, l, h or dispatchChangeFinished(item,
     * ...)), with its visuals reset. Running lists are cleared last, then the idle check runs.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        final View view = item.itemView;
        // Stops an in-flight move on the itemView, and cancelRunningSet stops any add, remove or
        // change set for this holder; their listeners put the views into the final pose.
        view.animate().cancel();
        cancelRunningSet(item);
        View headView = null;
        View bodyView = null;
        View failView = null;
        if (item instanceof ChatMessageAdapter.ReceiveHolder) {
            ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) item;
            headView = receiveHolder.avatarContainer;
            bodyView = receiveHolder.msgContainer;
            failView = receiveHolder.failText;
        } else if (item instanceof ChatMessageAdapter.SendHolder) {
            ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) item;
            headView = sendHolder.avatarImage;
            bodyView = sendHolder.msgContent;
            failView = sendHolder.failText;
        }

        // The three views are set together by the instanceof branches, so a non-null head means
        // body and fail text are non-null too.
        if (headView != null) {
            headView.animate().cancel();
            bodyView.animate().cancel();
            failView.animate().cancel();
        }
        // Walking backward lets entries be removed during the loop without skipping the next one.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                // A pending move has not started, so undoing its offset and reporting it finished
                // is all that is needed.
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(item);
                pendingMoves.remove(i);
            }
        }
        // Each pending change involving this holder has only the matching side ended; the entry is
        // dropped once neither side is left.
        removeChangeInfosFor(pendingChanges, item);
        // A pending removal has not changed the views yet; the pose is restored and the removal
        // reported finished without any animation.
        if (pendingRemovals.remove(item)) {
            if (headView != null) {
                headView.setAlpha(1);
                headView.setTranslationX(0);
                bodyView.setScaleX(1);
                bodyView.setScaleY(1);
                failView.setScaleX(1);
                failView.setScaleY(1);
            }
            dispatchRemoveFinished(item);
        }
        // Undoes the hidden start pose set by animateAdd, so the row appears fully shown at once.
        if (pendingAdditions.remove(item)) {
            if (headView != null) {
                headView.setAlpha(1);
                headView.setTranslationY(0);
                bodyView.setScaleX(1);
                bodyView.setScaleY(1);
                failView.setScaleX(1);
                failView.setScaleY(1);
            }
            dispatchAddFinished(item);
        }
        // Batches taken by runPendingAnimations() but not yet started are cleaned the same way,
        // and a batch left empty is dropped so isRunning() no longer counts it.
        for (int i = changesList.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesList.get(i);
            removeChangeInfosFor(changes, item);
            if (changes.isEmpty()) {
                changesList.remove(i);
            }
        }
        // Walking backward over the batches keeps removing an emptied batch at index i safe.
        for (int i = movesList.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                if (moveInfo.holder == item) {
                    view.setTranslationY(0);
                    view.setTranslationX(0);
                    dispatchMoveFinished(item);
                    moves.remove(j);
                    if (moves.isEmpty()) {
                        movesList.remove(i);
                    }
                    // Only the first matching entry in each batch is handled before going on to
                    // the next batch.
                    break;
                }
            }
        }
        // An addition in an unstarted batch is also still in its hidden start pose, so it gets the
        // same reset as a pending one.
        for (int i = additionsList.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> additions = additionsList.get(i);
            if (additions.remove(item)) {
                if (headView != null) {
                    headView.setAlpha(1);
                    headView.setTranslationY(0);
                    bodyView.setScaleX(1);
                    bodyView.setScaleY(1);
                    failView.setScaleX(1);
                    failView.setScaleY(1);
                }
                dispatchAddFinished(item);
                if (additions.isEmpty()) {
                    additionsList.remove(i);
                }
            }
        }

        // Clears the running lists even if the cancel listeners above already removed the holder,
        // so the idle check that follows sees the final state.
        removeAnimations.remove(item);
        addAnimations.remove(item);
        changeAnimations.remove(item);
        moveAnimations.remove(item);
        dispatchFinishedIfIdle();
    }

    /**
     * getChangeDuration(), getMoveDuration() and getRemoveDuration() report the fixed change, move and removal durations.
     */
    @Override
    public long getChangeDuration() {
        return changeDuration;
    }

    @Override
    public long getMoveDuration() {
        return moveDuration;
    }

    @Override
    public long getRemoveDuration() {
        return removeDuration;
    }

    /**
     * Removals are only queued here and always accepted. Their animation starts in runPendingAnimations().
     */
    @Override
    public boolean animateRemove(RecyclerView.ViewHolder item) {
        prepareForAnimation(item);
        pendingRemovals.add(item);
        return true;
    }

    /**
     * Puts the pieces into the starting pose that animateAddImpl animates from: head transparent
     * and offset by the same max(...) value, body and fail text scaled to 0. The item shows in
     * that pose until runPendingAnimations() runs.
     */
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder item) {
        // Any earlier work for this holder is ended first, because endAnimation would otherwise
        // undo the start pose set below.
        prepareForAnimation(item);

        View headView = null;
        View bodyView = null;
        View failView = null;

        if (item instanceof ChatMessageAdapter.ReceiveHolder) {
            ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) item;
            headView = receiveHolder.avatarContainer;
            bodyView = receiveHolder.msgContainer;
            failView = receiveHolder.failText;
            if (isRtl) {
                bodyView.setPivotX(bodyView.getMeasuredWidth());
            } else {
                bodyView.setPivotX(0.0f);
            }
            failView.setPivotX(0.0f);
            failView.setPivotY(failView.getMeasuredHeight() / 2.0f);
            bodyView.setPivotY(bodyView.getMeasuredHeight() / 2.0f);
        } else if (item instanceof ChatMessageAdapter.SendHolder) {
            ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) item;
            headView = sendHolder.avatarImage;
            bodyView = sendHolder.msgContent;
            failView = sendHolder.failText;
            if (isRtl) {
                bodyView.setPivotX(0);
            } else {
                bodyView.setPivotX(bodyView.getMeasuredWidth());
            }
            bodyView.setPivotY(bodyView.getMeasuredHeight() / 2.0f);
            failView.setPivotX(0.0f);
            failView.setPivotY(failView.getMeasuredHeight() / 2.0f);
        }

        if (headView != null) {
            // The same max(...) offset as in animateAddImpl, so the slide starts exactly where
            // this pose leaves the head; for example body 120 and head 40 give 40.
            float translate = Math.max((bodyView.getMeasuredHeight() - headView.getMeasuredHeight()) / 2.0f, headView.getMeasuredHeight() / 2.0f);
            headView.setAlpha(0);
            headView.setTranslationY(translate);
            bodyView.setScaleX(0);
            bodyView.setScaleY(0);
            failView.setScaleX(0);
            failView.setScaleY(0);
        }

        // Holders of other types are queued too and are finished without animation in
        // animateAddImpl.
        pendingAdditions.add(item);
        return true;
    }

    @Override
    public boolean isRunning() {
        // True while any pending list, unstarted batch or running list has an entry; this is the
        // test dispatchFinishedIfIdle() and endAnimations() rely on.
        return !pendingRemovals.isEmpty() ||
                !pendingChanges.isEmpty() ||
                !pendingMoves.isEmpty() ||
                !pendingAdditions.isEmpty() ||
                !moveAnimations.isEmpty() ||
                !removeAnimations.isEmpty() ||
                !addAnimations.isEmpty() ||
                !changeAnimations.isEmpty() ||
                !movesList.isEmpty() ||
                !additionsList.isEmpty() ||
                !changesList.isEmpty();
    }

    /**
     * Ends both sides of one change; each side that is still set is cleared and gets its own
     * dispatchChangeFinished call.
     */
    private void endChangeAnimation(ChangeInfo info) {
        RecyclerView.ViewHolder holder;
        holder = info.oldHolder;
        if (holder != null) {
            endChangeAnimationForHolder(info, holder);
        }
        holder = info.newHolder;
        if (holder != null) {
            endChangeAnimationForHolder(info, holder);
        }
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // Same holder on both sides: the change is handled as a plain move, and its result is
        // returned.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }

        View oldHead = null;
        View oldBody = null;
        View oldFail = null;
        if (oldHolder instanceof ChatMessageAdapter.ReceiveHolder) {
            ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) oldHolder;
            oldHead = receiveHolder.avatarContainer;
            oldBody = receiveHolder.msgContainer;
            oldFail = receiveHolder.failText;
        } else if (oldHolder instanceof ChatMessageAdapter.SendHolder) {
            ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) oldHolder;
            oldHead = sendHolder.avatarImage;
            oldBody = sendHolder.msgContent;
            oldFail = sendHolder.failText;
        }

        // Read before prepareForAnimation, which may cancel and reset this holder's translation.
        float prevTranslationX = oldHolder.itemView.getTranslationX();
        float prevTranslationY = oldHolder.itemView.getTranslationY();
        prepareForAnimation(oldHolder);
        // The old translation is subtracted from the layout delta; for example fromY 0, toY 100
        // and translationY 20 give deltaY 80.
        int deltaX = (int) (toX - fromX - prevTranslationX);
        int deltaY = (int) (toY - fromY - prevTranslationY);

        // Puts back the translation that prepareForAnimation may have reset, so the old row stays
        // where it was drawn.
        oldHolder.itemView.setTranslationX(prevTranslationX);
        oldHolder.itemView.setTranslationY(prevTranslationY);

        if (oldHead != null) {
            float headAlpha = oldBody.getAlpha();
            float headTranY = oldBody.getTranslationY();

            oldHead.setAlpha(headAlpha);
            oldHead.setTranslationY(headTranY);
        }

        if (oldBody != null) {
            float bodyScaleX = oldBody.getScaleX();
            float bodyScaleY = oldBody.getScaleY();

            oldBody.setScaleX(bodyScaleX);
            oldBody.setScaleY(bodyScaleY);
        }

        if (oldFail != null) {
            float failScaleX = oldFail.getScaleX();
            float failScaleY = oldFail.getScaleY();

            oldFail.setScaleX(failScaleX);
            oldFail.setScaleY(failScaleY);
        }

        // The new row is placed over the old one's position; for example deltaY 80 gives
        // translationY -80, which animateChangeImpl later animates to 0.
        if (newHolder != null) {
            prepareForAnimation(newHolder);
            newHolder.itemView.setTranslationX(-deltaX);
            newHolder.itemView.setTranslationY(-deltaY);
        }

        View newHead = null;
        View newBody = null;
        View newFail = null;
        if (newHolder instanceof ChatMessageAdapter.ReceiveHolder) {
            ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) newHolder;
            newHead = receiveHolder.avatarContainer;
            newBody = receiveHolder.msgContainer;
            newFail = receiveHolder.failText;
        } else if (newHolder instanceof ChatMessageAdapter.SendHolder) {
            ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) newHolder;
            newHead = sendHolder.avatarImage;
            newBody = sendHolder.msgContent;
            newFail = sendHolder.failText;
        }

        if (newHead != null) {
            float headAlpha = newHead.getAlpha();
            float headTranY = newHead.getTranslationY();

            newHead.setAlpha(headAlpha);
            newHead.setTranslationY(headTranY);
        }

        if (newBody != null) {
            float bodyScaleX = newBody.getScaleX();
            float bodyScaleY = newBody.getScaleY();

            newBody.setScaleX(bodyScaleX);
            newBody.setScaleY(bodyScaleY);
        }
        if (newFail != null) {
            float failScaleX = newBody.getScaleX();
            float failScaleY = newBody.getScaleY();

            newFail.setScaleX(failScaleX);
            newFail.setScaleY(failScaleY);
        }

        // Only queued here; returning true asks RecyclerView to call runPendingAnimations().
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));

        return true;
    }

    /**
     * Ends all work at once. Pending entries are settled first. If nothing then remains, it
     * returns without calling dispatchAnimationsFinished(). Otherwise batches are drained, running animations are
     * cancelled, and dispatchAnimationsFinished() is called.
     */
    @Override
    public void endAnimations() {
        // Pending moves have not started, so resetting the translation and reporting the move
        // finished is enough.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            view.setTranslationY(0);
            view.setTranslationX(0);
            dispatchMoveFinished(item.holder);
            pendingMoves.remove(i);
        }
        // Pending removals are reported finished with no change to their views, which a pending
        // removal has not touched yet.
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingRemovals.get(i);
            dispatchRemoveFinished(item);
            pendingRemovals.remove(i);
        }
        // Pending additions are still in the hidden start pose from animateAdd, so the pose is
        // undone before reporting.
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = pendingAdditions.get(i);

            View headView = null;
            View bodyView = null;
            View failView = null;
            if (item instanceof ChatMessageAdapter.ReceiveHolder) {
                ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) item;
                headView = receiveHolder.avatarContainer;
                bodyView = receiveHolder.msgContainer;
                failView = receiveHolder.failText;
            } else if (item instanceof ChatMessageAdapter.SendHolder) {
                ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) item;
                headView = sendHolder.avatarImage;
                bodyView = sendHolder.msgContent;
                failView = sendHolder.failText;
            }

            if (headView != null) {
                headView.setAlpha(1);
                headView.setTranslationY(0);
                bodyView.setScaleX(1);
                bodyView.setScaleY(1);
                failView.setScaleX(1);
                failView.setScaleY(1);
            }
            dispatchAddFinished(item);
            pendingAdditions.remove(i);
        }
        // endChangeAnimation clears and reports each side; the list is then emptied in one step.
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo item = pendingChanges.get(i);
            endChangeAnimation(item);
        }
        pendingChanges.clear();
        // With nothing batched or running left, it returns here without
        // dispatchAnimationsFinished().
        if (!isRunning()) {
            return;
        }

        // Unstarted move batches: each entry is reset and reported, and a batch is removed by
        // reference once it is empty.
        for (int i = movesList.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                View view = moveInfo.holder.itemView;
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(moveInfo.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    movesList.remove(moves);
                }
            }
        }
        // Unstarted addition batches get the same reset as pending additions before being reported
        // finished.
        for (int i = additionsList.size() - 1; i >= 0; i--) {
            ArrayList<RecyclerView.ViewHolder> additions = additionsList.get(i);
            for (int j = additions.size() - 1; j >= 0; j--) {
                RecyclerView.ViewHolder item = additions.get(j);
                View headView = null;
                View bodyView = null;
                View failView = null;
                if (item instanceof ChatMessageAdapter.ReceiveHolder) {
                    ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) item;
                    headView = receiveHolder.avatarContainer;
                    bodyView = receiveHolder.msgContainer;
                    failView = receiveHolder.failText;
                } else if (item instanceof ChatMessageAdapter.SendHolder) {
                    ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) item;
                    headView = sendHolder.avatarImage;
                    bodyView = sendHolder.msgContent;
                    failView = sendHolder.failText;
                }

                if (headView != null) {
                    headView.setAlpha(1);
                    headView.setTranslationY(0);
                    bodyView.setScaleX(1);
                    bodyView.setScaleY(1);
                    failView.setScaleX(1);
                    failView.setScaleY(1);
                }
                dispatchAddFinished(item);
                additions.remove(j);
                if (additions.isEmpty()) {
                    additionsList.remove(additions);
                }
            }
        }
        // Each change in an unstarted batch has both sides ended through endChangeAnimation.
        for (int i = changesList.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesList.get(i);
            for (int j = changes.size() - 1; j >= 0; j--) {
                ChangeInfo change = changes.get(j);
                endChangeAnimation(change);
                if (changes.isEmpty()) {
                    changesList.remove(changes);
                }
            }
        }

        // Running animations are cancelled last; for each holder both its tracked set and its
        // itemView animator are cancelled, and the set listeners reset views and report each
        // holder finished.
        cancelAnimations(removeAnimations);
        cancelAnimations(moveAnimations);
        cancelAnimations(addAnimations);
        cancelAnimations(changeAnimations);

        // Reported here without a further isRunning() check.
        dispatchAnimationsFinished();
    }

    /**
     * The old and new holders get separate AnimatorSets, each stored in runningSets and
     * changeAnimations under its own holder, so either side can be cancelled alone.
     */
    void animateChangeImpl(final ChangeInfo changeInfo) {
        final RecyclerView.ViewHolder holder = changeInfo.oldHolder;
        View view = holder == null ? null : holder.itemView;
        final RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
        final View newView = newHolder != null ? newHolder.itemView : null;
        if (view != null) {
            View oldHead = null;
            View oldBody = null;
            View oldFail = null;
            if (holder instanceof ChatMessageAdapter.ReceiveHolder) {
                ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) holder;
                oldHead = receiveHolder.avatarContainer;
                oldBody = receiveHolder.msgContainer;
                oldFail = receiveHolder.failText;
                // The pivots here are fixed per holder type and do not depend on isRtl.
                oldBody.setPivotX(0);
                oldBody.setPivotY(oldBody.getMeasuredHeight() / 2.0f);
                oldFail.setPivotX(0.0f);
                oldFail.setPivotY(oldFail.getMeasuredHeight() / 2.0f);
            } else if (holder instanceof ChatMessageAdapter.SendHolder) {
                ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) holder;
                oldHead = sendHolder.avatarImage;
                oldBody = sendHolder.msgContent;
                oldFail = sendHolder.failText;
                oldBody.setPivotX(oldBody.getMeasuredWidth());
                oldBody.setPivotY(oldBody.getMeasuredHeight() / 2.0f);
                oldFail.setPivotX(oldFail.getMeasuredWidth());
                oldFail.setPivotY(oldFail.getMeasuredHeight() / 2.0f);
            }

            final View finalOldHead = oldHead;
            final View finalOldBody = oldBody;
            final View finalOldFail = oldFail;
            final View view1 = view;
            // The old row is shifted by the layout delta; for example fromY 100 and toY 180 give
            // translationY 80, and the end listener sets it back to 0.
            view1.setTranslationX(changeInfo.toX - changeInfo.fromX);
            view1.setTranslationY(changeInfo.toY - changeInfo.fromY);

            AnimatorSet set = new AnimatorSet();
            // Without a head view the set gets no child animators and only its duration and
            // listener are applied.
            if (oldHead != null) {
                ObjectAnimator alphaTranAnim = ObjectAnimator.ofPropertyValuesHolder(oldHead,
                        PropertyValuesHolder.ofFloat("alpha", 0, 1f),
                        PropertyValuesHolder.ofFloat("translationY", oldBody.getMeasuredHeight(), 0));

                PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
                PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
                ObjectAnimator bodyAnim = ObjectAnimator.ofPropertyValuesHolder(oldBody, scaleXHolder, scaleYHolder);
                ObjectAnimator failAnim = ObjectAnimator.ofPropertyValuesHolder(oldFail, scaleXHolder, scaleYHolder);

                set.playTogether(alphaTranAnim, bodyAnim, failAnim);
            }
            set.setDuration(getChangeDuration());

            // Tracked before start() so isRunning() and cancelRunningSet see the old side at once.
            changeAnimations.add(changeInfo.oldHolder);
            runningSets.put(changeInfo.oldHolder, set);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // true marks this as the old-holder side of the change.
                    dispatchChangeStarting(changeInfo.oldHolder, true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    set.removeListener(this);
                    if (finalOldHead != null) {
                        finalOldHead.setAlpha(1);
                        finalOldHead.setTranslationY(0);
                        finalOldBody.setScaleX(1);
                        finalOldBody.setScaleY(1);
                        finalOldFail.setScaleX(1);
                        finalOldFail.setScaleY(1);
                    }

                    // The translation is reset at the end, so the shift set above does not stay on
                    // a recycled view.
                    view1.setTranslationX(0);
                    view1.setTranslationY(0);
                    // Reported finished before the bookkeeping is removed; the removals must come
                    // before the idle check for the final dispatch to happen.
                    dispatchChangeFinished(changeInfo.oldHolder, true);
                    runningSets.remove(changeInfo.oldHolder);
                    changeAnimations.remove(changeInfo.oldHolder);
                    dispatchFinishedIfIdle();
                }
            });

            set.start();
        }

        if (newView != null) {
            View newHead = null;
            View newBody = null;
            View newFail = null;
            if (newHolder instanceof ChatMessageAdapter.ReceiveHolder) {
                ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) newHolder;
                newHead = receiveHolder.avatarContainer;
                newBody = receiveHolder.msgContainer;
                newFail = receiveHolder.failText;
            } else if (newHolder instanceof ChatMessageAdapter.SendHolder) {
                ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) newHolder;
                newHead = sendHolder.avatarImage;
                newBody = sendHolder.msgContent;
                newFail = sendHolder.failText;
            }

            final View finalNewHead = newHead;
            final View finalNewBody = newBody;
            final View finalNewFail = newFail;
            final AnimatorSet set = new AnimatorSet();
            // With a single value, ObjectAnimator starts from the view's current property value,
            // so the row slides from the -delta offset set in animateChange to 0.
            ObjectAnimator tranAnim = ObjectAnimator.ofPropertyValuesHolder(newView,
                    PropertyValuesHolder.ofFloat("translationX", 0),
                    PropertyValuesHolder.ofFloat("translationY", 0));
            if (newHead != null) {
                ObjectAnimator alphaTranAnim = ObjectAnimator.ofPropertyValuesHolder(newHead,
                        PropertyValuesHolder.ofFloat("alpha", 0, 1f),
                        PropertyValuesHolder.ofFloat("translationY", newBody.getMeasuredHeight(), 0));

                PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
                PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
                ObjectAnimator bodyAnim = ObjectAnimator.ofPropertyValuesHolder(newBody, scaleXHolder, scaleYHolder);
                ObjectAnimator failAnim = ObjectAnimator.ofPropertyValuesHolder(newFail, scaleXHolder, scaleYHolder);

                // The head, body and fail text animate in the same set as the slide, so all of
                // them end together.
                set.playTogether(alphaTranAnim, bodyAnim, failAnim, tranAnim);
            } else {
                set.playTogether(tranAnim);
            }

            set.setDuration(getChangeDuration());
            // Tracked under the new holder, separate from the old side's set.
            changeAnimations.add(changeInfo.newHolder);
            runningSets.put(changeInfo.newHolder, set);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dispatchChangeStarting(changeInfo.newHolder, false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (finalNewHead != null) {
                        finalNewHead.setAlpha(1);
                        finalNewHead.setTranslationY(0);
                        finalNewBody.setScaleX(1);
                        finalNewBody.setScaleY(1);
                        finalNewFail.setScaleX(1);
                        finalNewFail.setScaleY(1);
                    }
                    set.removeListener(this);
                    // Scale and translation are reset together at the end, so the new row is left
                    // in its plain laid-out state.
                    newView.setScaleX(1);
                    newView.setScaleY(1);
                    newView.setTranslationX(0);
                    newView.setTranslationY(0);
                    dispatchChangeFinished(changeInfo.newHolder, false);
                    runningSets.remove(changeInfo.newHolder);
                    changeAnimations.remove(changeInfo.newHolder);
                    dispatchFinishedIfIdle();
                }
            });

            set.start();
        }
    }

    /**
     * Walking backward keeps removal safe; an entry is removed only once both its sides are null,
     * so a change with one side still running keeps its entry.
     */
    private void removeChangeInfosFor(List<ChangeInfo> infoList, RecyclerView.ViewHolder item) {
        for (int i = infoList.size() - 1; i >= 0; i--) {
            ChangeInfo info = infoList.get(i);
            if (endChangeAnimationForHolder(info, item)) {
                if (info.oldHolder == null && info.newHolder == null) infoList.remove(info);
            }
        }
    }

    /**
     * The pair of holders in one change plus its layout positions; each side is set to null once
     * it has been ended.
     */
    private static class ChangeInfo {
        public RecyclerView.ViewHolder oldHolder;
        public RecyclerView.ViewHolder newHolder;
        public int fromX, fromY;
        public int toX, toY;
        /**
         * Only used by the full constructor below to assign the two holders.
         */
        private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
        }

        ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                   int fromX, int fromY, int toX, int toY) {
            this(oldHolder, newHolder);
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        @Override
        public String toString() {
            return "ChangeInfo{" +
                    "oldHolder=" + oldHolder +
                    ", newHolder=" + newHolder +
                    ", fromX=" + fromX +
                    ", fromY=" + fromY +
                    ", toX=" + toX +
                    ", toY=" + toY +
                    '}';
        }
    }

    /**
     * The new holder is matched first. Only the matched side is cleared, and false means item is
     * on neither side. The oldItem flag passed to dispatchChangeFinished(item, ...) is true only when item was the old
     * holder.
     */
    private boolean endChangeAnimationForHolder(ChangeInfo changeInfo, RecyclerView.ViewHolder item) {
        boolean oldItem;
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
            oldItem = false;
        } else if (changeInfo.oldHolder == item) {
            changeInfo.oldHolder = null;
            oldItem = true;
        } else {
            return false;
        }

        View headView = null;
        View bodyView = null;
        View failView = null;
        if (item instanceof ChatMessageAdapter.ReceiveHolder) {
            ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) item;
            headView = receiveHolder.avatarContainer;
            bodyView = receiveHolder.msgContainer;
            failView = receiveHolder.failText;
        } else if (item instanceof ChatMessageAdapter.SendHolder) {
            ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) item;
            headView = sendHolder.avatarImage;
            bodyView = sendHolder.msgContent;
            failView = sendHolder.failText;
        }

        // Puts the pieces back to full alpha and scale, since a change ended here may have been
        // stopped part way.
        if (headView != null) {
            headView.setAlpha(1);
            headView.setTranslationX(0);
            bodyView.setScaleX(1);
            bodyView.setScaleY(1);
            failView.setScaleX(1);
            failView.setScaleY(1);
        }

        // The itemView translation is cleared for both sides, undoing the offset animateChange or
        // animateChangeImpl put on it.
        item.itemView.setTranslationX(0);
        item.itemView.setTranslationY(0);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    /**
     * The ViewPropertyAnimator of each itemView and any animator set tracked for its holder are
     * cancelled. Walking from the end means an entry removed during its cancel does not shift
     * entries still to be visited.
     */
    void cancelAnimations(List<RecyclerView.ViewHolder> list) {
        int i = list.size() - 1;
        while (i >= 0) {
            View itemView = list.get(i).itemView;
            cancelRunningSet(list.get(i));
            itemView.animate().cancel();
            i--;
        }
    }

    /**
     * Holders with no tracked set, such as those only moving, are skipped; for those the itemView
     * animator is what gets cancelled.
     */
    private void cancelRunningSet(RecyclerView.ViewHolder holder) {
        Animator set = runningSets.get(holder);
        if (set != null) {
            set.cancel();
        }
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        // A non-empty payload list lets RecyclerView reuse the same holder, so animateChange then
        // gets the same holder twice and treats it as a move.
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    /**
     * Mirror of animateAddImpl: the head fades out while sliding down by the same max(...) offset,
     * and the body and fail text shrink to 0 around the same pivots.
     */
    private void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final View view;

        View headView = null;
        View bodyView = null;
        View failView = null;
        if (holder instanceof ChatMessageAdapter.ReceiveHolder) {
            ChatMessageAdapter.ReceiveHolder receiveHolder = (ChatMessageAdapter.ReceiveHolder) holder;
            headView = receiveHolder.avatarContainer;
            bodyView = receiveHolder.msgContainer;
            failView = receiveHolder.failText;
            if (isRtl) {
                bodyView.setPivotX(bodyView.getMeasuredWidth());
            } else {
                bodyView.setPivotX(0.0f);
            }
            bodyView.setPivotY(bodyView.getMeasuredHeight() / 2.0f);
            failView.setPivotX(0.0f);
            failView.setPivotY(failView.getMeasuredHeight() / 2.0f);
        } else if (holder instanceof ChatMessageAdapter.SendHolder) {
            ChatMessageAdapter.SendHolder sendHolder = (ChatMessageAdapter.SendHolder) holder;
            headView = sendHolder.avatarImage;
            bodyView = sendHolder.msgContent;
            failView = sendHolder.failText;

            if (isRtl) {
                bodyView.setPivotX(0);
            } else {
                bodyView.setPivotX(bodyView.getMeasuredWidth());
            }
            bodyView.setPivotY(bodyView.getMeasuredHeight() / 2.0f);
            failView.setPivotX(0.0f);
            failView.setPivotY(failView.getMeasuredHeight() / 2.0f);
        }

        view = headView;
        // Added before the null check; the else branch takes it out again at once for holders
        // without a head view.
        removeAnimations.add(holder);

        if (view != null) {
            // The end offset uses the same formula as the add; for example body 120 and head 40
            // give a slide of 40.
            ObjectAnimator alphaTranyAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                    PropertyValuesHolder.ofFloat("translationY", 0, Math.max((bodyView.getMeasuredHeight() - view.getMeasuredHeight()) / 2.0f, view.getMeasuredHeight() / 2.0f)));

            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
            final ObjectAnimator bodyAnim = ObjectAnimator.ofPropertyValuesHolder(bodyView, scaleXHolder, scaleYHolder);
            final ObjectAnimator failAnim = ObjectAnimator.ofPropertyValuesHolder(failView, scaleXHolder, scaleYHolder);

            final View finalHeadView = view;
            final View finalBodyView = bodyView;
            final View finalFailView = failView;
            final AnimatorSet set = new AnimatorSet();
            // Stored before start() so cancelRunningSet can stop the removal from its first frame.
            runningSets.put(holder, set);
            set.playTogether(alphaTranyAnim, bodyAnim, failAnim);
            set.setDuration(getRemoveDuration()).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dispatchRemoveStarting(holder);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    set.removeListener(this);

                    // The pose is reset after the fade-out so a view that RecyclerView reuses for
                    // another row is not left invisible or scaled to 0.
                    finalHeadView.setAlpha(1);
                    finalHeadView.setTranslationY(0);
                    finalBodyView.setScaleX(1);
                    finalBodyView.setScaleY(1);
                    finalFailView.setScaleX(1);
                    finalFailView.setScaleY(1);

                    dispatchRemoveFinished(holder);
                    runningSets.remove(holder);
                    removeAnimations.remove(holder);
                    dispatchFinishedIfIdle();
                }
            });
            set.start();
        } else {
            // Rows without a head view are reported removed at once with no animation.
            dispatchRemoveFinished(holder);
            removeAnimations.remove(holder);
            dispatchFinishedIfIdle();
        }
    }

    /**
     * One queued move; fromX and fromY already include the translation the view had when
     * animateMove was called.
     */
    private static class MoveInfo {
        public RecyclerView.ViewHolder holder;
        public int fromX, fromY;
        public int toX, toY;

        MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }
}
