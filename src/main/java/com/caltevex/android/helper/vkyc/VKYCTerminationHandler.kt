package com.caltevex.android.helper.vkyc

/**
 * The bridge's name for the VKYC termination-service controller.
 */
typealias VKYCTerminationHandler = vkyc.VkycServiceController
