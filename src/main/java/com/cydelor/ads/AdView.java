package com.cydelor.ads;

/**
 * An ad shown on a screen, which the screen can switch off (e.g. once the user has paid) and on.
 */
public interface AdView {
    void disable();

    void enable();
}
