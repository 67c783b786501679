/*
 * Asks the owner's adapter to render a native view for a placement, adjusts the slots the adapter
 * could not fill, and attaches the rendered view to a container. On success, each Unavailable
 * option whose component is missing from availableComponents has its action applied to the
 * matching slot. The adapter's nativeAdView is then added to the container. On failure, the
 * adapter error is mapped to a NativeShowError, published to the owner's sink as an event, and
 * returned as an error.
 */
package com.weldedor.android.xmediator.core.internal

import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.drabenex.xmediator.core.domain.native_.NativeComponentAction
import com.drabenex.xmediator.core.domain.native_.NativeOption
import com.drabenex.xmediator.core.domain.native_.NativeShowError
import com.drabenex.xmediator.core.domain.native_.applyAction
import com.drabenex.xmediator.core.domain.native_.toNativeAdEvent

internal class NativeAdRenderer(
    private val owner: NativeAdOwner,
    private val view: NativeView,
    private val placement: String,
    private val options: List<NativeOption>,
    private val container: ViewGroup,
) {

    suspend fun render(): Either<NativeShowError, NativeAdapterView> {
        return when (val result = owner.adapter.render(view, placement)) {
            is Either.Success<NativeAdapterView> -> {
                val renderedComponents = result.value.availableComponents
                // Options for components the adapter did render are skipped, so only empty slots
                // get their configured action. Options that are not Unavailable are ignored here.
                options.filter {
                    it is NativeOption.Unavailable && it.component !in renderedComponents
                }.forEach {
                    // The type check inside the filter lambda does not carry over into forEach, so
                    // the cast is restated. After the filter it cannot fail.
                    it as NativeOption.Unavailable

                    when (it.component) {
                        NativeComponent.ADVERTISER_LABEL -> applyAction(it.action, view.advertiser)
                        NativeComponent.BODY_LABEL -> applyAction(it.action, view.body)
                        // The call-to-action and the icon are handled inline. CLEAR empties the
                        // text or the drawable, HIDE makes the view INVISIBLE and keeps its layout
                        // space, and GONE frees the space as well. A null slot is left alone
                        // through the safe calls.
                        NativeComponent.CALL_TO_ACTION_BUTTON -> {
                            when (it.action) {
                                NativeComponentAction.CLEAR -> view.callToAction?.text = ""
                                NativeComponentAction.HIDE ->
                                    view.callToAction?.visibility = View.INVISIBLE
                                NativeComponentAction.GONE -> view.callToAction?.visibility = View.GONE
                            }
                        }
                        NativeComponent.ICON_IMAGE_VIEW -> {
                            when (it.action) {
                                NativeComponentAction.CLEAR ->
                                    view.icon?.setImageDrawable(null)
                                NativeComponentAction.HIDE -> view.icon?.visibility = View.INVISIBLE
                                NativeComponentAction.GONE -> view.icon?.visibility = View.GONE
                            }
                        }
                        NativeComponent.MEDIA_VIEW -> applyAction(it.action, view.media)
                        NativeComponent.OPTIONS_VIEW -> applyAction(it.action, view.options)
                        NativeComponent.PRICE_LABEL -> applyAction(it.action, view.price)
                        NativeComponent.STAR_RATING_VIEW -> applyAction(it.action, view.starRating)
                        NativeComponent.STORE_LABEL -> applyAction(it.action, view.store)
                        NativeComponent.TITLE_LABEL -> applyAction(it.action, view.title)
                        // No action is applied to the ad badge.
                        NativeComponent.AD_BADGE -> Unit
                    }
                }
                // The view is attached only after the slot adjustments. MATCH_PARENT in both
                // directions makes it fill the container.
                container.addView(
                    result.value.nativeAdView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                )
                result.value.success()
            }
            is Either.Error<AdapterShowError> -> {
                // The when subject is not bound to a name, so the ShowFailed branch casts
                // result.error again to read adapterCode. Blocked carries no code.
                val error = when (result.error) {
                    is AdapterShowError.Blocked -> NativeShowError.Blocked
                    is AdapterShowError.ShowFailed -> NativeShowError.FailedToShow(
                        (result.error as AdapterShowError.ShowFailed).adapterCode,
                    )
                }
                // The event is published before the error is returned, so the sink is told of the
                // failure as well as the caller.
                owner.sink.publish(error.toNativeAdEvent())
                error.error()
            }
        }
    }
}
