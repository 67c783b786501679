/*
 * Sends one report message on a background thread, or stores it locally when it is not sent. run()
 * holds a lock shared by all instances while it stamps the message's errorCount with version and
 * sequence bits and adds a header. It then either posts the message through transmitMessage or
 * inserts it into the database; after a successful send it drains stored messages through
 * resendStoredMessages. transmitMessage tries the service URLs in order and stops at the first one
 * that accepts. At each stage it notifies the message's own listener and every global HttpSender
 * listener under a separate listener lock. The StatsCounters loaded at the start are changed
 * throughout and saved once at the end.
 */
package com.tm.message;

import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.config.VersionChangeDetector;
import com.tm.db.ByteCodec;
import com.tm.db.TrafficDatabase;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.prefs.AppPrefs;
import com.tm.prefs.StatsCounters;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * Transmission of report messages to server.
 */
final class MessageTransmitter implements Runnable {
    /**
     * Static, so it is shared across every instance; holding it for the whole of run() keeps the
     * counters load/save and database reads and writes of concurrent transmitters from
     * interleaving.
     */
    private static final Object sendLock = new Object(); // just a single thread of message transmission

    /**
     * Guards every listener callback and the clearing of message.listener, so callbacks from
     * different transmitter threads do not overlap and the listener is not cleared
     * mid-notification.
     */
    private static final Object listenerLock = new Object();	// listener synchronization

    /**
     * The description is changed in place: prefixed with a header, encoded before storage, and set
     * to null once run() leaves the lock.
     */
    private RequestConfig message;

    /**
     * Instantiate the message sender thread.
     */
    MessageTransmitter(RequestConfig m) {
        this.message = m;
    }

    /**
     * Delete outdated messages from the local db.
     */
    private static void purgeOutdated(StatsCounters tx) {
        TrafficDatabase db = CoreMediator.instance.cellTracker;
        if (db.getTxMessageCount() > 0L) {
            // 30 days
            final int deleted = db.deleteTxMessagesOutsideWindow(2592000000L);
            // powerOffCount is raised here for purged rows, when the store is full, and after
            // repeated failures; a successful headed send resets it to 0.
            if (deleted > 0 && tx != null) {
                tx.powerOffCount += (deleted);
            }
        }
    }

    /**
     * Notify listeners about a config timestamp received from the server.
     */
    private static void notifyTimestamp(MessageListener msgListener, long config) {
        // The per-message listener is called first, then each global listener, all under
        // listenerLock.
        synchronized (listenerLock) {
            if (null != msgListener) {
                msgListener.onSent(config);
            }
            // Notify any global listeners
            if (!HttpSender.listeners.isEmpty()) {
                for (MessageListener listener : HttpSender.listeners) {
                    listener.onSent(config);
                }
            }
        }
    }

    /**
     * Notify listeners before the message is sent to a host.
     */
    private static void notifyResult(MessageListener listener, MessageResult msg) {
        // Called once per host attempt with res.key set to that host URL, before the post is made.
        synchronized (listenerLock) {
            if (null != listener) {
                listener.onReceived(msg);
            }
            // Notify any global listeners
            if (!HttpSender.listeners.isEmpty()) {
                for (MessageListener l : HttpSender.listeners) {
                    l.onReceived(msg);
                }
            }
        }
    }

    /**
     * Send the message to the service hosts until one accepts it and update the transmission counters.
     */
    private static boolean transmitMessage(RequestConfig message, Date counterDate, StatsCounters tx, boolean wifiTransmission) {
        // Stays false when there are no URLs or no host accepts, and on any exception outside the
        // per-host loop.
        boolean serviceMsg = false;
        try {
            String[] urls = HttpSender.getServiceUrls(message.subCode);
            // Request code 103 turns off the header, encryption and the counter updates after the
            // loop.
            boolean addHeader = 103 != message.requestCode;
            boolean encrypt = 103 != message.requestCode;
            boolean connected = (103 != message.requestCode);
            String plain = message.description == null ? "null" : message.description;
            // wifiTransmission is true only from resendStoredMessages, so only resent messages get
            // a fresh header here; run() adds its own header before calling with false.
            String packed = addHeader && wifiTransmission ? ReportBuilder.buildHeader(true, counterDate) + plain : plain;
            // The payload is built once and reused for every host.
            String enc = PayloadBuilder.buildPayload(packed, true, encrypt, addHeader, tx, message.errorCount, message.type);
            if (RequestConfig.RequestType.DAILY == message.type) {
                AppPrefs.setLastDailyMsgPacked(SystemInfo.getPrimaryCounter());
            }
            final MessageResult res = new MessageResult();
            for (String hostUrl : urls) {
                try {
                    res.key = hostUrl;
                    notifyResult(message.listener, res);
                    byte[] data;
                    String resError = "";
                    try {
                        // An IOException becomes an empty reply; its message is kept in resError
                        // so the attempt counts as failed.
                        data = HttpSender.postRequest(hostUrl + "PostPlain", enc, message.retryCount);
                    } catch (IOException e) {
                        resError = e.getMessage();
                        CoreMediator.reportException(e);
                        data = null;
                    }
                    // A missing reply becomes an empty string and is not parsed; a JSON parse
                    // failure is caught at the per-host catch and treated as a failed host.
                    String content = ByteCodec.unescapeJson(null != data ? new String(data) : "");
                    JSONObject jsonReply = null;
                    if (null != content && content.length() > 0) {
                        jsonReply = new JSONObject(content);
                    }
                    int statusCode = -1;
                    int responseLength = -1;
                    if (null != jsonReply) {
                        statusCode = jsonReply.optInt("status", -1);
                        responseLength = jsonReply.optInt("length", -1);
                    }
                    // Accepted only when status is 10 or 100, there was no transport error, and a
                    // non-negative length is present; for example {"status":100,"length":0} is
                    // accepted, while {"status":100} fails because length defaults to -1.
                    serviceMsg = (statusCode == 10 || 100 == statusCode);
                    serviceMsg = (serviceMsg && (resError.length() == 0 && responseLength >= 0));
                    if (!serviceMsg) {
                        res.value = resError;
                        notifyError(message.listener, res);
                        // Moves on to the next host after reporting the error.
                        continue;
                    }
                    res.json = jsonReply;
                    notifyMessage(message.listener, res);
                    // config and taskdef are optional; a bad value is reported but does not undo
                    // the acceptance.
                    if (null != jsonReply && jsonReply.has("config")) {
                        try {
                            final long cfgTimestamp = jsonReply.getLong("config");
                            notifyTimestamp(message.listener, cfgTimestamp);
                        } catch (Exception e) {
                            CoreMediator.reportException(e);
                        }
                    }
                    if (null != jsonReply && jsonReply.has("taskdef")) {
                        try {
                            final long taskDef = jsonReply.getLong("taskdef");
                            notifyTaskDef(message.listener, taskDef);
                        } catch (Exception e) {
                            CoreMediator.reportException(e);
                        }
                    }
                    // Stops after the first host that accepts.
                    break;
                } catch (Exception e) {
                    CoreMediator.reportException(e);
                    res.value = "caught " + e.getClass().getSimpleName() + " exception";
                    notifyError(message.listener, res);
                }
            }
            // Counters change only when they were loaded and the request code is not 103.
            if (null != tx && connected) {
                if (serviceMsg) {
                    if (addHeader) {
                        tx.outOfServiceCount = 1;
                        tx.emergencyOnlyCount = 0;
                        tx.powerOffCount = 0;
                    } else {
                        tx.outOfServiceCount++;
                    }
                } else {
                    // The low byte of errorCount is the attempt count, so powerOffCount rises only
                    // from the third attempt on.
                    tx.emergencyOnlyCount++;
                    if ((message.errorCount & 0xff) >= 3) {
                        tx.powerOffCount++;
                    }
                }
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        synchronized (listenerLock) {
            // The listener is dropped after a single transmission, whether or not it succeeded.
            message.listener = null;
        }
        return serviceMsg;
    }

    /**
     * Look into the local database and look if there are any messages that
     * haven't been sent yet. If so, try to re-send them.
     */
    private static void resendStoredMessages(StatsCounters tx) {
        try {
            final TrafficDatabase db = CoreMediator.instance.cellTracker;
            purgeOutdated(tx);
            // At most 20 sends on Wi-Fi and 5 otherwise; the loop is also capped at 30 passes and
            // ends when the store is empty.
            int maxTries = NetworkUtil.isWifiConnected() ? 20 : 5;
            int loopCount = 0;
            int lastid = -1;
            while (loopCount < 30 && maxTries > 0 && db.getTxMessageCount() > 0) {
                loopCount++;
                RequestConfig storedMsg = new RequestConfig();
                // Fills storedMsg from the next stored row; false ends the drain.
                if (db.getAppDataBuckets(storedMsg)) {
                    // attempts holds the row id; getting the same id twice in a row means the
                    // previous row was neither removed nor replaced, so the loop stops rather than
                    // resend it.
                    if (loopCount > 1 && lastid == storedMsg.attempts) {
                        break;
                    }
                    lastid = storedMsg.attempts;
                    // The low byte is raised only while it stays below 256 so it cannot carry into
                    // the sequence bits; with a low byte of 0xff, errorCount is left unchanged.
                    final int errorCount = (storedMsg.errorCount & 0xff) + 1;
                    if (errorCount < 256) {
                        storedMsg.errorCount += 1;
                    }
                    maxTries--;
                    // Stored descriptions are encoded on insert in run(), so they are decoded
                    // before sending.
                    storedMsg.description = PayloadBuilder.decodeString(storedMsg.description);
                    storedMsg.retryCount = 0;
                    // Any failed send ends the drain; from the third attempt the row is deleted,
                    // otherwise its new attempt count is saved.
                    if (!transmitMessage(storedMsg, SystemInfo.getCounterDate(), tx, true)) {
                        if (errorCount >= 3) {
                            db.deleteTxMessage(storedMsg.attempts);
                            break;
                        } else {
                            db.updateTxMessageFlags(storedMsg.attempts, storedMsg.errorCount);
                            break;
                        }
                    } else {
                        // On success the row is removed; if that removal fails the loop stops.
                        if (!db.deleteTxMessage(storedMsg.attempts)) {
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        } catch (final Exception e) {
            CoreMediator.reportException(e);
        }
    }

    private static void notifyTaskDef(MessageListener msgListener, long taskDef) {
        synchronized (listenerLock) {
            if (null != msgListener) {
                msgListener.onRetry(taskDef);
            }
            // Notify any global listeners
            if (!HttpSender.listeners.isEmpty()) {
                for (MessageListener l : HttpSender.listeners) {
                    l.onRetry(taskDef);
                }
            }
        }
    }

    private static void notifyMessage(MessageListener listener, MessageResult msg) {
        synchronized (listenerLock) {
            if (null != listener) {
                listener.onComplete(msg);
            }
            // Notify any global listeners
            if (!HttpSender.listeners.isEmpty()) {
                for (MessageListener l : HttpSender.listeners) {
                    l.onComplete(msg);
                }
            }
        }
    }

    private static void notifyError(MessageListener listener, MessageResult msg) {
        synchronized (listenerLock) {
            if (null != listener) {
                listener.onError(msg);
            }
            // Notify any global listeners
            if (!HttpSender.listeners.isEmpty()) {
                for (MessageListener listener2 : HttpSender.listeners) {
                    listener2.onError(msg);
                }
            }
        }
    }

    /*
       * (non-Javadoc)
       *
       * @see java.lang.Runnable#run()
       */
    @Override
    public final void run() {
        boolean sent = false;
        final TrafficDatabase db = CoreMediator.instance.cellTracker;
        final int ver = CoreMediator.getAppVersionCodeValue();

        synchronized (sendLock) {
            try {
                final StatsCounters tx = AppPrefs.loadTxCounters();
                Date ts = null;
                try {
                    // A null description carries no new message, so the call only drains the
                    // store.
                    if (message.description == null) {
                        resendStoredMessages(tx);
                    } else {

                        ts = SystemInfo.getCounterDate();

                        // errorCount layout: bits 24-31 hold the version, or 0xff when it is
                        // outside 1..255; bits 8-23 hold a 16-bit sequence; bits 0-7 hold
                        // attempts. For example, version 7 and sequence 5 give 0x07000500, which
                        // becomes 0x07000501 after the increment below. The sequence wraps from
                        // 0xffff to 0.
                        if (103 != message.requestCode) {
                            if (ver > 0 && ver <= 255) {
                                message.errorCount = ver;
                            } else {
                                message.errorCount = 0xff;
                            }
                            message.errorCount <<= 24;
                            if (null != tx) {
                                message.errorCount |= ((tx.inServiceCount & 0xffff) << 8);
                                tx.inServiceCount++;
                                tx.inServiceCount &= 0xffff;
                            }
                        }
                        // A header is added only when counters loaded; enabled selects the profile
                        // header, otherwise a non-empty tag is used as the prefix.
                        if (null != tx) {
                            if (message.enabled) {
                                message.description = ReportBuilder.buildProfileHeader(true, ts) + message.description;
                            } else if (null != message.tag && message.tag.length() > 0) {
                                message.description = message.tag + message.description;
                            }
                        }

                        // The message is stored if active, unless the send below succeeds.
                        boolean bSaveInDb = message.active;
                        // A send is tried when the network check returns true or the request code
                        // is 102, and never when retry is set.
                        boolean bCondition = NetworkUtil.isNetworkUnusable() || (102 == message.requestCode);
                        bCondition = bCondition & !message.retry;
                        if (bCondition) {
                            // Increment the error counter only when sending is attempted
                            message.errorCount += 1;
                            if (transmitMessage(message, ts, tx, false)) {
                                sent = true;
                                bSaveInDb = false;
                                // A successful send is followed by draining older stored messages.
                                resendStoredMessages(tx);
                            }
                        }
                        if (bSaveInDb) {
                            purgeOutdated(tx);
                            // The store is capped at 30 rows; beyond that the message is counted
                            // in powerOffCount instead of being stored. ts is always set by this
                            // point.
                            if (db.getTxMessageCount() < 30) {
                                message.timestamp = ts.getTime();
                                message.description = PayloadBuilder.encodeString(message.description);
                                db.insertTxMessage(message);
                            } else {
                                if (null != tx) {
                                    tx.powerOffCount += 1;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CoreMediator.reportException(e);
                }
                // Counters are saved even when the send path threw, together with the packet
                // counter.
                AppPrefs.saveCounters(tx, CoreMediator.instance.packetCounter);
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }
        // The description is released once the lock is gone.
        message.description = null;

        // For subCode 26200 INCIDENTS messages, a success raises and persists the worker's daily
        // count and timestamp, while a failure posts message 911 with argument 40 to the worker's
        // handler.
        if ((26200 == message.subCode) &&
                (RequestConfig.RequestType.INCIDENTS == message.type)) {
            final TraceManager dw = CoreMediator.getWorker();
            if (null != dw) {
                if (sent) {
                    dw.dailyCount++;
                    dw.dailyTimestamp = SystemInfo.getPrimaryCounter();
                    AppPrefs.setNumMessages(dw.dailyCount);
                    AppPrefs.setNumMessagesTs(dw.dailyTimestamp);
                } else {
                    dw.handler.obtainMessage(911, Integer.valueOf(40)).sendToTarget();
                }
            }
        }

        /**
         * Update stored version code if user updated the app.
         */
        if (VersionChangeDetector.getChangeType() == VersionChangeDetector.ChangeType.UPDATED) {
            // The new version from config is both persisted and set as the running app version.
            final int newVer = CoreMediator.getConfig().getVersion();
            AppPrefs.setLastVersionCode(newVer);
            CoreMediator.setAppVersion(newVer);
        }
    }
}
