/*
 * Builds the app's AlertDialogs, with button and title texts read through LanguageUtil so the
 * loaded language applies. showListView assembles a search field above a ListView in code and maps
 * filtered rows back to original indices; the others are one- or two-button message dialogs. Only
 * showInformationDialog switches to the UI thread itself, so the other methods must be called on
 * it.
 */
package com.calsatec.mobile.utils

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.calsatec.mobile.adapters.DialogListAdapter

/**
 * App dialogs. Title and message keys are string resources, read through LanguageUtil; a title key
 * of 0 shows no title.
 */
object CMDialogUtil {

    /**
     * A searchable list. onSelected gets the index of the picked row in items, also while a search
     * filters the list.
     */
    fun showListView(activity: Activity, items: Array<out String?>, titleKey: Int = 0, onSelected: (Int) -> Unit) {
        // Null entries become empty rows, so the adapter gets a non-null array of the same length
        // and indices stay aligned with items.
        val names = items.map { it ?: "" }.toTypedArray()
        val adapter = DialogListAdapter(activity, names, null, null)
        val searchText = EditText(activity).apply {
            // The hint and the Cancel text use Android's own string ids, read through LanguageUtil
            // like app keys.
            hint = LanguageUtil.getString(android.R.string.search_go)
            setSingleLine()
        }
        val listView = ListView(activity).apply { this.adapter = adapter }
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchText)
            addView(listView)
        }
        val builder = AlertDialog.Builder(activity)
            .setView(layout)
            .setNegativeButton(LanguageUtil.getString(android.R.string.cancel), null)
        if (titleKey != 0) builder.setTitle(LanguageUtil.getString(titleKey))
        // The dialog is created before the listeners are set, since the row click dismisses it.
        val dialog = builder.create()

        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit refilters the adapter with the whole field text; the filtering runs
                // asynchronously.
                adapter.filter.filter(s)
            }
        })
        listView.setOnItemClickListener { _, _, position, _ ->
            dialog.dismiss()
            // position is a row of the filtered list, so itemIndex converts it back; e.g. when a
            // search leaves only items[3], position 0 gives 3.
            onSelected(adapter.itemIndex(position))
        }
        dialog.show()
    }

    /**
     * A message with an OK button, which runs onOk.
     */
    fun showSimpleDialog(activity: Activity, messageKey: Int, onOk: (() -> Unit)? = null) {
        AlertDialog.Builder(activity)
            .setMessage(LanguageUtil.getString(messageKey))
            .setPositiveButton(LanguageUtil.getString(android.R.string.ok)) { _, _ -> onOk?.invoke() }
            .show()
    }

    /**
     * A message with an OK button. It may be called from any thread.
     */
    fun showInformationDialog(activity: Activity, titleKey: Int = 0, message: String? = null) {
        // Wrapped in runOnUiThread, so a background caller such as a network callback can show it.
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(LanguageUtil.getString(android.R.string.ok), null)
            if (titleKey != 0) builder.setTitle(LanguageUtil.getString(titleKey))
            builder.show()
        }
    }

    /**
     * A question with OK and Cancel. onResult gets true for OK.
     */
    fun showSimpleConfirmDialog(activity: Activity, messageKey: Int, onResult: (Boolean) -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(LanguageUtil.getString(messageKey))
            .setPositiveButton(LanguageUtil.getString(android.R.string.ok)) { _, _ -> onResult(true) }
            .setNegativeButton(LanguageUtil.getString(android.R.string.cancel)) { _, _ -> onResult(false) }
            .show()
    }
}
