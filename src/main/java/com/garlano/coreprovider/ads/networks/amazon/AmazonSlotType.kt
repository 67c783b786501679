package com.garlano.coreprovider.ads.networks.amazon

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdSize

/**
 * Amazon slot sizes used for the banner and MREC slot groups.
 */
enum class AmazonSlotType(val width: Int, val height: Int) {
    BANNER(320, 50),
    MREC_BANNER(300, 250);

    companion object {
        /** One named slot group holding the single slot of the given type. */
        fun createSlotGroup(slotId: String, name: String, type: AmazonSlotType): AdRegistration.SlotGroup =
            AdRegistration.SlotGroup(name).apply { addSlot(DTBAdSize(type.width, type.height, slotId)) }
    }
}
