/*
 * Gson deserializers that turn a JSON object into an id-and-name model. Each model's nested
 * Deserializer hands its own constructor to IdAndNameDeserializer, which reads the two fields and
 * calls it. Episode's ListDeserializer reuses that same base on every element of an array.
 */
package com.welbera.dataprovider.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import java.lang.reflect.Type

/** Builds a model from the object's `id`, read through the context so LongTypeAdapter applies, and `name`. */
open class IdAndNameDeserializer<T>(private val build: (Long, String?) -> T) : JsonDeserializer<T> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T {
        // Gson throws here when the element is not a JSON object.
        val fields = json.asJsonObject
        val name = fields.get("name")
        // A missing "id" key is passed on as JSON null rather than Kotlin null, so the
        // deserializer registered for Long still decides the value.
        val id = context.deserialize<Long>(fields.get("id") ?: JsonNull.INSTANCE, Long::class.java)
        // A name that is absent or JSON null gives null.
        return build(id, if (name == null || name.isJsonNull) null else name.asString)
    }
}

data class Season(val id: Long, val name: String?) {
    class Deserializer : IdAndNameDeserializer<Season>(::Season)
}

data class Catchup(val id: Long, val name: String?) {
    class Deserializer : IdAndNameDeserializer<Catchup>(::Catchup)
}

data class SeriesInfo(val id: Long, val name: String?) {
    class Deserializer : IdAndNameDeserializer<SeriesInfo>(::SeriesInfo)
}

data class MovieInfo(val id: Long, val name: String?) {
    class Deserializer : IdAndNameDeserializer<MovieInfo>(::MovieInfo)
}

data class Episode(val id: Long, val name: String?) {
    /** Reads a JSON array of episodes. */
    class ListDeserializer : JsonDeserializer<List<Episode>> {
        /**
         * One instance serves every element; the base keeps no state between calls.
         */
        private val episode = IdAndNameDeserializer(::Episode)

        /**
         * A non-array input, or any element that is not an object, throws and fails the whole
         * list.
         */
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
            json.asJsonArray.map { episode.deserialize(it, Episode::class.java, context) }
    }
}
