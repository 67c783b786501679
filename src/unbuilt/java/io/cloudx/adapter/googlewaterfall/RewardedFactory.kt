/*
 * Builds a Google waterfall rewarded adapter for each request and passes on the params' markup,
 * server extras, reward, listener and logger as they are.
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter = GoogleWaterfallRewardedAdapter(
        adm = params.adm,
        details = params.serverExtras,
        reward = params.reward,
        listener = params.listener,
        l = params.logger,
    )
}
