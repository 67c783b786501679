/*
 * Renders a compact player bar with marquee title and subtitle, artwork loaded through Picasso,
 * play/pause and favourite icons, an error group, and two Lottie views, one of which switches
 * between an equalizer and a loading composition. The view holds no playback logic: every click is
 * forwarded to the ActionsListener its owner sets. The isPlaying flag links the animation methods
 * to the colour tint. startEqualizerAnimation sets the flag before tinting, stopEqualizerAnimation
 * clears it and removes the tint, and a configuration change reapplies the tint only while the
 * flag is set.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import android.view.LayoutInflater
import com.garlano.android.view.fadeIn
import com.garlano.android.view.fadeOut
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.MiniPlayer2026Binding
import com.squareup.picasso.Picasso

class MiniPlayer2026View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Inflated with attachToParent true, so the layout's root becomes a child of this FrameLayout.
     * Visibility changes on binding.root affect that child, not this view.
     */
    private val binding: MiniPlayer2026Binding = MiniPlayer2026Binding.inflate(
        LayoutInflater.from(context), this, true
    )

    /**
     * Nullable, so clicks that arrive before a listener is assigned are dropped.
     */
    var actionsListener: ActionsListener? = null

    /**
     * True from startEqualizerAnimation until stopEqualizerAnimation. updateEqualizerColor checks
     * it so that the tint is only applied to the equalizer composition.
     */
    private var isPlaying = false

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // Titles start INVISIBLE and stay so until showMedia makes them visible.
        setTitlesVisible(false)
        // A marquee TextView scrolls only while it is selected, so both text views are selected
        // once here.
        startMarquee()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        // Tapping the bar itself and tapping playerButton lead to the same callback.
        binding.root.setOnClickListener { actionsListener?.onOpenPlayerClicked() }
        binding.playerButton.setOnClickListener { actionsListener?.onOpenPlayerClicked() }
        binding.playPauseButton.setOnClickListener { actionsListener?.onPlayPauseClicked() }
        binding.favoriteButton.setOnClickListener { actionsListener?.onFavoriteClicked() }
        binding.upgradeButton.setOnClickListener { actionsListener?.onUpgradeClicked() }
        binding.locationButton.setOnClickListener { actionsListener?.onLocationClicked() }
    }

    /**
     * The colour resource may resolve differently under the new configuration, so the tint is read
     * again. When nothing is playing this does nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateEqualizerColor()
    }

    // region Public enable/disable

    fun setPlayerVisible(isVisible: Boolean) {
        // GONE frees the bar's space, unlike setTitlesVisible, which uses INVISIBLE.
        binding.root.visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * INVISIBLE rather than GONE keeps both text views' space, so the layout does not shift when
     * titles appear.
     */
    fun setTitlesVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.titleView.visibility = VISIBLE
            binding.subtitleView.visibility = VISIBLE
        } else {
            binding.titleView.visibility = INVISIBLE
            binding.subtitleView.visibility = INVISIBLE
        }
    }

    fun showMedia(title: String, subtitle: String, artworkUrl: String) {
        setTitlesVisible(true)
        binding.titleView.text = title
        binding.subtitleView.text = subtitle

        // A URL that is empty or only whitespace skips the network load and shows the placeholder
        // drawable instead.
        if (!artworkUrl.isBlank()) {
            Picasso.get()
                .load(artworkUrl)
                .placeholder(R.drawable.mini_player_artwork_placeholder)
                .into(binding.artworkView)
        } else {
            loadPlaceholderArtwork()
        }
    }

    fun setSubtitle(subtitle: String) {
        binding.subtitleView.text = subtitle
    }

    /**
     * Going through Picasso here, instead of setting the drawable directly, makes a newer into()
     * on the same ImageView replace any artwork request still pending for it.
     */
    fun loadPlaceholderArtwork() {
        Picasso.get()
            .load(R.drawable.mini_player_artwork_placeholder)
            .into(binding.artworkView)
    }

    fun setFavoriteIcon(isFavorite: Boolean) {
        binding.favoriteButton.setImageResource(
            if (isFavorite) R.drawable.ic_favorite_colorized
            else R.drawable.ic_favorite_white
        )
    }

    fun setPlayPauseIcon(isPlaying: Boolean) {
        binding.playPauseButton.setImageResource(
            if (isPlaying) R.drawable.ic_miniplayer_pause
            else R.drawable.ic_miniplayer_play
        )
    }

    /**
     * Exactly one of the two buttons is shown: true shows locationButton and hides upgradeButton,
     * and false does the reverse.
     */
    fun setEqualizerVisible(visible: Boolean) {
        if (visible) {
            binding.upgradeButton.visibility = GONE
            binding.locationButton.visibility = VISIBLE
        } else {
            binding.upgradeButton.visibility = VISIBLE
            binding.locationButton.visibility = GONE
        }
    }

    /**
     * clearAnimation stops any fade still running, so this fade-out starts from the current state.
     */
    fun showErrorGroup() {
        binding.groupPlayerError.clearAnimation()
        binding.groupPlayerError.fadeOut()
    }

    fun showErrorGroupWithDelay() {
        binding.groupPlayerError.clearAnimation()
        // After fading in, the runnable hides the group again with fadeOut and a 3000 ms start
        // delay. A later call clears that pending animation first.
        binding.groupPlayerError.fadeIn(runnable = {
            binding.groupPlayerError.fadeOut(startDelay = 3000L)
        })
    }

    // endregion Public enable/disable

    // region MARQUEE

    private fun startMarquee() {
        binding.titleView.isSelected = true
        binding.subtitleView.isSelected = true
    }

    // endregion MARQUEE

    // region ActionsListener

    interface ActionsListener {
        fun onFavoriteClicked()
        fun onUpgradeClicked()
        fun onLocationClicked()
        fun onOpenPlayerClicked()
        fun onPlayPauseClicked()
    }

    // endregion ActionsListener

    // region ANIMATIONS

    fun startEqualizerAnimation() {
        // The flag must be set before updateEqualizerColor, or the tint step returns early.
        // setAnimation swaps in the equalizer composition, which stopEqualizerAnimation had
        // replaced with the loading one.
        isPlaying = true
        binding.equalizerView.setAnimation(R.raw.equalizer_lottie)
        updateEqualizerColor()
        binding.equalizerView.playAnimation()
        resetLoadingAnimation()
    }

    /**
     * Returns both Lottie views to frame 0 with no animation running.
     */
    fun resetAnimations() {
        resetLoadingAnimation()
        stopEqualizerAnimation()
    }

    private fun resetLoadingAnimation() {
        binding.loadingView.cancelAnimation()
        binding.loadingView.setProgress(0f)
    }

    fun stopAnimations() {
        // The separate loading view starts playing while the equalizer view is cleared back to its
        // loading composition.
        binding.loadingView.playAnimation()
        stopEqualizerAnimation()
    }

    private fun stopEqualizerAnimation() {
        isPlaying = false
        binding.equalizerView.cancelAnimation()
        binding.equalizerView.setProgress(0f)
        // Clears the color override set while playing
        binding.equalizerView.addValueCallback(
            KeyPath("**"),
            LottieProperty.COLOR_FILTER,
            null as LottieValueCallback<ColorFilter>?
        )
        // The view is left holding the loading composition, so startEqualizerAnimation must set
        // the equalizer composition again each time.
        binding.equalizerView.setAnimation(R.raw.loading_lottie)
    }

    private fun updateEqualizerColor() {
        if (!isPlaying) return
        val playerColor = ContextCompat.getColor(context, R.color.player_second_text)
        // KeyPath("**") matches every layer. SRC_ATOP paints the colour only over pixels already
        // drawn, keeping the animation's shape and alpha.
        binding.equalizerView.addValueCallback(
            KeyPath("**"),
            LottieProperty.COLOR_FILTER,
            LottieValueCallback(PorterDuffColorFilter(playerColor, PorterDuff.Mode.SRC_ATOP))
        )
    }

    // endregion ANIMATIONS
}
