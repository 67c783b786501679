package com.garlano.ituner.repositories.hometabs

/**
 * A home screen tab: its shown name, its type key (RECENTS, FAVORITES, ...) and its items.
 * The screens match deep links and tooltips against the key, which is the type.
 */
data class HomeTab(
    val name: String,
    val type: String,
    val items: List<HomeTabItemData>
) {
    val key: String get() = type
}
