package com.pridebex.mitan.widget

import com.amap.api.maps.model.LatLng

/**
 * Smooths a noisy GPS track: drops repeated points and lone jumps, then runs a Kalman smoother
 * (constant velocity, forward filter plus backward pass) over latitude and longitude.
 * The higher intensity, the more the noise is trusted less than the motion: a smoother line.
 */
class PathSmoothTool {

    /**
     * 0 only cleans the track; each step up smooths about four times as strongly.
     */
    var intensity = 3

    fun pathOptimize(points: List<LatLng>): List<LatLng> {
        val cleaned = removeSpikes(removeRepeats(points))
        if (intensity <= 0 || cleaned.size < 3) return cleaned
        // Measurement noise over motion noise.
        val ratio = Math.pow(4.0, intensity.toDouble())
        val lats = smooth(DoubleArray(cleaned.size) { cleaned[it].latitude }, ratio)
        val lngs = smooth(DoubleArray(cleaned.size) { cleaned[it].longitude }, ratio)
        return List(cleaned.size) { LatLng(lats[it], lngs[it]) }
    }

    private fun removeRepeats(points: List<LatLng>): List<LatLng> {
        val kept = ArrayList<LatLng>()
        for (p in points) {
            val last = kept.lastOrNull()
            if (last == null || last.latitude != p.latitude || last.longitude != p.longitude) kept.add(p)
        }
        return kept
    }

    /**
     * A point far from the last kept one and far from the next, while those two are close
     * together, is a jump out and back: GPS error.
     */
    private fun removeSpikes(points: List<LatLng>): List<LatLng> {
        if (points.size < 3) return points
        val steps = (1 until points.size).map { distance(points[it - 1], points[it]) }.sorted()
        val limit = Math.max(steps[steps.size / 2] * SPIKE_STEPS, SPIKE_MIN_METERS)
        val kept = arrayListOf(points[0])
        for (i in 1 until points.size - 1) {
            val prev = kept.last()
            val away = distance(prev, points[i])
            val back = distance(points[i], points[i + 1])
            val spike = away > limit && back > limit &&
                    distance(prev, points[i + 1]) < Math.min(away, back) / 2
            if (!spike) kept.add(points[i])
        }
        kept.add(points.last())
        return kept
    }

    /**
     * Kalman filter with state (position, velocity) per step, then the Rauch-Tung-Striebel
     * backward pass, so the line neither lags nor cuts ahead. Noise: measurement 1, motion
     * 1 / ratio.
     */
    private fun smooth(z: DoubleArray, ratio: Double): DoubleArray {
        val n = z.size
        val q = 1.0 / ratio
        // Filtered and predicted states (p, v) and covariances (a, b, c) = [[a, b], [b, c]].
        val fp = DoubleArray(n); val fv = DoubleArray(n)
        val fa = DoubleArray(n); val fb = DoubleArray(n); val fc = DoubleArray(n)
        val pp = DoubleArray(n); val pv = DoubleArray(n)
        val pa = DoubleArray(n); val pb = DoubleArray(n); val pc = DoubleArray(n)
        fp[0] = z[0]; fa[0] = 1.0; fc[0] = UNKNOWN_VELOCITY
        for (k in 1 until n) {
            // Predict one step: p += v, with white-noise acceleration.
            pp[k] = fp[k - 1] + fv[k - 1]; pv[k] = fv[k - 1]
            pa[k] = fa[k - 1] + 2 * fb[k - 1] + fc[k - 1] + q / 3
            pb[k] = fb[k - 1] + fc[k - 1] + q / 2
            pc[k] = fc[k - 1] + q
            // Update with the measured position.
            val s = pa[k] + 1.0
            val k0 = pa[k] / s; val k1 = pb[k] / s
            val y = z[k] - pp[k]
            fp[k] = pp[k] + k0 * y; fv[k] = pv[k] + k1 * y
            fa[k] = (1 - k0) * pa[k]; fb[k] = (1 - k0) * pb[k]; fc[k] = pc[k] - k1 * pb[k]
        }
        val sp = fp.copyOf(); val sv = fv.copyOf()
        for (k in n - 2 downTo 0) {
            // Gain C = P(k) F' P(k+1|k)^-1.
            val det = pa[k + 1] * pc[k + 1] - pb[k + 1] * pb[k + 1]
            val m00 = fa[k] + fb[k]; val m01 = fb[k]; val m10 = fb[k] + fc[k]; val m11 = fc[k]
            val c00 = (m00 * pc[k + 1] - m01 * pb[k + 1]) / det
            val c01 = (m01 * pa[k + 1] - m00 * pb[k + 1]) / det
            val c10 = (m10 * pc[k + 1] - m11 * pb[k + 1]) / det
            val c11 = (m11 * pa[k + 1] - m10 * pb[k + 1]) / det
            val dp = sp[k + 1] - pp[k + 1]; val dv = sv[k + 1] - pv[k + 1]
            sp[k] = fp[k] + c00 * dp + c01 * dv
            sv[k] = fv[k] + c10 * dp + c11 * dv
        }
        return sp
    }

    /** Metres between two points (flat-earth approximation, fine for neighbouring fixes). */
    private fun distance(a: LatLng, b: LatLng): Double {
        val meanLat = Math.toRadians((a.latitude + b.latitude) / 2)
        val dy = Math.toRadians(b.latitude - a.latitude) * EARTH_RADIUS
        val dx = Math.toRadians(b.longitude - a.longitude) * Math.cos(meanLat) * EARTH_RADIUS
        return Math.sqrt(dx * dx + dy * dy)
    }

    companion object {
        private const val EARTH_RADIUS = 6371000.0
        private const val SPIKE_STEPS = 4.0
        private const val SPIKE_MIN_METERS = 50.0
        // Start velocity unknown: a variance far above the measurement's.
        private const val UNKNOWN_VELOCITY = 1e6
    }
}
