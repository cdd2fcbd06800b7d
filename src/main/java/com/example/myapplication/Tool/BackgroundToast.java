package com.example.myapplication.Tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;


/**
 * A utility class for displaying Toast messages from various contexts,
 * including background threads.
 */
public class BackgroundToast {

    /**
     * Only one toast is tracked, so each new toast cancels the previous one instead of queueing
     * behind it.
     */
    private static Toast currentToast;

    // Static Handler bound to the main looper.
    // Using Looper.getMainLooper() guarantees execution on the main thread.
    private static Handler handler;
    /**
     * Cancels the previous Toast and shows a new one. Must run on the main thread.
     *
     * @param context Any context; its application context is used.
     * @param message The text to display in the Toast.
     */
    public static void showToastNow(final Context context, final String message) {
        if (currentToast != null) {
            currentToast.cancel();
        }

        // The application context keeps this static field from holding on to an Activity.
        currentToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    /**
     * Displays a Toast message from any thread.
     *
     * @param context Any context; its application context is used.
     * @param message The text to display in the Toast.
     */
    public static void show(final Context context, final String message) {
        // Post to the main UI thread.
        if (handler == null) {
            // Created on first use and bound to the main looper, so posted work always runs on the
            // main thread.
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new UiThreadTask(
                10,
                context,
                message
        ));
    }
}
