// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase.database): each write is a PUT of Gson JSON to <url>.json on a background thread.
package com.google.firebase.database

import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class DatabaseReference internal constructor(val url: String) {

    fun child(path: String): DatabaseReference =
        DatabaseReference(url + path.split('/').filter { it.isNotEmpty() }.joinToString("") { "/" + Uri.encode(it) })

    fun setValue(value: Any?) {
        put(url, gson.toJson(value))
    }

    /** Each key is a path under this reference; a null value deletes that path. */
    fun updateChildren(update: Map<String, Any?>) {
        for ((path, value) in update) child(path).setValue(value)
    }

    private companion object {
        val gson = Gson()

        // One thread, so writes reach the server in the order they were made.
        val writer = Executors.newSingleThreadExecutor { r -> Thread(r, "firebase-database-writer").apply { isDaemon = true } }

        fun put(url: String, json: String) {
            writer.execute {
                try {
                    val connection = URL("$url.json").openConnection() as HttpURLConnection
                    try {
                        connection.requestMethod = "PUT"
                        connection.doOutput = true
                        connection.connectTimeout = 15000
                        connection.readTimeout = 15000
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                        val code = connection.responseCode
                        if (code != 200) Log.w("FirebaseDatabase", "PUT $url.json answered $code")
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    Log.w("FirebaseDatabase", "PUT $url.json failed", e)
                }
            }
        }
    }
}
