/*
 * Chooses one asset URL from a test suite's parameters.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.AssetUrl

internal interface TestSuiteAssetUrlSelector {
  fun selectAssetUrl(testSuiteParams: TestSuiteParams): AssetUrl
}
