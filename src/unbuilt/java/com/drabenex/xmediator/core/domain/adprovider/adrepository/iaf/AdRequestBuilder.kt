/*
 * Asks the filler pending under the current item's key to fill with that item's placement id;
 * skips when absent.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf

import com.weldedor.android.xmediator.core.internal.AdRepositoryFillerService

suspend fun fillCurrentAd(loadable: IAFFullscreenLoadable) {
    (loadable.pendingAds[loadable.currentItem.key] as AdRepositoryFillerService?)?.fill(adRequest = loadable.currentItem.position.placementId)
}
