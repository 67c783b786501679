package io.cloudx.sdk.internal.ads.banner

import android.view.View

/** Where a loaded ad view's own view is shown. */
internal interface CXAdViewContainer {
    fun onAdd(view: View)
    fun onRemove(view: View)
}
