package com.example.myapplication.Tool;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The action is chosen by kind: 10 shows a toast now, 11 removes an error panel, any other kind shows
 * a ShowError toast. target and value must match the types that branch casts to.
 */
public final class UiThreadTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public UiThreadTask(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                BackgroundToast.showToastNow((Context) target, (String) value);
                return;
            case 11:
                ErrorDisplayUtil.removeErrorPanel((ViewGroup) target, (LinearLayout) value);
                return;
            default:
                ShowError.showToastOnUi((ShowError) target, (String) value);
                return;
        }
    }
}
