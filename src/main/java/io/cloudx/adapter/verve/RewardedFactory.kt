/*
 * Builds a new VerveRewardedAdapter for each rewarded request from the CloudX params, passing the
 * context, the ad markup as bid payload, the reward, the listener and the logger.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory() {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
        return VerveRewardedAdapter(
            context = params.context,
            bidPayload = params.adm,
            reward = params.reward,
            listener = params.listener,
            logger = params.logger,
        )
    }
}
