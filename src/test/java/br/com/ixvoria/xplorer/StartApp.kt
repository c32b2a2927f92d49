/*
 * Runs the app under Robolectric and prints what its list shows. It grants the storage permission,
 * builds MainActivity and lets the main looper run for a while. It then forces a tall layout and
 * prints the current folder and the three text lines of each laid-out row.
 */
package br.com.ixvoria.xplorer

import android.Manifest
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: Robolectric, the app's host, grants the storage permission, starts
 * MainActivity and prints the folder it shows with the rows of its list.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // The permission is granted before setup(), so it already holds when the activity starts.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // This waits about 5 s in total (50 × 100 ms). Each pass idles the main looper, so work
        // posted to it in the meantime gets run.
        repeat(50) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        recycler.measure(0, 0)
        // A height of 100000 px lets the RecyclerView lay out far more rows than one screen.
        // childCount then covers all of them.
        recycler.layout(0, 0, 1080, 100000)
        println("Folder: ${Objects.currentDirectory.path}")
        for (i in 0 until recycler.childCount) {
            val row = recycler.getChildAt(i)
            println(listOf(R.id.textLine1, R.id.textLine2, R.id.textLine3)
                .joinToString("  |  ") { row.findViewById<MaterialTextView>(it).text })
        }
    }
}
