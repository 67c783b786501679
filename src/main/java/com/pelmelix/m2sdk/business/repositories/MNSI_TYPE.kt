/*
 * Enumerates two MNSI kinds, COMPLETE and PRIMARY_CELL, carrying no other data.
 */
package com.pelmelix.m2sdk.business.repositories

enum class MNSI_TYPE {
    COMPLETE,
    PRIMARY_CELL,
}
