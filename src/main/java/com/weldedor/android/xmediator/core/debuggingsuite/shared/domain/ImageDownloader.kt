/*
 * Contract for loading an image from a URL as a flow emitting a nullable bitmap or drawable.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import kotlinx.coroutines.flow.Flow

interface ImageDownloader {
    fun getImage(url: String): Flow<Bitmap?>

    fun getImageDrawable(url: String, context: Context): Flow<Drawable?>
}
