/*
 * Callback contract for asynchronous work: a start notice, a finish with the result and a
 * cancellation flag, and a cancel notice.
 */
package com.syrira.android.utils;

public interface TaskListener {
    public void taskStarted();

    public void taskFinished(Object result, boolean cancelled);

    public void taskIsCanceled();
}
