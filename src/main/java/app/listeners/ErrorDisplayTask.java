/*
 * Carries an activity, a title and a detail so that an error can be shown later from a posted
 * Runnable, either as an inline panel or as a dialog.
 */
package app.listeners;

import android.app.Activity;

import com.example.myapplication.Tool.ErrorDisplayUtil;

/**
 * Mode 0 calls addErrorPanel. Any other mode calls buildErrorDialog with the same activity, title and
 * detail.
 */
public final class ErrorDisplayTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final String title;
    public final String detail;

    public ErrorDisplayTask(Activity activity, String title, String detail, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.title = title;
        this.detail = detail;
    }

    /**
     * Does no threading of its own and runs on whatever thread the Runnable is posted to.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ErrorDisplayUtil.addErrorPanel(this.activity, this.title, this.detail);
                return;
            default:
                ErrorDisplayUtil.buildErrorDialog(this.activity, this.title, this.detail);
                return;
        }
    }
}
