/*
 * Holds the timings, error codes and target URLs from one data experience run, split into
 * download, upload and ping groups. Every timing starts at -1 and every error code at 0, so a
 * group that never reports keeps those values. The calculate methods turn raw ping counters into
 * latency, jitter and packet loss, and setPingValues runs all three at once. toString gives one
 * labelled line per field.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.dataexperience

import com.bralatro.mcc.api.scriptprocessor.tasks.TestResult

class DataExperienceTestResult : TestResult() {
    
    /**
     * Stays -1 until a download result is copied in; toString prints it with no unit.
     */
    var downloadSetupTime = -1L
    
    var download50KbTime = -1L
    
    var download100KbTime = -1L
    
    var download250KbTime = -1L
    
    var download500KbTime = -1L
    
    var download1MbTime = -1L
    
    var download2MbTime = -1L
    
    var download4MbTime = -1L
    
    var download8MbTime = -1L
    
    var download16MbTime = -1L
    
    var downloadDnsTime = -1L
    
    /**
     * 0 until a thread reports an error; the same default holds for the upload and ping error
     * codes.
     */
    var downloadErrorCode = 0
    
    var downloadUrl: String? = null
    
    var upload50KbTime = -1L
    
    var upload250KbTime = -1L
    
    var upload500KbTime = -1L
    
    var upload1MbTime = -1L
    
    var upload2MbTime = -1L
    
    var upload4MbTime = -1L
    
    var uploadDnsTime = -1L
    
    var uploadErrorCode = 0
    
    var uploadUrl: String? = null
    
    var pingLatency = -1L
    
    var pingJitter = -1L
    
    /**
     * A whole percentage, not a millisecond value, unlike the other -1 defaults.
     */
    var pingPacketLoss = -1
    
    var pingDnsTime = -1L
    
    var pingErrorCode = 0
    
    var pingUrl: String? = null
    
    /**
     * Halves averagePing and divides by sent, truncating to Long; e.g. sent 10 and averagePing 400
     * give 400*0.5/10 = 20. With sent 0 the field keeps -1.
     */
    fun calculateLatency(sent: Int, averagePing: Int) {
        if (sent != 0)
            pingLatency = (((averagePing * 0.5) / sent).toLong())
    }
    
    /**
     * Computes sqrt(sent*averagePingSquared - averagePing²)/sent; e.g. sent 4, averagePing 40,
     * averagePingSquared 500 give sqrt(2000-1600)/4 = 5. A negative difference makes sqrt NaN,
     * which toLong turns into 0.
     */
    fun calculateJitter(sent: Int, averagePing: Int, averagePingSquared: Double) {
        if (sent != 0) {
            pingJitter = ((Math.sqrt((sent * averagePingSquared) - (averagePing * averagePing)) * (1 / sent.toDouble()))).toLong()
        }
    }
    
    /**
     * Integer division truncates, so 1 lost of 3 sent gives 33; sent 0 leaves -1.
     */
    fun calculatePacketLoss(sent: Int, lost: Int) {
        if (sent != 0)
            pingPacketLoss = ((lost * 100) / sent)
    }
    
    /**
     * Each calculation writes its own field, so their order does not change the outcome.
     */
    fun setPingValues(sent: Int, lost: Int, averagePing: Int, averagePingSquared: Double, pingDnsT: Long) {
        calculatePacketLoss(sent, lost)
        calculateJitter(sent, averagePing, averagePingSquared)
        calculateLatency(sent, averagePing)
        this.pingDnsTime = pingDnsT
    }
    
    override fun toString(): String {
        val s = StringBuilder()
        s.append("Download setup time: ").append(downloadSetupTime)
        s.append("\nDownload time for 50Kb: ").append(download50KbTime).append("ms")
        s.append("\nDownload time for 100Kb: ").append(download100KbTime).append("ms")
        s.append("\nDownload time for 250Kb: ").append(download250KbTime).append("ms")
        s.append("\nDownload time for 500Kb: ").append(download500KbTime).append("ms")
        s.append("\nDownload time for 1Mb: ").append(download1MbTime).append("ms")
        s.append("\nDownload time for 2Mb: ").append(download2MbTime).append("ms")
        s.append("\nDownload time for 4Mb: ").append(download4MbTime).append("ms")
        s.append("\nDownload time for 8Mb: ").append(download8MbTime).append("ms")
        s.append("\nDownload time for 16Mb: ").append(download16MbTime).append("ms")
        s.append("\nDownload DNS time: ").append(downloadDnsTime).append("ms")
        s.append("\nDownload error: ").append(downloadErrorCode)
        s.append("\nUpload time for 50Kb: ").append(upload50KbTime).append("ms")
        s.append("\nUpload time for 250Kb: ").append(upload250KbTime).append("ms")
        s.append("\nUpload time for 500Kb: ").append(upload500KbTime).append("ms")
        s.append("\nUpload time for 1Mb: ").append(upload1MbTime).append("ms")
        s.append("\nUpload time for 2Mb: ").append(upload2MbTime).append("ms")
        s.append("\nUpload time for 4Mb: ").append(upload4MbTime).append("ms")
        s.append("\nUpload DNS time: ").append(uploadDnsTime).append("ms")
        s.append("\nUpload error: ").append(uploadErrorCode)
        s.append("\nLatency: ").append(pingLatency).append("ms")
        s.append("\nJitter: ").append(pingJitter).append("ms")
        s.append("\nPing DNS time: ").append(pingDnsTime).append("ms")
        s.append("\nPacket loss: ").append(pingPacketLoss).append("% of packets")
        s.append("\nPing error: ").append(pingErrorCode).append("\n")
        return s.toString()
    }
}
