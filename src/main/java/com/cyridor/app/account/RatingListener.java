/*
 * Gets job-rating load and save outcomes that JobController dispatches on success or failure.
 */
package com.cyridor.app.account;

import com.cyridor.devicetracker.datatypes.JobRating;

public interface RatingListener {
    void onRatingSaved();

    void onRatingLoaded(JobRating rating);

    void onRatingSaveFailed();

    void onRatingLoadFailed();
}
