/*
 * Watches the accelerometer for a shake and, when one occurs, shows a floating button over the
 * last known activity; tapping the button opens DebuggingSuiteActivity. The activity is held
 * weakly and is replaced both by start and by each later resume, through the lifecycle callback
 * registered at construction. start registers a sensor listener whose captured locals hold the
 * last strong reading's magnitude and x sign. Each event computes the magnitude, tests isShaking
 * against those locals, and then updates them.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.FloatingButton
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt

private const val SHAKE_THRESHOLD = 30

internal class OneShakeDetector(private val application: Application) : GestureDetector {

    /**
     * Starts empty, so a shake before any resume or start finds no activity and onGesture does
     * nothing.
     */
    private var activityWeakReference: WeakReference<Activity> = WeakReference<Activity>(null)

    private val activityLifecycleCallback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        // Points the reference at the latest resumed activity, replacing the one passed to start.
        override fun onActivityResumed(activity: Activity) { activityWeakReference = WeakReference(activity) }
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    init {
        application.registerActivityLifecycleCallbacks(activityLifecycleCallback)
    }

    override fun start(activityWeakReference: WeakReference<Activity>) {
        XMediatorLogger.info(Category.debuggingSuite) { "Gesture detection initialized" }
        this.activityWeakReference = activityWeakReference
        val mSensorManager = application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Starts at gravity, below the threshold, so the first strong reading alone can never
        // count as a shake; it only primes this value and the direction.
        var mAccel = SensorManager.GRAVITY_EARTH
        var mLastXDirection = 0
        mSensorManager.registerListener(object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                event?.let {
                    val x = event.values[0]
                    val y = event.values[1]
                    val z = event.values[2]

                    // Sign of x as 1 or -1. When x is zero the division gives NaN, which converts
                    // to 0.
                    val currentXDirection = (x / abs(x)).toInt()

                    val mAccelCurrent = calculateAcceleration(x, y, z)

                    if (isShaking(mAccelCurrent, mAccel, currentXDirection, mLastXDirection)) {
                        onGesture()
                    }

                    // Only readings above the threshold update the remembered magnitude and
                    // direction, so weak readings between two strong swings don't reset them.
                    // Example: (25, 20, 5) gives about 32.4 with direction 1, and a later (-28,
                    // 15, 5) gives about 32.2 with direction -1, so a gesture fires.
                    mLastXDirection = if (mAccelCurrent > SHAKE_THRESHOLD) {
                        mAccel = mAccelCurrent
                        currentXDirection
                    } else {
                        mLastXDirection
                    }
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun onGesture() {
        XMediatorLogger.debug(Category.debuggingSuite) { "Gesture detected, attempting to show button..." }
        val context = activityWeakReference.get()
        // If the reference was cleared or never set, no button is shown.
        context?.let {
            FloatingButton()
                .showIn(context) {
                    DebuggingSuiteActivity.launch(application)
                }
        }
    }

    /**
     * Euclidean magnitude including gravity, so a device at rest reads about 9.8.
     */
    private fun calculateAcceleration(x: Float, y: Float, z: Float): Float = sqrt((x * x + y * y + z * z).toDouble()).toFloat()

    // A shake is two strong readings in a row with the x direction reversed
    private fun isShaking(currentAcceleration: Float, lastAcceleration: Float, currentDirection: Int, lastXDirection: Int): Boolean {
        return currentAcceleration > SHAKE_THRESHOLD
            && lastAcceleration > SHAKE_THRESHOLD
            && currentDirection != lastXDirection
    }
}
