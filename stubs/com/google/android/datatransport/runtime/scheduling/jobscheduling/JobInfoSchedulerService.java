// Stand-in for the transport runtime's JobScheduler service (not served by any registry here).
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.SwitchRunnable;

public class JobInfoSchedulerService extends JobService {
    /** Nothing is queued here, so the job is reported finished once the start returns. */
    @Override
    public boolean onStartJob(JobParameters params) {
        // Uploads nothing, unlike the library's service, which uploads pending events before
        // finishing.
        new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, params, 5));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
