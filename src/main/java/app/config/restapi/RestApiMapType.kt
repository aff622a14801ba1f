/*
 * Subclassing TypeToken keeps Map<String, Any> available at runtime despite erasure, so Gson can
 * deserialize into it.
 */
package app.config.restapi

import com.google.gson.reflect.TypeToken

class RestApiMapType : TypeToken<Map<String, Any>>()
