/*
 * Builds per-day usage buckets for a time range on a background AsyncTask and hands them to a
 * listener. load starts a HistoryTask, which creates one empty bucket per day from the start of
 * the first day up to the end time. The task then reads the mediator's CDR records, rounds some
 * values up to configured steps, and adds each record to the counters of the bucket for its day.
 * filterRange later folds the buckets whose start falls inside a window into one merged bucket.
 */
package com.tm.k.b.usage;

import android.os.AsyncTask;

import com.tm.config.CdrData;
import com.tm.config.CoreMediator;
import com.tm.db.AsyncDataRequest;
import com.tm.db.DateUtil;
import com.ixvoza.netperform.data.DataRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * CellHistoryLoader asynchronously loads aggregated daily buckets.
 */
public final class CellHistoryLoader
{
    /**
     * Receives the loaded history buckets
     */
    public interface HistoryListener
    {
        void onHistoryLoaded (List<HistoryBucket> bucketList);
    }
    
    public CellHistoryLoader() { }
    
    /**
     * Loads history information
     * @param listener History listener
     * @param from
     * @param to
     * @param config BucketConfig
     * @return DataRequest for further actions
     */
    public final synchronized DataRequest load(final HistoryListener listener, long from, long to, final BucketConfig config)
    {
        // The task keeps the listener, range and config, and calls the listener with the bucket
        // list once the background work finishes.
        final HistoryTask historyTask = new HistoryTask(listener, from, to, config);
        try {
            // When the executor rejects the task, the exception is swallowed and the listener is
            // never called, but a request wrapping the unstarted task is still returned.
            historyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (RejectedExecutionException e) {
            // task is not started
        }
        
        return new AsyncDataRequest(historyTask);
    }
    
    /**
     * Filters history range
     * @param historyList
     * @param from
     * @param to
     * @return HistoryBucket
     */
    public static HistoryBucket filterRange(List<HistoryBucket> historyList, long from, long to)
    {
        HistoryBucket bucket = new HistoryBucket();
        if (historyList != null) {
            for (HistoryBucket history : historyList) {
                // Both bounds are inclusive and only the bucket's start time is tested, so a
                // bucket starting exactly at to is included.
                if (history.firstTime >= from && history.firstTime <= to) {
                    bucket.merge(history);
                }
            }
        }
        
        return bucket;
    }
    
    /**
     * HistoryBucket class stores daily range of cell usage and network counters
     */
    public static final class HistoryBucket 
    {
        public long firstTime = 0;
        long lastTime = 0;
        /**
         * Starts at 1 and grows by one on every merge, so a filterRange result that merged three
         * days reports 4.
         */
        long count = 1;
        public CounterSet cellCounts = new CounterSet();
        public CounterSet netCounts = new CounterSet();
        
        /**
         * Merges passed bucket with this
         * @param other HistoryBucket
         */
        public final void merge(HistoryBucket other)
        {
            // A bucket with no start yet, such as the fresh one in filterRange, adopts the start
            // of the first bucket merged into it.
            if (firstTime == 0) {
                firstTime = other.firstTime;
            }
            
            cellCounts.add (other.cellCounts);
            netCounts.add (other.netCounts);
            
            // lastTime takes the start of whichever bucket was merged last, so it is the latest
            // start only when buckets are merged in time order.
            lastTime = other.firstTime;
            count++;
        }
    }
    
    /**
     * Async task loads history details
     */
    final static class HistoryTask extends AsyncTask
    {
        HistoryTask (HistoryListener listener, long fromTime, long toTime, BucketConfig config)
        {
            this.listener = listener;
            this.fromTime = fromTime;
            this.toTime = toTime;
            this.config = config;
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object... params)
        {
            // fill in base data over range
            List<HistoryBucket> dayList = new ArrayList<HistoryBucket>();
            
            // Example: from 10:00 on day D and to 10:00 on day D+2 gives buckets for D, D+1 and
            // D+2, since midnight of D+2 is still before to; each start is renormalised with
            // startOfDay.
            for (long day = DateUtil.startOfDay(fromTime);
                 day < toTime; day += 86400000L) 
            {
                HistoryBucket db = new HistoryBucket();
                db.firstTime = DateUtil.startOfDay(day);
                dayList.add (db);
            }
            
            // Without a mediator, the empty day buckets are returned unchanged.
            final CoreMediator mediator = CoreMediator.instance;
            if (mediator == null) {
                return dayList;
            }
            
            // aggregate over the cdr's
            CdrData[] cdrList = mediator.getSecondaryCells();
            
            if (cdrList != null && cdrList.length > 0) {
                for (CdrData cd : cdrList) {
                    // filter time range
                    if (cd.timestamp < fromTime || cd.timestamp > toTime) {
                        continue;
                    }
                    
                    // round the value up to the configured buckets
                    if (cd.direction == 0 && config != null &&
                        (cd.type == 1 || cd.type == 9 || cd.type == 6))
                    {
                        // For direction 0 and types 1, 6 and 9, values are rounded up. A
                        // non-positive value becomes 0, and one at or below the minimum becomes
                        // the minimum. Above the minimum, the excess is rounded up to a multiple
                        // of step. Example with minimum 5 and step 10: 3 gives 5, 15 stays 15, and
                        // 17 gives delta 2 and so 25. A minimum or step below 1 is treated as 1.
                        long value = 0;
                        if (cd.value > 0) {
                            final int bkMin = Math.max(config.minimum, 1);
                            final int bkStep = Math.max(config.step, 1);
                            
                            value = bkMin;
                            if (cd.value > bkMin) {
                                final long delta = (cd.value - bkMin) % bkStep;
                                if (delta > 0) {
                                    value = cd.value + (bkStep-delta);
                                }
                                else {
                                    value = cd.value;
                                }
                            }
                        }   
                        
                        // The rounded value is written back into the CDR object itself, so
                        // applyCdr adds the rounded amount.
                        cd.value = (int)value;
                    }
                    
                    if (!dayList.isEmpty()) {
                        // A record whose day has no bucket gets a new bucket appended at the end
                        // of the list. One case is a record stamped exactly at a midnight to,
                        // which the day loop excluded.
                        HistoryBucket match = findBucket (dayList, cd.timestamp);
                        if (match != null) {
                            applyCdr(cd, match);
                        }
                        else {
                            addBucket(dayList, cd);
                        }
                    }
                    else {
                        addBucket(dayList, cd);
                    }
                }
            }

            return dayList;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            List<HistoryBucket> list = (List<HistoryBucket>)result;
            
            super.onPostExecute(list);
            if (listener != null) {
                // onPostExecute runs on the main thread, so the listener receives the list there.
                listener.onHistoryLoaded(list);
            }
        }
        
        /**
         * Apply a single CDR to a corresponding bucket
         * @param cd
         * @param db
         */
        private static void applyCdr(CdrData cd, HistoryBucket db)
        {
            // Direction 1 feeds cellCounts and any other direction feeds netCounts. Types 0, 5, 8
            // and 11 add to secondaryTotal, and types 1, 6, 9 and 12 add to primaryTotal. All of
            // these except 0 and 1 also add to their own per-type counter, and other types are
            // dropped.
            final CounterSet counters = cd.direction == 1 ? db.cellCounts : db.netCounts;
            switch (cd.type) {
                case 0: counters.secondaryTotal += cd.value; break;
                case 1: counters.primaryTotal += cd.value; break;
                case 5: counters.secondaryTotal += cd.value; counters.secondaryType5 += cd.value;break;
                case 6: counters.primaryTotal += cd.value; counters.primaryType6 += cd.value;break;
                case 8: counters.secondaryTotal += cd.value; counters.secondaryType8 += cd.value;break;
                case 9: counters.primaryTotal += cd.value; counters.primaryType9 += cd.value;break;
                case 11: counters.secondaryTotal += cd.value; counters.secondaryType11 += cd.value;break;
                case 12: counters.primaryTotal += cd.value; counters.primaryType12 += cd.value;break;
                
                default: break;
            }
        }

        /**
         * Find matching HistoryBucket in HistoryBucket List
         * @param list HistoryBucket List
         * @param timestamp long ts for value
         * @return HistoryBucket
         */
        private static HistoryBucket findBucket(List<HistoryBucket> list, long timestamp)
        {
            // A linear scan that matches on the record's start of day; the first bucket with that
            // start wins.
            long day = DateUtil.startOfDay (timestamp);
            for (HistoryBucket db : list) {
                if (db.firstTime == day) {
                    return db;
                }
            }
            
            return null;
        }
        
        /**
         * Adds bucket to passed HistoryBucket List
         * @param list HistoryBucket List
         * @param cd CDR Data
         */
        private static void addBucket(List<HistoryBucket> list, CdrData cd)
        {
            HistoryBucket db = new HistoryBucket();
            db.firstTime = DateUtil.startOfDay (cd.timestamp);
            
            applyCdr(cd, db);
            list.add(db);
        }
        
        HistoryListener listener;
        BucketConfig config;
        long fromTime, toTime;
    }
}
