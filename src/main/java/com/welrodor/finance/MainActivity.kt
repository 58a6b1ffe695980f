/*
 * The launcher activity: builds the session store and the API over it, and shows
 * MainActivityContent with the Uri of a PDF or CSV the app was opened with (VIEW) or shared to
 * (SEND, in EXTRA_STREAM).
 */
package com.welrodor.finance

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.welrodor.finance.data.FinanceApi
import com.welrodor.finance.data.SessionStore

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val store = SessionStore(this)
        val api = FinanceApi(store)
        @Suppress("DEPRECATION")
        val uri = intent.data ?: intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        setContent { MainActivityContent(store, api, uri, this) }
    }
}
