package com.calsatec.mobile.business.request

/**
 * Base of every request sent through BaseBusiness; its properties become the query (GET) or the
 * JSON body (POST).
 */
open class BaseRequest
