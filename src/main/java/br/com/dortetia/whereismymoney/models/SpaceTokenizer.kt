/*
 * Splits MultiAutoCompleteTextView input into space-separated tokens for autocomplete.
 * findTokenStart and findTokenEnd locate the word around the cursor, and terminateToken appends a
 * space after a chosen completion so the next word starts fresh.
 */
package br.com.dortetia.whereismymoney.models

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.MultiAutoCompleteTextView

class SpaceTokenizer: MultiAutoCompleteTextView.Tokenizer {
    override fun findTokenStart(text: CharSequence, cursor: Int): Int {
        var i = cursor

        // Walks back to just after the previous space; for "pay rent" with cursor 8, i stops at 4.
        while (i > 0 && text[i-1] != ' '){
            i--
        }
        // Skips spaces between there and the cursor, so a cursor right after a space returns the
        // cursor itself.
        while (i < cursor && text[i] == ' '){
            i++
        }

        return i
    }

    override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
        var i = cursor
        val len = text.length

        // For "pay rent" with cursor 0, this returns 3; without a later space it returns the text
        // length.
        while (i < len){
            if (text[i] == ' ') return i
            else i++
        }

        return len
    }

    override fun terminateToken(text: CharSequence): CharSequence {
        var i = text.length

        while (i > 0 && text[i-1] == ' '){
            i--
        }

        if (i > 0 && text[i-1] == ' '){
            return text
        } else {
            // Copies every span onto the new string so styling from the completion survives;
            // "rent" becomes "rent ".
            if (text is Spanned){
                val sp = SpannableString("$text ")
                TextUtils.copySpansFrom(text, 0, text.length, Any::class.java, sp, 0)
                return sp
            } else{
                return "$text "
            }
        }
    }
}
