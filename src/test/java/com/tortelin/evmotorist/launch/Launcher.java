package com.tortelin.evmotorist.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app (`mvn -q test-compile exec:java`, from the project root): runs StartApp under
 * Robolectric and exits, since Robolectric leaves a non-daemon thread behind.
 */
public class Launcher {

    public static void main(String[] args) {
        // Runs StartApp directly, outside Surefire.
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 on success and 1 on any failure, for the calling shell.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
