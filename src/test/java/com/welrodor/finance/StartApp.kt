/*
 * The app's start against a running server, not a test: start.sh runs it alone with -Dstub.url.
 * MainActivity is launched with no token and the server setting pointed at that address; the
 * text on screen is printed, and where Robolectric draws for real (its native graphics),
 * target/start.png is saved.
 */
package com.welrodor.finance

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welrodor.finance.data.SessionStore
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }

    @Test fun start() {
        SessionStore(ApplicationProvider.getApplicationContext()).serverUrl = System.getProperty("stub.url")!!
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        println("── Écran affiché ──\n" + texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Capture : ${File("target/start.png").absolutePath}")
        }
    }
}
