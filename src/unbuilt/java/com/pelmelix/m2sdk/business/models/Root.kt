/*
 * Models the XML element "root" in the UPnP device-1-0 namespace, holding one device.
 */
package com.pelmelix.m2sdk.business.models

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("root", "urn:schemas-upnp-org:device-1-0", "")
data class Root(
  val device: Device,
)
