// Stand-in for Chaquopy: runs the app's Python modules with the machine's Python 3.
// Thrown when the Python call fails; the message is the last line Python wrote to stderr.
package com.chaquo.python;

public class PyException extends RuntimeException {
    public PyException(String message) {
        super(message);
    }

    public PyException(String message, Throwable cause) {
        super(message, cause);
    }
}
