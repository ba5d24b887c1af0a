/*
 * Holds one expense parsed by Gson from JSON, with each field read from the key of the same name.
 */
package br.com.dortetia.whereismymoney.data.network.response

import com.google.gson.annotations.SerializedName

data class ExpenseResponse(
    @SerializedName("date")
    val date: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("id")
    val id: Int,

    @SerializedName("value")
    val value: Double
)
