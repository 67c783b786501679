/*
 * Chooses between fused and GPS location providers by motion and fix quality, and publishes the
 * best recent fix. Each fix enters onLocation, which stores it per source and may start or stop
 * GPS. It then picks the fresher of the last fused and GPS fixes, stores that in lastFix and
 * passes it to trackMovement, which updates lastMotionTime. After three minutes without motion the
 * handler switches to STATIC and balanced updates; speed or distance switches it back to MOVING
 * and fine updates, always through startProviders.
 */
package com.calbevan.background_service_plugin.handler.location

import android.location.Location
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference

class LocationHandler2(
    private val fusedSource: FusedLocationTracker,
    private val gpsSource: LocationManagerTracker
) {
    /**
     * Read from other threads without locking, as is lastMotionTime; the counters and anchors
     * below are plain fields changed inside onLocation.
     */
    @Volatile
    private var mode: LocationMode = LocationMode.MOVING

    @Volatile
    var lastMotionTime: Long = System.currentTimeMillis()
        private set
    /**
     * Zero means no fused fix since the last startProviders, which onLocation treats as a fused
     * timeout while MOVING.
     */
    private var lastFusedTime = 0L
    private var badAccuracyCount = 0
    private var gpsActive = false
    private var lastLocation: Location? = null
    /**
     * distanceMoved sums accurate moves inside a 60 s window and movingStreak counts consecutive
     * fast, accurate fixes; both reset when motion is declared.
     */
    private var distanceMoved = 0f
    private var movingStreak = 0
    private var windowStartTime = System.currentTimeMillis()

    private val lastFix = AtomicReference<Location?>()
    private val lastFused = AtomicReference<Location?>()
    private val lastGps = AtomicReference<Location?>()

    private var lastModeName: String? = null
    private val modeListeners = CopyOnWriteArraySet<(String) -> Unit>()

    fun getLastFix(): Location? = lastFix.get()

    fun addModeListener(listener: (String) -> Unit) = modeListeners.add(listener)
    fun removeModeListener(listener: (String) -> Unit) = modeListeners.remove(listener)

    /**
     * MOVING with GPS running reports gpsFallback, so listeners can tell the fallback from normal
     * moving.
     */
    private fun getModeName(): String = when (mode) {
        LocationMode.MOVING -> if (gpsActive) "gpsFallback" else "moving"
        LocationMode.STATIC -> "static"
    }

    private fun notifyModeChanged() {
        val name = getModeName()
        // lastModeName starts null, so the first call always notifies and later calls notify only
        // when the name changes.
        if (name != lastModeName) {
            lastModeName = name
            modeListeners.forEach { it(name) }
        }
    }

    private val fusedListeners = CopyOnWriteArraySet<(Location) -> Unit>()

    private fun publishFused(location: Location) {
        lastFix.set(location)
        fusedListeners.forEach { it(location) }
        trackMovement(location)
    }

    /**
     * Motion is measured against an anchor fix that advances only on a move over 0.5 m with both
     * accuracies at most 50 m. Example: anchor at 20 m accuracy, new fix at 30 m accuracy and 12 m
     * away, so 12 is added and the new fix becomes the anchor. Had either accuracy been 60 m, the
     * delta would count as 0.
     */
    private fun trackMovement(location: Location) {
        val prev = lastLocation
        if (prev == null) {
            lastLocation = location; windowStartTime = System.currentTimeMillis()
            distanceMoved = 0f; movingStreak = 0
            return
        }
        val delta = prev.distanceTo(location)
        val goodAccuracy = prev.accuracy <= ACCURACY_THRESHOLD && location.accuracy <= ACCURACY_THRESHOLD

        val effectiveDelta = if (goodAccuracy) delta else 0f
        if (effectiveDelta > 0.5f) {
            distanceMoved += delta
            lastLocation = location
        }

        val now = System.currentTimeMillis()
        // Distance older than the 60 s window is dropped, so 25 m must be covered within about a
        // minute.
        if (now - windowStartTime > 60_000L) {
            windowStartTime = now
            distanceMoved = 0f
        }

        val moving = (location.hasSpeed() && location.speed >= 1.5f) && goodAccuracy
        movingStreak = if (moving) movingStreak + 1 else 0

        // Three fast accurate fixes in a row (at least 1.5 m/s) or 25 m within the window stamp
        // lastMotionTime, which isState compares against three minutes.
        if (movingStreak >= 3 || distanceMoved >= 25f) {
            lastMotionTime = now
            movingStreak = 0
            distanceMoved = 0f
        }
    }

    fun enterMoving2(){
        println("LocationHandler: enterMoving() called,current mode = $mode")
        if (mode != LocationMode.MOVING) {
            println("LocationHandler: Switching to MOVING mode doing restart()")
            lastMotionTime = System.currentTimeMillis()
            windowStartTime = System.currentTimeMillis()
            distanceMoved = 0f
            movingStreak = 0
            // Clearing the anchor makes the next fix restart distance tracking from scratch.
            lastLocation = null
            mode = LocationMode.MOVING
            startProviders()
        }
    }

    private fun isFresh(location: Location): Boolean{
        val age = System.currentTimeMillis() - location.time
        return age <= MAX_FIX_AGE_MS && location.accuracy <= ACCURACY_THRESHOLD
    }

    /**
     * Lowest age wins, then smallest accuracy radius. Example: fused 2 s old at 8 m against GPS 1
     * s old at 20 m picks GPS, while equal ages pick the 8 m fix.
     */
    private fun chooseBest(a: Location?, b: Location?): Location? {
        val candidates = listOfNotNull(a, b)
        if (candidates.isEmpty()) return null
        val now = System.currentTimeMillis()
        val freshnessComparator = compareBy<Location> { now - it.time }
        val comparator = freshnessComparator.then(compareBy { it.accuracy })
        return candidates.minWithOrNull(comparator)
    }

    fun startProviders() {
        // Stopping first keeps a new subscription from stacking on a running one, and the counters
        // reset so the new mode starts without fallback history.
        stopProviders()
        badAccuracyCount = 0
        lastFusedTime = 0L
        notifyModeChanged()
        when (mode) {
            LocationMode.STATIC -> {
                fusedSource.startBalancedUpdates { onLocation(LocationSource.FUSED, it) }
            }
            LocationMode.MOVING -> {
                val started = fusedSource.startFineUpdates { onLocation(LocationSource.FUSED, it) }
                // GPS starts here only when fine fused updates could not start.
                if (!started) gpsActive = gpsSource.startGpsUpdates { onLocation(LocationSource.GPS, it) }
            }
        }
    }

    fun stopProviders() {
        fusedSource.stopUpdates()
        gpsSource.stopGpsUpdates()
        gpsActive = false
    }

    private fun startGps(reason: String) {
        gpsActive = gpsSource.startGpsUpdates { onLocation(LocationSource.GPS, it) }
        notifyModeChanged()
    }

    private fun isState(location: Location) {
        val since = System.currentTimeMillis() - lastMotionTime
        if (since >= STATIC_ENTER_MS) {
            mode = LocationMode.STATIC
            startProviders()
        }
    }

    private fun onLocation(source: LocationSource, location: Location) {
        val now = System.currentTimeMillis()
        when (source) {
            LocationSource.FUSED -> {
                lastFused.set(location)
                lastFusedTime = now

                // A fused fix at most 5 s old with accuracy within 50 m ends the GPS fallback.
                if (gpsActive && isFresh(location)) {
                    gpsSource.stopGpsUpdates()
                    gpsActive = false
                    notifyModeChanged()
                }

                if (mode == LocationMode.MOVING) {
                    // Two consecutive fused fixes worse than 50 m start GPS, and one good fix
                    // resets the count.
                    if (location.accuracy > ACCURACY_THRESHOLD) {
                        badAccuracyCount++
                        if (badAccuracyCount >= 2 && !gpsActive) startGps("bad_accuracy")
                    } else {
                        badAccuracyCount = 0
                    }
                }
            }
            LocationSource.GPS -> {
                lastGps.set(location)
            }
        }

        val best = chooseBest(lastFused.get(), lastGps.get())
        best?.let{ publishFused(it)}
        // Checked only when a fix arrives. Example: lastFusedTime 7 s behind now exceeds the 5 s
        // limit and starts GPS.
        if (mode == LocationMode.MOVING && !gpsActive && (lastFusedTime == 0L || now - lastFusedTime > FUSED_TIMEOUT_MS)) {
            startGps("fused_timeout_${now - lastFusedTime}ms")
        }
        // When isState switches to STATIC, the next line sees the new mode, so checkStaticExit
        // runs on the same fix.
        if (mode == LocationMode.MOVING) isState(best ?: location)
        if (mode == LocationMode.STATIC) checkStaticExit(best ?: location)
    }

    private fun checkStaticExit(location: Location) {
        if (mode != LocationMode.STATIC) return
        // Leaving STATIC needs a speed above 1.5 m/s or more than 25 m in distanceMoved.
        val hasSpeed = location.hasSpeed() && location.speed > 1.5f
        val farEnough = distanceMoved > 25f
        if (hasSpeed || farEnough) {
            mode = LocationMode.MOVING
            startProviders()
        }
    }

    companion object {
        /**
         * Accuracy is in metres and the times are in milliseconds.
         */
        private const val ACCURACY_THRESHOLD = 50f
        private const val FUSED_TIMEOUT_MS = 5_000L
        private const val STATIC_ENTER_MS = 3 * 60_000L
        private const val MAX_FIX_AGE_MS = 5_000L
    }
}
