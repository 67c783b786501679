package com.garlano.ituner.repositories.search

/** The kind of search result a click is reported for. */
enum class SearchType { RADIO, PODCAST }
