/*
 * Stand-in for lesscode's ToastLess, which no registry here serves: $() shows its text as a toast
 * in the running application.
 */
package com.jayfeng.lesscode.core;

import android.app.Application;
import android.widget.Toast;

public class ToastLess {

    public static void $(String text) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
