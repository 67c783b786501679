package com.tm.trace.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class UsageMerger {
    /**
     * Subtracts the counts of the first record in the list with the same uid, roaming flag and
     * state from the given record.
     *
     * @param list records to compare with
     * @param currentRec the record to subtract from
     * @return the difference record, or currentRec if no record matches
     */
    private static TrafficStatsReader.TrafficBucket subtractMatching(List<TrafficStatsReader.TrafficBucket> list, TrafficStatsReader.TrafficBucket currentRec) {
        // Only the first record with the same uid, roaming flag and state is used. For example,
        // rxBytes 5000 minus a match of 3000 gives 2000. The result runs from the match's endTime
        // to currentRec's endTime. A field is negative if the match is larger.
        for (TrafficStatsReader.TrafficBucket rec : list) {
            boolean match = (currentRec.uid == rec.uid) &&
                    (currentRec.roaming == rec.roaming) &&
                    (currentRec.state == rec.state );
            if (match) {
                long rx = currentRec.rxBytes - rec.rxBytes;
                long tx = currentRec.txBytes - rec.txBytes;
                return new TrafficStatsReader.TrafficBucket(currentRec.uid, rec.endTime, currentRec.endTime, rx, tx, currentRec.roaming, currentRec.state);
            }
        }

        // Without a match the same object comes back unchanged, keeping its old start time.
        return currentRec;
    }

    /**
     * Removes the records with the given start time from the list and returns them.
     *
     * @param list               records
     * @param timeOfInterval     start time to look for
     * @return the removed records
     */
    private static List<TrafficStatsReader.TrafficBucket> extractByDay(List<TrafficStatsReader.TrafficBucket> list, long timeOfInterval) {
        List<TrafficStatsReader.TrafficBucket> addToList = new ArrayList<>();

        for (Iterator<TrafficStatsReader.TrafficBucket> itr = list.iterator(); itr.hasNext(); ) {
            TrafficStatsReader.TrafficBucket data = itr.next();
            // Start times must match exactly. Matching records are removed from the passed list
            // itself.
            if (data.startTime == timeOfInterval) {
                itr.remove();
                addToList.add(data);
            }
        }

        return addToList;
    }

    /**
     * Replaces the records of the list that start at timeOfInterval: records whose uid occurs in
     * the given records become the difference to the matching record, the others get
     * startIntervalTime as start time.
     *
     * @param list records to update
     * @param records records to compare with, grouped by uid
     * @param timeOfInterval start time of the records to replace
     * @param startIntervalTime start time for records without a counterpart
     * @return the updated list
     */
    public static List<TrafficStatsReader.TrafficBucket> mergeRecords(List<TrafficStatsReader.TrafficBucket> list, List<TrafficStatsReader.TrafficBucket> records, long timeOfInterval, long startIntervalTime) {
        // list is modified in place and returned. Matched differences are appended before the
        // unmatched copies.
        Map<Integer, List<TrafficStatsReader.TrafficBucket>> currentRecords = UsageSnapshot.groupByUid(records);

        List<TrafficStatsReader.TrafficBucket> listDailyRecord = extractByDay(list, timeOfInterval);
        // subtract from DB record using UID, roaming and state
        List<TrafficStatsReader.TrafficBucket> listWithoutRecentEntity = extractMatched(listDailyRecord, currentRecords);

        // extractMatched has already removed the matched records from listDailyRecord, so
        // extractUnmatched sees only the rest and no record is added twice. A record whose uid is
        // present but whose roaming flag or state matches nothing is appended unchanged.
        list.addAll(listWithoutRecentEntity);
        // records without a counterpart get the new start time
        List<TrafficStatsReader.TrafficBucket> recordsInTrafficEntity = extractUnmatched(listDailyRecord, currentRecords, startIntervalTime);

        list.addAll(recordsInTrafficEntity);

        return list;
    }

    /**
     * Removes the records whose uid occurs in the given map and returns their differences to the
     * matching records of the map.
     *
     * @param listRecord records to check
     * @param currentRecords records to compare with, grouped by uid
     * @return the difference records
     */
    private static List<TrafficStatsReader.TrafficBucket> extractMatched(List<TrafficStatsReader.TrafficBucket> listRecord,
                                                                         Map<Integer, List<TrafficStatsReader.TrafficBucket>> currentRecords) {
        List<TrafficStatsReader.TrafficBucket> list = new ArrayList<>();
        // only when both sides have records
        if (listRecord.size() > 0 && currentRecords.size() > 0) {
            // subtract from DB record using UID, roaming and state
            for (Iterator<TrafficStatsReader.TrafficBucket> itr0 = listRecord.iterator(); itr0.hasNext(); ) {
                TrafficStatsReader.TrafficBucket rec = itr0.next();
                // Membership is decided by uid alone. Roaming flag and state are checked only
                // inside subtractMatching.
                if (currentRecords.containsKey(rec.uid)) {
                    itr0.remove();
                    list.add(subtractMatching(currentRecords.get(rec.uid), rec));
                }
            }
        }
        return list;
    }

    /**
     * Removes the records whose uid does not occur in the given map and returns copies of them
     * with the given start time.
     *
     * @param listRecord records to check
     * @param currentRecords records to compare with, grouped by uid
     * @param startIntervalTime start time for the copies
     * @return the copied records
     */
    private static List<TrafficStatsReader.TrafficBucket> extractUnmatched(List<TrafficStatsReader.TrafficBucket> listRecord,
                                                                           Map<Integer, List<TrafficStatsReader.TrafficBucket>> currentRecords,
                                                                           long startIntervalTime) {
        List<TrafficStatsReader.TrafficBucket> list = new ArrayList<>();
        for (Iterator<TrafficStatsReader.TrafficBucket> itr = listRecord.iterator(); itr.hasNext(); ) {
            TrafficStatsReader.TrafficBucket data = itr.next();
            // When the map is empty, extractMatched skipped everything, so every remaining record
            // is copied here.
            if (!currentRecords.containsKey(data.uid)) {
                itr.remove();
                list.add(new TrafficStatsReader.TrafficBucket(data.uid,
                        startIntervalTime,
                        data.endTime,
                        data.rxBytes,
                        data.txBytes,
                        data.roaming,
                        data.state));
            }
        }
        return list;
    }

}
