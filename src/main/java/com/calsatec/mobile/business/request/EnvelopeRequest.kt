package com.calsatec.mobile.business.request

class EnvelopeRequest : BaseRequest()

class LoadEnvelopeRequest : BaseRequest()

class CheckEnvelopeCustomsRequest : BaseRequest()
