package com.elnorix.motionpicture;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside Maven's test phase: runs {@link LaunchScreen} (a Robolectric
 * "test" that surefire does not pick up by name) through JUnit from a plain main method.
 * Run with: mvn -q test-compile exec:exec@launch
 */
public final class LaunchApp {
    private LaunchApp() {}

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchScreen.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
