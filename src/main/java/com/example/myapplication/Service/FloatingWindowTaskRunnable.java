/*
 * Defers a no-argument forward call as a Runnable, with action choosing both the method and the
 * cast of target: 0 loads turbines and 1 shows the drop-down on a FloatingWindowService, while any
 * other value shows it from a FloatingWindowFilterTask.
 */
package com.example.myapplication.Service;

public final class FloatingWindowTaskRunnable implements Runnable {
    public final int action;
    public final Object target;

    public FloatingWindowTaskRunnable(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                FloatingWindowService.forwardLoadTurbinesTask((FloatingWindowService) target);
                break;
            }
            case 1: {
                FloatingWindowService.forwardShowDropDown((FloatingWindowService) target);
                break;
            }
            // Target must be a FloatingWindowFilterTask here, not the service used by the other
            // two cases.
            default: {
                FloatingWindowFilterTask.forwardShowDropDownFromFilter((FloatingWindowFilterTask) target);
                break;
            }
        }
    }
}
