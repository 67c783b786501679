package com.garlano.mytuner.dataprovider.db.objects

/**
 * Anything the user can navigate to from a list: stations, podcasts, places, genres and lists.
 */
interface NavigationEntityItem
