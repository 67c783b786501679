/*
 * Supplies an xmlutil UnknownChildHandler that answers every unrecognised element or attribute
 * with an empty list of parsed data, so such children add nothing to the decoded object.
 */
package com.pelmelix.m2sdk.data_collection.wifi.upnp

import javax.xml.namespace.QName
import nl.adaptivity.xmlutil.ExperimentalXmlUtilApi
import nl.adaptivity.xmlutil.XmlReader
import nl.adaptivity.xmlutil.serialization.InputKind
import nl.adaptivity.xmlutil.serialization.UnknownChildHandler
import nl.adaptivity.xmlutil.serialization.XML
import nl.adaptivity.xmlutil.serialization.structure.XmlDescriptor

@ExperimentalXmlUtilApi
class EmptyUnknownChildHandler : UnknownChildHandler {
    /**
     * Every argument, including the candidate list, is ignored, so the result is the same for any
     * input.
     */
    override fun handleUnknownChildRecovering(
        input: XmlReader,
        inputKind: InputKind,
        descriptor: XmlDescriptor,
        name: QName?,
        candidates: Collection<Any>
    ): List<XML.ParsedData<*>> {
        // Return empty list - do NOT parse unknown fields
        return emptyList()
    }
}
