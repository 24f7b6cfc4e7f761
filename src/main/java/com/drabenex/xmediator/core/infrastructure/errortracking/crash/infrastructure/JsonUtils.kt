/*
 * Converts an ErrorReport to and from the JSONObject kept by the file repository, using the key
 * constants below in both directions.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

private const val JsonFieldId = "id"
private const val JsonFieldType = "type"
private const val JsonFieldDate = "date"
private const val JsonFieldTimestamp = "timestamp_seconds"
private const val JsonFieldComponent = "component"
private const val JsonFieldMessage = "message"
private const val JsonFieldThreadCount = "threads_count"
private const val JsonFieldStacktrace = "stacktrace"
private const val JsonFieldToggles = "toggles"

/**
 * putOpt skips null values, so null fields leave their keys out; the date key is never written.
 */
internal fun ErrorReport.toJSONObject(): JSONObject = JSONObject().apply {
    put(JsonFieldId, id)
    put(JsonFieldTimestamp, timestamp)
    put(JsonFieldType, type)
    putOpt(JsonFieldThreadCount, threadCount)
    putOpt(JsonFieldComponent, component)
    putOpt(JsonFieldMessage, message)
    putOpt(JsonFieldStacktrace, stacktrace)
    putOpt(JsonFieldToggles, toggles?.let(::JSONArray))
}

/**
 * A missing id or type makes getString throw JSONException. Absent optional keys read back as
 * empty strings or 0, not null, so a report saved with a null message returns with message "".
 */
internal fun JSONObject.toErrorReport(defaultTime: Long) = ErrorReport(
    id = getString(JsonFieldId),
    type = getString(JsonFieldType),
    date = retrieveDate(),
    timestamp = optLong(JsonFieldTimestamp, defaultTime),
    component = optString(JsonFieldComponent),
    message = optString(JsonFieldMessage),
    threadCount = optInt(JsonFieldThreadCount),
    stacktrace = optString(JsonFieldStacktrace),
    toggles = optJSONArray(JsonFieldToggles)?.let(JSONArray::toStringSet)
)

fun JSONObject.retrieveDate() = optLong(JsonFieldDate, 0L).takeIf { it > 0 }?.let(::Date)

/**
 * Duplicates collapse: ["a","a","b"] gives {a, b}.
 */
private fun JSONArray.toStringSet(): Set<String> = (0 until length()).asSequence().map(::optString).toSet()
