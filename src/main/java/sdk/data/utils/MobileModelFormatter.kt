/*
 * Builds plain-text renderings from model values, indenting every line of multi-line items so that
 * nested output lines up under its title.
 */
package sdk.data.utils

object MobileModelFormatter {
    fun <T> formatList(title: String, items: List<T>, indentSpaces: Int = 2): String {
        if (items.isEmpty()) return "$title: None"
        val prefix = " ".repeat(indentSpaces)
        // Each item's own newlines get the prefix too. With the default indent of 2, an item
        // printing "a\nb" becomes "  a\n  b", and the header reads like "Hosts (3):".
        val body = items.joinToString("\n") { item ->
            "$prefix${item.toString().lines().joinToString("\n$prefix")}"
        }
        return "$title (${items.size}):\n$body"
    }

    fun indent(text: String, spaces: Int = 2): String {
        val prefix = " ".repeat(spaces)
        return text.lines().joinToString("\n") { "$prefix$it" }
    }

    fun joinCompact(items: Array<*>, separator: String = ", "): String {
        return items.joinToString(separator)
    }

    fun label(label: String, value: Any?, unit: String = ""): String? {
        return value?.let { "$label: $it$unit" }
    }
}
