package com.weldaza.fma

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.views.MainActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.backend.StubBackend
import java.io.File

/**
 * Starts the app in Robolectric (README: "Start the app"): starts the backend stand-in on localhost, creates
 * the Application, launches the launcher activity, prints the texts on the screen and writes target/screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun start() {
        val backend = StubBackend.start()
        println("backend stand-in: ${backend.baseUrl}")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                // let the first screen's calls to the backend come back
                repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
                println("== ${activity.javaClass.name}")
                // every window the app shows (the activity, then dialogs and sheets above it)
                val windows = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
                // Only the topmost window is drawn; lower windows still have their texts printed
                // but do not appear in the image.
                val root = windows.last()
                // Each side is raised to at least 1 because Bitmap.createBitmap rejects a zero
                // width or height, which a root that has not been laid out would have.
                val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                ShadowLooper.idleMainLooper()
                windows.forEach { printTexts(it) }
                // The relative path resolves against the working directory of the test run; PNG is
                // lossless, so the quality argument of 100 has no effect.
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: target/screen.png")
            }
        }
        backend.stop()
    }

    private fun printTexts(node: SemanticsNode) {
        // The Text property holds a list of annotated strings; each is printed on its own line,
        // and a node without the property prints nothing.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach { printTexts(it) }
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any of its ancestors is hidden; returning here skips
        // the whole subtree, so only on-screen text is printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        // A Compose host keeps its texts in its semantics tree rather than in child views. The
        // unmerged root is walked, so every text node is reached on its own rather than merged
        // into a parent.
        if (view is ViewRootForTest) printTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
