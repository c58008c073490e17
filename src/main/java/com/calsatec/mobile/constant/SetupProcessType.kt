/*
 * Enumerates the setup flows a screen can run in.
 */
package com.calsatec.mobile.constant

/**
 * The setup flow a screen runs in. It travels between screens as a Serializable extra.
 */
enum class SetupProcessType {
    None,
    Registration,
    AddNew
}
