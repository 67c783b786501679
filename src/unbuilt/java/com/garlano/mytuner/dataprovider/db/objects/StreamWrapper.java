/*
 * Tracks the candidate URLs for one stream while it is being played. Unresolved URLs wait in a
 * first-in queue, and resolved ones go on a stack so the most recently resolved is tried first.
 * Callers peek at the next candidate and remove it themselves when it is used up. Flags and start,
 * play and end times are collected along the way. reportSuccess or reportError then turn them into
 * an AppPlaybackEvent saved in the database, but only for a stream id other than -1.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.Date;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class StreamWrapper {

    private long                mStreamId;

    /**
     * The top of the stack is both what getNextResolved returns and the URL setDidPlay marks.
     */
    private Stack<URLWrapper>   mResolvedUrls;
    private Queue<URLWrapper>   mUnresolvedUrls;
    private boolean             mDidPlay;
    private boolean             mHasMetadata;

    private Date mStartDate;
    private Date mEndDate;
    private Date mPlayDate;

    public StreamWrapper(long id, URLWrapper url) {
        mResolvedUrls = new Stack<>();
        mUnresolvedUrls = new LinkedList<>();
        mStreamId = id;
        mDidPlay = false;
        mHasMetadata = false;
        mUnresolvedUrls.add(url);
    }

    /**
     * An id of -1 makes reportSuccess and reportError return without saving.
     */
    public StreamWrapper(URLWrapper url) {
        mResolvedUrls = new Stack<>();
        mUnresolvedUrls = new LinkedList<>();
        mStreamId = -1;
        mDidPlay = false;
        mHasMetadata = false;
        mUnresolvedUrls.add(url);
    }

    public void addResolved(URLWrapper w) {
        if(mResolvedUrls != null) {
            mResolvedUrls.push(w);
        }
    }

    public void addUnresolved(URLWrapper w) {
        if (mUnresolvedUrls != null) {
            mUnresolvedUrls.add(w);
        }
    }

    /**
     * Peek does not remove the URL, so removeNextResolved must be called to move on; an empty
     * stack gives null.
     */
    public URLWrapper getNextResolved() {
        if(!mResolvedUrls.isEmpty()) {
            URLWrapper res = mResolvedUrls.peek();
            return res;
        }
        return null;
    }

    public URLWrapper getNextUnresolved() {
        if(!mUnresolvedUrls.isEmpty()) {
            URLWrapper res = mUnresolvedUrls.peek();
            return res;
        }
        return null;
    }

    public boolean hasResolved() {
        return mResolvedUrls != null && !mResolvedUrls.empty();
    }

    public boolean hasUnresolved() {
        return mUnresolvedUrls != null &&  !mUnresolvedUrls.isEmpty();
    }

    /**
     * Popping an empty stack prints the exception instead of throwing it.
     */
    public void removeNextResolved() {
        try {
            mResolvedUrls.pop();
        }
        catch (EmptyStackException e) {
            e.printStackTrace();
        }
    }

    /**
     * poll on an empty queue returns null, so this is then a no-op.
     */
    public void removeNextUnresolved() {
        mUnresolvedUrls.poll();
    }

    /**
     * && binds tighter than ||, so the stream has failed when either list is missing or both are
     * empty.
     */
    public boolean didFail() {
        return mResolvedUrls == null || mUnresolvedUrls == null || mResolvedUrls.isEmpty() && mUnresolvedUrls.isEmpty();
    }

    public boolean didPlay() {
        return mDidPlay;
    }

    /**
     * Saves only once every candidate is used up and the stream exists. When the formatted play
     * date is empty, the start date is used instead.
     */
    public void reportError(DaoSession currentSession, String errorDomain, String errorDescription, String source) {
        if(mStreamId == -1)
            return;

        Stream stream = Stream.get(currentSession, mStreamId);
        if (!didFail() || stream == null)
            return;

        setEndDateToNow();

        String startDateString = DateTimeHelpers.formatDateToServer(mStartDate);
        String endDateString = DateTimeHelpers.formatDateToServer(mEndDate);
        String playDateString = DateTimeHelpers.formatDateToServer(mPlayDate);

        AppPlaybackEvent entity = new AppPlaybackEvent();
        entity.setErrorCode("");
        entity.setErrorDomain(errorDomain);
        entity.setErrorDescription(errorDescription);
        entity.setStream(mStreamId);
        entity.setSuccess(false);
        entity.setRadio(stream.getRadio());
        entity.setStartDate(startDateString);
        entity.setEndDate(endDateString);
        entity.setPlayDate(!playDateString.equals("") ? playDateString : startDateString);
        entity.setMetadata(mHasMetadata);
        entity.setSource(source);

        entity.save(currentSession);
    }

    public void reportSuccess(DaoSession currentSession, String source) {
        if(mStreamId == -1)
            return;

        Stream stream = Stream.get(currentSession, mStreamId);
        if (stream == null)
            return;

        // The end date is set only once, so repeated reports keep the first end time.
        setEndDateToNow();

        String startDateString = DateTimeHelpers.formatDateToServer(mStartDate);
        String endDateString = DateTimeHelpers.formatDateToServer(mEndDate);
        String playDateString = DateTimeHelpers.formatDateToServer(mPlayDate);

        AppPlaybackEvent entity = new AppPlaybackEvent();
        entity.setErrorCode("");
        entity.setErrorDomain("");
        entity.setErrorDescription("");
        entity.setStream(mStreamId);
        entity.setSuccess(true);
        entity.setRadio(stream.getRadio());
        entity.setStartDate(startDateString);
        entity.setEndDate(endDateString);
        entity.setPlayDate(!playDateString.equals("") ? playDateString : startDateString);
        entity.setMetadata(mHasMetadata);
        entity.setSource(source);

        entity.save(currentSession);
    }

    /**
     * Also marks the top resolved URL, if any, so the URL that played can be told apart from its
     * alternatives.
     */
    public void setDidPlay(boolean didPlay) {
        mDidPlay = didPlay;
        URLWrapper next = getNextResolved();
        if(next != null) {
            next.setDidPlay(didPlay);
        }
    }

    /**
     * Each date setter keeps its first value, so calling it again does not move the time.
     */
    public void setEndDateToNow() {
        if(mEndDate == null) {
            mEndDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public void setPlayDateToNow() {
        if(mPlayDate == null) {
            mPlayDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public void setStartDateToNow() {
        if(mStartDate == null) {
            mStartDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public void setHasMetadata(boolean value) {
        mHasMetadata = value;
    }
}
