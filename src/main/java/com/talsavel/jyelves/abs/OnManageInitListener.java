/*
 * Listener that is handed the list of AppBeans once a manager finishes initializing.
 */
package com.talsavel.jyelves.abs;

import com.talsavel.jyelves.bean.AppBean;

import java.util.List;

public interface OnManageInitListener {
    void initComplete(List<AppBean> list);
}
