/*
 * Picks the first asset URL of the suite; first() throws NoSuchElementException when the list is
 * empty.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.AssetUrl

internal class FirstItemTestSuiteAssetUrlSelector : TestSuiteAssetUrlSelector {
    override fun selectAssetUrl(testSuiteParams: TestSuiteParams): AssetUrl {
        return testSuiteParams.assetUrls.first()
    }
}
