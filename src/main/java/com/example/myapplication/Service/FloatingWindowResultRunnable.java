/*
 * Defers one of two result forwards as a Runnable. Action 0 casts target to FloatingWindowCallback
 * and argument to Exception for forwardSaveErrorMessage. Any other action casts them to
 * FloatingWindowService and List<String> for forwardLoadTurbinesResult.
 */
package com.example.myapplication.Service;

import java.util.List;

public final class FloatingWindowResultRunnable implements Runnable {
    public final int action;
    /**
     * Typed as Object because the class needed depends on action; a target and argument that don't
     * match the action throw ClassCastException in run.
     */
    public final Object target;
    public final Object argument;

    public FloatingWindowResultRunnable(final int action, final Object target, final Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                FloatingWindowCallback.forwardSaveErrorMessage((FloatingWindowCallback) target, (Exception) argument);
                break;
            }
            default: {
                FloatingWindowService.forwardLoadTurbinesResult((FloatingWindowService) target, (List<String>) argument);
                break;
            }
        }
    }
}
