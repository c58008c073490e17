// Stand-in for Adyen Checkout 3.x ActionComponentData (the library is not served here): the
// details and paymentData a finished action hands back to the app.
package com.adyen.checkout.base

import org.json.JSONObject

class ActionComponentData(
    var details: JSONObject? = null,
    var paymentData: String? = null
)
