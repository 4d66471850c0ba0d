/*
 * Builds InputFilters that rewrite typed or pasted text before it reaches a field.
 */
package com.sdk.internal

import android.text.InputFilter

object InputFilters {
    private fun isChinese(c: Char) = Character.UnicodeScript.of(c.code) == Character.UnicodeScript.HAN

    /**
     * Drops Chinese characters from what is typed or pasted.
     */
    fun noChineseFilter() = InputFilter { source, start, end, _, _, _ ->
        val typed = source.subSequence(start, end)
        // Null keeps the input unchanged; "a中b" becomes "ab".
        if (typed.any(::isChinese)) typed.filterNot(::isChinese) else null
    }
}
