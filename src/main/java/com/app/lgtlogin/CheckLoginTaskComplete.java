/*
 * Callback that hands the string result of a login check to its listener.
 */
package com.app.lgtlogin;

public interface CheckLoginTaskComplete{
    void checkLoginProcessFinish(String suc);
}
