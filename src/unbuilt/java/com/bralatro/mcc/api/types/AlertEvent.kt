/*
 * An alert event pairs a start DataCollection with an optional end DataCollection, building its
 * own DataCollection from each one it is given. The constructor tags the start record with the
 * event type. endEvent then tags the end record, links the two records by uid, stores the elapsed
 * time under a key chosen by what the end record contains, and marks the event finished. The
 * duration accessors read the "time_stamp" entry of each record, and isValidToEnqueue checks the
 * start record's best location against the age and accuracy limits in MccServiceSettings.
 */
package com.bralatro.mcc.api.types

import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.timesyncapi.SyncedTime

import java.io.Serializable

class AlertEvent : Serializable {
    /**
     * Set by endEvent or copied from another event, and read through hasFinished.
     */
    private var eventFinished = false

    /**
     * -1 until a constructor sets it, which getTypeString reports as "Unknown".
     */
    var type = -1
        private set
    /**
     * endType starts equal to type, so the end record gets the start's subtype unless
     * setEndAlertSubtype is called first.
     */
    var endType = -1
        private set
    var startDataCollection: DataCollection? = null
        private set
    var endDataCollection: DataCollection? = null
        private set


    constructor(type: Int, startDataCollection: DataCollection) {
        endType = type
        this.type = type
        this.startDataCollection = DataCollection(startDataCollection)
        // Slot 1 is used for the start record and slot 2 for the end record.
        this.startDataCollection!!.setEventType(1, this.type)
        eventFinished = false
    }


    /**
     * Copies the flags and builds a new DataCollection from each record that is present, keeping
     * null where a record is missing.
     */
    constructor(alertEvent: AlertEvent) {
        type = alertEvent.type
        endType = alertEvent.endType
        eventFinished = alertEvent.hasFinished()
        val startDataCollection1 = alertEvent.startDataCollection
        if (startDataCollection1 == null) {
            startDataCollection = null
        } else {
            startDataCollection = DataCollection(startDataCollection1)
        }
        val endDataCollection1 = alertEvent.endDataCollection
        if (endDataCollection1 == null) {
            endDataCollection = null
        } else {
            endDataCollection = DataCollection(endDataCollection1)
        }
    }

    fun hasFinished(): Boolean {
        return eventFinished
    }

    /**
     * If this is called before endEvent, the value is kept and used in endEvent because it is no
     * longer -1.
     */
    fun setEndAlertSubtype(endType: Int) {
        this.endType = endType
        if (endDataCollection != null) endDataCollection!!.setEventType(2, this.endType)
    }

    fun endEvent(endDataCollection: DataCollection, updateFinishedAlert: Boolean = false): Boolean {
        // Ends the event only if it has a start record and is either unfinished or
        // updateFinishedAlert forces a second end. Otherwise it returns false and changes nothing.
        if (startDataCollection != null && (updateFinishedAlert || !eventFinished)) {
            if (endType == -1) endType = type
            this.endDataCollection = DataCollection(endDataCollection)
            this.endDataCollection!!.setEventType(2, endType)
            BralatroTools.log(this.javaClass.name, "end: startDataCollectionUid - " + startDataCollection!!.uid + " , endDataCollection - " + this.endDataCollection!!.uid)

            // The end record points back to the start uid, and the start points forward to the end
            // uid further down.
            this.endDataCollection!!.setAssociatedUid(startDataCollection!!.uid.toString())
            var cdrEndTimStamp: Long = -1

            if (updateFinishedAlert && this.endDataCollection != null) {
                cdrEndTimStamp = this.endDataCollection!!.getLong("time_stamp")!!
            }

            if (cdrEndTimStamp != -1L) {
                this.endDataCollection!!.putLong("time_stamp", cdrEndTimStamp, false)
            }

            // Recalculate the duration from the start and end time stamps
            val startTime = this.startTime
            var duration: Long = -1
            if (startTime != null) {
                val st = startTime.toLong()
                val et = endTime
                if (st > 0 && et > 0) {
                    duration = et - st
                }
            }

            // call_type is checked first, so a record holding both keys gets call_duration. The
            // same value is written to both records.
            if (this.endDataCollection!!.containsKey("call_type")) {
                if (duration != -1L) {
                    this.endDataCollection!!.putLong("call_duration", duration, false)
                    startDataCollection!!.putLong("call_duration", duration, false)
                }
            } else if (this.endDataCollection!!.containsKey("auto_event_type")) {
                if (duration != -1L) {
                    this.endDataCollection!!.putLong("auto_duration", duration, false)
                    startDataCollection!!.putLong("auto_duration", duration, false)
                }
            } else {
                eventFinished = true
                return true
            }
            startDataCollection!!.setAssociatedUid(this.endDataCollection!!.uid!!)
            eventFinished = true
            return true
        }
        return false
    }


    /**
     * Any exception from the lookup, such as the initial -1 type, yields "Unknown".
     */
    fun getTypeString(): String {
        return try {
            DataCollection.EVENT_SUBTYPES[type]
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * Returns 0 unless both records exist and both have a time stamp.
     */
    fun getDuration(): Long {
        try {
            var duration: Long = 0
            if (startDataCollection != null && endDataCollection != null) {
                val startTime: Long? = startDataCollection!!.getLong("time_stamp")
                val endTime: Long? = endDataCollection!!.getLong("time_stamp")
                BralatroTools.log(this.javaClass.name, "startTime: $startTime endTime $endTime")
                if (startTime != null && endTime != null) {
                    duration = endTime - startTime
                }
            }
            return duration
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * Measures from the start stamp to the current synced time, so it keeps growing while the
     * event is open.
     */
    fun getRunningDuration(): Long {
        try {
            return if (startDataCollection != null) {
                val startTime: Long? = startDataCollection!!.getLong("time_stamp")
                if (startTime != null) SyncedTime.currentTimeMillis() - startTime else 0
            } else {
                0
            }
        } catch (e: Exception) {
            return 0
        }
    }

    val startTime: Long?
        get() {
            try {
                return startDataCollection!!.getLong("time_stamp")
            } catch (e: Exception) {
                return 0
            }
        }

    val endTime: Long
        get() {
            try {
                if (endDataCollection != null) {
                    val endTime: Long? = endDataCollection!!.getLong("time_stamp")
                    return endTime ?: 0
                }
                return 0
            } catch (e: Exception) {
                return 0
            }
        }

    /**
     * The location age is the absolute gap between the start stamp and the location's time. For
     * example, 10000 and 8000 give 2000, which must not exceed the age threshold, and the accuracy
     * must not exceed its own threshold. A missing start record is caught and logged, and false is
     * returned.
     */
    fun isValidToEnqueue(): Boolean {
        try {
            val startTime: Long? = startDataCollection!!.getLong("time_stamp")
            val startLocation = startDataCollection!!.bestLocation

            return if (startLocation != null) {
                val accuracy = startLocation.accuracy
                val locationTime: Long? = if (startTime != null) {
                    Math.abs(startTime - startLocation.time)
                } else {
                    null
                }
                locationTime != null && locationTime <= MccServiceSettings.ALERT_LOCATION_AGE_THRESHOLD && accuracy <= MccServiceSettings.ALERT_LOCATION_ACCURACY_THRESHOLD
            } else {
                false
            }
        } catch (e: Exception) {
            BralatroTools.logException(this.javaClass.name, e)
            return false
        }
    }

    companion object {
        private const val serialVersionUID = -2330219138771585811L
    }
}
