/*
 * Listener that is given the id of a view dragged into the center.
 */
package com.talsavel.jyelves.abs;

public interface IDragCenterListener {
    void dragInCenter(int viewId);
}
