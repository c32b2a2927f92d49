/*
 * Checks the rules below the screens by calling the helpers directly on files that file() makes in
 * a temporary folder. getListFileAsync is run under each Objects.orderBy value, and zipAsync and
 * unzipAsync are run back to back. calculateFileSizeAsync is fed sizes across the units. The last
 * test needs a started MainActivity, because RenameItemHandler and visibleToolbarAction work on
 * it. Objects.orderBy and Objects.currentDirectory are shared app state, so a test that changes
 * them can affect later tests.
 */
package br.com.ixvoria.xplorer

import android.Manifest
import android.view.View
import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.calculateFileSizeAsync
import br.com.ixvoria.xplorer.helpers.getListFileAsync
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The rules the jobs rest on: listing order and hidden files, zip and unzip, size units, the
 * extension a rename keeps and which toolbar buttons a selection shows.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * A path ending in / makes a folder, and any other path a file of that many zero bytes; parent
     * folders are made first. The modification time, in milliseconds, is set only when it is
     * positive.
     */
    private fun file(path: String, size: Int = 1, modified: Long = 0): File {
        val file = File(tmp.root, path)
        file.parentFile!!.mkdirs()
        if (path.endsWith("/")) file.mkdirs() else file.writeBytes(ByteArray(size))
        if (modified > 0) file.setLastModified(modified)
        return file
    }

    @Test
    fun listingFollowsOrderByAndShowHidden() {
        // Sizes and times differ so that every order is distinct. By date, c (1,000,000) comes
        // before A.txt (2,000,000), which comes before b.txt (3,000,000). By size, A.txt (10)
        // comes before b.txt (30).
        file("b.txt", size = 30, modified = 3_000_000)
        file("A.txt", size = 10, modified = 2_000_000)
        file("c/", modified = 1_000_000)
        file(".hidden", size = 20, modified = 4_000_000)
        fun list(orderBy: Int, showHidden: Boolean = false): List<String> {
            Objects.orderBy = orderBy
            return runBlocking { getListFileAsync(tmp.root, showHidden).await() }.map { it.name }
        }
        // The name order ignores case, so A.txt comes before b.txt.
        assertEquals(listOf("A.txt", "b.txt", "c"), list(ORDERBY_NAME_ASC))
        assertEquals(listOf("c", "b.txt", "A.txt"), list(ORDERBY_NAME_DESC))
        assertEquals(listOf("c", "A.txt", "b.txt"), list(ORDERBY_DATE_ASC))
        assertEquals(listOf("b.txt", "A.txt", "c"), list(ORDERBY_DATE_DESC))
        // The folder c is dropped here, so only the order of the two files is asserted.
        assertEquals(listOf("A.txt", "b.txt"), list(ORDERBY_SIZE_ASC).filter { it != "c" })
        assertEquals(listOf("b.txt", "A.txt"), list(ORDERBY_SIZE_DESC).filter { it != "c" })
        // By type, the folder comes first in ascending order and last in descending order, while
        // the files stay in name order both ways.
        assertEquals(listOf("c", "A.txt", "b.txt"), list(ORDERBY_TYPE_ASC))
        assertEquals(listOf("A.txt", "b.txt", "c"), list(ORDERBY_TYPE_DESC))
        assertEquals(listOf(".hidden", "A.txt", "b.txt", "c"), list(ORDERBY_NAME_ASC, showHidden = true))
        // A missing folder lists as empty instead of failing.
        assertEquals(emptyList<String>(), runBlocking { getListFileAsync(File(tmp.root, "none"), true).await() })
        // Restores the shared order, so later tests list by name.
        Objects.orderBy = ORDERBY_NAME_ASC
    }

    @Test
    fun zipThenUnzipGivesTheSameTree() {
        // Files of 5000, 3 and 7 bytes, one of them two levels deep with a dot in its name.
        val top = file("top.txt", size = 5000)
        val docs = file("docs/")
        file("docs/README", size = 3)
        file("docs/deep/v1.0.txt", size = 7)
        val zip = FileXplorer(File(tmp.root, "all.zip").path)
        runBlocking { zip.zipAsync(listOf(FileXplorer(top.path), FileXplorer(docs.path))).await() }

        val out = FileXplorer(tmp.newFolder("out").path)
        // unzipAsync returns the number of files it extracted: 3.
        assertEquals(3, runBlocking { zip.unzipAsync(out).await() })
        for (path in listOf("top.txt", "docs/README", "docs/deep/v1.0.txt")) {
            assertEquals(path, File(tmp.root, path).readBytes().toList(), File(out, path).readBytes().toList())
        }
    }

    @Test
    fun sizesAreShownInTheirUnit() {
        // The units step by 1024 and keep two decimals. 1023 stays in Bytes, 1536 / 1024 = 1.5
        // gives 1.50 KB, and 2 shl 20 is exactly 2 MB.
        fun size(bytes: Long) = runBlocking { calculateFileSizeAsync(bytes).await() }
        assertEquals("0.00 Bytes", size(0))
        assertEquals("1023.00 Bytes", size(1023))
        assertEquals("1.50 KB", size(1536))
        assertEquals("2.00 MB", size(2L shl 20))
        assertEquals("3.00 GB", size(3L shl 30))
        assertEquals("4.00 TB", size(4L shl 40))
        assertEquals("5.00 PB", size(5L shl 50))
        assertEquals("6.00", size(6L shl 60))
    }

    @Test
    fun renameAndToolbarRules() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Objects.currentDirectory = FileXplorer(tmp.root.path)
        fun rename(name: String, typed: String, expected: String) {
            // Each rename runs in tmp.root, which is set as the current folder above.
            RenameItemHandler(activity, FileXplorer(file(name).path)).invoke(typed)
            assertTrue(expected, File(tmp.root, expected).exists())
        }
        // Typing b for a.txt keeps .txt. Typing d.TXT already ends with the extension in another
        // case, so nothing is added. The folder dir.v1 and the extension-less README get nothing
        // appended.
        rename("a.txt", "b", "b.txt")
        rename("c.txt", "d.TXT", "d.TXT")
        rename("dir.v1/", "folder", "folder")
        rename("README", "NOTES", "NOTES")

        fun visible(selected: List<File>, copied: List<File> = emptyList()): List<String> {
            // The selected items replace the adapter's contents and the copy buffer is set, both
            // before the toolbar is recomputed.
            val items = selected.map { FileXplorer(it.path).apply { isSelected = true } }
            activity.recyclerViewAdapter.updateItems(items)
            activity.recyclerViewAdapter.setItemsCopy(copied.map { FileXplorer(it.path) })
            activity.visibleToolbarAction()
            val ids = mapOf(
                R.id.toolbarActions to "toolbar", R.id.imgbtnCopy to "copy", R.id.imgbtnDelete to "delete",
                R.id.imgbtnPaste to "paste", R.id.imgbtnProperties to "properties",
                R.id.imgbtnRename to "rename", R.id.imgbtnShare to "share", R.id.imgbtnCompact to "compact"
            )
            // Names come back in the map's insertion order, which is the order of the expected
            // lists.
            return ids.filter { activity.findViewById<View>(it.key).visibility == View.VISIBLE }.values.toList()
        }
        val folder = file("folder2/")
        val one = file("one.txt")
        val two = file("two.txt")
        // A folder alone shows every action except paste. One file loses compact, and two files
        // keep only copy, delete and compact. A copy buffer alone shows paste, and nothing at all
        // hides the toolbar.
        assertEquals(listOf("toolbar", "copy", "delete", "properties", "rename", "share", "compact"), visible(listOf(folder)))
        assertEquals(listOf("toolbar", "copy", "delete", "properties", "rename", "share"), visible(listOf(one)))
        assertEquals(listOf("toolbar", "copy", "delete", "compact"), visible(listOf(one, two)))
        assertEquals(listOf("toolbar", "paste"), visible(emptyList(), copied = listOf(one)))
        assertEquals(emptyList<String>(), visible(emptyList()))
    }
}
