// Shared by the Google Sign-In and Firebase Auth stand-ins: our own id token format, base64url of {"sub","name","email","picture"}.
package stubs.auth

import android.util.Base64
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object IdToken {

    class Claims(val uid: String, val name: String?, val email: String?, val picture: String?)

    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    fun encode(uid: String, name: String?, email: String?, picture: String?): String {
        val json = JsonObject()
        json.addProperty("sub", uid)
        json.addProperty("name", name)
        json.addProperty("email", email)
        json.addProperty("picture", picture)
        return Base64.encodeToString(json.toString().toByteArray(Charsets.UTF_8), FLAGS)
    }

    /** Null when the token is null, blank, not ours, or names no user. */
    fun decode(token: String?): Claims? {
        if (token.isNullOrBlank()) return null
        return try {
            val json = JsonParser.parseString(String(Base64.decode(token, FLAGS), Charsets.UTF_8)).asJsonObject
            fun field(name: String): String? =
                json.get(name)?.takeUnless { it.isJsonNull }?.asString?.takeUnless { it.isBlank() }
            val uid = field("sub") ?: return null
            Claims(uid, field("name"), field("email"), field("picture"))
        } catch (e: Exception) {
            null
        }
    }
}
