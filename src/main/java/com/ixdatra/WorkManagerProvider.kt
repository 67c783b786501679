package com.ixdatra

import android.content.Context
import androidx.work.WorkManager

// Returns null when the WorkManager instance can't be obtained.
internal fun getWorkManager(context: Context): WorkManager? =
    runCatching { WorkManager.getInstance(context) }.getOrNull()
