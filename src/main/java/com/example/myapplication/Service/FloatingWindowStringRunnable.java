/*
 * Defers a text message to a FloatingWindowCallback forward method as a Runnable. Action 0 goes to
 * forwardResponseMessage, 1 goes to forwardServerErrorMessage, and any other value goes to
 * forwardFailureMessage.
 */
package com.example.myapplication.Service;

public final class FloatingWindowStringRunnable implements Runnable {
    public final int action;
    public final FloatingWindowCallback service;
    public final String text;

    public FloatingWindowStringRunnable(final FloatingWindowCallback service, final String text, final int action) {
        this.action = action;
        this.service = service;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                FloatingWindowCallback.forwardResponseMessage(service, text);
                break;
            }
            case 1: {
                FloatingWindowCallback.forwardServerErrorMessage(service, text);
                break;
            }
            // Catches every action other than 0 and 1, so an unknown code is forwarded as a
            // failure message.
            default: {
                FloatingWindowCallback.forwardFailureMessage(service, text);
                break;
            }
        }
    }
}
