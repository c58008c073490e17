/*
 * Declares the parcelable envelope model plus two envelope types with no members.
 */
package com.calsatec.mobile.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Envelope detail; handed on between screens as an extra.
 */
@Parcelize
class CMEnvelope() : Parcelable

class EnvelopeCategory

class EnvelopeCustomsInfo
