package com.welbera.dataprovider.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a number, or a string that holds a whole number; null, or a string that holds none, reads
 * as 0. Writes the value as a number.
 */
class LongTypeAdapter : TypeAdapter<Long>() {

    override fun read(reader: JsonReader): Long = when (reader.peek()) {
        JsonToken.NULL -> {
            reader.nextNull()
            0L
        }
        JsonToken.STRING -> reader.nextString().toLongOrNull() ?: 0L
        else -> reader.nextLong()
    }

    override fun write(writer: JsonWriter, value: Long?) {
        writer.value(value)
    }
}
