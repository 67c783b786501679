/*
 * Base class for anything the player can play. Subclasses supply stream URLs or a file descriptor,
 * player flags and pause support, while this class adds the shared behaviour. Items are linked
 * into a doubly linked queue through previous and next references, and moving along the queue
 * skips items the user has disabled. Disabled state lives in the database as a UserSelectedEntity
 * record, so a record means the item is hidden. The start, play and end dates are each stamped
 * once.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.io.FileDescriptor;
import java.util.Date;
import java.util.List;

public abstract class Playable implements NavigationEntityItem, UserSelectable {

    private static final long serialVersionUID = -1589094981643071885L;

    // Playerflags
    public final static int PLAYER_NORMAL = 0;
    /**
     * Flags are bits and can be combined: 3 means both seekable and recordable.
     */
    public final static int PLAYER_SEEKABLE = 1;
    public final static int PLAYER_RECORDABLE = 2;

    private Date mEndDate;
    private Date mPlayDate;
    private Date mStartDate;
    /**
     * Queue neighbours, set by the caller. Null ends the chain in that direction.
     */
    private Playable mPreviousPlayable;
    private Playable mNextPlayable;

    public abstract int getPlayerTypeFlags();

    public abstract List<StreamWrapper> getUrls();

    public abstract FileDescriptor getFileDescriptor();

    public abstract long getFileDescriptorOffset();

    public abstract long getFileDescriptorLength();

    public abstract boolean isPausable();

    public abstract Music getMusic();

    // ----------------------------
    // Playable control methods
    // ----------------------------

    public boolean isSeekable() {
        // Bit test: flags of 1 or 3 give true, and flags of 0 or 2 give false.
        return (getPlayerTypeFlags() & PLAYER_SEEKABLE) == PLAYER_SEEKABLE;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Playable))
            return false;

        if (this == o)
            return true;

        Playable otherPlayable = (Playable) o;

        // Two items are equal when they have the same concrete class and share an object id, even
        // if they are different instances.
        return getClass().equals(otherPlayable.getClass()) && getObjectId() == otherPlayable.getObjectId();
    }

    // ----------------------------
    // NavigationEntityItem methods
    // ----------------------------

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean enabled) {
        if (enabled) {
            // Enabling deletes the record and disabling creates it, so the presence of a record
            // marks the item as disabled.
            UserSelectedEntity.delete(context, daoSession, this, 2);
        } else {
            UserSelectedEntity.create(context, daoSession, this, 2, 0);
        }
    }

    @Override
    public boolean isEnabled(DaoSession daoSession) {
        return !UserSelectedEntity.isUserSelectedEntity(daoSession, this, 2);
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public Playable getNextPlayable(DaoSession daoSession) {
        Playable playable = mNextPlayable;
        // Skips forward over disabled items and returns the first enabled item after this one, or
        // null when none remains. Each skip calls the neighbour's own getNextPlayable, which does
        // its own walk.
        while (playable != null) {
            if (playable.isEnabled(daoSession))
                return playable;
            else
                playable = playable.getNextPlayable(daoSession);
        }
        return null;
    }

    public Date getPlayDate() {
        return mPlayDate;
    }

    public Playable getPreviousPlayable(DaoSession daoSession) {
        Playable playable = mPreviousPlayable;
        // Mirror of getNextPlayable, walking backward.
        while (playable != null) {
            if (playable.isEnabled(daoSession))
                return playable;
            else
                playable = playable.getPreviousPlayable(daoSession);
        }
        return null;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public boolean testReachedLimit(long elapsed) {
        return false;
    }

    public void setEndDateToNow() {
        // Only the first call stamps the date, and later calls keep the original, so repeated
        // triggers do not move it. The other two date setters work the same way.
        if (this.mEndDate == null)
            this.mEndDate = DateTimeHelpers.getCurrentDate();
    }

    public void setNextPlayable(Playable playable) {
        this.mNextPlayable = playable;
    }

    public void setPlayDateToNow() {
        if (this.mPlayDate == null)
            this.mPlayDate = DateTimeHelpers.getCurrentDate();
    }

    public void setPreviousPlayable(Playable playable) {
        this.mPreviousPlayable = playable;
    }

    public void setStartDateToNow() {
        if (this.mStartDate == null)
            this.mStartDate = DateTimeHelpers.getCurrentDate();
    }

    @Override
    public String toString() {
        // Shows the title only. Music overrides this to add the artist.
        return getClass().getSimpleName() + " - " + getObjectId() + " (" + getTitle(null).toString() + ")";
    }
}
