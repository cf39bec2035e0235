/*
 * Fields that ApiManager fills from the update JSON; isopen is required there, and the rest are
 * optional.
 */
package com.talsavel.jyelves.bean;

/**
 * The update server's answer.
 */
public class UpdateBean {
    public int isopen;
    public int state;
    public String messageinfo;
    public String title;
    public String url;
}
