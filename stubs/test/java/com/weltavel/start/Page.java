package com.weltavel.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stand-in for the shop's web page, which is not part of this project, and the app's start
 * command: it launches CordovaApp under Robolectric (the Android host here) and hands it the
 * lines read from standard input as cordova.exec calls (see PageSession).
 */
public class Page {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PageSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
