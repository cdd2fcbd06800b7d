package androidx.core.content.res;

import android.widget.Toast;

import com.example.myapplication.MainActivity;

/**
 * Kind 1 reports on the UI thread how many photos the time-range scan found.
 */
public final class a_2 implements Runnable {
    public final MainActivity a;
    public final int b;
    public final int c;

    public a_2(MainActivity activity, int count, int kind) {
        this.a = activity;
        this.b = count;
        this.c = kind;
    }

    @Override
    public final void run() {
        String message = "扫描完成，共找到 " + b + " 张照片";
        a.setStatus(message);
        Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
    }
}
