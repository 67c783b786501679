package com.norvinia.library.models

/**
 * One short audio news item.
 */
data class Burst(
    val id: String,
    val title: String,
    val sourceName: String,
    val audioUrl: String,
    val imageUrls: List<String>,
    val keywords: List<String>,
    val adUrl: String?
)
