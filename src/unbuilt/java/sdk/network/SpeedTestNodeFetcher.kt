/*
 * Downloads a speed test node description from the URL the engine derives for nodeName and parses
 * the JSON into a SpeedTestNode. A non-200 status or any exception gives null.
 */
package sdk.network

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.Objects
import sdk.data.model.test.SpeedTestNode
import sdk.network.data.remote.speedtest.SpeedTestEngine

class SpeedTestNodeFetcher(private val engine: SpeedTestEngine, private val nodeName:String){
     suspend operator fun invoke(): SpeedTestNode? {
        try {
            val url = engine.deriveNodeUrl(nodeName)
            // Firebase Performance instrumentation wraps the connection before it is cast to
            // HttpURLConnection.
            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            connection.requestMethod = "GET"
            // Five-second connect and read limits cap how long an unresponsive node can stall the
            // call.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val builder = StringBuilder()
                // readLine strips line terminators, so lines are joined with no separators, which
                // JSON parsing tolerates.
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                }
                reader.close()
                val response = builder.toString()
                val node =  JsonConverter.fromJson(response, SpeedTestNode::class.java)
                Objects.toString(node)
                return node
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
           return null
    }
}
