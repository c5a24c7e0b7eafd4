package com.pridebex.mitan.listener

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops emoji from typed or pasted text; other characters pass.
 */
class EmojiFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int,
                        dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var dropped = false
        var i = start
        while (i < end) {
            val codePoint = Character.codePointAt(source, i)
            if (isEmoji(codePoint)) {
                dropped = true
            } else {
                kept.appendCodePoint(codePoint)
            }
            i += Character.charCount(codePoint)
        }
        // null keeps the input as it is.
        return if (dropped) kept else null
    }

    private fun isEmoji(codePoint: Int): Boolean {
        return codePoint > 0xFFFF                    // surrogate pairs: the emoji planes
                || codePoint in 0x2190..0x21FF       // arrows
                || codePoint in 0x2300..0x23FF       // technical symbols (watch, hourglass)
                || codePoint in 0x2600..0x27BF       // symbols and dingbats
                || codePoint in 0x2B00..0x2BFF       // arrows, stars, squares
                || codePoint in 0xFE00..0xFE0F       // variation selectors
                || codePoint == 0x200D               // zero width joiner
                || codePoint == 0x20E3               // keycap
    }
}
