package com.ixdatra

import android.content.Context
import com.ixdatra.partners.PartnerAdapter

internal object AdapterRequestBuilder {
    fun build(context: Context, adapter: PartnerAdapter): AdRequestBuilderHelper =
        AdRequestBuilderHelper(adapter.id, adapter.name, adapter.version, adapter.isDisabled())
}
