/*
 * Two-outcome callback: onSuccess takes a T result, onError takes a V error.
 */
package com.cydelor.justshot.templateedit.edit.enhance;

public interface EnhanceCallback<T, V> {
    void onSuccess(T t);
    void onError(V v);
}
