/*
 * Re-indents, by four spaces, the JSON that starts at the first brace or bracket. The text before
 * it is kept, with a line break added between the two.
 */
package com.norvetra.log.parser

import org.json.JSONArray
import org.json.JSONObject

/**
 * 把文本中从第一个 { 或 [ 起的 json 缩进排版；不是 json 时原样返回
 */
object JsonParser : Parser<String> {

    private const val INDENT = 4

    override fun parseString(parsableString: String): String {
        val start = parsableString.indexOfFirst { it == '{' || it == '[' }
        if (start < 0) return parsableString
        val json = parsableString.substring(start).trim()
        return try {
            val formatted = if (json.startsWith("{")) JSONObject(json).toString(INDENT)
            else JSONArray(json).toString(INDENT)
            parsableString.substring(0, start) + "\n" + formatted
        } catch (e: Exception) {
            // Any parse error returns the input unchanged, for example "id {x".
            parsableString
        }
    }
}
