/*
 * Holds the display settings for one ad: layout, width and height, the autoplay, closable and
 * rewarded flags, a Policy and a Tracker. Each setter returns this, so callers configure an
 * instance in one chained expression. As a Parcelable, it is flattened by writeToParcel and
 * rebuilt by CREATOR through the private Parcel constructor. Those two must handle the fields in
 * the same order, with booleans as single bytes and Policy and Tracker as name strings.
 */
package com.tappx.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.tappx.core.ads.types.Policy;
import com.tappx.core.ads.types.Tracker;

public class AdConfig implements Parcelable {

    private int layout;
    /**
     * Starts as NONE, and setPolicy turns null back into NONE, so an instance built through
     * setters never holds a null policy; after unparcelling it holds whatever Policy.fromName
     * returned.
     */
    private Policy policy = Policy.NONE;
    private boolean autoplay;
    private int width;
    private int height;
    private boolean closable;
    private boolean rewarded;
    /**
     * Has no default, so getTracker returns null until setTracker is called.
     */
    private Tracker tracker;

    public AdConfig() {
        // Nothing to do here
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing the order on one side
     * only would load every later value into the wrong field.
     */
    private AdConfig(final Parcel in) {
        layout = in.readInt();
        // A boolean travels as one byte; any non-zero byte reads back as true.
        autoplay = in.readByte() != 0;
        policy = Policy.fromName(in.readString());
        width = in.readInt();
        height = in.readInt();
        closable = in.readByte() != 0;
        rewarded = in.readByte() != 0;
        tracker = Tracker.fromName(in.readString());
    }

    public int getLayout() {
        return layout;
    }

    public AdConfig setLayout(final int layout) {
        this.layout = layout;
        return this;
    }

    public AdConfig setTracker(final Tracker tracker) {
        this.tracker = tracker;
        return this;
    }

    public AdConfig setPolicy(final Policy policy) {
        this.policy = policy == null ? Policy.NONE : policy;
        return this;
    }

    public AdConfig setAutoplay(final boolean autoplay) {
        this.autoplay = autoplay;
        return this;
    }

    public AdConfig setWidth(final int width) {
        this.width = width;
        return this;
    }

    public AdConfig setClosable(final boolean closable) {
        this.closable = closable;
        return this;
    }

    public AdConfig setRewarded(final boolean rewarded) {
        this.rewarded = rewarded;
        return this;
    }

    public AdConfig setHeight(final int height) {
        this.height = height;
        return this;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public Policy getPolicy() {
        return policy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isClosable() {
        return closable;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(layout);
        dest.writeByte((byte) (autoplay ? 1 : 0));
        dest.writeString(Policy.toName(policy));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (closable ? 1 : 0));
        dest.writeByte((byte) (rewarded ? 1 : 0));
        dest.writeString(Tracker.toName(tracker));
    }

    /**
     * Android rebuilds parcelled instances through this public static field named CREATOR, so its
     * name and modifiers must stay as they are.
     */
    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(final Parcel in) {
            return new AdConfig(in);
        }

        @Override
        public AdConfig[] newArray(final int size) {
            return new AdConfig[size];
        }
    };

}
