/*
 * Stand-in for the maker's native API library, which no registry serves. It makes a plain HTTP GET
 * of baseUrl plus each call's path, with the token in the Authorization header.
 */
package dev.sajidali.api

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Talks to the backend at [baseUrl], which ends with a slash. */
class NativeAppApi(private val baseUrl: String) {

    /** A raw answer: the HTTP status and the body (the error body when the status is 400 or more). */
    class Result(val status: Int, val body: String?)

    fun getPlayers(token: String) = get(token, "players")

    fun getScheduleDates(token: String, date: String) = get(token, "schedule-dates/$date")

    fun getScheduleDatesByCategory(token: String, date: String, categoryId: Int) =
        get(token, "schedule-dates-by-category/$date/$categoryId")

    fun getSectionDetails(token: String, sectionId: Int) = get(token, "sections/$sectionId")

    /** Null when nothing answers. */
    private fun get(token: String, path: String): Result? = try {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", token)
        val status = connection.responseCode
        val stream = if (status >= 400) connection.errorStream else connection.inputStream
        Result(status, stream?.bufferedReader()?.use { it.readText() })
    } catch (e: IOException) {
        null
    }
}
