package com.caltevex.config.services

/**
 * The "error" object of a failed config response (code, message, status).
 */
class ResponseError(val code: Int?, override val message: String?, val status: String?) : Throwable(message)
