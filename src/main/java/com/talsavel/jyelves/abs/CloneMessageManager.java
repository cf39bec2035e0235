package com.talsavel.jyelves.abs;

import com.talsavel.jyelves.bean.AppBean;

/**
 * Hands an app picked in the app list to the home screen, which starts cloning it.
 */
public class CloneMessageManager {
    private static CloneMessageManager sInstance;
    private ICloneMessage mNotifyMessage;

    public static CloneMessageManager getInstace() {
        if (sInstance == null) sInstance = new CloneMessageManager();
        return sInstance;
    }

    public void setNotifyMessage(ICloneMessage notifyMessage) {
        mNotifyMessage = notifyMessage;
    }

    public void sendNotifyMessage(AppBean appBean) {
        if (mNotifyMessage != null) mNotifyMessage.sendMessage(appBean);
    }
}
