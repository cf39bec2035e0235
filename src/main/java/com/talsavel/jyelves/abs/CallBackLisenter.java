/*
 * Callback with a success case that carries a string and a failure case that carries no details.
 */
package com.talsavel.jyelves.abs;

public interface CallBackLisenter {
    void onSuccess(String object);

    void onFail();
}
