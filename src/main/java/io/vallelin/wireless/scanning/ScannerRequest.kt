/*
 * Scan options: whether to start scanning, stop on dispose, and include state.
 */
package io.vallelin.wireless.scanning

data class ScannerRequest(
        val startScan: Boolean = true,
        val stopScanOnDispose: Boolean = true,
        val includeState: Boolean = false
)
