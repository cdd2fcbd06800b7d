package androidx.constraintlayout.motion.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.myapplication.Tool.BackgroundToast;
import com.example.myapplication.Tool.ErrorDisplayUtil;
import com.example.myapplication.Tool.ShowError;

/**
 * The action is chosen by a: 10 shows a toast now, 11 removes an error panel, any other kind shows
 * a ShowError toast. b and c must match the types that branch casts to.
 */
public final class a_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public a_2(int kind, Object target, Object value) {
        this.a = kind;
        this.b = target;
        this.c = value;
    }

    @Override
    public final void run() {
        switch (a) {
            case 10:
                BackgroundToast.showToastNow((Context) b, (String) c);
                return;
            case 11:
                ErrorDisplayUtil.removeErrorPanel((ViewGroup) b, (LinearLayout) c);
                return;
            default:
                ShowError.showToastOnUi((ShowError) b, (String) c);
                return;
        }
    }
}
