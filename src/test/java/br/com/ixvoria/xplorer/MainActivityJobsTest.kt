/*
 * Drives MainActivity under Robolectric on real folders made in a temporary folder, acting as a
 * user would: it taps rows, opens long-press popups, presses toolbar buttons and menu items, fills
 * dialogs and swipes. Lists are loaded by background coroutines, so every check goes through
 * waitFor. waitFor idles the main looper and polls until the adapter, a toast or a view reaches
 * the expected state. The helpers share the controller and activity fields set by start, plus
 * app-wide Objects state such as the current folder and the preferences. For that reason start or
 * startIn must run before any row, view or menu helper.
 */
package br.com.ixvoria.xplorer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.ixvoria.xplorer.extensions.FileXplorer
import com.google.android.material.textview.MaterialTextView
import java.io.File
import java.util.Locale
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Each job of the app, driven from MainActivity the way a user does it, on real folders and files.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    /**
     * Gives each test a fresh root that is deleted afterwards, so the folders of different tests
     * never meet.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Set by start and again whenever MainActivity is rebuilt. The activity field below must
     * always follow controller.get(), or the helpers will read a dead instance.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Granting the write permission before building keeps the app on its normal path. granted =
     * false leaves it ungranted for the refusal test. setup() runs create, start and resume and
     * makes the activity visible.
     */
    private fun start(granted: Boolean = true): MainActivity {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        return activity
    }

    /** Runs the main looper until the condition holds, while background coroutines work. */
    private fun waitFor(condition: () -> Boolean) {
        // At most 200 rounds of idle plus a 25 ms sleep, so roughly five seconds before the test
        // fails. The check comes after each idle, so results posted by finished coroutines are
        // seen.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not met")
    }

    /**
     * Names in adapter order. The !! throws if a position holds no item.
     */
    private fun names() = (0 until activity.recyclerViewAdapter.itemCount)
        .map { activity.recyclerViewAdapter.item(it)!!.name }

    /**
     * The expected listing is the non-hidden entries sorted by lower-cased name, so A.txt comes
     * before b.txt. It equals names() only while the app orders by name ascending and hides hidden
     * files.
     */
    private fun disk(dir: File) = dir.listFiles()!!.filter { !it.isHidden }.map { it.name }.sortedBy { it.lowercase() }

    /** Waits until the list shows what the folder holds on disk. */
    private fun listed(dir: File) = waitFor {
        // The path is checked too, so a previous folder whose children happen to match does not
        // pass.
        Objects.currentDirectory.path == dir.path && names() == disk(dir)
    }

    /**
     * The comparison is in exact order, so the names must be given the way the app sorts them.
     */
    private fun shows(vararg expected: String) = waitFor { names() == expected.toList() }

    /** Starts the app and shows the test folder, through the app's own pull-to-refresh. */
    private fun startIn(vararg files: String): File {
        // newFolder throws if home already exists, so startIn can run only once per test.
        val dir = tmp.newFolder("home")
        // A trailing slash makes a folder. Any other entry becomes a file whose text is its own
        // relative path; for example, docs/inner.txt holds "docs/inner.txt". Later checks read
        // that text back to tell which file ended up where.
        files.forEach { if (it.endsWith("/")) File(dir, it).mkdirs() else File(dir, it).writeText(it) }
        start()
        // Set after start, so it replaces the folder the app listed on start. The refresh below
        // then loads this folder.
        Objects.currentDirectory = FileXplorer(dir.path)
        refresh()
        listed(dir)
        return dir
    }

    private fun refresh() {
        // The private listener field is read by reflection and called directly. It is the same
        // listener a pull gesture would fire, but no touch events are needed.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        field.isAccessible = true
        (field.get(view<SwipeRefreshLayout>(R.id.swiperefresh)) as SwipeRefreshLayout.OnRefreshListener)
            .onRefresh()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun row(name: String): View {
        val recycler = view<RecyclerView>(R.id.recycler)
        // Measuring and laying out at 1080 by 20000 px binds a holder for every row.
        // findViewHolderForAdapterPosition returns null for unbound rows, and an unknown name
        // gives index -1; either way the !! fails.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 20000)
        return recycler.findViewHolderForAdapterPosition(names().indexOf(name))!!.itemView
    }

    private fun text(row: View, id: Int) = row.findViewById<MaterialTextView>(id).text.toString()

    /**
     * Each name is selected through its own popup, one after another.
     */
    private fun select(vararg names: String) = names.forEach { popup(it, R.string.select) }

    /** Long-presses a row and taps an item of the popup menu it opens. */
    private fun popup(name: String, title: Int) {
        row(name).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The popup's content is either the ListView itself or a group whose first child is the
        // ListView.
        val list = shadowOf(app).latestPopupWindow.contentView
            .let { it as? ListView ?: (it as android.view.ViewGroup).getChildAt(0) as ListView }
        // The entry is matched by its translated title. If no entry has that title, first throws
        // NoSuchElementException.
        val position = (0 until list.adapter.count)
            .first { (list.adapter.getItem(it) as MenuItem).title == app.getString(title) }
        list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
        // Idling runs the work the menu click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Invokes the options item as if it were picked from the action bar.
     */
    private fun menu(id: Int) = shadowOf(activity).clickMenuItem(id)

    private fun click(id: Int) = view<View>(id).performClick()

    /**
     * The latest dialog shown. The cast fails if that dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogClick(id: Int) = dialog().findViewById<View>(id)!!.performClick()

    /**
     * Fills the name field of the latest dialog, as used by rename, new folder and new file.
     */
    private fun type(text: String) =
        dialog().findViewById<android.widget.EditText>(R.id.txtName)!!.setText(text)

    /**
     * Passes once a toast with the formatted text has been shown. For example,
     * toasted(R.string.zip_create, zip) looks for that string with the zip name inserted.
     */
    private fun toasted(id: Int, vararg args: Any) = waitFor {
        ShadowToast.showedToast(app.getString(id, *args))
    }

    private fun chooser(): Intent {
        // The next started activity must be a chooser. The intent it wraps under EXTRA_INTENT is
        // returned for the checks.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        return started.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /**
     * The expected content Uri: the provider authority and its root entry, followed by the file's
     * absolute path.
     */
    private fun providerUri(file: File) =
        Uri.parse("content://br.com.ixvoria.xplorer.fileprovider/root" + file.path)

    @Test
    fun startListsTheStartFolderWithItsRows() {
        // Without startIn, the app first lists the root folder. The first readable folder is taken
        // so that its entry count can be compared.
        start()
        listed(File("/"))
        val dir = names().first { File("/", it).isDirectory && File("/", it).list() != null }
        val row = row(dir)
        assertEquals(dir, text(row, R.id.textLine1))
        val count = File("/", dir).list()!!.size
        // The third line is the plural count. For example, a folder with 3 entries formats
        // quantity_of_items with 3.
        assertEquals(app.resources.getQuantityString(R.plurals.quantity_of_items, count, count), text(row, R.id.textLine3))
        // Nothing is selected, so the action toolbar stays hidden.
        assertEquals(View.GONE, view<View>(R.id.toolbarActions).visibility)

        val home = startIn("a-name-that-is-longer-than-thirty-characters.txt")
        val file = row("a-name-that-is-longer-than-thirty-characters.txt")
        // Names longer than 30 characters keep their first 30 and gain "...". This 48-character
        // name is therefore cut right after "thi".
        assertEquals("a-name-that-is-longer-than-thi...", text(file, R.id.textLine1))
        // The file's text is its own 48-character name, so the size line reads 48 bytes with two
        // decimals.
        assertEquals("48.00 Bytes", text(file, R.id.textLine3))
        // The second line is the modification time as year-month-day hours:minutes:seconds.
        assertTrue(text(file, R.id.textLine2).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals(home.path, Objects.currentDirectory.path)
    }

    @Test
    fun refusedPermissionToastsAndFinishes() {
        start(granted = false)
        // Delivers a denied result for the write permission. The app must toast and finish.
        activity.onRequestPermissionsResult(
            100, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        toasted(R.string.no_permission_write)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tapOpensFoldersAndFiles() {
        val home = startIn("docs/", "docs/inner.txt", "note.txt")
        // Tapping a folder opens it. Tapping a file starts a chooser that wraps ACTION_VIEW with
        // the file's content Uri.
        row("docs").performClick()
        listed(File(home, "docs"))

        row("inner.txt").performClick()
        val view = chooser()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(providerUri(File(home, "docs/inner.txt")), view.data)
    }

    @Test
    fun backGoesUpThenAsksTwiceAtTheTop() {
        val home = startIn("docs/")
        row("docs").performClick()
        listed(File(home, "docs"))
        // Back climbs one parent per press, and each step must show that parent before the next
        // press.
        activity.onBackPressed()
        listed(home)

        while (activity.hasParentFile(Objects.currentDirectory)) {
            activity.onBackPressed()
            listed(File(Objects.currentDirectory.path))
        }
        // At the root there is no parent left. The first back press only toasts, and the second
        // one finishes.
        assertEquals("/", Objects.currentDirectory.path)
        activity.onBackPressed()
        toasted(R.string.press_back_again)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pullToRefreshReloadsFromDiskAndStopsTheSpinner() {
        val home = startIn("a.txt")
        // Written after the first listing, so it shows up only if refresh reads the disk again.
        File(home, "b.txt").writeText("b")
        // The spinner is set by hand, as a pull would set it. The reload must turn it off again.
        view<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = true
        refresh()
        shows("a.txt", "b.txt")
        waitFor { !view<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing }
    }

    @Test
    fun selectByPopupAndSelectAllFollowTheToolbarRules() {
        startIn("a.txt", "b.txt", "docs/")
        select("a.txt")
        // a.txt is at index 0 in name order.
        assertTrue(activity.recyclerViewAdapter.item(0)!!.isSelected)
        assertEquals(app.getColor(R.color.item_selected), (row("a.txt").background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(View.VISIBLE, view<View>(R.id.toolbarActions).visibility)
        // With exactly one item selected, rename is offered.
        assertEquals(View.VISIBLE, view<View>(R.id.imgbtnRename).visibility)

        // Select all takes all three rows. With more than one selected, rename hides and compact
        // shows.
        menu(R.id.menu_select_all)
        assertEquals(3, activity.recyclerViewAdapter.itemsSelected.size)
        assertEquals(View.GONE, view<View>(R.id.imgbtnRename).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.imgbtnCompact).visibility)
    }

    @Test
    fun copyAndPasteIntoAnotherFolder() {
        val home = startIn("a.txt", "docs/", "docs/inner.txt", "target/")
        click(R.id.imgbtnCopy)
        // Copy with nothing selected only toasts.
        toasted(R.string.no_selected_file)

        select("a.txt", "docs")
        click(R.id.imgbtnCopy)
        // The copied items stay in a buffer while the user navigates, so paste shows inside
        // target.
        row("target").performClick()
        listed(File(home, "target"))
        assertEquals(View.VISIBLE, view<View>(R.id.imgbtnPaste).visibility)
        click(R.id.imgbtnPaste)
        // Paste copies the folder with its contents. The inner file still holds "docs/inner.txt",
        // which shows it came from docs.
        shows("a.txt", "docs")
        assertEquals("docs/inner.txt", File(home, "target/docs/inner.txt").readText())
        // The copy buffer is emptied once the paste is done.
        assertFalse(activity.recyclerViewAdapter.hasItemsInCopy())
    }

    @Test
    fun moveHerePicksAFolderInTheDialog() {
        val home = startIn("a.txt", "b.txt", "target/", "target/deeper/", "target/a.txt")
        select("a.txt", "b.txt")
        click(R.id.imgbtnMoveHere)
        dialogClick(R.id.btnCancel)
        // Cancelling the move dialog toasts and moves nothing.
        toasted(R.string.operation_canceled)

        click(R.id.imgbtnMoveHere)
        val list = dialog().findViewById<RecyclerView>(R.id.recyclerOperation)!!
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        // The dialog lists files as well as folders, in name order, so index 2 is target, after
        // a.txt and b.txt. Opening it shows its 2 entries, deeper and a.txt.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor { Objects.currentDirectoryOperation.name == "target" && list.adapter!!.itemCount == 2 }
        // Going up returns to home with its 3 entries. The list is laid out again because its rows
        // were rebound.
        dialogClick(R.id.btnUpToParent)
        waitFor { Objects.currentDirectoryOperation.path == home.path && list.adapter!!.itemCount == 3 }
        list.layout(0, 0, 1080, 5000)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor { Objects.currentDirectoryOperation.name == "target" }
        // Confirming moves the selection into target. b.txt moves, but a.txt already exists there,
        // so the failure toast names it and both copies stay.
        dialogClick(R.id.btnConfirm)
        toasted(R.string.fail_to_move_file, "a.txt")
        shows("a.txt", "target")
        assertEquals("b.txt", File(home, "target/b.txt").readText())
        // a.txt was already in target: it is kept there and, not moved, in its own folder too.
        assertEquals("target/a.txt", File(home, "target/a.txt").readText())
        assertEquals("a.txt", File(home, "a.txt").readText())
    }

    @Test
    fun swipesFollowTheSettings() {
        // The preferences are written before start, so the activity reads them while it attaches
        // the swipe helpers.
        app.getSharedPreferences(PREFS_NAME, 0).edit()
            .putInt(PREFS_SWIPE_LEFT, SWIPE_SELECT).putInt(PREFS_SWIPE_RIGHT, SWIPE_DELETE).commit()
        val home = startIn("a.txt", "b.txt")
        val recycler = view<RecyclerView>(R.id.recycler)
        // Each ItemTouchHelper is attached as an item decoration. Its callback sits in a private
        // field, which is read by reflection.
        val callbacks = (0 until recycler.itemDecorationCount).map {
            val field = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            field.isAccessible = true
            field.get(recycler.getItemDecorationAt(it)) as ItemTouchHelper.SimpleCallback
        }
        assertEquals(2, callbacks.size)
        val a = recycler.getChildViewHolder(row("a.txt"))
        // The two helpers are told apart by the single direction each one allows.
        val left = callbacks.single { it.getSwipeDirs(recycler, a) == ItemTouchHelper.LEFT }
        val right = callbacks.single { it.getSwipeDirs(recycler, a) == ItemTouchHelper.RIGHT }

        // A left swipe selects the row. A right swipe asks before deleting and removes b.txt only
        // once confirmed.
        left.onSwiped(a, ItemTouchHelper.LEFT)
        assertTrue(activity.recyclerViewAdapter.item(0)!!.isSelected)
        right.onSwiped(recycler.getChildViewHolder(row("b.txt")), ItemTouchHelper.RIGHT)
        dialogClick(R.id.btnConfirm)
        shows("a.txt")
    }

    @Test
    fun deleteSelectedAsksFirst() {
        val home = startIn("a.txt", "docs/", "docs/inner.txt", "keep.txt")
        select("a.txt", "docs")
        click(R.id.imgbtnDelete)
        dialogClick(R.id.btnCancel)
        // Cancel leaves everything in place, including the folder's contents.
        assertTrue(File(home, "docs/inner.txt").exists())

        click(R.id.imgbtnDelete)
        dialogClick(R.id.btnConfirm)
        // Confirm deletes the file and the folder with its contents, leaving only keep.txt.
        shows("keep.txt")
    }

    @Test
    fun renameKeepsTheExtension() {
        val home = startIn("a.txt", "b.txt")
        select("a.txt")
        click(R.id.imgbtnRename)
        // Typing b for a.txt gives b.txt, which already exists: the app toasts and b.txt keeps its
        // text.
        type("b")
        dialogClick(R.id.btnConfirm)
        toasted(R.string.file_already_exists)
        assertEquals("b.txt", File(home, "b.txt").readText())
        click(R.id.imgbtnRename)
        // The extension is added back, so "renamed" becomes renamed.txt.
        type("renamed")
        dialogClick(R.id.btnConfirm)
        shows("b.txt", "renamed.txt")
    }

    @Test
    fun propertiesShowTheSelectedItem() {
        val home = startIn("docs/", "docs/one.txt", "docs/two.txt")
        // Properties opened from the popup show the name, the full path, the three permission
        // flags as true, and the count of the folder's 2 files.
        popup("docs", R.string.properties)
        val dialog = dialog()
        assertEquals("docs", dialog.findViewById<MaterialTextView>(R.id.txtName)!!.text.toString())
        assertEquals(app.getString(R.string.properties_path, File(home, "docs").path),
            dialog.findViewById<MaterialTextView>(R.id.txtPath)!!.text.toString())
        assertEquals(app.getString(R.string.permissions_info_dialog, true, true, true),
            dialog.findViewById<MaterialTextView>(R.id.txtPermission)!!.text.toString())
        assertEquals(app.resources.getQuantityString(R.plurals.properties_quantity_of_items, 2, 2),
            dialog.findViewById<MaterialTextView>(R.id.txtSize)!!.text.toString())
        dialogClick(R.id.btnClose)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun compactZipsTheSelection() {
        val home = startIn("a.txt", "docs/", "docs/inner.txt")
        select("a.txt", "docs")
        click(R.id.imgbtnCompact)
        // The archive name is zip_ followed by the date and the time, each with dash-separated
        // fields.
        waitFor { names().any { it.matches(Regex("zip_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.zip")) } }
        val zip = names().first { it.startsWith("zip_") }
        toasted(R.string.zip_create, zip)
        // Only files become entries, with paths relative to the current folder. The docs folder
        // gets no entry of its own.
        val entries = ZipFile(File(home, zip)).use { file -> file.entries().toList().map { it.name }.sorted() }
        assertEquals(listOf("a.txt", "docs/inner.txt"), entries)
    }

    @Test
    fun uncompactExtractsIntoTheCurrentFolder() {
        val home = tmp.newFolder("source")
        File(home, "docs").mkdirs()
        File(home, "docs/README").writeText("readme")
        // The archive holds docs/README and an entry starting with ../. Extracted into home, that
        // second entry would point at the temporary root.
        java.util.zip.ZipOutputStream(File(tmp.root, "pack.zip").outputStream()).use { zip ->
            listOf("docs/README", "../escape.txt").forEach {
                zip.putNextEntry(java.util.zip.ZipEntry(it))
                zip.write(it.toByteArray())
            }
        }
        // startIn with no names gives an empty home. The archive is copied in, and a refresh lists
        // it.
        val dir = startIn()
        File(tmp.root, "pack.zip").copyTo(File(dir, "pack.zip"))
        refresh()
        listed(dir)
        row("pack.zip").performClick()
        // Tapping a zip extracts it into the current folder. The toast reports 2 entries.
        toasted(R.string.zip_uncompact, 2)
        shows("docs", "pack.zip")
        assertEquals("docs/README", File(dir, "docs/README").readText())
        // Nothing was written above home.
        assertFalse(File(tmp.root, "escape.txt").exists())
    }

    @Test
    fun shareSendsContentUris() {
        val home = startIn("a.txt", "b.png")
        // A single share from the popup sends one stream Uri with the file's MIME type, which is
        // text/plain for .txt.
        popup("a.txt", R.string.share)
        val one = chooser()
        assertEquals(Intent.ACTION_SEND, one.action)
        assertEquals(providerUri(File(home, "a.txt")), one.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("text/plain", one.type)

        select("b.png")
        menu(R.id.menu_share)
        val several = chooser()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.action)
        assertEquals("*/*", several.type)
        assertEquals(2, several.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun newFolderAndNewFile() {
        val home = startIn("docs/")
        menu(R.id.menu_new_folder)
        type("docs")
        dialogClick(R.id.btnCreate)
        // An existing name only toasts.
        toasted(R.string.folder_already_exists)

        menu(R.id.menu_new_folder)
        type("music")
        dialogClick(R.id.btnCreate)
        toasted(R.string.new_folder_success, "music")
        menu(R.id.menu_new_file)
        type("note.txt")
        dialogClick(R.id.btnCreate)
        toasted(R.string.new_file_success, "note.txt")
        shows("docs", "music", "note.txt")
        assertTrue(File(home, "music").isDirectory && File(home, "note.txt").isFile)

        // With home deleted, file creation fails, and the message shown in a dialog carries the
        // exception's text.
        home.deleteRecursively()
        menu(R.id.menu_new_file)
        type("gone.txt")
        dialogClick(R.id.btnCreate)
        assertTrue(dialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.contains("No such file"))
    }

    @Test
    fun cancelClearsSelectionAndCopyBuffer() {
        val home = startIn("a.txt", "b.txt")
        select("a.txt")
        click(R.id.imgbtnCopy)
        click(R.id.imgbtnCancel)
        // Cancel clears both the selection and the copy buffer. The toolbar hides once that work
        // has run.
        waitFor { view<View>(R.id.toolbarActions).visibility == View.GONE }
        assertTrue(activity.recyclerViewAdapter.itemsSelected.isEmpty())
        assertFalse(activity.recyclerViewAdapter.hasItemsInCopy())
    }

    @Test
    fun settingsAreAppliedOnReturn() {
        val home = startIn("b.txt", ".hidden", "a.txt")
        // .hidden is left out, and names sort by default without regard to case.
        assertEquals(listOf("a.txt", "b.txt"), names())
        /** Opens the settings, makes the changes, goes back and waits for MainActivity anew. */
        fun settings(vararg changes: Pair<String, Any>) {
            // Settings open for a result with request code 500. SettingsActivity is built from
            // that same intent.
            menu(R.id.menu_prefences)
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(500, request.requestCode)
            val settings = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup().get()
            val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings)
                as SettingsActivity.SettingsFragment
            assertEquals(settings.getString(R.string.version, "1.0"),
                fragment.findPreference<androidx.preference.Preference>("VERSION")!!.summary)
            changes.forEach { (key, value) ->
                val preference = fragment.findPreference<androidx.preference.Preference>(key)!!
                // callChangeListener returns the listener's verdict, so a rejected value fails the
                // test.
                assertTrue(preference.callChangeListener(value))
                // Kept as the list's dialog keeps it once the listener agrees.
                if (preference is androidx.preference.ListPreference) preference.value = value as String
            }
            settings.onBackPressed()
            // Back must return a result with restart set to true. MainActivity answers by
            // recreating itself, so the helper waits for the new instance and rebinds activity.
            assertTrue(shadowOf(settings).resultIntent.getBooleanExtra("restart", false))
            val before = activity
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).resultIntent)
            waitFor { controller.get() !== before }
            activity = controller.get()
        }

        settings("LANGUAGE" to LANGUAGE_FR_FR.toString())
        assertEquals("Copier", view<View>(R.id.imgbtnCopy).contentDescription)
        // French translates the content descriptions and sets the activity locale to fr-FR.
        assertEquals(Locale("fr", "FR"), activity.resources.configuration.locales[0])
        listed(home)
        // System follows the device (en-US) again, not the language shown before.
        settings("LANGUAGE" to LANGUAGE_SYSTEM.toString())
        assertEquals("Copy", view<View>(R.id.imgbtnCopy).contentDescription)

        settings("SHOW_HIDDEN" to true, "ORDER_BY" to ORDERBY_NAME_DESC.toString(),
            "THEME" to THEME_DARK.toString(), "SWIPE_LEFT" to SWIPE_PROPERTIES.toString())
        // Descending name order with hidden files shown puts .hidden last, because a dot sorts
        // before letters.
        shows("b.txt", "a.txt", ".hidden")
        assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES,
            androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode())
        // Only one swipe helper is attached after these settings.
        assertEquals(1, view<RecyclerView>(R.id.recycler).itemDecorationCount)
        // The open folder survives the restart.
        assertEquals(home.path, Objects.currentDirectory.path)

        // A new start shows the saved language, whatever the JVM's default is.
        controller.pause().stop().destroy()
        // Written straight into the preferences before a fresh start.
        Objects.prefs.edit().putInt(PREFS_LANGUAGE, LANGUAGE_PT_BR).commit()
        Locale.setDefault(Locale.US)
        start()
        assertEquals("Copiar", view<View>(R.id.imgbtnCopy).contentDescription)
    }

    @Test
    fun aboutDialogDonatesAndCloses() {
        start()
        menu(R.id.menu_about)
        val about = dialog()
        dialogClick(R.id.btnDonation)
        // Donation toasts, and close dismisses the dialog.
        toasted(R.string.donation)
        dialogClick(R.id.btnClose)
        assertFalse(about.isShowing)
    }

    @Test
    fun crashIsReportedOnTheNextStart() {
        start()
        // The crash item shows a toast and leaves a marker file in the JVM temp folder.
        menu(R.id.menu_crash)
        assertEquals("Crashlytics Test Crash", ShadowToast.getTextOfLatestToast())
        val marker = File(System.getProperty("java.io.tmpdir"), "crashlytics_crash_marker")
        waitFor { marker.exists() }
        controller.pause().stop().destroy()

        // On the next start, the marker leads to a dialog asking for details. Sending them toasts
        // thanks and logs them under the app's logger tag.
        start()
        val details = dialog().findViewById<android.widget.EditText>(R.id.txtDetails)!!
        details.setText("it closed")
        dialogClick(R.id.btnSendDetails)
        toasted(R.string.thanks_feedback)
        assertTrue(ShadowLog.getLogsForTag(app.getString(R.string.logger_tag))
            .any { it.msg.contains("CRASH DIALOG DETAILS => it closed") })
    }

    @Test
    fun homeToasts() {
        start()
        menu(R.id.home)
        assertEquals("Home Selected", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recreationKeepsTheFolder() {
        val home = startIn("docs/", "docs/inner.txt")
        row("docs").performClick()
        listed(File(home, "docs"))
        // Recreating the activity keeps the open folder and its listing.
        controller.recreate()
        activity = controller.get()
        listed(File(home, "docs"))
        assertEquals(listOf("inner.txt"), names())
    }
}
