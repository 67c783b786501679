package io.ipinfo.device.models

/** The network details that go with a lookup result: [WifiNetwork] or [CellularNetwork]. */
interface ExtraMarker
