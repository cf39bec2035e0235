/*
 * Stores the two user settings flags as booleans in a private preferences file. getUserInfo and
 * saveUserSettings move them in and out of a UserModel together.
 */
package com.talsavel.jyelves.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsavel.jyelves.bean.UserModel;

public class UserSpUtils {
    private static final String SP_NAME = "user_settings";
    private static final String KEY_CHANGE_NAME = "isChangeName";
    private static final String KEY_PROTECT = "isProtect";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isChangeName(Context context) {
        // This is false until a value has been saved.
        return getSp(context).getBoolean(KEY_CHANGE_NAME, false);
    }

    public static UserModel getUserInfo(Context context) {
        UserModel userModel = new UserModel();
        userModel.isChangeName = isChangeName(context);
        userModel.isProtect = getSp(context).getBoolean(KEY_PROTECT, false);
        return userModel;
    }

    public static void saveUserSettings(Context context, UserModel userModel) {
        // Both keys go in one edit; apply commits in memory at once and writes to disk in the
        // background.
        getSp(context).edit()
                .putBoolean(KEY_CHANGE_NAME, userModel.isChangeName)
                .putBoolean(KEY_PROTECT, userModel.isProtect)
                .apply();
    }
}
