/*
 * Counts SMS messages in the system SMS content provider over a time window, after checking SMS
 * access through CoreMediator. countSent and countReceived share countSmsOfType, which filters by
 * message type and date and turns each body length into a count of 160-character segments.
 * querySmsErrors groups messages of type 5 by error code and returns flattened code/count pairs.
 * It caches in a static field whether the provider exposes the columns that query needs.
 */
package com.tm.k.usage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tm.config.CoreMediator;

final class SmsLogReader
{
    private static final Uri smsUri           = Uri.parse("content://sms");

    static int countSent(long fromTime,long toTime) {
        return countSmsOfType(fromTime,toTime,2 /*Sent*/);
    }

    static int countReceived(long fromTime,long toTime) {
        return countSmsOfType(fromTime,toTime,1 /*Inbox*/);
    }

    /**
     * Static cache of the column check. Null means not yet checked. Once set, it holds for the
     * life of the process, including FALSE after a null cursor.
     */
    private static Boolean hasErrorCodeColumn = null;
    /**
     * Returns [code0, count0, code1, count1, ...], so two distinct error codes give a length-4
     * array. An empty array means no access, no matching rows, missing columns or a caught
     * exception.
     */
    static int[] querySmsErrors(long fromTime,long toTime) {
        if(!CoreMediator.getLocationHelper().hasSmsAccess()){
            return new int[0];
        }
        int[] errors = new int[0];

        try{
            ContentResolver contentResolver = CoreMediator.instance.appContext.getContentResolver();

            String[] errorCodeColumns = {"error_code", "COUNT(*)"};
            // The unbalanced parentheses are meant to sit inside the parentheses the provider puts
            // around a selection. The GROUP BY then falls after the WHERE clause, and each row
            // carries one error_code with its COUNT(*).
            String errorCodeSelection = "type = 5) AND (date >= "+ fromTime +" AND date < "+toTime+") GROUP BY (error_code";
            if(hasErrorCodeColumn == null){
                // A null projection fetches all columns; only the column names are read before
                // closing.
                Cursor verifyColumns = contentResolver.query(smsUri, null, null, null, null);
                if(verifyColumns == null){
                    hasErrorCodeColumn = Boolean.FALSE;
                    return errors;
                }
                String[] columns = verifyColumns.getColumnNames();
                verifyColumns.close();

                if(columns == null){
                    hasErrorCodeColumn = Boolean.FALSE;
                } else {
                    int minimumColsMatched = 0;
                    for(String col : columns){
                        if(col != null &&
                                (col.equals("type") || col.equals("date") || col.equals("error_code"))){
                            minimumColsMatched++;
                        }
                    }

                    // All three of type, date and error_code must be present.
                    if(minimumColsMatched >= 3){
                        hasErrorCodeColumn = Boolean.TRUE;
                    } else {
                        hasErrorCodeColumn = Boolean.FALSE;
                    }
                }
            }

            Cursor failureTypes = null;

            if(hasErrorCodeColumn){
                failureTypes = contentResolver.query(smsUri, errorCodeColumns, errorCodeSelection, null, null);
            }

            // Null when the columns are missing or the provider returns nothing, and errors is
            // still empty here.
            if (failureTypes == null) return errors;

            int entNumber = failureTypes.getCount();
            if (entNumber > 0&& failureTypes.moveToFirst()) {
                // Two slots per group row, code then count, matching the projection order.
                errors = new int[entNumber * 2];
                int cp = 0;
                do {
                    final int errorCode = failureTypes.getInt(0);
                    final int errorCount = failureTypes.getInt(1);
                    errors[cp++] = errorCode;
                    errors[cp++] = errorCount;
                } while (failureTypes.moveToNext());
            }
            failureTypes.close();
        } catch (Exception e){
            CoreMediator.reportException(e);
        }

        return errors;
    }

    /**
     * Returns -1 without SMS access and 0 if the provider gives no cursor. Otherwise each message
     * counts as its number of 160-character segments.
     */
    private static int countSmsOfType(long fromTime,long toTime,int type) {
        if(!CoreMediator.getLocationHelper().hasSmsAccess()){
            return -1;
        }
        int smsNum = 0;

        try{
            ContentResolver contentResolver = CoreMediator.instance.appContext.getContentResolver();
            String whereClause = "type = " + type + " AND date >= " + fromTime + " AND date < " + toTime;
            // Only the body length is fetched. ifnull makes a null body length 0, so it still
            // counts as one message.
            final Cursor cursor = contentResolver.query(smsUri, new String[]{"ifnull(length(body), 0)"}, whereClause,null, null);

            if(cursor == null){
                return 0;
            }
            smsNum = cursor.getCount();

            if (smsNum > 0){
                // Starts at one per row, then adds the extra segments. Example: a 350-character
                // body gives extra 190, which adds 190/160 = 1 plus 1 for the 30-character
                // remainder, so it counts as 3. A 160-character body adds nothing.
                int reported = smsNum;
                if (cursor.moveToFirst()){
                    do {
                        int size = cursor.getInt(0);

                        int extra = size - 160; // we deduct first 160 chars (one SMS)
                        if (extra > 0){
                            // More items are counted into 160 chars chunks
                            reported += extra / 160; // integer division ok here!
                            if ((extra % 160) > 0){ // we are missing few chars to get full 160, so let's round it up
                                reported ++;
                            }
                        }
                    } while(cursor.moveToNext());
                }
                smsNum = reported;
            }

            cursor.close();
        } catch (Exception e){
            CoreMediator.reportException(e);
        }
        return smsNum;
    }


}
