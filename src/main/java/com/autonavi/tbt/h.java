package com.autonavi.tbt;

/**
 * Checked exception thrown by the task pool aa when a task cannot be submitted.
 */
public class h extends Exception {

    public h(String message) {
        super(message);
    }
}
