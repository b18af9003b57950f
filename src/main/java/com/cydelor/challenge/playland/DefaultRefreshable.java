/*
 * Implements Refreshable with an empty refresh, so calling it has no effect.
 */
package com.cydelor.challenge.playland;

/**
 * 如果不想刷新可以使用
 */
public class DefaultRefreshable implements Refreshable {
    @Override
    public void refresh() {

    }
}
