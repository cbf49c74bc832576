package app.bootstrap

object NumberParser {
    /**
     * The whole number in the text, 0 when the text is not one.
     */
    @JvmStatic
    fun parse(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0
}
