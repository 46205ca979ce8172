/*
 * JobService that runs performInit on a background scheduler so that onStartJob can return at
 * once. When the work finishes, it reports completion with jobFinished.
 */
package com.sm.bpdzz.sys.component.service

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import com.android.base.util.LogUtils as Logger
import com.android.base.util.SchedulerProvider

/**
 * <pre>
 *     desc   : 初始化服务
 * </pre>
 */
@SuppressLint("NewApi")
class InitializeJobService : JobService() {
    private fun performInit() {
        // 自定义初始化操作
        Logger.log("初始化操作==")
    }

    /**
     * Saved so the background task can pass the same parameters to jobFinished.
     */
    private var jobParams: JobParameters? = null

    override fun onStartJob(params: JobParameters): Boolean {
        jobParams = params
        Logger.log("当前线程=" + Thread.currentThread().name)
        //放到其他线程里去执行任务
        SchedulerProvider.background().scheduleDirect {
            performInit()
            // The work is done, so the job is not rescheduled.
            jobFinished(jobParams, false)
        }
        // Returning true tells the system that work continues after return, so the job stays
        // active until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning false means that a job stopped early is not rescheduled.
        return false
    }
}
