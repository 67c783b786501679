package sdk.network.data.remote.ping

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import sdk.data.model.test.PingResult
import sdk.network.ParsedPingLine

/**
 * Native ping client — chạy lệnh ping của hệ thống qua ProcessBuilder.
 * IPv6 được phát hiện lười và cache vào [ipv6Command].
 */
object PingClient {

    private const val TAG = "PingClient"

    /**
     * Null means the IPv6 command has not been probed yet, and an empty list means no candidate
     * worked, so later calls fail without probing again. Two threads calling first may both probe.
     */
    @Volatile private var ipv6Command: List<String>? = null

    private val IP_PATTERN = Pattern.compile("(?i)from\\s+([0-9a-f:.]+)")
    private val TIME_PATTERN = Pattern.compile("time=([0-9.]+)")

    private fun buildIpv6Command(host: String, ttlHops: Int?, timeoutSec: Int): List<String> {
        ipv6Command?.let { cmd ->
            if (cmd.isEmpty()) return emptyList()
            val command = mutableListOf<String>()
            command.addAll(cmd)
            if (ttlHops != null) {
                // The TTL value goes straight after the flag that ends every candidate ("-t" or
                // "-h"), so each candidate must end with its TTL flag.
                command.add(ttlHops.toString())
            }
            command.addAll(listOf("-W", timeoutSec.toString(), "-c", "1", host))
            return command.toList()
        }

        val candidates = listOf(
            listOf("ping6", "-t"),
            listOf("ping", "-6", "-t"),
            listOf("ping", "-6", "-h"),
            listOf("ping6", "-h")
        )

        for (cmd in candidates) {
            try {
                // Probe with TTL 1, a 1-second wait and one packet to the loopback address ::1.
                val probe = cmd + listOf("1", "-W", "1", "-c", "1", "::1")
                val process = ProcessBuilder(probe).redirectErrorStream(true).start()
                // readText blocks until the process closes its output, so the 3-second wait starts
                // only after that.
                val output = process.inputStream.bufferedReader().readText()
                if (!process.waitFor(3, TimeUnit.SECONDS)) {
                    process.destroyForcibly(); continue
                }
                val exitCode = process.exitValue()
                // Some ping builds print usage or an error for an unsupported flag, so the output
                // text is checked as well as the exit code.
                val rejected = listOf(
                    "Usage:", "invalid option", "unrecognized", "unknown option",
                    "deprecated", "not found"
                ).any { output.contains(it, ignoreCase = true) }

                // Exit code 1 (no reply) still shows the flags were accepted. Codes of 2 and above
                // are treated as errors.
                if (exitCode >= 0 && exitCode < 2 && !rejected) {
                    ipv6Command = cmd
                    val command = mutableListOf<String>()
                    command.addAll(cmd)
                    if (ttlHops != null) {
                        command.add(ttlHops.toString())
                    }
                    command.addAll(listOf("-W", timeoutSec.toString(), "-c", "1", host))
                    return command.toList()
                }
            } catch (e: Exception) {
                // Try the next candidate command
            }
        }

        // Cache the failure so later IPv6 pings skip detection and fail at once.
        ipv6Command = emptyList()
        return emptyList()
    }

    /**
     * Fallback khi không parse được IP nào: nếu không có TTL và đã có response time hợp lệ,
     * trả về target. Khi có TTL mà không có IP → giữ nguyên null.
     */
    private fun resolveResultIp(
        foundIp: String?,
        foundTime: Double,
        ttlHops: Int?,
        target: String
    ): String? = when {
        foundIp != null -> foundIp
        ttlHops == null && foundTime >= 0.0 -> target
        else -> null
    }

    internal fun parsePingLine(line: String): ParsedPingLine {
        var ipVal: String? = null
        val ipMatcher = IP_PATTERN.matcher(line)
        if (ipMatcher.find()) {
            ipMatcher.group(1)?.let { ip ->
                ipVal = if (ip.contains("::")) ip else ip.substringAfterLast(':')
            }
        }
        val timeMatcher = TIME_PATTERN.matcher(line)
        val responseMsec = if (timeMatcher.find()) {
            // -1.0 is the "no response time" value that the callers check with >= 0.0.
            timeMatcher.group(1)?.toDouble() ?: -1.0
        } else {
            -1.0
        }
        return ParsedPingLine(ipVal, responseMsec)
    }

    /**
     * Run a single ping via the system ping command (ping for IPv4, ping6/ping -6 for IPv6).
     * @param ttl Optional fixed TTL (hop count). If null, no TTL value is passed.
     */
    internal fun performSinglePing(
        target: String,
        originalHost: String = target,
        hostId: String = "",
        ttl: Int? = null,
        timeout: Int,
        isIpv6: Boolean
    ): PingResult {
        // Keep the process reference so it can be destroyed on every exit path
        var process: Process? = null

        return try {
            val command: List<String>
            if (isIpv6) {
                // For IPv6, use direct ping6/ping -6 command
                val ipv6Cmd = buildIpv6Command(target, ttl, timeout)
                if (ipv6Cmd.isEmpty()) {
                    // With no usable IPv6 command, no process is started and the result is an
                    // unsuccessful one.
                    return PingResult(null, -1.0, originalHost, false, hostId)
                }
                command = ipv6Cmd
            } else {
                val ipv4Command = mutableListOf<String>()
                ipv4Command.addAll(listOf("ping", "-c", "1"))
                if (ttl != null) {
                    ipv4Command.addAll(listOf("-t", ttl.toString()))
                }
                ipv4Command.addAll(listOf("-W", timeout.toString(), target))
                command = ipv4Command.toList()
            }

            process = ProcessBuilder(command)
                .redirectErrorStream(true)
                .start()

            var foundIp: String? = null
            var foundTime = -1.0
            val output = StringBuilder()

            // Parse every output line, keeping the last IP and response time found
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            reader.use { r ->
                var line = r.readLine()
                while (line != null) {
                    output.append(line).append('\n')
                    val parsed = parsePingLine(line)
                    parsed.ipAddress?.let { foundIp = it }
                    // Lines are scanned to the end, so the last IP and time seen win.
                    if (parsed.responseTimeMs >= 0.0) foundTime = parsed.responseTimeMs
                    line = r.readLine()
                }
            }

            // Kill the process if it does not exit in time
            if (!process.waitFor(timeout + 2L, TimeUnit.SECONDS)) {
                process.destroyForcibly()
            }

            PingResult(
                ipAddress = resolveResultIp(foundIp, foundTime, ttl, target),
                responseTimeMs = foundTime,
                originalHost = originalHost,
                success = foundTime >= 0.0,
                uniqueId = hostId
            )

        } catch (e: Exception) {
            // Restore the interrupt flag that was cleared when InterruptedException was thrown.
            if (e is InterruptedException) {
                Thread.currentThread().interrupt()
            }
            PingResult(null, -1.0, originalHost, false, hostId)
        } finally {
            // Always destroy the process
            process?.destroy()
        }
    }

}
