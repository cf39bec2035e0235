/*
 * Generic result callback that gets a value of type T on success, or the Throwable on failure.
 */
package com.talsavel.jyelves.myHttpUtil.bean;

public interface CommCallback<T> {
    void onSucceed(T result);

    void onFailed(Throwable t);
}
