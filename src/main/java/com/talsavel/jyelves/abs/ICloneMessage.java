/*
 * Receiver that CloneMessageManager forwards each picked AppBean to, one app per call.
 */
package com.talsavel.jyelves.abs;

import com.talsavel.jyelves.bean.AppBean;

public interface ICloneMessage {
    void sendMessage(AppBean appBean);
}
