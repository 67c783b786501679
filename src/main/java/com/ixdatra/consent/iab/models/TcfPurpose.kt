package com.ixdatra.consent.iab.models

/** IAB TCF purposes, by their id. */
enum class TcfPurpose(val id: Int) {
    STORE_INFORMATION(1),
    MARKET_RESEARCH(9),
    DEVELOP_AND_IMPROVE_PRODUCTS(10),
}
