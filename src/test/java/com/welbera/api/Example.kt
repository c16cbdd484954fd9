package com.welbera.api

import com.welbera.dataprovider.models.Response
import dev.sajidali.api.NativeAppApi
import kotlinx.coroutines.runBlocking

/** Runs the four calls against a backend. Arguments: base URL (ending with a slash), date, category id, section id. */
fun main(args: Array<String>) = runBlocking {
    val (baseUrl, date, categoryId, sectionId) = args
    val api = AppApi(NativeAppApi(baseUrl))
    show("players", api.players())
    show("scheduleDates", api.scheduleDates(date))
    show("scheduleDatesByCategory", api.scheduleDatesByCategory(date, categoryId.toInt()))
    show("sectionDetails", api.sectionDetails(sectionId.toInt()))
}

private fun show(call: String, response: Response<Any>) =
    println("$call success=${response.isSuccess()} data=${response.getData()} message=${response.getMessage()}")
