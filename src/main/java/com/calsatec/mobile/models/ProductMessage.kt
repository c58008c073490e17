/*
 * Models one dated product message; created_date stays as server text.
 */
package com.calsatec.mobile.models

class ProductMessage(
    var created_date: String? = null,
    var message: String? = null
)
