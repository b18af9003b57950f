package com.cydelor.challenge.base;

/**
 * Callback that receives the current index and the index being moved to.
 */
public interface IndexChangeListener {
    void onIndexChanged(int currentIndex, int nextIndex);
}
