/*
 * Turns accelerometer readings into shake events. Each reading that comes at least 50 ms after the
 * last accepted one is compared with that reading, and the size of the change, divided by the
 * elapsed time and scaled, is reported to an OnShakeListener once it reaches the threshold.
 * Construction registers with the sensor service immediately, so callers must call
 * unregisterSensor() to stop delivery and can call registerSensor() to resume.
 */
package com.cydelor.challenge.moneytree

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeDetector(context: Context) : SensorEventListener {
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var shakeListener: OnShakeListener? = null
    private var mLastX = 0f
    private var mLastY = 0f
    private var mLastZ = 0f
    /**
     * Starts at zero, so the first reading sees a huge interval, produces a near-zero speed and
     * only seeds the last x, y and z.
     */
    private var mLastTime: Long = 0
    private var context: Context
    // 设置加速度阈值 5000
    private val threshold = 5000
    // 设置速率 之间的间隔
    private val minInterval = 50

    init {
        this.context = context
        registerSensor()
    }

    fun setOnShakeListener(listener: OnShakeListener) {
        this.shakeListener = listener
    }

    fun registerSensor() {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // On a device without an accelerometer this stays null and nothing is registered, so
        // onShake never fires.
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        accelerometer?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun unregisterSensor() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - mLastTime    // 两次间隔时间
        // Readings closer together than minInterval are dropped without updating the stored
        // values, so the next accepted reading is compared against the last accepted one.
        if (timeInterval < minInterval) {    // 设置间隔速度
            return
        }

        mLastTime = currentTime
         event.let {
             val values = it.values
             val x = values[0]
             val y = values[1]
             val z = values[2]
             val deltaX = x - mLastX
             val deltaY = y - mLastY
             val deltaZ = z - mLastZ
             mLastX = x
             mLastY = y
             mLastZ = z
             val delta = sqrt(
                 (deltaX * deltaX +
                         deltaY * deltaY +
                         deltaZ * deltaZ).toDouble()
             )
             // 距离除以时间等于速度
             val speed = delta / timeInterval * 10000
             // For example, a change of 30 over 50 ms gives 30 / 50 * 10000 = 6000, which reaches
             // 5000; the same change over 100 ms gives 3000 and does not.
             if (speed >= threshold) {
                 shakeListener?.onShake(speed)
             }
         }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    /**
     * Readings are still processed afterwards, but no one is notified until setOnShakeListener is
     * called again.
     */
    fun clearShakeListener() {
        shakeListener = null
    }

    interface OnShakeListener {
        fun onShake(speed: Double)
    }
}
