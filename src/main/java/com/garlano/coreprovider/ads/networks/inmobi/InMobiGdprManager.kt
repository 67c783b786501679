/*
 * Holds only a file-private tag string; nothing else is declared here.
 */
package com.garlano.coreprovider.ads.networks.inmobi

private const val TAG: String = "InMobiGdprManager"
