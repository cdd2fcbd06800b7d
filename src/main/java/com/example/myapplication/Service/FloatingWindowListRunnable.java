/*
 * Wraps a callback and a list so a forward call can run later as a Runnable: action 0 passes the
 * list to forwardSaveTurbines, and any other value passes it to forwardDataLoaded.
 */
package com.example.myapplication.Service;

import java.util.List;

public final class FloatingWindowListRunnable implements Runnable {
    public final int action;
    public final FloatingWindowCallback service;
    /**
     * Raw List, handed unchanged to whichever forward method run picks.
     */
    public final List list;

    public FloatingWindowListRunnable(final FloatingWindowCallback service, final List list, final int action) {
        this.action = action;
        this.service = service;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                FloatingWindowCallback.forwardSaveTurbines(service, list);
                break;
            }
            default: {
                FloatingWindowCallback.forwardDataLoaded(service, list);
                break;
            }
        }
    }
}
