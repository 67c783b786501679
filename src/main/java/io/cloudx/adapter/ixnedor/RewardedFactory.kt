/*
 * Creates a new IxnedorRewardedAdapter on each create call, passing the request's context, adm,
 * server extras, reward, listener and logger through unchanged. The placement ID and SDK state are
 * checked later, when load runs.
 */
package io.cloudx.adapter.ixnedor

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
internal object RewardedFactory : CloudXRewardedAdapterFactory() {

  override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter =
    IxnedorRewardedAdapter(
      context = params.context,
      adm = params.adm,
      serverExtras = params.serverExtras,
      reward = params.reward,
      listener = params.listener,
      logger = params.logger,
    )
}
