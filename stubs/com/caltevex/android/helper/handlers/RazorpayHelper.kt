// Stand-in for the Razorpay checkout screen: Razorpay (a payment service) can't be had here.
// It takes no payment and answers "not paid" at once to the callback named in the params.
package com.caltevex.android.helper.handlers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject

class RazorpayHelper : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = try {
            JSONObject(intent.getStringExtra("params") ?: "").optString("callback")
        } catch (e: JSONException) {
            ""
        }
        val notPaid = JSONObject().put("status", "failed").put("reason", "payment_unavailable")
        setResult(RESULT_CANCELED, Intent().putExtra("callback", callback).putExtra("params", notPaid.toString()))
        finish()
    }
}
