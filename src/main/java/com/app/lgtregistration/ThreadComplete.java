/*
 * Declares one callback method that receives a single string output.
 */
package com.app.lgtregistration;

public interface ThreadComplete {
    void processFinish(String output);
}
