package com.talsavel.jyelves.bean;

public class CommonBean {
    /** The name typed in the rename dialog; the clone maker uses it when it is not empty. */
    public static String tempChangeName = "";
}
