/*
 * Builds Realtime Database URLs from a fixed root plus the BASE segment, writes values under that
 * base, and sends push notifications through Firebase Cloud Messaging with Retrofit. updateChild
 * turns a '|'-separated path into nested child references and writes only when the app reports
 * internet access. updateToken and updateChildren are thin wrappers over the same database calls.
 * notify posts asynchronously and reports the outcome through the caller's callbacks.
 */
package br.com.dortetia.whereismymoney.models

import br.com.dortetia.whereismymoney.app.WimmApplication
import br.com.dortetia.whereismymoney.extensions.isJSON
import br.com.dortetia.whereismymoney.notifications.APIService
import br.com.dortetia.whereismymoney.notifications.Client
import br.com.dortetia.whereismymoney.notifications.Data
import br.com.dortetia.whereismymoney.notifications.Sender
import br.com.dortetia.whereismymoney.notifications.Token

import com.google.firebase.database.FirebaseDatabase

import br.com.dortetia.whereismymoney.notifications.MyResponse

import org.json.JSONObject

import pyxis.uzuki.live.richutilskt.utils.getJSONString

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Firebase(var app: WimmApplication){

    val ROOT: String = "https://wimm-database.example"
    val ROOT_BILLING: String = "$ROOT/billing.json"

    var BASE: String = "pro"
    /**
     * Initializers run once at construction, so assigning BASE later leaves ROOT_BASE and the
     * three URLs below unchanged; with BASE "pro" the history URL is ROOT followed by
     * "/pro/history.json".
     */
    var ROOT_BASE: String = "$ROOT/$BASE"
    val ROOT_BASE_HISTORY: String = "$ROOT_BASE/history.json"
    val ROOT_BASE_SETTINGS: String = "$ROOT_BASE/settings.json"
    val ROOT_BASE_TOKENS: String = "$ROOT_BASE/tokens.json"
    val ROOT_BASE_USERS: String = "$ROOT_BASE/users.json"

    private var tokens: Tokens? = null

    fun retrieveTokens(): Tokens{
        // Each call replaces the cached field with a fresh instance before parsing.
        tokens = Tokens()

        val json = ""

        if (!json.isJSON()) return tokens as Tokens
        val jsonObject = JSONObject(json)
        // Copies every top-level key except "_" as a string, with "" as the fallback value.
        for (key in jsonObject.keys()){
            if (key != "_") tokens!!.list[key] = jsonObject.getJSONString(key, "")
        }

        return tokens as Tokens
    }

    /**
     * Writes several keys in one call under root, which defaults to ROOT_BASE; unlike updateChild,
     * it does not check internet access.
     */
    fun updateChildren(map: Map<String, Any?>, root: String = this.ROOT_BASE) {
        FirebaseDatabase.getInstance().getReferenceFromUrl(root).updateChildren(map)
    }

    // path segments are separated by '|'; every segment must be non-empty
    fun updateChild(path: String, value: Any?){
        // Offline writes are dropped here, not retried.
        if (!app.settings.hasInternet) return

        val split = path.split("|")
        // Only paths of 2 to 5 segments are written, e.g. "users|u1|name" sets
        // ROOT_BASE/users/u1/name; one segment, six or more segments, or any empty segment writes
        // nothing and raises no error.
        when (split.size){
            2 -> if (split[0].isNotEmpty() && split[1].isNotEmpty())
                FirebaseDatabase.getInstance().getReferenceFromUrl(ROOT_BASE)
                        .child(split[0]).child(split[1]).setValue(value)

            3 -> if (split[0].isNotEmpty() && split[1].isNotEmpty() && split[2].isNotEmpty())
                FirebaseDatabase.getInstance().getReferenceFromUrl(ROOT_BASE)
                        .child(split[0]).child(split[1]).child(split[2]).setValue(value)

            4 -> if (split[0].isNotEmpty() && split[1].isNotEmpty() && split[2].isNotEmpty() && split[3].isNotEmpty())
                FirebaseDatabase.getInstance().getReferenceFromUrl(ROOT_BASE)
                        .child(split[0]).child(split[1]).child(split[2]).child(split[3]).setValue(value)

            5 -> if (split[0].isNotEmpty() && split[1].isNotEmpty() && split[2].isNotEmpty() && split[3].isNotEmpty()
                    && split[4].isNotEmpty()) FirebaseDatabase.getInstance().getReferenceFromUrl(ROOT_BASE)
                    .child(split[0]).child(split[1]).child(split[2]).child(split[3]).child(split[4]).setValue(value)

        }
    }

    fun updateToken(path: String, token: String){
        // Goes through updateChild, so the same path rules and internet check apply.
        updateChild(path, Token(token))
    }

    fun notify(token: String, from: String, to: String, title: String, body: String, icon: Int, picture: String,
               onComplete: () -> Unit = {}, onError: (error: String) -> Unit = {}){
        val token1 = Token(token)
        val data = Data(from, icon, body, title, to, picture)
        val sender = Sender(data, token1.token)

        // A new Retrofit service for the Cloud Messaging endpoint is built on every call.
        val apiService = Client.create("https://fcm.googleapis.com/").create(APIService::class.java)

        // enqueue returns at once; the result arrives later in one of the callbacks below.
        apiService.sendNotification(sender).enqueue(object: Callback<MyResponse> {
            override fun onFailure(call: Call<MyResponse>, t: Throwable) {
                onError(t.message.toString())
            }

            override fun onResponse(call: Call<MyResponse>, response: Response<MyResponse>) {
                // Only status 200 is examined: a success count of 1 completes and any other count
                // reports an error, while other statuses invoke neither callback.
                if (response.code() == 200) {
                    if (response.body()!!.success != 1) onError("failed at notify()")
                    else onComplete()
                }
            }
        })
    }

}
