/*
 * Rolls a text view through a list of texts: showNext sets one text, slides it up into place and,
 * when there is more than one text, posts itself again after a pause. setTextList and startScroll
 * both cancel any pending step first, so at most one step is ever queued, and detaching from the
 * window cancels it too.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/** A text view that rolls through a list of texts, each one scrolling up into place. */
public class AutoScrollTextView extends AppCompatTextView {
    /**
     * Milliseconds the slide-in takes, and the milliseconds between starting one text and the
     * next.
     */
    private static final long SCROLL_DURATION = 300;
    private static final long SHOW_DURATION = 1500;
    private final List<CharSequence> texts = new ArrayList<>();
    private int index;
    /**
     * Kept as one instance so removeCallbacks can find and cancel the queued step.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the texts and rewinds to the first, but does not start scrolling; startScroll must
     * be called afterwards.
     */
    public void setTextList(List<? extends CharSequence> list) {
        stopScroll();
        texts.clear();
        if (list != null) {
            texts.addAll(list);
        }
        index = 0;
    }

    /** Scrolls the first text in; with more than one, rolls on to the next ones in turn. */
    public void startScroll() {
        stopScroll();
        index = 0;
        showNext();
    }

    public void stopScroll() {
        removeCallbacks(next);
    }

    private void showNext() {
        if (texts.isEmpty()) {
            return;
        }
        // The modulo wraps the ever-growing index: with 3 texts, index 3 shows text 0 again.
        setText(texts.get(index % texts.size()));
        // Starts one full view-height below its place (y from 1f of its own height) and ends at 0,
        // so the text rises into view.
        TranslateAnimation in = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        in.setDuration(SCROLL_DURATION);
        startAnimation(in);
        index++;
        // A single text is shown once and stays; nothing is queued.
        if (texts.size() > 1) {
            postDelayed(next, SHOW_DURATION);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the queued step so no text change runs on a view that has left the window.
        stopScroll();
        super.onDetachedFromWindow();
    }
}
