/*
 * Single-method callback that is handed an int id through select.
 */
package com.cydelor.challenge.playland;

public interface SelectionListener {
    void select(int id);
}
