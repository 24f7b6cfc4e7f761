/*
 * Turns a targeting map into one comma-separated string of key:value pairs. Values that are not
 * Boolean, Int, String, Float, Double or List are dropped, so a Long such as 1L is skipped. A List
 * value expands to one pair per element under the parent key, and each element goes through the
 * same filter. For example, age to 30 and tags to listOf("a", "b") give "age:30,tags:a,tags:b". An
 * empty map gives "".
 */
package com.drabenex.xmediator.core.domain.fullscreen

class TargetingParser {

    fun toKeywords(targeting: Map<String, Any>): String {
        val entries = targeting.toEntries()
        return toKeywordsInternal(entries)
    }

    private fun toKeywordsInternal(entries: List<Entry>): String {
        return entries.filter { isSupported(it.value) }
            .joinToString(separator = ",") { mapEntry(it) }
    }

    private fun isSupported(value: Any?): Boolean {
        return supportedTypes.any { it.isInstance(value) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun mapEntry(entry: Entry): CharSequence = entry.run {
        // Nested list elements reuse the outer key, and the unchecked cast only feeds string
        // formatting.
        if (value is List<*>) toKeywordsInternal((value as List<Any>).toEntries(key))
        else mapValue(key, value)
    }

    private fun mapValue(key: String, value: Any): String {
        return "${key}:${value}"
    }

    private fun Map<String, Any>.toEntries(): List<Entry> {
        return map { Entry(it.key, it.value) }
    }

    private fun List<Any>.toEntries(key: String): List<Entry> {
        return map { Entry(key, it) }
    }

    private data class Entry(val key: String, val value: Any)

    private companion object {
        // Placement targeting supported values
        val supportedTypes = listOf(
            Boolean::class,
            Int::class,
            String::class,
            Float::class,
            Double::class,
            List::class
        )
    }
}
