// Stand-in for Chaquopy: runs the app's Python modules with the machine's Python 3.
package com.chaquo.python.android;

import android.content.Context;

import com.chaquo.python.Python;

public class AndroidPlatform extends Python.Platform {
    private final Context context;

    public AndroidPlatform(Context context) {
        this.context = context;
    }
}
