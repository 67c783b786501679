/*
 * Turns a JSON document into a LocalPushNotificationSpec. It walks the root keys, resolves each
 * one to a category and parses that category's schedules through parseSchedule. Disabled,
 * unrecognized or incomplete entries are skipped without failing the whole parse. A wrong or
 * missing schema version yields the empty spec.
 */
package com.tordato.countryradios.localpushes.spec

import org.json.JSONArray
import org.json.JSONObject

object LocalPushSpecParser {
    private val SCHEMA_KEYS = setOf("schema_version")

    fun parse(json: String): LocalPushNotificationSpec {
        // JSONObject throws JSONException if the text is not a JSON object.
        val root = JSONObject(json)
        val schemaVersion = root.optInt("schema_version", -1)

        // Only version 1 is accepted; a missing version defaults to -1 and also returns EMPTY.
        if (schemaVersion != 1) {
            return LocalPushNotificationSpec.EMPTY
        }

        val categories = mutableMapOf<LocalPushCategory, List<LocalPushNotificationSchedule>>()

        for (key in root.keys()) {
            if (key in SCHEMA_KEYS) continue

            // Keys that fromKey does not resolve are ignored. If two keys resolve to the same
            // category, the one iterated later replaces the earlier.
            val category = LocalPushCategory.fromKey(key) ?: continue
            val value = root.get(key)

            // A category is either a plain array of schedules or an object with "enabled" and "schedules"
            val scheduleArray = when {
                value is JSONArray -> value
                value is JSONObject -> {
                    val enabled = value.optBoolean("enabled", true)
                    if (!enabled) continue
                    value.optJSONArray("schedules") ?: continue
                }
                else -> continue
            }

            val schedules = mutableListOf<LocalPushNotificationSchedule>()
            for (i in 0 until scheduleArray.length()) {
                val scheduleObj = scheduleArray.getJSONObject(i)
                // Schedules default to enabled. getJSONObject throws if an element is not an
                // object.
                val enabled = scheduleObj.optBoolean("enabled", true)
                if (!enabled) continue

                val schedule = parseSchedule(scheduleObj)
                if (schedule != null) {
                    schedules.add(schedule)
                }
            }

            // A category whose schedules were all dropped is still stored, with an empty list.
            categories[category] = schedules
        }

        return LocalPushNotificationSpec(categories)
    }

    private fun parseSchedule(obj: JSONObject): LocalPushNotificationSchedule? {
        // A missing day count becomes -1 and drops the schedule; day 0 is kept.
        val daysAfterFirstOpen = obj.optInt("days_after_first_open", -1)
        if (daysAfterFirstOpen < 0) return null

        val offsetMinutes = obj.optInt("offset_minutes", 0)

        val pushesArray = obj.optJSONArray("pushes") ?: return null

        val pushes = mutableListOf<LocalPushNotification>()
        for (i in 0 until pushesArray.length()) {
            val pushObj = pushesArray.getJSONObject(i)
            // A blank playable becomes null below; a missing title or content becomes an empty
            // string.
            val playable = pushObj.optString("playable", "")
            val title = pushObj.optString("title", "")
            val content = pushObj.optString("content", "")

            pushes.add(
                LocalPushNotification(
                    title = title,
                    content = content,
                    playable = playable.takeIf { it.isNotBlank() },
                )
            )
        }

        // An empty pushes array drops the schedule, just as a missing one does above.
        if (pushes.isEmpty()) return null

        return LocalPushNotificationSchedule(
            daysAfterFirstOpen = daysAfterFirstOpen,
            offsetMinutes = offsetMinutes,
            pushes = pushes,
        )
    }
}
