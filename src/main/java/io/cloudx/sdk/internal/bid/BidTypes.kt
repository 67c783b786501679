package io.cloudx.sdk.internal.bid

import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.renderer.CreativeType
import org.json.JSONObject

/** How the SDK's own video renderer plays a VAST bid. */
internal data class PlayerConfig(val muted: Boolean, val skipAfterSeconds: Int?)

/** One bid of an auction answer. */
internal data class Bid(
    val id: String,
    val adNetwork: AdNetwork,
    val networkNameRaw: String,
    val networkPlacement: String?,
    val price: Double,
    val adm: String?,
    val creativeType: CreativeType?,
    val playerConfig: PlayerConfig?,
    val adomain: List<String>?,
    val adapterExtras: Map<String, String>,
    val bidPayload: String,
)

/** A bid with the auction it came from, as the loader hands it to an adapter wrapper. */
internal data class BidContext(
    val adUnitId: String,
    val auctionId: String,
    val auctionPayload: String,
    val arbiterAuctionPayload: String?,
    val arbiterBidPayload: String?,
    val bid: Bid,
) {
    val revenue: Double get() = bid.price
    val bidPayload: String get() = bid.bidPayload
}

/** The auction server's answer: its id and the bids, best first. */
internal data class BidResponse(val auctionId: String, val auctionPayload: String, val bids: List<Bid>)

internal fun jsonToBidResponse(json: String): BidResponse {
    val root = JSONObject(json)
    val bids = root.optJSONArray("bids")
    val list = (0 until (bids?.length() ?: 0)).mapNotNull { i ->
        val bid = bids!!.getJSONObject(i)
        val network = bid.getString("network")
        val creativeType = bid.optString("creativeType").takeIf { it.isNotBlank() }?.let(CreativeType::from)
        // A CloudX bid must say how to render it; one that does not is dropped here.
        if (network == AdNetwork.CloudX.name && creativeType == null) return@mapNotNull null
        val extras = bid.optJSONObject("extras")
        Bid(
            id = bid.getString("id"),
            adNetwork = AdNetwork(network),
            networkNameRaw = network,
            networkPlacement = bid.optString("networkPlacement").ifBlank { null },
            price = bid.optDouble("price", 0.0),
            adm = bid.optString("adm").ifBlank { null },
            creativeType = creativeType,
            playerConfig = null,
            adomain = bid.optJSONArray("adomain")?.let { a -> (0 until a.length()).map { a.getString(it) } },
            adapterExtras = extras?.keys()?.asSequence()?.associateWith { extras.getString(it) } ?: emptyMap(),
            bidPayload = bid.optString("bidTelemetryPayload"),
        )
    }.sortedByDescending { it.price }
    return BidResponse(root.optString("auctionId"), root.optString("auctionTelemetryPayload"), list)
}
