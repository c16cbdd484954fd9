/*
 * Tests AppApi against a loopback HTTP server started inside the test class. Each test puts the
 * status and body a path should answer into routes, then calls AppApi and checks the Response's
 * success flag, data or message. JUnit 5 creates a new instance for each test, so each test gets
 * its own server and routes, and the server is stopped after the test.
 */
package com.welbera.api

import com.sun.net.httpserver.HttpServer
import com.welbera.dataprovider.models.appapi.Player
import com.welbera.dataprovider.models.appapi.Schedule
import com.welbera.dataprovider.models.appapi.SectionDetails
import dev.sajidali.api.NativeAppApi
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetSocketAddress
import java.text.SimpleDateFormat

class AppApiTest {

    /** Status and body the server answers for each path; any other path gets 404. */
    private val routes = mutableMapOf<String, Pair<Int, String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val (status, body) = routes[exchange.requestURI.path] ?: (404 to "no such path")
            val bytes = body.toByteArray()
            // The length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * The base URL ends with a slash because NativeAppApi appends each call's path to it.
     */
    private val api = AppApi(NativeAppApi("http://127.0.0.1:${server.address.port}/"))

    @AfterEach
    fun stopServer() = server.stop(0)

    /**
     * Uses the same pattern as the date strings in the routes, parsed in the JVM's default time
     * zone.
     */
    private fun date(text: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text)

    @Test
    fun playersReadsIdsSentAsStringOrNumber() = runBlocking {
        // The id "7" arrives as a string and 12 as a number; both must come back as Long ids.
        routes["/players"] = 200 to """[{"id": "7", "name": "Ann"}, {"id": 12, "name": "Bo"}]"""
        val response = api.players()
        assertTrue(response.isSuccess())
        assertEquals(listOf(Player(7, "Ann"), Player(12, "Bo")), response.getData())
    }

    @Test
    fun scheduleDatesReadsTheScheduleOfTheDate() = runBlocking {
        routes["/schedule-dates/2026-12-16"] = 200 to """{"id": 1, "name": "News", "date": "2026-12-16 09:30:00"}"""
        val response = api.scheduleDates("2026-12-16")
        assertTrue(response.isSuccess())
        assertEquals(Schedule(1, "News", date("2026-12-16 09:30:00")), response.getData())
    }

    @Test
    fun scheduleDatesByCategoryAsksForTheCategory() = runBlocking {
        // A JSON null date must give a Schedule whose date is null.
        routes["/schedule-dates-by-category/2026-12-16/3"] = 200 to """{"id": 2, "name": "Football", "date": null}"""
        val response = api.scheduleDatesByCategory("2026-12-16", 3)
        assertTrue(response.isSuccess())
        assertEquals(Schedule(2, "Football", null), response.getData())
    }

    @Test
    fun sectionDetailsReadsTheSection() = runBlocking {
        routes["/sections/5"] = 200 to """{"id": 5, "name": "Sports"}"""
        val response = api.sectionDetails(5)
        assertTrue(response.isSuccess())
        assertEquals(SectionDetails(5, "Sports"), response.getData())
    }

    @Test
    fun anyStatusButExactly200GivesTheBodyAsMessage() = runBlocking {
        // 201 is also a success status in HTTP, so this loop checks that only 200 counts as
        // success.
        for (status in listOf(404, 201)) {
            routes["/sections/5"] = status to "status $status"
            val response = api.sectionDetails(5)
            assertFalse(response.isSuccess())
            assertEquals("status $status", response.getMessage())
            assertNull(response.getData())
        }
    }

    @Test
    fun nothingListeningGivesTheDefaults() = runBlocking {
        // Stopping the server first means nothing answers the request; the checks expect a
        // Response with every field at its default.
        server.stop(0)
        val response = api.players()
        assertFalse(response.isSuccess())
        assertNull(response.getMessage())
        assertNull(response.getData())
    }

    @Test
    fun longTypeAdapterReadsNullAndEmptyStringAsZero() = runBlocking {
        // Per LongTypeAdapter, both a null id and a string holding no number read as 0.
        routes["/players"] = 200 to """[{"id": null, "name": "Ann"}, {"id": "", "name": "Bo"}]"""
        assertEquals(listOf(Player(0, "Ann"), Player(0, "Bo")), api.players().getData())
    }
}
