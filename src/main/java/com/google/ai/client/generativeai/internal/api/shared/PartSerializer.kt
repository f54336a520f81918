/*
 * Picks the decoder for a JSON object as a Part from the keys it holds, since the JSON carries no
 * type field. Objects with neither key fail with a SerializationException.
 */
package com.google.ai.client.generativeai.internal.api.shared

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

internal object PartSerializer :
    JsonContentPolymorphicSerializer<Part>(Part::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<Part> {
        // "text" is checked first, so an object holding both "text" and "inlineData" decodes as a
        // TextPart.
        return if (element.jsonObject.containsKey("text")) {
            TextPart.serializer()
        } else if (element.jsonObject.containsKey("inlineData")) {
            BlobPart.serializer()
        } else {
            throw SerializationException("Unknown Part type")
        }
    }
}
