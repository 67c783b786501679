/*
 * Only asks the view to show its app rater.
 */
package com.garlano.ituner.media.service2

internal fun MediaService2Presenter.onPreparedShowRater() {
    view.showAppRater()
}
