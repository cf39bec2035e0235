/*
 * Two user settings flags that UserSpUtils reads and saves together.
 */
package com.talsavel.jyelves.bean;

public class UserModel {
    public boolean isChangeName;
    public boolean isProtect;
}
