// Stand-in for the Google AI client's public com.google.ai.client.generativeai.type.GenerateContentResponse.
package com.google.ai.client.generativeai.type

/**
 * Holds only text; the real class also exposes candidates.
 */
class GenerateContentResponse(val text: String?)
