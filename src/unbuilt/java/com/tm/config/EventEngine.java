/*
 * Turns connection events into notification events for listeners, delivered either at once or
 * later by a broadcast. sendEvent posts a ConnEvent to a Handler whose callback is this class.
 * handleMessage finds the active event_task whose rule id matches the event, applies the rule's
 * persistent counters, may activate the task, and calls scheduleEvent. scheduleEvent builds a
 * notification event and either delivers it under a wake lock or sets an alarm whose PendingIntent
 * broadcasts back to onReceive. This instance registers itself for that broadcast in its
 * constructor.
 */
package com.tm.config;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.tm.db.ByteCodec;
import com.tm.db.ParcelUtil;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.prefs.AppPrefs;
import com.tm.prefs.PreferencesWriter;
import com.tm.task.NotificationTaskAction;
import com.tm.task.TaskConfig;
import com.tm.task.TaskManager;
import com.tm.task.TaskRule;
import com.ixvoza.netperform.event.NetPerformEvent;
import com.ixvoza.netperform.event.NetPerformEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class EventEngine extends BroadcastReceiver implements Handler.Callback {

    /**
     * Key of the intent extra that carries the parcelled NetPerformEvent from createPendingIntent
     * to onReceive.
     */
    private static final String ACTION_DELAYED_EVENT_EXTRA = "TM_EVENT_DELAYED_EXTRA";

    /**
     * Appended to a task id to form the preference key of the counter used by consumeEventCount.
     */
    private static final String SUFFIX_COUNT_ALL = "_tmEventCount";

    /**
     * Appended to a task id to form the preference key of the counter used by isCountLimitReached.
     */
    private static final String SUFFIX_COUNT_RO = "_roEventCount";

    /**
     * Static, so every instance of this class shares one lock for listener delivery.
     */
    private static final Object LOCK = new Object();

    private final ArrayList<NetPerformEventListener> listeners = new ArrayList<>();

    /**
     * Events with an alarm set are added here once each; the check uses contains and so
     * NetPerformEvent equality.
     */
    List<NetPerformEvent> pendingEvents = new ArrayList<>();

    Handler handler;

    private PowerManager.WakeLock wakeLock;

    private TaskManager taskStore;

    /**
     * millisUntilWindow overwrites this calendar's time on each call, so it carries no state from
     * one call to the next.
     */
    private Calendar calendar;

    public EventEngine() {
        // Handler(Callback) binds to the Looper of the constructing thread, so handleMessage runs
        // on that thread and construction needs a thread that has a Looper.
        handler = new Handler(this);
        // findTask checks taskStore for null and then finds no task.
        taskStore = CoreMediator.instance.networkMonitor;
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
        IntentFilter filter = new IntentFilter();
        // The same prefixed action string is built in createPendingIntent and checked in
        // onReceive, which is how delayed alarms reach this receiver.
        filter.addAction(ByteCodec.prefixWithId("TM_EVENT_DELAYED"));
        CoreMediator.instance.appContext.registerReceiver(this, filter);
    }

    /**
     * Returns the wait until the daily window from startHour:00 to endHour:00, or 0 inside it;
     * minutes and seconds are zeroed so start and end fall on today's date. Example with start 9
     * and end 17: at 07:30 it returns 1.5 h, 5400000 ms; at 14:30 it returns 0; at 18:30 the start
     * moves to tomorrow 09:00, 14.5 h ahead. If endHour is below startHour, no time fits the
     * same-day window, so the result is always the wait to the next start.
     */
    private long millisUntilWindow(int startHour, int endHour) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
        long now = SystemInfo.getPrimaryCounter();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);

        // get current full hours
        String currentTime = format.format(calendar.getTime());
        new StringBuilder("current: ").append(currentTime);

        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        long start = calendar.getTimeInMillis();
        String startTime = format.format(calendar.getTime());
        new StringBuilder("start hour: ").append(startTime);

        calendar.set(Calendar.HOUR_OF_DAY, endHour);
        long end = calendar.getTimeInMillis();
        String endTime = format.format(calendar.getTime());
        new StringBuilder("end hour: ").append(endTime);

        // check if current time is inside the hour window
        if (now <= end && now >= start) {
            // current time is in valid window: return 0 delay
            return 0L;
        } else if (now < start) {
            // current time is before start time: return difference between current time and start time
            return Math.abs(start - now);
        } else {
            // current time is after end time: set to start time and add 1 day
            calendar.set(Calendar.HOUR_OF_DAY, startHour);
            // Only the day moves here; the hour was just reset to startHour and minutes and
            // seconds are still zero.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            return Math.abs(calendar.getTimeInMillis() - now);
        }
    }

    /**
     * The event travels as a parcelable extra under ACTION_DELAYED_EVENT_EXTRA, and onReceive
     * reads it back with the same key.
     */
    static PendingIntent createPendingIntent(NetPerformEvent event) {
        Intent intent = new Intent(ByteCodec.prefixWithId("TM_EVENT_DELAYED"));
        Intent intent2 = ParcelUtil.putParcelableExtra(intent, ACTION_DELAYED_EVENT_EXTRA, event);
        return PendingIntent.getBroadcast(CoreMediator.instance.appContext, 1, intent2, 0);
    }

    /**
     * Returns null unless the action is non-null and of type notif. The action description is
     * copied only when set; the other fields are copied as they are.
     */
    private static NetPerformEvent buildNotificationEvent(NotificationTaskAction action) {
        NetPerformEvent event = null;
        if (action != null && action.type.equals("notif")) {
            event = new NetPerformEvent();
            event.setType(NetPerformEvent.Type.NOTIFICATION);
            // fill in the details
            event.setNotificationTickerText(action.tickerText);
            event.setNotificationTitle(action.title);
            event.setNotificationSummary(action.summary);
            event.setEventContent(action.content);
            event.setNotificationToneEnabled(action.toneEnabled);
            if (action.actionDescription != null) {
                event.setNotificationActionDescription(action.actionDescription);
            }
        }
        return event;
    }

    /**
     * delay is in milliseconds, as produced by scheduleEvent.
     */
    private static void scheduleAlarm(NetPerformEvent event, long delay) {
        PendingIntent pi = createPendingIntent(event);
        SystemInfo.scheduleIntent(pi, delay);
    }

    private void scheduleEvent(TaskConfig tc, TaskRule taskRule) {
        NetPerformEvent event = buildNotificationEvent(tc.taskAction);
        if (event != null) {
            // The wait is the larger of the window wait and the rule's own delay. Inside the
            // window with delayMinutes 5 it is 300000 ms; 2 h before the window with delayMinutes
            // 5 it is 7200000 ms.
            long delayForDay24 = millisUntilWindow(taskRule.startHour, taskRule.endHour);
            long delay = Math.max(delayForDay24, taskRule.delayMinutes * 60000L);

            new StringBuilder("delayForDay: ").append(delayForDay24).append(" max: ").append(delay).append(" rule.delay: ").append(taskRule.delayMinutes);
            // Any positive delay goes through an alarm and returns here; only a zero delay
            // delivers on this thread.
            if (delay > 0L) {
                scheduleAlarm(event, delay);
                if (!pendingEvents.contains(event)) {
                    pendingEvents.add(event);
                }
                return;
            }

            // A wake lock is taken only when the measurement dispatcher is not running, but
            // releaseWakeLock runs below either way and copes with a null lock.
            if (!(CoreMediator.instance.measurementDispatcher.isRunning()))
                acquireWakeLock();

            notifyListeners(event);

            releaseWakeLock();

        }

    }


    /**
     * Counts calls per task id in preferences and returns true on each limit-th call, resetting
     * the stored count to 0. A limit of 1 or less returns false and stores nothing. For example,
     * with limit 2 the first call stores 1 and returns false, and the second stores 0 and returns
     * true.
     */
    private static boolean isCountLimitReached(String id, int limit) {
        String key = id + SUFFIX_COUNT_RO;
        if (limit <= 1) {
            return false;
        }
        int count = AppPrefs.getInt2(key, 0) + 1;
        boolean done;
        if (count >= limit) {
            count = 0;
            done = true;
        } else {
            done = false;
        }
        PreferencesWriter writer = new PreferencesWriter();
        writer.putInt(key, count);
        writer.apply();
        return done;
    }

    /**
     * Releases any lock still held before making a new partial wake lock, so this field holds at
     * most one lock; failures are reported rather than thrown.
     */
    private void acquireWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
            }

            wakeLock = PlatformRegistry.location().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TMEventEngine Wakelock");
            if (wakeLock != null) {
                wakeLock.acquire();
            }

        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }
    }

    private void notifyListeners(NetPerformEvent event) {
        // Listeners are called in list order on the caller's thread while LOCK is held, so a slow
        // listener delays every other delivery.
        synchronized (LOCK) {
            for (NetPerformEventListener listener : listeners) {
                listener.onValidatedEvent(event);
            }
        }
    }

    /**
     * Counts the same way as isCountLimitReached, but on the _tmEventCount key, and a limit of 1
     * or less returns true on every call. With limit 3, successive calls store 1, 2, then 0 and
     * return false, false, true, so every third event passes.
     */
    private static boolean consumeEventCount(String id, int limit) {
        String key = id + SUFFIX_COUNT_ALL;
        if (limit <= 1) {
            return true;
        }
        int count = AppPrefs.getInt2(key, 0) + 1;
        boolean done;
        if (count >= limit) {
            count = 0;
            done = true;
        } else {
            done = false;
        }
        PreferencesWriter writer = new PreferencesWriter();
        writer.putInt(key, count);
        writer.apply();
        return done;
    }

    /**
     * Searches the tasks active at the current time and returns the first one with the given type,
     * a rule, and a rule id equal to the decimal form of id, so id 2 matches ruleId "2". Returns
     * null when nothing matches or there is no taskStore.
     */
    private TaskConfig findTask(String type, int id) {
        if (taskStore != null) {
            long time = SystemInfo.getPrimaryCounter();
            List<TaskConfig> actTasks = taskStore.getActiveTasks(time);
            // if active tasks found
            if (!actTasks.isEmpty()) {
                for (TaskConfig tc : actTasks) {
                    if (tc != null && tc.type.equals(type) && tc.hasTaskRule && tc.taskRule.ruleId.equals(String.valueOf(id))) {
                        return tc;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Setting the field to null after release keeps a later acquireWakeLock from releasing the
     * same lock again.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
            wakeLock = null;
        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }
    }

    /**
     * Sends an event to the engine.
     *
     * @param connEvent the event
     */
    final void sendEvent(ConnEvent connEvent) {
        if (handler != null) {
            // Setup the message
            Message msg = new Message();
            // handleMessage uses msg.what as an index into EventType.values(), so
            // connEvent.ordinal must be a valid position there.
            msg.what = connEvent.ordinal;
            // Attach the data map onto the message
            Bundle bundle = connEvent.bundle;
            if (bundle != null) {
                msg.setData(bundle);
            }

            // skip a time event that is already queued in the handler
            if (connEvent.type == ConnEvent.EventType.TIME_EVENT
                    && handler.hasMessages(connEvent.ordinal)) {
                // hasMessages also sees the delayed repeat posted by handleMessage, so a time
                // event arriving while that repeat is queued is dropped.
                return;
            }

            // now send the message
            new StringBuilder("Send event to engine: ").append(connEvent.type.toString());
            handler.sendMessage(msg);
        }
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        try {
            // An out-of-range msg.what throws here and is reported by the catch; event types other
            // than the two cases below are ignored.
            ConnEvent.EventType event = ConnEvent.EventType.values()[msg.what];
            Bundle extras = msg.getData();
            switch (event) {
                case TIME_EVENT:
                    // create the data object first
                    ConnEvent connEvent = new ConnEvent(event, extras);

                    new StringBuilder("handle time event: ").append(connEvent.type.toString());

                    // find task for this event
                    TaskConfig tc = findTask("event_task", connEvent.ordinal);

                    // A task is handled only when it has both a rule and an action and is not yet
                    // activated.
                    if (tc != null && tc.hasTaskRule && tc.hasTaskAction && !tc.isActive()) {
                        // ok task found, now check rule
                        TaskRule taskRule = tc.taskRule;
                        // The roaming counter is checked only after a countLimit hit, so it
                        // advances once per hit. With countLimit 3 and roamingLimit 2, the 3rd
                        // event schedules and the 6th activates the task without scheduling. With
                        // roamingLimit 1 the task is activated on the first event handled here.
                        // With 0 or less it is never activated here.
                        boolean hitAll = consumeEventCount(tc.id, taskRule.countLimit);
                        boolean hitRo = hitAll && isCountLimitReached(tc.id, taskRule.roamingLimit);

                        if (hitRo || taskRule.roamingLimit == 1) {
                            tc.activate();
                        }

                        if (hitAll && !hitRo) {
                            scheduleEvent(tc, taskRule);
                            // Any queued message of this type is replaced by an empty one, which
                            // handleMessage later reads with an empty data Bundle; repeatSeconds
                            // 30 posts it 30000 ms later.
                            if (taskRule.repeatSeconds > 0) {
                                handler.removeMessages(connEvent.ordinal);
                                handler.sendEmptyMessageDelayed(connEvent.ordinal,
                                        taskRule.repeatSeconds * 1000L);
                            }
                        }

                    }
                    break;

                case REDIALING_EVENT:
                    // create the data object first
                    ConnEvent cEvent = new ConnEvent(event, extras);

                    new StringBuilder("handle redial event: ").append(cEvent.type.toString());

                    int cDur = 0;
                    int cTspan = 0;
                    if (cEvent.bundle != null) {
                        // get call duration
                        cDur = cEvent.bundle.getInt("CALL_DUR", 0);
                        // get call timespan
                        cTspan = cEvent.bundle.getInt("CALL_TIMESPAN", 0);
                    }

                    // find task for this event
                    tc = findTask("event_task", cEvent.ordinal);

                    if (tc != null && tc.hasTaskRule && tc.hasTaskAction && !tc.isActive()) {
                        // ok task found, now check rule
                        boolean durOk = false;
                        TaskRule taskRule = tc.taskRule;
                        // The bounds are inclusive. With min 10, max 60 and max timespan 120, a
                        // duration of 30 over a timespan of 90 passes but a duration of 5 fails,
                        // and a failing call leaves both counters unchanged.
                        if (cDur >= taskRule.minCallDuration && cDur <= taskRule.maxCallDuration && cTspan <= taskRule.maxCallTimespan) {
                            durOk = true;
                        }

                        if (durOk) {
                            boolean hitAll = consumeEventCount(tc.id, taskRule.countLimit);
                            boolean hitRo = hitAll && isCountLimitReached(tc.id, taskRule.roamingLimit);

                            if (hitRo || taskRule.roamingLimit == 1) {
                                tc.activate();
                            }

                            // The counter rules are the same as for the time event, but no repeat
                            // message is posted.
                            if (hitAll && !hitRo) {
                                scheduleEvent(tc, taskRule);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        // Returning false lets Handler.handleMessage run as well after this callback.
        return false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // Only the prefixed delayed action that carries the event extra is delivered, and the
            // wake lock is held while the listeners are called.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(ByteCodec.prefixWithId("TM_EVENT_DELAYED"))) {
                if (intent.hasExtra(ACTION_DELAYED_EVENT_EXTRA)) {
                    acquireWakeLock();
                    NetPerformEvent event = (NetPerformEvent) ParcelUtil.getParcelableExtra(intent, ACTION_DELAYED_EVENT_EXTRA);
                    notifyListeners(event);
                    releaseWakeLock();
                }
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }
}
