package com.garlano.ituner.appunlock

/**
 * Whether the app is unlocked (the unlock purchase is owned), as last stored.
 */
interface AppUnlockRepository {
    fun isUnlocked(): Boolean
    fun unlock()
    fun relock()
}
