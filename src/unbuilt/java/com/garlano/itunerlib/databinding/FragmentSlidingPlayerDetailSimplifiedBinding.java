/*
 * Binds the fragment_sliding_player_detail_simplified layout, a LinearLayout root with 25 required
 * child views: buttons, image views, seek bars, text views, spacers, a MediaRouteButton and an
 * AdvancedNativeAd. Callers inflate it or pass an existing tree to bind. bind looks each child up
 * by id in a fixed order and casts it to its field type. It returns a binding only when all 25 are
 * found, and otherwise throws a NullPointerException naming the first missing id. This class is
 * also used as a nested binding by the enclosing player layout's bind.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.widget.Space;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;

import com.garlano.ituner.ad.natives.AdvancedNativeAd;
import com.garlano.ituner.ui.view.SquareImageView;
import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentSlidingPlayerDetailSimplifiedBinding implements ViewBinding {

    /**
     * All 25 child references are final and set once in the constructor. bind calls that
     * constructor only after every lookup succeeded, so none of them is null.
     */
    public final ImageButton ibSpAlarm;

    /**
     * A MediaRouteButton from androidx.mediarouter. The view under ib_sp_chromecast must be of
     * that class for the cast in bind.
     */
    public final MediaRouteButton ibSpChromecast;

    public final ImageButton ibSpDetailPlay;

    public final ImageView ibSpDetailPlayWrapper;

    public final ImageButton ibSpStationFavs;

    public final ImageButton ibSpStationShare;

    /**
     * SquareImageView and AdvancedNativeAd come from another package of the app. bind casts to
     * them directly, so the layout must use those classes or subclasses of them.
     */
    public final SquareImageView ivSpArtwork;

    public final SquareImageView ivSpStation;

    public final ImageView ivVolumeDown;

    public final ImageView ivVolumeUp;

    public final AdvancedNativeAd playerNativeAd;

    public final RelativeLayout rlImageContainer;

    public final LinearLayout rlStationControls;

    public final LinearLayout rlVolumeControls;

    public final SeekBar sbPlayableProgress;

    public final SeekBar sbVolume;

    public final LinearLayout songInfoWrapper;

    public final LinearLayout spRlProgressContainer;

    /**
     * Space here is androidx.legacy.widget.Space, and the casts for space_bottom and space_top
     * require that class.
     */
    public final Space spaceBottom;

    public final Space spaceTop;

    public final TextView tvDuration;

    public final TextView tvElapsed;

    public final TextView tvSpDetailSongTitle;

    public final TextView tvSpDetailSubtitle;

    public final TextView tvSpDetailTitle;

    /**
     * Declared after the children but passed first to the constructor. getRoot returns it typed as
     * LinearLayout.
     */
    private final LinearLayout rootView;

    /**
     * Private, so instances come only from bind, which passes only non-null views.
     */
    private FragmentSlidingPlayerDetailSimplifiedBinding(LinearLayout rootView, ImageButton ibSpAlarm,
            MediaRouteButton ibSpChromecast, ImageButton ibSpDetailPlay,
            ImageView ibSpDetailPlayWrapper, ImageButton ibSpStationFavs,
            ImageButton ibSpStationShare, SquareImageView ivSpArtwork, SquareImageView ivSpStation,
            ImageView ivVolumeDown, ImageView ivVolumeUp, AdvancedNativeAd playerNativeAd,
            RelativeLayout rlImageContainer, LinearLayout rlStationControls,
            LinearLayout rlVolumeControls, SeekBar sbPlayableProgress, SeekBar sbVolume,
            LinearLayout songInfoWrapper, LinearLayout spRlProgressContainer, Space spaceBottom,
            Space spaceTop, TextView tvDuration, TextView tvElapsed, TextView tvSpDetailSongTitle,
            TextView tvSpDetailSubtitle, TextView tvSpDetailTitle) {
        this.rootView = rootView;
        this.ibSpAlarm = ibSpAlarm;
        this.ibSpChromecast = ibSpChromecast;
        this.ibSpDetailPlay = ibSpDetailPlay;
        this.ibSpDetailPlayWrapper = ibSpDetailPlayWrapper;
        this.ibSpStationFavs = ibSpStationFavs;
        this.ibSpStationShare = ibSpStationShare;
        this.ivSpArtwork = ivSpArtwork;
        this.ivSpStation = ivSpStation;
        this.ivVolumeDown = ivVolumeDown;
        this.ivVolumeUp = ivVolumeUp;
        this.playerNativeAd = playerNativeAd;
        this.rlImageContainer = rlImageContainer;
        this.rlStationControls = rlStationControls;
        this.rlVolumeControls = rlVolumeControls;
        this.sbPlayableProgress = sbPlayableProgress;
        this.sbVolume = sbVolume;
        this.songInfoWrapper = songInfoWrapper;
        this.spRlProgressContainer = spRlProgressContainer;
        this.spaceBottom = spaceBottom;
        this.spaceTop = spaceTop;
        this.tvDuration = tvDuration;
        this.tvElapsed = tvElapsed;
        this.tvSpDetailSongTitle = tvSpDetailSongTitle;
        this.tvSpDetailSubtitle = tvSpDetailSubtitle;
        this.tvSpDetailTitle = tvSpDetailTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSlidingPlayerDetailSimplifiedBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means no container layout params and no attachment. The caller adds getRoot()
        // to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSlidingPlayerDetailSimplifiedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached and adds the root by hand afterwards, so bind always receives this
        // layout's root. A true attachToParent therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_sliding_player_detail_simplified, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSlidingPlayerDetailSimplifiedBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // Lookups go in alphabetical field order, from ib_sp_alarm first to tv_sp_detail_title
        // last. id is reassigned before each one, so the exit below reports the earliest missing
        // view in that order. For example, with sb_volume and tv_elapsed both absent, the message
        // names sb_volume.
        missingId: {
            id = R.id.ib_sp_alarm;
            ImageButton ibSpAlarm = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (ibSpAlarm == null) {
                break missingId;
            }

            id = R.id.ib_sp_chromecast;
            // A null result breaks out. A view that exists under this id but is not a
            // MediaRouteButton throws ClassCastException instead, bypassing the missing-view
            // message.
            MediaRouteButton ibSpChromecast = (MediaRouteButton) ViewBindings.findChildViewById(rootView, id);
            if (ibSpChromecast == null) {
                break missingId;
            }

            id = R.id.ib_sp_detail_play;
            ImageButton ibSpDetailPlay = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (ibSpDetailPlay == null) {
                break missingId;
            }

            id = R.id.ib_sp_detail_play_wrapper;
            ImageView ibSpDetailPlayWrapper = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ibSpDetailPlayWrapper == null) {
                break missingId;
            }

            id = R.id.ib_sp_station_favs;
            ImageButton ibSpStationFavs = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (ibSpStationFavs == null) {
                break missingId;
            }

            id = R.id.ib_sp_station_share;
            ImageButton ibSpStationShare = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (ibSpStationShare == null) {
                break missingId;
            }

            id = R.id.iv_sp_artwork;
            SquareImageView ivSpArtwork = (SquareImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivSpArtwork == null) {
                break missingId;
            }

            id = R.id.iv_sp_station;
            SquareImageView ivSpStation = (SquareImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivSpStation == null) {
                break missingId;
            }

            id = R.id.iv_volume_down;
            ImageView ivVolumeDown = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivVolumeDown == null) {
                break missingId;
            }

            id = R.id.iv_volume_up;
            ImageView ivVolumeUp = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivVolumeUp == null) {
                break missingId;
            }

            id = R.id.player_native_ad;
            // The same rule holds here: only absence reaches the labelled exit, while a view of
            // the wrong class fails at the cast.
            AdvancedNativeAd playerNativeAd = (AdvancedNativeAd) ViewBindings.findChildViewById(rootView, id);
            if (playerNativeAd == null) {
                break missingId;
            }

            id = R.id.rl_image_container;
            RelativeLayout rlImageContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (rlImageContainer == null) {
                break missingId;
            }

            id = R.id.rl_station_controls;
            // rl_station_controls and rl_volume_controls are both cast to LinearLayout, so the
            // layout must declare them as LinearLayout or a subclass.
            LinearLayout rlStationControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rlStationControls == null) {
                break missingId;
            }

            id = R.id.rl_volume_controls;
            LinearLayout rlVolumeControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rlVolumeControls == null) {
                break missingId;
            }

            id = R.id.sb_playable_progress;
            SeekBar sbPlayableProgress = (SeekBar) ViewBindings.findChildViewById(rootView, id);
            if (sbPlayableProgress == null) {
                break missingId;
            }

            id = R.id.sb_volume;
            SeekBar sbVolume = (SeekBar) ViewBindings.findChildViewById(rootView, id);
            if (sbVolume == null) {
                break missingId;
            }

            id = R.id.song_info_wrapper;
            LinearLayout songInfoWrapper = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (songInfoWrapper == null) {
                break missingId;
            }

            id = R.id.sp_rl_progress_container;
            LinearLayout spRlProgressContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (spRlProgressContainer == null) {
                break missingId;
            }

            id = R.id.space_bottom;
            // Empty spacer views are still required: a layout without space_bottom fails here,
            // just like a missing control.
            Space spaceBottom = (Space) ViewBindings.findChildViewById(rootView, id);
            if (spaceBottom == null) {
                break missingId;
            }

            id = R.id.space_top;
            Space spaceTop = (Space) ViewBindings.findChildViewById(rootView, id);
            if (spaceTop == null) {
                break missingId;
            }

            id = R.id.tv_duration;
            TextView tvDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDuration == null) {
                break missingId;
            }

            id = R.id.tv_elapsed;
            TextView tvElapsed = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvElapsed == null) {
                break missingId;
            }

            id = R.id.tv_sp_detail_song_title;
            TextView tvSpDetailSongTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvSpDetailSongTitle == null) {
                break missingId;
            }

            id = R.id.tv_sp_detail_subtitle;
            TextView tvSpDetailSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvSpDetailSubtitle == null) {
                break missingId;
            }

            id = R.id.tv_sp_detail_title;
            TextView tvSpDetailTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvSpDetailTitle == null) {
                break missingId;
            }

            // Reached only after all 25 checks passed. The cast requires the root view passed in
            // to be a LinearLayout.
            return new FragmentSlidingPlayerDetailSimplifiedBinding((LinearLayout) rootView, ibSpAlarm,
                    ibSpChromecast, ibSpDetailPlay, ibSpDetailPlayWrapper, ibSpStationFavs,
                    ibSpStationShare, ivSpArtwork, ivSpStation, ivVolumeDown, ivVolumeUp,
                    playerNativeAd, rlImageContainer, rlStationControls, rlVolumeControls,
                    sbPlayableProgress, sbVolume, songInfoWrapper, spRlProgressContainer,
                    spaceBottom, spaceTop, tvDuration, tvElapsed, tvSpDetailSongTitle,
                    tvSpDetailSubtitle, tvSpDetailTitle);
        }
        // Only reached by a break, so id still holds the failing view's id. getResourceName gives
        // its full name for the message, for example one ending in id/tv_duration.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
