/*
 * Single-method contract for objects that can be asked to refresh.
 */
package com.cydelor.challenge.playland;

public interface Refreshable {
    void refresh();
}
