package com.cyridor.app.account;

/**
 * JobController calls these from add-job and route-update results and errors.
 */
public interface JobCallback {
    void onAddJobFailed(int status);
    void onJobAdded(long jobId);
    void onFailed();
    void onComplete();
}
