/*
 * Runs the main file-browser screen. It lists the folder held in Objects.currentDirectory in a
 * RecyclerView and turns taps, long presses, swipes, toolbar buttons and menu entries into file
 * operations on the selection and the copy list, both kept in the FileAdapter. Start-up order
 * matters: logging and Objects are set up before preferences are read, the swipe helpers are built
 * before initRecycler attaches them, and the toolbar is wired once the adapter exists. Listings
 * are loaded by updateRecyclerItems off the main thread, stored in Objects.currentListFiles and
 * handed to the main thread for display; paste, going up a folder and returning from settings all
 * end by launching it again. Each action is reported to Firebase Analytics through sendAnalytics.
 */
package br.com.ixvoria.xplorer

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageButton
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.ixvoria.xplorer.adapters.FileAdapter
import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.DialogHelper
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.NotificationHelper
import br.com.ixvoria.xplorer.helpers.getListFileAsync
import br.com.ixvoria.xplorer.helpers.getLocale
import br.com.ixvoria.xplorer.helpers.toFileXplorer
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shared state such as the current folder, its listing and the preferences is read from Objects
 * rather than kept in fields, so the fields here hold only view helpers, the back-press flag and
 * the analytics instance.
 */
class MainActivity : BaseActivity() {
    /**
     * Vertical, non-reversed layout manager; it is created in initRecycler and is then handed to
     * the RecyclerView.
     */
    private lateinit var recyclerLayoutManager: LinearLayoutManager
    /**
     * Becomes true on the first back press at a folder with no readable parent, and is cleared
     * again after backPressTimeout; a second press while it is still true finishes the activity.
     */
    private var wasBackJustPressed = false
    /**
     * Milliseconds, converted to Long for delay in onBackPressed, so 3000 gives a three-second
     * window for the second press.
     */
    private val backPressTimeout = 3000

    // Firebase
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Six helpers, one for each action and side, are built in setupSwipeMethods.
     * setupSwipeRecycler detaches all of them and then attaches at most one per side.
     */
    private lateinit var itemTouchHelperSelectLeft: ItemTouchHelper
    private lateinit var itemTouchHelperSelectRight: ItemTouchHelper
    private lateinit var itemTouchHelperPropertiesLeft: ItemTouchHelper
    private lateinit var itemTouchHelperPropertiesRight: ItemTouchHelper
    private lateinit var itemTouchHelperDeleteLeft: ItemTouchHelper
    private lateinit var itemTouchHelperDeleteRight: ItemTouchHelper

    /**
     * Holds the listing, the selection and the copy list. It is public lateinit, so
     * visibleToolbarAction and shareItem check isInitialized before they use it.
     */
    lateinit var recyclerViewAdapter: FileAdapter

    /**
     * Start-up runs in a fixed order, because later steps read state that earlier steps set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The logger is configured before the first log call below, so even the onCreate entry is
        // written with the tag from resources.
        LoggerHelper.TAG = getString(R.string.logger_tag)
        LoggerHelper.disableThreadInfo = false

        LoggerHelper.info("MainActivity.onCreate")

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // initAnalytics reads mFirebaseAnalytics, so it must come after the assignment just above.
        initAnalytics()

        // Initialize the Singleton Objects class
        Objects.initialize(this)

        // Tela de alerta de falha
        if (FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()) {
            // Shown only when Crashlytics reports that the previous run ended in a crash.
            DialogHelper.showAlertCrash(this)
        }

        // Objects.language and Objects.theme are only read after Objects.initialize has run. Both
        // are applied before setContentView, so the layout is inflated after them.
        setLanguage(getLocale(Objects.language))
        setThemeNightMode(Objects.theme)

        setContentView(R.layout.activity_main)
        
        // Asks for the WRITE_EXTERNAL_STORAGE permission and passes InitXplorerPermissionCallback
        // to handle the outcome.
        initXplorer()
        // Must run before initRecycler, whose setupSwipeRecycler call reads all six lateinit
        // helpers. Swapping the two would throw UninitializedPropertyAccessException on the first
        // helper.
        setupSwipeMethods()
        initRecycler()
        // Runs after initRecycler, so the visibleToolbarAction call at its end finds the adapter
        // and actually sets the button visibility.
        initToolBarAction()
        initPullToRefresh()
    }

    /**
     * BaseActivity restores the folder after onCreate has picked the start folder, so the restored
     * folder is listed again.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs on the Default dispatcher because updateRecyclerItems waits for the listing, and it
        // moves only the view refresh onto Main.
        CoroutineScope(Dispatchers.Default).launch {
            updateRecyclerItems()
        }
    }

    private fun initPullToRefresh() {
        LoggerHelper.debug("initPullToRefresh")
        // The refresh spinner cycles through the four holo colours on a white disc.
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setProgressBackgroundColorSchemeColor(
            Color.WHITE
        )
        // Enable Swipe refresh list
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isEnabled = true
        // A pull gesture is handed to PullToRefreshListener, which is given this activity.
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(
            PullToRefreshListener(this)
        )
    }

    private fun initToolBarAction() {
        // Action bar background color
        supportActionBar?.setBackgroundDrawable(ColorDrawable(getColor(R.color.backgroundActionBar)))

        LoggerHelper.debug("initToolBarAction")
        // Move-here, compact and cancel use listener classes that receive the activity, while the
        // other buttons call methods of this class directly.
        findViewById<ImageButton>(R.id.imgbtnMoveHere).setOnClickListener(
            ToolBarClickListener(this)
        )
        findViewById<ImageButton>(R.id.imgbtnCopy).setOnClickListener { copyItem() }
        // The toolbar pastes with overwrite set to true, so a file that already exists at the
        // destination is replaced instead of being reported and skipped.
        findViewById<ImageButton>(R.id.imgbtnPaste).setOnClickListener { pasteItem(true) }
        findViewById<ImageButton>(R.id.imgbtnDelete).setOnClickListener { deleteItem() }
        findViewById<ImageButton>(R.id.imgbtnRename).setOnClickListener { renameItem() }
        findViewById<ImageButton>(R.id.imgbtnProperties).setOnClickListener { propertiesItem() }
        findViewById<ImageButton>(R.id.imgbtnCompact).setOnClickListener(
            ToolbarCompactClickListener(
                this
            )
        )
        findViewById<ImageButton>(R.id.imgbtnShare).setOnClickListener { shareItem() }

        findViewById<ImageButton>(R.id.imgbtnCancel).setOnClickListener(
            ToolbarCancelClickListener(
                this
            )
        )

        // Sets the starting visibility. With nothing selected and nothing in the copy list, the
        // whole action toolbar is GONE.
        visibleToolbarAction()
    }

    /**
     * Shows a long-press popup for one file. ContextMenuItemListener receives that file, not the
     * adapter selection, so the chosen entry acts on the item that was pressed.
     */
    private fun showContextMenu(v: View, fileXplorer: FileXplorer) {
        LoggerHelper.debug("showContextMenu file: ${fileXplorer.path}")
        // CENTER_HORIZONTAL centres the popup on the pressed row.
        val menu = PopupMenu(this, v, Gravity.CENTER_HORIZONTAL)
        menu.menu.add(
            1,
            R.id.menu_select,
            1,
            getString(R.string.select)
        )
        menu.menu.add(
            1,
            R.id.menu_properties,
            1,
            getString(R.string.properties)
        )
        menu.menu.add(
            1,
            R.id.menu_compact,
            2,
            getString(R.string.compact)
        )
        // Uncompact is offered only when the extension ends with "zip", as in "backup.zip";
        // openFile uses the same test to decide whether to unzip.
        if (fileXplorer.extension.endsWith("zip")) {
            menu.menu.add(
                1,
                R.id.menu_uncompact,
                2,
                getString(R.string.uncompact)
            )
        }

        // The order values sort the entries: select and properties take 1, compact and uncompact
        // take 2, and share takes 3, all in group 1.
        menu.menu.add(
            1,
            R.id.menu_share,
            3,
            getString(R.string.share)
        )

        menu.setOnMenuItemClickListener(ContextMenuItemListener(this, fileXplorer))
        menu.show()
    }

    /**
     * The adapter is built from whatever Objects.currentListFiles holds at this moment. Taps go to
     * FileClickListener and long presses go to showContextMenu.
     */
    private fun initRecycler() {
        recyclerLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerViewAdapter = FileAdapter(
            this,
            Objects.currentListFiles,
            FileClickListener(this),
            onItemLongClick = { view, file ->
                showContextMenu(view, file)
            }
        )

        // Inicializa o RecyclerView
        findViewById<RecyclerView>(R.id.recycler).apply {
            // Tells RecyclerView that its own size does not depend on the adapter contents, so
            // content changes do not resize the list view.
            setHasFixedSize(true)
            layoutManager = recyclerLayoutManager
            adapter = recyclerViewAdapter
        }

        // Attaches the swipe helpers that match the current Objects.swipeLeft and
        // Objects.swipeRight preferences.
        setupSwipeRecycler()
    }

    /**
     * Builds all six swipe helpers up front, so that setupSwipeRecycler only has to choose among
     * them whenever the preferences change.
     */
    private fun setupSwipeMethods() {
        // The !! makes a missing drawable fail at once, during onCreate.
        val selectIcon = ContextCompat.getDrawable(this, R.mipmap.check)!!
        val propertiesIcon = ContextCompat.getDrawable(this, R.mipmap.info)!!
        val deleteIcon = ContextCompat.getDrawable(this, R.mipmap.remove)!!

        // One SelectFileCallback serves both directions, and properties and delete follow the same
        // pattern; the two helpers for an action differ only in direction.
        val swipeSelect = SelectFileCallback(this)
        // Select Swipe Left
        itemTouchHelperSelectLeft = ItemTouchHelper(
            SelectFileSwipeCallback(
                swipeSelect,
                selectIcon,
                selectIcon,
                Color.GREEN,
                ItemTouchHelper.LEFT
            )
        )
        // Select Swipe Right
        itemTouchHelperSelectRight =
            ItemTouchHelper(
                SelectFileSwipeCallback(
                    swipeSelect,
                    selectIcon,
                    selectIcon,
                    Color.GREEN,
                    ItemTouchHelper.RIGHT
                )
            )

        val swipeProperties = ShowPropertiesCallback(this)
        // Properties Swipe Left
        itemTouchHelperPropertiesLeft = ItemTouchHelper(
            PropertiesSwipeCallback(
                swipeProperties,
                propertiesIcon,
                propertiesIcon,
                Color.BLUE,
                ItemTouchHelper.LEFT
            )
        )
        // Properties Swipe Right
        itemTouchHelperPropertiesRight =
            ItemTouchHelper(
                PropertiesSwipeCallback(
                    swipeProperties,
                    propertiesIcon,
                    propertiesIcon,
                    Color.BLUE,
                    ItemTouchHelper.RIGHT
                )
            )

        val swipeDelete = DeleteFileCallback(this)
        // Delete Swipe Left
        itemTouchHelperDeleteLeft = ItemTouchHelper(
            DeleteSwipeCallback(
                swipeDelete,
                deleteIcon,
                deleteIcon,
                Color.RED,
                ItemTouchHelper.LEFT
            )
        )
        // Delete Swipe Right
        itemTouchHelperDeleteRight =
            ItemTouchHelper(
                DeleteSwipeCallback(
                    swipeDelete,
                    deleteIcon,
                    deleteIcon,
                    Color.RED,
                    ItemTouchHelper.RIGHT
                )
            )
    }

    /**
     * All six helpers are detached first, so reapplying the settings never leaves a stale swipe
     * attached. For each side, SWIPE_SELECT attaches select, SWIPE_PROPERTIES attaches properties and
     * SWIPE_DELETE attaches delete. Any other value leaves that side without a swipe action.
     */
    private fun setupSwipeRecycler() {
        LoggerHelper.debug("setupSwipeRecycler")
        itemTouchHelperSelectLeft.attachToRecyclerView(null)
        itemTouchHelperSelectRight.attachToRecyclerView(null)
        itemTouchHelperPropertiesLeft.attachToRecyclerView(null)
        itemTouchHelperPropertiesRight.attachToRecyclerView(null)
        itemTouchHelperDeleteLeft.attachToRecyclerView(null)
        itemTouchHelperDeleteRight.attachToRecyclerView(null)

        when (Objects.swipeLeft) {
            // Every attach looks up the RecyclerView again with findViewById; the when has no else
            // branch, so any unmatched value leaves the side empty.
            SWIPE_SELECT -> itemTouchHelperSelectLeft.attachToRecyclerView(findViewById(R.id.recycler))
            SWIPE_PROPERTIES -> itemTouchHelperPropertiesLeft.attachToRecyclerView(
                findViewById(R.id.recycler)
            )
            SWIPE_DELETE -> itemTouchHelperDeleteLeft.attachToRecyclerView(findViewById(R.id.recycler))
        }
        when (Objects.swipeRight) {
            SWIPE_SELECT -> itemTouchHelperSelectRight.attachToRecyclerView(findViewById(R.id.recycler))
            SWIPE_PROPERTIES -> itemTouchHelperPropertiesRight.attachToRecyclerView(
                findViewById(R.id.recycler)
            )
            SWIPE_DELETE -> itemTouchHelperDeleteRight.attachToRecyclerView(findViewById(R.id.recycler))
        }
    }

    /**
     * Captures the current folder, waits for its listing, and keeps the result only if the folder
     * is still current. It then stores the listing, saves the path to preferences and posts the
     * view refresh to the main thread.
     */
    suspend fun updateRecyclerItems() {
        LoggerHelper.info("updateRecyclerItems - currentDirectory = ${Objects.currentDirectory.path}")

        val directory = Objects.currentDirectory
        // The showHidden preference is read at call time, so a change in settings takes effect on
        // the next reload.
        val task = getListFileAsync(
            directory,
            Objects.showHidden
        )
        val files = task.await()
        // A folder chosen meanwhile (such as the one onRestoreInstanceState brings back) gets a
        // listing of its own, which this older one must not replace.
        if (directory != Objects.currentDirectory) {
            return
        }
        // Replaces the shared listing. The adapter and the other code that read
        // Objects.currentListFiles see the new folder from here on.
        Objects.currentListFiles = files
        // The folder path is saved under CURRENT_DIRECTORY with apply, which writes to disk
        // asynchronously.
        Objects.prefs.edit()
            .putString("CURRENT_DIRECTORY", Objects.currentDirectory.path).apply()

        LoggerHelper.debug("currentListFiles ${Objects.currentListFiles.size}")

        // Views may only be touched on the main thread, while this method usually runs on the
        // Default dispatcher, for example from onRestoreInstanceState or from pasteItem.
        CoroutineScope(Dispatchers.Main).launch {
            refreshRecyclerItemsUi()
        }

        // Reported as soon as the refresh is launched, not after it has finished.
        sendAnalytics("Update Recycler List ${Objects.currentDirectory.name}", "UpdateRecycler", Objects.currentDirectory.name, "updateRecyclerItems", true)
    }

    /**
     * Moves one level up only when the parent is a readable directory; otherwise it does nothing.
     * For example, /storage/emulated/0/Download becomes /storage/emulated/0 if that parent is
     * readable.
     */
    private fun updateRecyclerItemsToParent() {
        LoggerHelper.info("updateRecyclerItemsToParent: currentDirectory = ${Objects.currentDirectory.path}")
        if (hasParentFile(Objects.currentDirectory)) {
            // hasParentFile has just confirmed that the parent is not null, and the parent is
            // wrapped with toFileXplorer before it becomes the new current folder.
            Objects.currentDirectory =
                Objects.currentDirectory.parentFile!!.toFileXplorer()

            // Start a coroutine
            CoroutineScope(Dispatchers.Default).launch {
                updateRecyclerItems()
            }
        }
    }

    /**
     * Zip files are unzipped in place of being opened. Any other file is offered to apps through a
     * chooser, with read permission granted on its URI.
     */
    fun openFile(fileXplorer: FileXplorer) {
        LoggerHelper.debug("openFile: ${fileXplorer.path}")

        // if it is compression, uncompress
        if (fileXplorer.extension.endsWith("zip")) {
            // Unzipping runs on the IO dispatcher, and the return below keeps the file from also
            // being sent to the view intent.
            CoroutineScope(Dispatchers.IO).launch {
                unCompactItem(fileXplorer)
            }
            return
        }

        val openFileIntent = Intent(Intent.ACTION_VIEW)
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI without holding
        // a storage permission of its own.
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                openFileIntent.data = FileProvider.getUriForFile(
                    this,
                    this.packageName + ".fileprovider",
                    fileXplorer
                )
            } else {
                openFileIntent.data = Uri.fromFile(fileXplorer)
            }

            // createChooser always shows the app picker and titles it with choose_app_to_open.
            ContextCompat.startActivity(
                this,
                Intent.createChooser(
                    openFileIntent,
                    getString(R.string.choose_app_to_open)
                ),
                null
            )

            sendAnalytics("Open file ${fileXplorer.name}", "OpenFile", fileXplorer.name, "openFile", true)
        } catch (e: Throwable) {
            // Any failure, from building the URI to starting the chooser, is logged, shown in an
            // error dialog with the file name and message, and reported as a failed openFile
            // event.
            LoggerHelper.error("Error to open file ${fileXplorer.path}", e)
            DialogHelper.showError(
                this,
                getString(
                    R.string.error_open_file,
                    fileXplorer.name,
                    e.message
                ),
                e
            )

            sendAnalytics("Fail to open file ${fileXplorer.name}", "FailToOpenFile", fileXplorer.name, "openFile", false)
        }
    }


    /**
     * Returns true only when the parent exists and is a directory the app can read. "/" has no
     * parent and gives false, and so does a folder whose parent cannot be read; onBackPressed
     * treats both as the top folder.
     */
    fun hasParentFile(fileXplorer: FileXplorer): Boolean {
        LoggerHelper.debug("hasParentFile(${fileXplorer.path})")
        val parentFile = fileXplorer.parentFile
        return if (parentFile != null) {
            val has = parentFile.isDirectory && parentFile.canRead()
            LoggerHelper.debug("hasParentFile(${fileXplorer.path}) = $has")
            has
        } else {
            LoggerHelper.debug("hasParentFile(${fileXplorer.path}) = false")
            false
        }
    }

    /**
     * Shows or hides each action button from the selection count and from whether the copy list is
     * empty. The guard lets callers run it before initRecycler has built the adapter, in which
     * case it does nothing.
     */
    fun visibleToolbarAction() {
        if (!::recyclerViewAdapter.isInitialized) {
            return;
        }

        val hasItensSelected = recyclerViewAdapter.hasItemsSelected()
        val itensSelected = recyclerViewAdapter.itemsSelected
        val qtdItensSelected = itensSelected.size
        val hasItensInCopy = recyclerViewAdapter.hasItemsInCopy()
        LoggerHelper.info("visibleToolbarAction: hasItensSelected: $hasItensSelected - qtdItensSelected: $qtdItensSelected - hasItensInCopy: $hasItensInCopy")

        // Example: with two items selected, copy, delete and compact are VISIBLE while properties,
        // rename and share are GONE. With one plain file selected, everything except compact is
        // shown.
        val visibleCopyButton = if (hasItensSelected) VISIBLE else GONE
        val visiblePropertiesButton = if (qtdItensSelected == 1) VISIBLE else GONE
        val visibleRenameButton = if (qtdItensSelected == 1) VISIBLE else GONE
        val visibleShareButton = if (qtdItensSelected == 1) VISIBLE else GONE
        // Compact is shown for several items or for a single directory
        val visibleCompactButton =
            if (qtdItensSelected > 1 || (qtdItensSelected == 1 && itensSelected[0].isDirectory)) VISIBLE else GONE
        // Paste follows the copy list alone, so it stays visible after the selection is cleared.
        val visiblePasteButton = if (hasItensInCopy) VISIBLE else GONE

        // The toolbar itself shows when either a selection or a copy list exists.
        val visibleToolBarActions = if (hasItensSelected || hasItensInCopy) VISIBLE else GONE

        findViewById<ImageButton>(R.id.imgbtnCopy).visibility = visibleCopyButton
        // Delete shares the copy button's rule and shows whenever anything is selected.
        findViewById<ImageButton>(R.id.imgbtnDelete).visibility = visibleCopyButton
        findViewById<ImageButton>(R.id.imgbtnPaste).visibility = visiblePasteButton
        findViewById<ImageButton>(R.id.imgbtnProperties).visibility =
            visiblePropertiesButton
        findViewById<ImageButton>(R.id.imgbtnRename).visibility = visibleRenameButton
        findViewById<ImageButton>(R.id.imgbtnShare).visibility = visibleShareButton
        findViewById<ImageButton>(R.id.imgbtnCompact).visibility = visibleCompactButton

        findViewById<Toolbar>(R.id.toolbarActions).visibility = visibleToolBarActions
    }

    private fun initXplorer() {
        // initXplorer only starts the WRITE_EXTERNAL_STORAGE permission check;
        // InitXplorerPermissionCallback handles the result.
        checkPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            InitXplorerPermissionCallback(this)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Each handled entry returns true to consume the event, and unknown ids fall through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        return when (item.itemId) {

            R.id.home -> {
                NotificationHelper.toastShort(this, "Home Selected")
                true
            }

            R.id.menu_select_all -> {
                // Sets isSelected directly on the items the adapter returns, using ?. so that a
                // null result is passed over; the adapter is then told to redraw every row.
                for (i in recyclerViewAdapter.itemCount downTo 0) {
                    recyclerViewAdapter.item(i)?.isSelected = true
                }

                recyclerViewAdapter.notifyDataSetChanged()
                LoggerHelper.debug("All files (itemCount: ${recyclerViewAdapter.itemCount}) selected (selected size: ${recyclerViewAdapter.itemsSelected.size})")
                // Recomputes the toolbar, because the adapter's selection has changed without any
                // row click.
                visibleToolbarAction()
                true
            }

            R.id.menu_crash -> {
                NotificationHelper.toastShort(this, "Crashlytics Test Crash")
                // GlobalScope is not tied to the activity, so this coroutine is not cancelled when
                // the screen closes.
                GlobalScope.launch {
                    crashlyticsTestCrash()
                }
                true
            }

            R.id.menu_share -> {
                shareItem()
                true
            }

            R.id.menu_new_folder -> {
                // The boolean chooses between folder mode (true, with NewFolderHandler) and file
                // mode (false, with NewFileHandler).
                DialogHelper.showNewFile(
                    this,
                    true,
                    NewFolderHandler(this)
                )
                true
            }

            R.id.menu_new_file -> {
                DialogHelper.showNewFile(
                    this,
                    false,
                    NewFileHandler(this)
                )
                true
            }

            R.id.menu_prefences -> {
                // Launch settings activity
                startActivityForResult(
                    Intent(
                        this@MainActivity,
                        SettingsActivity::class.java
                    ), PERFERENCES_ACTIVITY
                )
                true
            }

            R.id.menu_about -> {
                DialogHelper.showAbout(this)
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }


    /**
     * On return from settings, preferences are reloaded whatever the resultCode. Then language,
     * theme, swipe actions and the file list are all reapplied. A changed language shows only in a
     * new screen, so the activity is then created again, keeping its folder.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Logs every result, including those for request codes that are passed on to the
        // superclass.
        LoggerHelper.debug("onActivityResult requestCode: $requestCode resultCode: $resultCode")
        when (requestCode) {
            PERFERENCES_ACTIVITY -> {
                // Update preferences
                Objects.loadPreferences()

                // Update languages
                setLanguage(getLocale(Objects.language))
                // The theme is reapplied right after the language, both from the freshly loaded
                // preferences.
                setThemeNightMode(Objects.theme)
                // The settings screen marks a language change with the languageChanged extra; a
                // missing extra or null data counts as no change.
                if (data?.getBooleanExtra("languageChanged", false) == true) {
                    recreate()
                }

                // Update Swipe
                setupSwipeRecycler()

                // Update Recycler
                CoroutineScope(Dispatchers.Default).launch {
                    // Reloads the listing so that a changed showHidden preference takes effect.
                    updateRecyclerItems()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * At the top folder, a first press shows a toast and opens a window of backPressTimeout. A
     * second press within it finishes the activity: presses at 0 s and 2 s close the screen, while
     * presses at 0 s and 4 s only show the toast again. In any folder with a readable parent, back
     * moves one level up and never finishes.
     */
    override fun onBackPressed() {
        LoggerHelper.info("onBackPressed")

        if (!hasParentFile(Objects.currentDirectory)) {

            if (!wasBackJustPressed) {
                LoggerHelper.debug("onBackPressed - wasBackJustPressed = true")
                wasBackJustPressed = true
                NotificationHelper.toastLong(this, R.string.press_back_again)

                // The flag is cleared from a GlobalScope coroutine after the delay, which is not
                // cancelled with the activity.
                GlobalScope.launch {
                    delay(backPressTimeout.toLong())
                    LoggerHelper.debug("onBackPressed - wasBackJustPressed = false")
                    wasBackJustPressed = false
                }
            } else {
                LoggerHelper.info("onBackPressed - finish")
                // finish closes only this activity; the process is left to Android.
                finish()
            }
        } else {
            LoggerHelper.debug("onBackPressed - Up to Parent File!")
            updateRecyclerItemsToParent()
        }
    }

    /**
     * Copy the items and save in Recycler Adapter to future paste action
     */
    fun copyItem() {

        // Check if is there selected files
        if (!recyclerViewAdapter.hasItemsSelected()) {

            NotificationHelper.toastShort(this, R.string.no_selected_file)
            LoggerHelper.info("copyItem no files")
            return
        }

        // Save in cache the selected files
        val cacheItens = recyclerViewAdapter.itemsSelected
        LoggerHelper.info("copyItem qtd files ${cacheItens.size}")
        // Stores the selected list as the copy list. The selection itself is left as it is, and no
        // file is touched until pasteItem or moveSelectedFiles runs.
        recyclerViewAdapter.setItemsCopy(cacheItens)

        // Logs the number of items copied, together with the name of the folder they were copied
        // from.
        sendAnalytics("Copy Item size: ${cacheItens.size}", "Copy", Objects.currentDirectory.name, "copyItem", true)
    }

    /**
     * Paste the saved Items in the Recycled Adapter
     */
    private fun pasteItem(overwrite: Boolean = false) {

        // Check if is there files to be paste
        if (!recyclerViewAdapter.hasItemsInCopy()) {

            NotificationHelper.toastShort(this, R.string.no_copy_file)
            LoggerHelper.info("pasteItem no files in Copy")
            return
        }

        // Get the cached copy items
        val cacheItens = recyclerViewAdapter.itemsInCopy
        // The copying below runs on the calling thread, so a click from the toolbar blocks the
        // main thread until the loop ends.
        LoggerHelper.info("pasteItem qtd files ${cacheItens.size}")

        // Each item in the copy list is tried in turn. After the loop the copy list is emptied
        // whatever failed, and the listing is reloaded.
        for (item in cacheItens) {

            // Copy the item
            val newFileItem = File(Objects.currentDirectory, item.name)
            // Example: /sdcard/A/photo.jpg pasted while in /sdcard/B targets /sdcard/B/photo.jpg.
            // Pasted while still in /sdcard/A, the target is the same path and the item is
            // skipped.
            LoggerHelper.info("paste: ${item.absolutePath} To ${newFileItem.absolutePath}")

            // To copy the file it is necessary that both paths are different
            if (item.path == newFileItem.path) {
                LoggerHelper.info("file already in path! - ${item.path}")
                continue
            }

            try {
                // copyRecursively copies a directory tree, or a single file, and calls this lambda
                // for each failure; the returned action decides whether it goes on.
                item.copyRecursively(newFileItem, overwrite) { file, exception ->
                    val onErrorAction = when (exception) {
                        is FileAlreadyExistsException -> {
                            // With overwrite false, an existing target file arrives here as
                            // FileAlreadyExistsException and is skipped.
                            LoggerHelper.info("Failed to paste file ${file.path} - FileAlreadyExistsException: ${exception.message}")
                            OnErrorAction.SKIP
                        }
                        is NoSuchFileException -> {
                            LoggerHelper.info("Failed to paste file ${file.path} - NoSuchFileException: ${exception.message}")
                            OnErrorAction.SKIP
                        }
                        is AccessDeniedException -> {
                            LoggerHelper.info("Failed to paste file ${file.path} - AccessDeniedException: ${exception.message}")
                            OnErrorAction.TERMINATE
                        }
                        else -> {
                            LoggerHelper.info("Failed to paste file ${file.path} - exception: ${exception.message}")
                            OnErrorAction.SKIP
                        }
                    }

                    // Each failing file gets its own toast, so a tree with many conflicts shows
                    // many toasts.
                    NotificationHelper.toastShort(
                        this,
                        getString(
                            R.string.fail_to_copy_file,
                            file.name
                        )
                    )

                    LoggerHelper.error("Failed to paste file ${file.path} - error: ${exception.message}", exception)
                    // A file that fails is reported and skipped while the rest of the tree is still
                    // copied; a denied access ends this item's copy.
                    onErrorAction
                }
            } catch (e: Exception) {
                // Anything thrown out of copyRecursively for this item is logged, and the loop
                // moves on to the next item.
                LoggerHelper.error("Failed to paste file recursively ${item.path} to ${newFileItem.path} - error: ${e.message}", e)
            }
        }

        // Clear the copy files
        recyclerViewAdapter.setItemsCopy(emptyList<FileXplorer>())

        // The reload runs on Default, and updateRecyclerItems posts the view refresh back to Main.
        CoroutineScope(Dispatchers.Default).launch {
            updateRecyclerItems()
        }

        sendAnalytics("Paste Item size: ${cacheItens.size}", "Paste", Objects.currentDirectory.name, "pasteItem", true)
    }

    /**
     * Asks for confirmation before deleting the selected items; empty selections get a toast
     * instead of a dialog.
     */
    private fun deleteItem() {

        // Check if is there selected files
        if (!recyclerViewAdapter.hasItemsSelected()) {

            NotificationHelper.toastShort(this, R.string.no_selected_file)
            LoggerHelper.info("deleteItem no files")
            return
        }

        // The list is captured before the dialog opens, so confirming deletes what was selected
        // when the button was pressed. DeleteItemCallback deletes only on confirm, and the list
        // is reloaded afterwards.
        val deleteFiles = recyclerViewAdapter.itemsSelected
        LoggerHelper.info("deleteItem qtd files ${deleteFiles.size}")

        //Call Confirmation
        DialogHelper.showDeleteConfirmSelected(
            this,
            callback = DeleteItemCallback(this, deleteFiles, this)
        )
    }

    /**
     * Renames only the first selected item. The toolbar shows rename only for exactly one
     * selection, but this method takes index 0 of any selection.
     */
    private fun renameItem() {

        // Check if is there selected files
        if (!recyclerViewAdapter.hasItemsSelected()) {

            NotificationHelper.toastShort(this, R.string.no_selected_file)
            LoggerHelper.info("renameItem no files")
            return
        }

        val renameFiles = recyclerViewAdapter.itemsSelected
        val renameFile = renameFiles[0]
        LoggerHelper.info("renameItem qtd files ${renameFiles.size} - ${renameFile.absolutePath}")

        // Show rename dialog
        DialogHelper.showRename(
            this,
            renameFile.isDirectory,
            renameFile.name,
            RenameItemHandler(this, renameFile)
        )
    }

    /**
     * Shows properties for the first selected item only, after the same empty-selection check as
     * the other actions.
     */
    private fun propertiesItem() {
        // Check if is there selected files
        if (!recyclerViewAdapter.hasItemsSelected()) {

            NotificationHelper.toastShort(this, R.string.no_selected_file)
            LoggerHelper.info("propertiesItem no files")
            return
        }

        val propertiesFiles = recyclerViewAdapter.itemsSelected
        LoggerHelper.info("propertiesItem qtd selected ${propertiesFiles.size} - ${propertiesFiles[0].absolutePath}")

        // Show properties dialog
        LoggerHelper.debug("Show Properties of ${propertiesFiles[0].name}")
        DialogHelper.showPropertiesFile(this, propertiesFiles[0])
    }

    /**
     * Zips the selection into a new archive in the current folder, then shows a toast, runs
     * compactItemUpdate and reports the event. It suspends until the archive is written.
     */
    suspend fun compactItem() {

        // Check if is there selected files
        if (!recyclerViewAdapter.hasItemsSelected()) {
            NotificationHelper.toastShort(this, R.string.no_selected_file)
            LoggerHelper.info("compactItem no files")
            return
        }

        val compactFiles = recyclerViewAdapter.itemsSelected
        LoggerHelper.info("compactItem qtd selected ${compactFiles.size}")

        // Date Format
        val dateTimeStringFormat =
            SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(
                Date()
            )

        // The name is "zip_" followed by the time in the yyyy-MM-dd_HH-mm-ss pattern, using the
        // default locale, plus ".zip", in the current folder.
        val zipFile =
            FileXplorer(Objects.currentDirectory.absolutePath + File.separator + "zip_" + dateTimeStringFormat + ".zip")
        val compressTask = zipFile.zipAsync(compactFiles)

        // The toast below appears only after zipAsync has finished writing the archive.
        compressTask.await()

        NotificationHelper.toastLong(
            this,
            getString(
                R.string.zip_create,
                zipFile.name
            )
        )

        // compactItemUpdate is launched on the Default dispatcher, separately from this method.
        CoroutineScope(Dispatchers.Default).launch {
            compactItemUpdate()
        }

        sendAnalytics("Compact Item size: ${compactFiles.size} - zip_$dateTimeStringFormat.zip", "Zip", Objects.currentDirectory.name, "compactItem", true)
    }

    /**
     * Unzips into Objects.currentDirectory and tells the user how many items came out. A missing
     * archive returns silently, without a toast.
     */
    suspend fun unCompactItem(fileXplorer: FileXplorer) {

        // Nothing to uncompress if the file does not exist
        if (!fileXplorer.exists()) {
            return
        }

        // The toast is shown before the extraction starts, since extraction can take a while.
        NotificationHelper.toastShort(this, R.string.slow_process_in_progress)

        val unCompressTask = fileXplorer.unzipAsync(Objects.currentDirectory)
        // The awaited value is a count of extracted items, and it is placed into the zip_uncompact
        // message.
        val unCompressQtdItens  = unCompressTask.await()

        NotificationHelper.toastLong(this, getString(R.string.zip_uncompact, unCompressQtdItens))

        // refreshAfterUnCompact is launched on Default and is not awaited.
        CoroutineScope(Dispatchers.Default).launch {
            refreshAfterUnCompact()
        }

        sendAnalytics("Uncompact Item ${fileXplorer.name}", "Zip", Objects.currentDirectory.name, "uncompactItem", true)
    }

    /**
     * Moves the items from the copy list, not the current selection, into destinationDirectory.
     * The work runs in MoveSelectedFilesCoroutine on the IO dispatcher.
     */
    fun moveSelectedFiles(destinationDirectory: FileXplorer, overwrite: Boolean = false) {

        // Check if is there files to be moved
        if (!recyclerViewAdapter.hasItemsInCopy()) {

            NotificationHelper.toastShort(this, R.string.no_move_file)
            LoggerHelper.info("moveSelectedFiles no files")
            return
        }

        // Inside the launch lambda below, this refers to the CoroutineScope, so the activity is
        // captured here first.
        val activity = this

        // The copy list is read before the coroutine starts, so the coroutine gets the items
        // present at the time of the call.
        val moveFiles = recyclerViewAdapter.itemsInCopy

        CoroutineScope(Dispatchers.IO).launch {
            // The activity is passed twice, once for each parameter that needs it, and invoke
            // receives the coroutine's own scope.
            MoveSelectedFilesCoroutine(
                activity,
                moveFiles,
                destinationDirectory,
                overwrite,
                activity
            ).invoke(this)
        }

        // Reported as soon as the move is launched, whatever its outcome.
        sendAnalytics("Move files size: ${moveFiles.size}", "Move", Objects.currentDirectory.name, "moveSelectedFiles", true)
    }

    /**
     * Shares the selected items through a chooser. A single file is sent with ACTION_SEND and
     * several files with ACTION_SEND_MULTIPLE.
     */
    fun shareItem() {
        if (!::recyclerViewAdapter.isInitialized) {
            return;
        }
        // Unlike the other actions, an empty selection returns without a toast.
        if (!recyclerViewAdapter.hasItemsSelected()) {
            return;
        }

        val shareFiles = recyclerViewAdapter.itemsSelected
        LoggerHelper.info("shareItem items selected ${shareFiles.size}")

        val intent: Intent
        if (shareFiles.size > 1) {

            val shareUri: ArrayList<Uri> = ArrayList<Uri>();
            var mimeType: String? = "";
            shareFiles.forEach { file ->
                val uri: Uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(
                        this,
                        packageName + ".fileprovider",
                        file
                    )
                } else {
                    uri = Uri.fromFile(file);
                }
                shareUri.add(uri);
                // Files of different types are shared as "*/*"; so is a type that isn't known.
                val fileType = contentResolver.getType(uri);
                mimeType = if (mimeType == "" || mimeType == fileType) fileType else "*/*";
                if (mimeType.isNullOrEmpty()) {
                    mimeType = "*/*";
                }
                LoggerHelper.info("shareItem (multiple) ${file.absolutePath} - mimeType $mimeType - Uri: ${uri}")
            }

            intent = Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // The URI list is sent as EXTRA_STREAM, together with the single MIME type worked out
            // for the whole batch.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUri);
            intent.setType(mimeType);

        } else {

            val shareFile = shareFiles[0]
            val shareUri: Uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareUri = FileProvider.getUriForFile(
                    this,
                    packageName + ".fileprovider",
                    shareFile
                )
            } else {
                shareUri = Uri.fromFile(shareFile);
            }

            var mimeType = contentResolver.getType(shareUri);
            if (mimeType.isNullOrEmpty()) {
                mimeType = "*/*";
            }

            LoggerHelper.info("shareItem (unique) ${shareFile.absolutePath} - mimeType $mimeType - Uri: ${shareUri}")

            intent = Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            intent.setType(mimeType);
        }

        // The chooser is titled with the share string and is always shown, even when only one app
        // can receive the files.
        startActivity(Intent.createChooser(intent, resources.getText(R.string.share)));

        sendAnalytics("Share Item size: ${shareFiles.size}", "Share", Objects.currentDirectory.name, "shareItem", true)
    }

    // Metodo para iniciar o GA com a informação dos usuários
    private fun initAnalytics() {
        // Sets user properties from device Build fields. The calls run inside a try, so a failure
        // is only logged and start-up goes on.
        try {
            mFirebaseAnalytics.setUserProperty("xplorer_user", Build.USER);
            mFirebaseAnalytics.setUserProperty("xplorer_brand", Build.BRAND);
            mFirebaseAnalytics.setUserProperty("xplorer_device", Build.DEVICE);
            mFirebaseAnalytics.setUserProperty("xplorer_host", Build.HOST);
            mFirebaseAnalytics.setUserProperty("xplorer_id", Build.ID);
            mFirebaseAnalytics.setUserProperty("xplorer_manufacturer", Build.MANUFACTURER);
            mFirebaseAnalytics.setUserProperty("xplorer_model", Build.MODEL);
            mFirebaseAnalytics.setUserProperty("xplorer_product", Build.PRODUCT);
            mFirebaseAnalytics.setUserProperty("xplorer_sdk_int", Build.VERSION.SDK_INT.toString());
            mFirebaseAnalytics.setUserProperty("xplorer_board", Build.BOARD);
            mFirebaseAnalytics.setUserProperty("xplorer_display", Build.DISPLAY);
            mFirebaseAnalytics.setUserProperty("xplorer_hardware", Build.HARDWARE);
            mFirebaseAnalytics.setUserProperty("xplorer_type", Build.TYPE);
            mFirebaseAnalytics.setUserProperty("xplorer_tags", Build.TAGS);

            // The user id joins nine Build fields with underscores.
            val userId = "${Build.HOST}_${Build.ID}_${Build.USER}_${Build.BRAND}_${Build.MODEL}_${Build.VERSION.SDK_INT}_${Build.DEVICE}_${Build.MANUFACTURER}_${Build.PRODUCT}"
            mFirebaseAnalytics.setUserId(userId)
        } catch (e: Throwable) {
            // Errors are logged with their message and exception, and are not rethrown.
            LoggerHelper.error("initAnalytics error: ${e.message}", e)
        }
    }

    // Metodo para enviar acoes do usuario para o GA
    fun sendAnalytics(content: String, contentType: String, name: String, method: String, success: Boolean) {
        // Returns early if called before onCreate has assigned mFirebaseAnalytics.
        if (!::mFirebaseAnalytics.isInitialized) {
            LoggerHelper.info("sendAnalytics not initialized!")
            return
        }

        try {
            // The timestamp uses the same pattern as the zip names and is sent as start_date.
            val dateTimeString = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(Date())

            val bundle = Bundle()
            // The success flag is stored as a Long: 1 for success, 0 for failure.
            bundle.putLong("success", if (success) 1L else 0L)
            bundle.putString("item_name", name);
            bundle.putString("content", content);
            bundle.putString("content_type", contentType);
            bundle.putString("method", method);
            bundle.putString("screen_name", "Main");
            bundle.putString("screen_class", "MainActivity")
            bundle.putString("start_date", dateTimeString)

            // Every action is logged under the single SELECT_CONTENT event; the bundle's method,
            // content_type and item_name tell the actions apart.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

            LoggerHelper.info("sendAnalytics - $success - $method - $name - $content")
        } catch (e: Throwable) {
            // A logging failure is written to the log only, so analytics never interrupts the
            // action being reported.
            LoggerHelper.error("sendAnalytics error: ${e.message}", e)
        }
    }
}
