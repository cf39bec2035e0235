/*
 * Presenter contract with a single start call, whose meaning is left to implementers.
 */
package com.talsavel.jyelves.abs;

public interface BasePresenter {
    void start();
}
