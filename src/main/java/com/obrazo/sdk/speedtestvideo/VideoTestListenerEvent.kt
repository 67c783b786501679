/*
 * An empty sealed root that all engine listener events extend.
 */
package com.obrazo.sdk.speedtestvideo

internal sealed class VideoTestListenerEvent
