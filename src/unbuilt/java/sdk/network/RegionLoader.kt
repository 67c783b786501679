/*
 * Loads a gzip-compressed JSON feature collection of regions from a raw resource at construction,
 * and offers a ray-casting test for whether a point lies inside a polygon ring.
 */
package sdk.network

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream

class RegionLoader(val context: Context) {

    /**
     * Set only after a successful parse, so a failed load leaves it false and a later loadRegions
     * call tries again.
     */
    val loaded = AtomicBoolean(false)

    var regions: FeatureCollection? = null

    init {
        loadRegions()
    }

    fun loadRegions() {
        if (loaded.get()) {
            return
        }
        try {
            val inputStream = context.resources.openRawResource(R.raw.a)
            val reader = BufferedReader(InputStreamReader(GZIPInputStream(inputStream)))
            // use closes the reader, and with it the gzip and resource streams, even when reading
            // throws.
            val jsonText = reader.use { it.readText() }
            regions = RegionParser.parse(jsonText)
            loaded.set(true)
            regions?.features?.size
        } catch (e: Exception) {
            // Any read or parse failure leaves regions null rather than partly filled.
            regions = null
        }
    }

    companion object {
        // Ray casting: counts how many ring edges a horizontal ray from the point crosses.
        // Ring points are [x, y] pairs; the first argument is compared with the y values.
        @JvmStatic
        fun isPointInPolygon(y: Double, x: Double, ring: List<List<Number>>): Boolean {
            var inside = false
            val size = ring.size
            for (j in 0 until size) {
                val point1 = ring[j]
                val point2 = ring[(j + 1) % size]
                val x1 = point1[0].toDouble()
                val y1 = point1[1].toDouble()
                val x2 = point2[0].toDouble()
                val y2 = point2[1].toDouble()
                // An edge counts only if it straddles y with one end inclusive, so a vertex
                // exactly at y is not counted twice, and y1 never equals y2 in the division.
                // Example: point (0.5, 0.5) in the unit square toggles only on the edge at x=1,
                // giving true.
                if (((y1 <= y && y2 > y) || (y2 <= y && y1 > y)) &&
                    (x < (y - y1) * (x2 - x1) / (y2 - y1) + x1)
                ) {
                    inside = !inside
                }
            }
            return inside
        }
    }
}
