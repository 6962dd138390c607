package com.autonavi.tbt;

/**
 * Checked exception thrown by TaskPool when a task cannot be submitted.
 */
public class TaskPoolException extends Exception {

    /**
     * Carries only a message. No cause is attached.
     */
    public TaskPoolException(String message) {
        super(message);
    }
}
