package com.pridebex.mitan.widget.loading

import android.content.Context
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.pridebex.mitan.R

/**
 * The loading dialog: a spinner and a message. Touching outside does not close it.
 */
class LoadingProgress(context: Context?) : AppCompatDialog(context!!, R.style.dialog) {

    init {
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }

    fun showLoading(msg: String = context.getString(R.string.loading)) {
        findViewById<TextView>(R.id.mTvLoadingMsg)?.text = msg
        show()
    }
}
