/*
 * When the watched view gains focus and a further requestFocus call succeeds, posts
 * BackgroundTaskRunnable with code 4 for that view 100 ms later; losing focus does nothing.
 */
package com.example.myapplication;

import android.view.View;

// 获得焦点后延迟执行任务
public final class FocusRequestListener implements View.OnFocusChangeListener {
     public final MainActivity activity;
    public FocusRequestListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (view.requestFocus()) {

                // 延迟100毫秒执行
                view.postDelayed(new BackgroundTaskRunnable(4,activity,view), 100);
            }
        }
    }

}
