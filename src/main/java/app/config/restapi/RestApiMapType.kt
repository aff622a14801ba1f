package app.config.restapi

import jsontype.JsonTypeReference

/**
 * Type token keeping Map<String, Any> type arguments that erasure would drop.
 */
class RestApiMapType : JsonTypeReference<Map<String, Any>>()
