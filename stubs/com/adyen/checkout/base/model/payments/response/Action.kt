// Stand-in for Adyen Checkout 3.x Action (the library is not served here): the action a payment
// answer asks for, read from its JSON by SERIALIZER.
package com.adyen.checkout.base.model.payments.response

import org.json.JSONObject

class Action(
    var url: String? = null,
    var paymentData: String? = null
) {

    class Serializer {
        /**
         * Reads only url and paymentData and ignores type, so every action becomes this one class;
         * Adyen's serializer picks an Action subclass by type.
         */
        fun deserialize(jsonObject: JSONObject): Action {
            fun text(key: String) = if (jsonObject.isNull(key)) null else jsonObject.getString(key)
            return Action(text("url"), text("paymentData"))
        }
    }

    companion object {
        val SERIALIZER = Serializer()
    }
}
