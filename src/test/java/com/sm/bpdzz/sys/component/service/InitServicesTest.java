/*
 * Checks the app's startup job and its older intent-based init service under Robolectric. The
 * number of runs is counted by matching log lines under the "bpdzz" tag captured by ShadowLog. The
 * first test takes the job that app start left pending, runs InitializeJobService with matching
 * parameters, and polls until the shadow reports the job finished without a reschedule. The second
 * test sends InitializeService an unrelated action, a null intent and its own action, and only the
 * last one logs.
 */
package com.sm.bpdzz.sys.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitServicesTest {
    private static long logged(String message) {
        // Counts exact matches, so a change to the wording of the log message shows up here as 0.
        return ShadowLog.getLogsForTag("bpdzz").stream().filter(l -> l.msg.equals(message)).count();
    }

    @Test
    public void appSchedulesTheInitJobWhichRunsOnceAndIsNotRescheduled() throws Exception {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // get(0) assumes the application's startup has already scheduled exactly this job first;
        // the next line checks that its service class matches.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(InitializeJobService.class.getName(), job.getService().getClassName());

        InitializeJobService service = Robolectric.buildService(InitializeJobService.class).create().get();
        // The parameters carry the pending job's ID and an empty extras bundle; every other field
        // is left null, zero or false.
        JobParameters params = new JobParameters(null, null, job.getId(), new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null);
        // true means the work carries on after onStartJob returns, which is why the test then
        // waits for jobFinished.
        assertTrue(service.onStartJob(params));
        ShadowJobService shadow = shadowOf(service);
        // Polls every 20 ms for up to 3000 rounds, about 60 seconds, before the assertion below
        // fails.
        for (int i = 0; i < 3000 && !shadow.getIsJobFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadow.getIsJobFinished());
        assertEquals(1, logged("初始化操作=="));
        // The job reports finished with no reschedule request, and the message was logged exactly
        // once.
        assertFalse(shadow.getIsRescheduleNeeded());
    }

    @Test
    public void initServiceHandlesOnlyItsInitAction() {
        InitializeService service = Robolectric.buildService(InitializeService.class).create().get();
        service.onHandleIntent(new Intent("other"));
        // Neither an unknown action nor a null intent logs anything, and neither throws.
        service.onHandleIntent(null);
        assertEquals(0, logged("初始化了吧"));
        service.onHandleIntent(new Intent(InitializeService.ACTION_INIT));
        assertEquals(1, logged("初始化了吧"));
    }
}
