// Stand-in for the Google AI client's internal API types (parts and the generateContent response).
package com.google.ai.client.generativeai.internal.api.shared

import kotlinx.serialization.Serializable

@Serializable(PartSerializer::class)
internal sealed interface Part

@Serializable
internal data class TextPart(val text: String) : Part

@Serializable
internal data class BlobPart(val inlineData: Blob) : Part

@Serializable
internal data class Blob(val mimeType: String, val data: String)

@Serializable
internal data class Content(val role: String? = null, val parts: List<Part>)

@Serializable
internal data class Candidate(val content: Content? = null, val finishReason: String? = null)

/**
 * Only candidates; the real response also carries promptFeedback and usageMetadata.
 */
@Serializable
internal data class GenerateContentResponse(val candidates: List<Candidate>? = null)
