package com.garlano.ituner.appunlock

interface AppUnlockRepository {
    fun isUnlocked(): Boolean
    fun unlock()
    fun relock()
}
