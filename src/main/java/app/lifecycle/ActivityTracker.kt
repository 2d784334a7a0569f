/*
 * Measures how long the app stays started through activity lifecycle callbacks and adds each span
 * to a running total in shared preferences. A count of started activities, kept balanced across
 * configuration-change restarts, marks when the app goes to the background. Pause and resume of
 * the same instance feed a separate in-memory foreground total. On the first resume it reports
 * activity for channelId, either at once or after AppHelper calls back.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import app.common.AppHelper
import util.Logger
import app.data.TranSdk
import app.pay.report.ReportUtil

internal class ActivityTracker(private val channelId: String) :
    Application.ActivityLifecycleCallbacks, AppHelper.ChannelCheckCallback {

    /**
     * Reports only if onActivityResumed started a channel check; clearing the flag first keeps a
     * repeated callback from reporting twice.
     */
    override fun onChannelChecked(channel: String) {
        if (checkPending) {
            checkPending = false
            ReportUtil.reportAppActive(channelId)
        }
    }

    /**
     * Read-modify-write of the stored total, e.g. stored 5000 plus addedTime 3000 writes 8000;
     * apply() saves asynchronously, and a null TranSdk.application makes !! throw.
     */
    fun saveSessionTime(addedTime: Long) {
        val oldTime = TranSdk.application!!.getSharedPreferences("app_sp_file", Context.MODE_PRIVATE)
            .getLong("app_session_time", 0)
        val newTime = oldTime + addedTime
        Logger.info(LOG, "old time: $oldTime add time: $addedTime new time: $newTime")
        val editor = TranSdk.application!!.getSharedPreferences("app_sp_file", Context.MODE_PRIVATE).edit()
        editor.putLong("app_session_time", newTime)
        editor.apply()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * Saves the span since the last clock reset, then restarts the clock so that span is not
     * counted twice.
     */
    override fun onActivityDestroyed(activity: Activity) {
        lastSessionMillis = System.currentTimeMillis() - startedAtMillis
        saveSessionTime(lastSessionMillis)
        startedAtMillis = System.currentTimeMillis()
    }

    override fun onActivityPaused(activity: Activity) {
        lastActivityName = activity.localClassName
        lastActivityHash = activity.hashCode()
        pausedAtMillis = System.currentTimeMillis()
    }

    override fun onActivityResumed(activity: Activity) {
        // Runs once per tracker: with no cached channel the report waits for the AppHelper
        // callback, otherwise it goes out now.
        if (firstResume) {
            firstResume = false
            if (TextUtils.isEmpty(CachedVersion.sharedChannel)) {
                checkPending = true
                val helper: AppHelper = AppHelper(activity)
                helper.callback = this
                helper.start()
            } else {
                ReportUtil.reportAppActive(channelId)
            }
        }
        updateLastActivity(activity)
        // After a start from zero or from a non-interactive screen, each resume checks the screen
        // until PowerManager reports it interactive.
        if (pendingResume) {
            val pm: PowerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (pm.isInteractive()) {
                screenInteractive = true
            }
        }
        if (screenInteractive) {
            pendingResume = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Entering from the background or an off screen only marks a pending resume; otherwise,
        // e.g. B starting while A runs, the span since the last reset is saved.
        if (startedCount == 0 || !screenInteractive) {
            pendingResume = true
        } else {
            lastSessionMillis = System.currentTimeMillis() - startedAtMillis
            saveSessionTime(lastSessionMillis)
        }
        startedAtMillis = System.currentTimeMillis()
        // A start after a configuration-change stop skips the increment, because that stop skipped
        // its decrement.
        if (configChanging) {
            configChanging = false
            return
        }
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        updateLastActivity(activity)
        if (activity.isChangingConfigurations) {
            configChanging = true
            return
        }
        startedCount--
        if (startedCount == 0) {
            screenInteractive = false
            lastSessionMillis = System.currentTimeMillis() - startedAtMillis
            saveSessionTime(lastSessionMillis)
            startedAtMillis = System.currentTimeMillis()
        }
    }

    private var checkPending: Boolean = false

    private var configChanging: Boolean = false

    private var firstResume: Boolean = true

    private var lastActivityHash: Int? = null

    private var lastActivityName: String? = null

    private var lastSessionMillis: Long = 0L

    private var pausedAtMillis: Long = 0L

    private var pendingResume: Boolean = false

    private var screenInteractive: Boolean = false

    private var startedAtMillis: Long = 0L

    private var startedCount: Int = 0

    companion object {
        private val LOG: Logger.LogTag = Logger.LogTag("TranLifeCycle")
    }

    private var foregroundMillis: Long = 0L

    // If the same activity instance that was last paused comes back, adds the time since
    // the pause (when over one second) to the foreground total, then clears the pause record.
    private fun updateLastActivity(pausedActivity: Activity) {
        if (pausedActivity.localClassName == lastActivityName) {
            val activityHash: Int = pausedActivity.hashCode()
            if (lastActivityHash != null && activityHash == lastActivityHash) {
                val elapsed: Long = System.currentTimeMillis() - pausedAtMillis
                if (elapsed > 1000) {
                    foregroundMillis += elapsed
                }
            }
        }
        // Cleared on every call, so one pause is matched at most once.
        lastActivityHash = -1
        lastActivityName = null
        pausedAtMillis = 0L
    }
}
