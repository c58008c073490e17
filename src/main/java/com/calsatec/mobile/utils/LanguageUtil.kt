/*
 * Holds server-loaded texts in a map that setLanguage replaces whole, and resolves resource ids to
 * those texts by entry name.
 */
package com.calsatec.mobile.utils

import com.calsatec.mobile.MyApplication

/**
 * Texts of the user's language, loaded from the server and keyed by string resource name.
 * A key with no loaded text falls back to the string resource.
 */
object LanguageUtil {

    private var texts: Map<String, String> = emptyMap()

    fun setLanguage(texts: Map<String, String>) {
        this.texts = texts
    }

    /**
     * Key 0 means no text and gives "".
     */
    fun getString(key: Int): String {
        if (key == 0) return ""
        val resources = MyApplication.INSTANCE.resources
        // The entry name is the resource's short name, so R.string.cancel looks up the key
        // "cancel".
        return texts[resources.getResourceEntryName(key)] ?: resources.getString(key)
    }
}
