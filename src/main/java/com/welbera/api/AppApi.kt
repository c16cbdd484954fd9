/*
 * Wraps a native API object so that each request runs on the IO dispatcher, one at a time, and
 * returns a Response<Any>. Every public method takes the same path: switch to Dispatchers.IO, take
 * the shared mutex, call one NativeAppApi getter with the token and its own arguments, then branch
 * on the result. A null result gives a default Response. A non-200 status gives a failed Response
 * whose message is the raw body. A 200 status has its body parsed by Gson into the method's model
 * type, which is stored as data. The mutex is the only state the methods share.
 */
package com.welbera.api

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.welbera.dataprovider.models.Catchup
import com.welbera.dataprovider.models.Episode
import com.welbera.dataprovider.models.MovieInfo
import com.welbera.dataprovider.models.Response
import com.welbera.dataprovider.models.Season
import com.welbera.dataprovider.models.SeriesInfo
import com.welbera.dataprovider.utils.LongTypeAdapter
import dev.sajidali.api.NativeAppApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.v

/**
 * Keeps no cached data; the api instance comes from the caller and every request reuses it.
 */
class AppApi(private val api: NativeAppApi) {

    // Serializes all calls into the native API
    private val mutex = Mutex()

    /**
     * Fetches the player list. On success, data holds whatever Gson builds for a List<Player>,
     * typed only as Any, so callers must cast it.
     */
    suspend fun players(): Response<Any> {

        // Each branch of the null and status checks below assigns this. It is therefore set before
        // the return, unless the native call or Gson throws, and then the exception leaves this
        // method instead.
        lateinit var response: Response<Any>

        // withContext suspends the caller until the block finishes, so the assignment made inside
        // is visible to the return after it.
        withContext(Dispatchers.IO) {
            // The lock is taken on the IO thread, so a second request from any coroutine waits
            // here until the first has parsed its result and released the lock.
            mutex.withLock {

                api.getPlayers(
                    "YOUR_API_TOKEN"
                ).let { r ->
                    if (r != null) {
                        // Any status other than exactly 200, including other 2xx codes, takes the
                        // failure path, and its body is not parsed.
                        if (r.status != 200) {
                            Response<Any>().apply {
                                v("Topper APIResponse failure=${r.body}")
                                // Callers see the server's text unparsed as the message, whatever
                                // its format.
                                setMessage(r.body)
                                setSuccess(false)
                                response = this
                            }

                        } else {
                            // A new Gson instance is built on every successful call. It has
                            // adapters for Long, Season, Catchup, List<Episode>, SeriesInfo and
                            // MovieInfo, and a year-month-day, 24-hour-time date pattern. These
                            // adapters and the pattern only take effect where the target type
                            // contains those types or Date fields.
                            val data = GsonBuilder()
                                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                                .registerTypeAdapter(object : TypeToken<Season>() {}.type, Season.Deserializer())
                                .registerTypeAdapter(object : TypeToken<Catchup>() {}.type, Catchup.Deserializer())
                                .registerTypeAdapter(object : TypeToken<List<Episode>>() {}.type, Episode.ListDeserializer())
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .registerTypeAdapter(SeriesInfo::class.java, SeriesInfo.Deserializer())
                                .registerTypeAdapter(MovieInfo::class.java, MovieInfo.Deserializer())
                                .create()
                                .fromJson<Any>(
                                    r.body,
                                    object : TypeToken<List<com.welbera.dataprovider.models.appapi.Player>?>() {}.type
                                )

                            // This is reached only when the status is 200, so setSuccess below
                            // always receives true here. An empty body or a JSON null parses to
                            // null, which leaves data null while the call still counts as a
                            // success.
                            Response<Any>().apply {
                                v("Topper APIResponse=${data}")
                                setData(data)
                                setSuccess(r.status == 200)
                                response = this
                            }
                        }
                    } else {
                        // No message, data or success flag is set on this path, so the result
                        // holds only what the Response constructor gives it.
                        response = Response()
                    }
                }
            }
        }
        return response
    }

    /**
     * Requests the schedule for the given date string, which is passed through unchanged after the
     * token. On success, data is a Schedule or null.
     */
    suspend fun scheduleDates(date: String): Response<Any> {

        lateinit var response: Response<Any>

        withContext(Dispatchers.IO) {
            mutex.withLock {

                api.getScheduleDates(
                    "YOUR_API_TOKEN",
                    date
                ).let { r ->
                    if (r != null) {
                        // The same rule as in players applies: only a status of exactly 200 gets
                        // its body parsed.
                        if (r.status != 200) {
                            Response<Any>().apply {
                                v("Topper APIResponse failure=${r.body}")
                                setMessage(r.body)
                                setSuccess(false)
                                response = this
                            }

                        } else {
                            // The builder matches the one in players, but the target here is a
                            // nullable Schedule rather than a list.
                            val data = GsonBuilder()
                                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                                .registerTypeAdapter(object : TypeToken<Season>() {}.type, Season.Deserializer())
                                .registerTypeAdapter(object : TypeToken<Catchup>() {}.type, Catchup.Deserializer())
                                .registerTypeAdapter(object : TypeToken<List<Episode>>() {}.type, Episode.ListDeserializer())
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .registerTypeAdapter(SeriesInfo::class.java, SeriesInfo.Deserializer())
                                .registerTypeAdapter(MovieInfo::class.java, MovieInfo.Deserializer())
                                .create()
                                .fromJson<Any>(
                                    r.body,
                                    object : TypeToken<com.welbera.dataprovider.models.appapi.Schedule?>() {}.type
                                )

                            Response<Any>().apply {
                                v("Topper APIResponse=${data}")
                                setData(data)
                                setSuccess(r.status == 200)
                                response = this
                            }
                        }
                    } else {
                        // As in players, a null native result yields a default Response with
                        // nothing set on it.
                        response = Response()
                    }
                }
            }
        }
        return response
    }

    /**
     * Works like scheduleDates but also passes categoryId to the native call. Both schedule
     * methods parse into the same Schedule type, so callers can handle their data alike.
     */
    suspend fun scheduleDatesByCategory(date: String, categoryId: Int): Response<Any> {

        lateinit var response: Response<Any>

        withContext(Dispatchers.IO) {
            mutex.withLock {

                api.getScheduleDatesByCategory(
                    "YOUR_API_TOKEN",
                    date,
                    categoryId
                ).let { r ->
                    if (r != null) {
                        // A non-200 status again returns the body as the message and leaves data
                        // unset by this method.
                        if (r.status != 200) {
                            Response<Any>().apply {
                                v("Topper APIResponse failure=${r.body}")
                                setMessage(r.body)
                                setSuccess(false)
                                response = this
                            }

                        } else {
                            // Only the arguments of the native call separate this parse from the
                            // one in scheduleDates; the builder and the target type are the same.
                            val data = GsonBuilder()
                                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                                .registerTypeAdapter(object : TypeToken<Season>() {}.type, Season.Deserializer())
                                .registerTypeAdapter(object : TypeToken<Catchup>() {}.type, Catchup.Deserializer())
                                .registerTypeAdapter(object : TypeToken<List<Episode>>() {}.type, Episode.ListDeserializer())
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .registerTypeAdapter(SeriesInfo::class.java, SeriesInfo.Deserializer())
                                .registerTypeAdapter(MovieInfo::class.java, MovieInfo.Deserializer())
                                .create()
                                .fromJson<Any>(
                                    r.body,
                                    object : TypeToken<com.welbera.dataprovider.models.appapi.Schedule?>() {}.type
                                )

                            Response<Any>().apply {
                                v("Topper APIResponse=${data}")
                                setData(data)
                                setSuccess(r.status == 200)
                                response = this
                            }
                        }
                    } else {
                        response = Response()
                    }
                }
            }
        }
        return response
    }

    /**
     * Fetches one section by its id. On success, data holds a SectionDetails or null.
     */
    suspend fun sectionDetails(sectionId: Int): Response<Any> {

        lateinit var response: Response<Any>

        withContext(Dispatchers.IO) {
            // This shares the mutex with the other three methods, so a section request also waits
            // behind any schedule or player request in progress.
            mutex.withLock {

                api.getSectionDetails(
                    "YOUR_API_TOKEN",
                    sectionId
                ).let { r ->
                    if (r != null) {
                        if (r.status != 200) {
                            Response<Any>().apply {
                                v("Topper APIResponse failure=${r.body}")
                                setMessage(r.body)
                                setSuccess(false)
                                response = this
                            }

                        } else {
                            // Only the target type, SectionDetails, differs from the builders in
                            // the other methods.
                            val data = GsonBuilder()
                                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                                .registerTypeAdapter(object : TypeToken<Season>() {}.type, Season.Deserializer())
                                .registerTypeAdapter(object : TypeToken<Catchup>() {}.type, Catchup.Deserializer())
                                .registerTypeAdapter(object : TypeToken<List<Episode>>() {}.type, Episode.ListDeserializer())
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .registerTypeAdapter(SeriesInfo::class.java, SeriesInfo.Deserializer())
                                .registerTypeAdapter(MovieInfo::class.java, MovieInfo.Deserializer())
                                .create()
                                .fromJson<Any>(
                                    r.body,
                                    object : TypeToken<com.welbera.dataprovider.models.appapi.SectionDetails?>() {}.type
                                )

                            // As in the other methods, the data is logged in full before it is
                            // stored.
                            Response<Any>().apply {
                                v("Topper APIResponse=${data}")
                                setData(data)
                                setSuccess(r.status == 200)
                                response = this
                            }
                        }
                    } else {
                        // A null native result again yields a Response with nothing set by this
                        // method.
                        response = Response()
                    }
                }
            }
        }
        // Callers should check success before casting data, because this method sets no data on
        // the failure and null paths.
        return response
    }

}
