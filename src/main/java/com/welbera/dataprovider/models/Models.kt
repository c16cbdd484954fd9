package com.welbera.dataprovider.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import java.lang.reflect.Type

/** Builds a model from the object's `id`, read through the context so LongTypeAdapter applies, and `name`. */
private fun <T> JsonElement.readIdAndName(context: JsonDeserializationContext, build: (Long, String?) -> T): T {
    val json = asJsonObject
    val name = json.get("name")
    val id = context.deserialize<Long>(json.get("id") ?: JsonNull.INSTANCE, Long::class.java)
    return build(id, if (name == null || name.isJsonNull) null else name.asString)
}

data class Season(val id: Long, val name: String?) {
    class Deserializer : JsonDeserializer<Season> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
            json.readIdAndName(context, ::Season)
    }
}

data class Catchup(val id: Long, val name: String?) {
    class Deserializer : JsonDeserializer<Catchup> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
            json.readIdAndName(context, ::Catchup)
    }
}

data class SeriesInfo(val id: Long, val name: String?) {
    class Deserializer : JsonDeserializer<SeriesInfo> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
            json.readIdAndName(context, ::SeriesInfo)
    }
}

data class MovieInfo(val id: Long, val name: String?) {
    class Deserializer : JsonDeserializer<MovieInfo> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
            json.readIdAndName(context, ::MovieInfo)
    }
}

data class Episode(val id: Long, val name: String?) {
    /** Reads a JSON array of episodes. */
    class ListDeserializer : JsonDeserializer<List<Episode>> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
            json.asJsonArray.map { it.readIdAndName(context, ::Episode) }
    }
}
