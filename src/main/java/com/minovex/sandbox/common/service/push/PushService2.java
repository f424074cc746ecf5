/*
 * Runs the reminder scheduling on the job's main thread with the application context; any
 * exception is printed and swallowed, so the job still ends.
 */
package com.minovex.sandbox.common.service.push;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.reminder.PixelReminderScheduler;

/**
 * Job that App schedules each time the app goes to the background: it sets the reminders for
 * today's picture again (the splash screen cancels them on every launch). The work is short, so
 * the job ends in onStartJob.
 */
public class PushService2 extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            PixelReminderScheduler.scheduleTodayReminders(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // false reports that no work is left, so the system ends the job without needing a
        // jobFinished call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
