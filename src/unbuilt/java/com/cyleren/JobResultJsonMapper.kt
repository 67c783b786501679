/*
 * Maps a JobResult to and from JSON, where the shared fields go through the base codec's helpers
 * and only the trigger type is handled here.
 */
package com.cyleren

import org.json.JSONObject

internal class JobResultJsonMapper : JsonCodec<JobResult>() {
    override fun fromJson(input: JSONObject): JobResult {
        val baseFields = parseBaseFields(input)
        // getString throws JSONException when JOB_RESULT_TRIGGER_TYPE is absent, so that key is
        // required on input.
        return JobResult(
            baseFields.id,
            baseFields.taskId,
            baseFields.timeOfResult,
            baseFields.taskName,
            baseFields.jobType,
            baseFields.dataEndpoint,
            input.getString("JOB_RESULT_TRIGGER_TYPE"),
        )
    }

    override fun toJson(input: JobResult): JSONObject {
        return toBaseJson(input).apply { put("JOB_RESULT_TRIGGER_TYPE", input.triggerType) }
    }
}
