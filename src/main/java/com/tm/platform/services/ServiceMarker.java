package com.tm.platform.services;

/**
 * Marker interface.
 */
public interface ServiceMarker {

}
