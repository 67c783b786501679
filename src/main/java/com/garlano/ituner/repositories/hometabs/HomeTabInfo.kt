/*
 * Pairs a home tab's name and type with its playable items, which may be null.
 */
package com.garlano.ituner.repositories.hometabs

data class HomeTabInfo(
    val name: String,
    val type: String,
    val items: List<HomeTabPlayableInfo>?
)
