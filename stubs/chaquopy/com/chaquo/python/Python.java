// Stand-in for Chaquopy: runs the app's Python modules with the machine's Python 3
// (see PyObject for the settings chaquopy.python and chaquopy.path).
package com.chaquo.python;

public class Python {
    public static abstract class Platform {}

    private static Python instance;

    private Python() {}

    public static synchronized boolean isStarted() {
        return instance != null;
    }

    public static synchronized void start(Platform platform) {
        if (instance != null) {
            throw new IllegalStateException("Python is already started");
        }
        instance = new Python();
    }

    public static synchronized Python getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Python is not started");
        }
        return instance;
    }

    public PyObject getModule(String name) {
        return new PyObject(name, null);
    }
}
