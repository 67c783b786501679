/*
 * Holds a set of distinct strings and copies them into a new JSON array while holding the instance
 * lock.
 */
package com.bralatro.mcc.api.types

import org.json.JSONArray

class PermissionsList: HashSet<String>() {
    @Synchronized
    fun toJsonArray(): JSONArray {
        val arr = JSONArray()
        for(item in this) {
            arr.put(item)
        }
        return arr
    }
}
