package com.welbera.dataprovider.models.appapi

import java.util.Date

/** The payloads of AppApi's calls; field names are the JSON keys. */
data class Player(val id: Long, val name: String?)

data class Schedule(val id: Long, val name: String?, val date: Date?)

data class SectionDetails(val id: Long, val name: String?)
