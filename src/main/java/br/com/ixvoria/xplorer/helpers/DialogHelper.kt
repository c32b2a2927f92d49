/*
 * Builds and shows the app's dialogs: an error message, the about screen, a crash-feedback form,
 * file properties, delete confirmations, new-file and rename prompts, a directory picker and a
 * progress dialog. Each method inflates its own layout through the context's LayoutInflater, fills
 * the views, wires button listeners and reports the user's choice through a callback instead of a
 * return value. Only createProgress returns its dialog, unshown, so the caller decides when to
 * show it. The directory picker shares state with the rest of the app through Objects: it reads
 * currentDirectory, currentListFiles and showHidden and overwrites currentDirectoryOperation.
 * Icons and file sizes are loaded inside runBlocking, so the calling thread waits for them before
 * the dialog appears.
 */
package br.com.ixvoria.xplorer.helpers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixvoria.xplorer.Objects
import br.com.ixvoria.xplorer.R
import br.com.ixvoria.xplorer.adapters.FileAdapter
import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.extensions.getIcon

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object DialogHelper {
    //Show dialog error
    fun showError(
        context: Context,
        message: String,
        ex: Throwable,
        showStackTrace: Boolean = false
    ) {
        // Uses the stock Material dialog rather than an inflated layout, so title, message and the
        // single dismiss button come from the builder.
        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle(R.string.dialog_error_title)
        builder.setPositiveButton(
            R.string.dialog_error_positive_button
        ) { di, _ -> di.dismiss() }

        // With showStackTrace set, each stack frame is appended on its own CRLF-terminated line
        // after a blank separator. For example, two frames A and B turn "Failed" into
        // "Failed\r\nA\r\nB\r\n". With the flag off, or with an empty trace, the message is shown
        // unchanged.
        var messageCustom = message
        if (showStackTrace) {
            val tmp = ex.stackTrace
            var stackTrace = ""

            if (tmp.isNotEmpty()) {
                for (st in tmp) {
                    stackTrace += "$st\r\n"
                }

                if (stackTrace.isNotEmpty()) {
                    messageCustom += "\r\n$stackTrace"
                }
            }
        }

        builder.setMessage(messageCustom)

        builder.create().show()
    }

    /**
     * The donation button only shows a toast and leaves the dialog open; only the close button
     * dismisses it.
     */
    fun showAbout(context: Context) {
        val builder = MaterialAlertDialogBuilder(context)
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_about, null)

        builder.setView(view)

        // The dialog is created before the listeners are attached so that the close handler can
        // capture it and dismiss it.
        val dialog = builder.create()

        view.findViewById<MaterialButton>(R.id.btnDonation).setOnClickListener {
            LoggerHelper.debug("DialogHelper.showAbout btnDonation.click")
            NotificationHelper.toastShort(context, R.string.donation)
        }

        view.findViewById<MaterialButton>(R.id.btnClose).setOnClickListener {
            LoggerHelper.debug("DialogHelper.showAbout btnClose.click")
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Collects free-text feedback after a previous crash. The text typed into txtDetails goes only
     * to LoggerHelper.custom.
     */
    fun showAlertCrash(context: Context) {
        val builder = MaterialAlertDialogBuilder(context)
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_previous_crash, null)

        builder.setView(view)

        val dialog = builder.create()

        view.findViewById<MaterialButton>(R.id.btnSendDetails).setOnClickListener {
            // The field is looked up inside the click handler, so the text read is the text
            // present at the moment of the click.
            val detail = view.findViewById<TextInputEditText>(R.id.txtDetails)
            LoggerHelper.custom("CRASH DIALOG DETAILS => ${detail.text}")

            NotificationHelper.toastShort(context, R.string.thanks_feedback)
            dialog.dismiss()
        }

        view.findViewById<MaterialButton>(R.id.btnClose).setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Fills the properties layout from a FileXplorer: icon, name, path, read/write/execute flags,
     * size or item count, and last-modified date.
     */
    fun showPropertiesFile(context: Context, file: FileXplorer) {
        val builder = MaterialAlertDialogBuilder(context)
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.file_properties, null)

        builder.setView(view)

        val dialog = builder.create()

        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val txtName = view.findViewById<MaterialTextView>(R.id.txtName)
        val txtPath = view.findViewById<MaterialTextView>(R.id.txtPath)
        val txtPermission = view.findViewById<MaterialTextView>(R.id.txtPermission)
        val txtSize = view.findViewById<MaterialTextView>(R.id.txtSize)
        val txtModificationDate = view.findViewById<MaterialTextView>(R.id.txtDateModification)

        // getIcon runs on Dispatchers.Default, but runBlocking makes the caller's thread wait for
        // the bitmap. The dialog is therefore shown only after the icon has been produced.
        runBlocking {
            imgIcon.setImageBitmap(
                withContext(CoroutineScope(Dispatchers.Default).coroutineContext) {
                    LoggerHelper.debug("showDialogProperties - getIcon(${file.name})")
                    return@withContext context.getIcon(file)
                }
            )
        }

        txtName.text = file.name
        txtPath.text = context.getString(R.string.properties_path, file.path)

        // The three permission checks are passed as Boolean format arguments, so the string
        // resource decides how true and false are written.
        txtPermission.text = context.getString(
            R.string.permissions_info_dialog,
            file.canRead(),
            file.canWrite(),
            file.canExecute()
        )

        // For a regular file, the byte length is passed to calculateFileSizeAsync, the result is
        // awaited in a blocking call and then put into properties_size. For anything else, the
        // entry count from list() is used. A null list, as returned for an unreadable directory,
        // becomes 0. The count is both the plural quantity and the format argument: 3 entries
        // select the plural form for 3 and print 3.
        val size = if (file.isFile) {
            runBlocking {
                calculateFileSizeAsync(file.length()).await()
            }.run {
                context.getString(R.string.properties_size, this)
            }
        } else {
            (file.list()?.size ?: 0)
                .let {
                    context.resources.getQuantityString(
                        R.plurals.properties_quantity_of_items,
                        it,
                        it
                    )
                }
        }

        txtSize.text = size

        // The safe call skips the date if the layout has no txtDateModification. formatDate turns
        // the epoch-millisecond timestamp into the text shown.
        txtModificationDate?.text = context.getString(
            R.string.properties_modification_date,
            formatDate(file.lastModified())
        )

        // The close listener is attached only if the button exists in the layout.
        view.findViewById<MaterialButton>(R.id.btnClose)?.run {
            setOnClickListener {
                LoggerHelper.debug("showDialogProperties btnClose.click")
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Asks before deleting one file or directory. The callback gets true from confirm and false
     * from cancel, always before the dismiss. Closing the dialog in any other way, such as back or
     * a touch outside, invokes no callback.
     */
    fun showDeleteConfirm(
        context: Context,
        file: FileXplorer,
        callback: (Boolean) -> Unit
    ) {
        // A directory and a file get different messages and icons; both messages take the file
        // name as their format argument.
        val textMessage = if (file.isDirectory)
            R.string.confirm_delete_directory
        else
            R.string.confirm_delete_file

        val imgResource = if (file.isDirectory)
            R.mipmap.directory
        else
            R.mipmap.file

        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_confirm_message, null)

        val dialog = MaterialAlertDialogBuilder(context).setView(view)
            .create()

        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val txtInfo = view.findViewById<MaterialTextView>(R.id.txtInfo)
        val txtMessage = view.findViewById<MaterialTextView>(R.id.txtMessage)

        imgIcon.contentDescription = context.getString(R.string.confirm_delete)
        imgIcon.setImageResource(imgResource)
        txtInfo.text = context.getString(R.string.confirm_delete)
        txtMessage.text = context.getString(textMessage, file.name)

        // The callback runs before dismiss, so work started inside it begins while the dialog is
        // still on screen.
        view.findViewById<MaterialButton>(R.id.btnConfirm).setOnClickListener {
            LoggerHelper.debug("showDeleteConfirmSelected btnConfirm.click")
            callback(true)
            dialog.dismiss()
        }

        view.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            LoggerHelper.debug("showDeleteConfirmSelected btnCancel.click")
            callback(false)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Same confirm layout as showDeleteConfirm, used for several selected items. It shows the
     * launcher icon and a fixed message, with no file names.
     */
    fun showDeleteConfirmSelected(context: Context, callback: (Boolean) -> Unit) {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_confirm_message, null)

        val dialog = MaterialAlertDialogBuilder(context).setView(view)
            .create()

        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val txtInfo = view.findViewById<MaterialTextView>(R.id.txtInfo)
        val txtMessage = view.findViewById<MaterialTextView>(R.id.txtMessage)

        imgIcon.contentDescription = context.getString(R.string.confirm_delete)
        imgIcon.setImageResource(R.mipmap.ic_launcher)
        txtInfo.text = context.getString(R.string.confirm_delete)
        txtMessage.text = context.getString(R.string.confirm_delete_selected)

        view.findViewById<MaterialButton>(R.id.btnConfirm).setOnClickListener {
            LoggerHelper.debug("showDeleteConfirmSelected btnConfirm.click")
            callback(true)
            dialog.dismiss()
        }

        view.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            LoggerHelper.debug("showDeleteConfirmSelected btnCancel.click")
            callback(false)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Asks for the name of a new file or folder. isDirectory only changes the icon and the labels.
     * Create passes the raw field text to the callback, which can be empty or contain any
     * characters, because nothing here checks it. Cancel closes the dialog without invoking the
     * callback.
     */
    fun showNewFile(context: Context, isDirectory: Boolean, callback: (String) -> Unit) {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_new_file, null)

        val dialog = MaterialAlertDialogBuilder(context).setView(view)
            .create()

        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val txtInfo = view.findViewById<MaterialTextView>(R.id.txtInfo)
        val txtName = view.findViewById<TextInputEditText>(R.id.txtName)

        if (isDirectory) {
            imgIcon.contentDescription = context.getString(R.string.new_folder)
            imgIcon.setImageResource(R.mipmap.directory)
            txtInfo.text = context.getString(R.string.new_folder)
        } else {
            imgIcon.contentDescription = context.getString(R.string.new_file)
            imgIcon.setImageResource(R.mipmap.file)
            txtInfo.text = context.getString(R.string.new_file)
        }

        view.findViewById<MaterialButton>(R.id.btnCreate).setOnClickListener {
            LoggerHelper.debug("showNewFile btnCreate.click")
            callback(txtName.text.toString())
            dialog.dismiss()
        }

        view.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            LoggerHelper.debug("showNewFile btnCancel.click")
            dialog.dismiss()
        }

        // The window exists once create() has run; SOFT_INPUT_STATE_VISIBLE asks for the keyboard
        // to open when the dialog gains focus.
        dialog.window?.run {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        dialog.show()
    }

    /**
     * Works like showNewFile but opens with the field pre-filled with the current name. Confirm
     * passes the edited text even when it is unchanged, and cancel never invokes the callback.
     */
    fun showRename(
        context: Context,
        isDirectory: Boolean,
        name: String,
        callback: (String) -> Unit
    ) {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_rename, null)

        val dialog = MaterialAlertDialogBuilder(context).setView(view)
            .create()

        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val txtInfo = view.findViewById<MaterialTextView>(R.id.txtInfo)
        val txtName = view.findViewById<TextInputEditText>(R.id.txtName)

        if (isDirectory) {
            imgIcon.contentDescription = context.getString(R.string.rename_folder)
            imgIcon.setImageResource(R.mipmap.directory)
            txtInfo.text = context.getString(R.string.rename_folder)
        } else {
            imgIcon.contentDescription = context.getString(R.string.rename_file)
            imgIcon.setImageResource(R.mipmap.file)
            txtInfo.text = context.getString(R.string.rename_file)
        }

        txtName.setText(name)

        view.findViewById<MaterialButton>(R.id.btnConfirm).setOnClickListener {
            LoggerHelper.debug("showRename btnConfirm.click")
            callback(txtName.text.toString())
            dialog.dismiss()
        }

        view.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            LoggerHelper.debug("showRename btnCancel.click")
            dialog.dismiss()
        }

        dialog.window?.run {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        dialog.show()
    }

    /**
     * A directory picker that browses independently of the main view. Its position lives in
     * Objects.currentDirectoryOperation, and fileSelected mirrors it for the confirm button.
     * Confirm returns the directory last navigated to, and cancel returns null.
     */
    fun showFileListDirectory(
        context: Context,
        subTitleOperation: String,
        callback: (FileXplorer?) -> Unit
    ) {
        // The browse position is reset to the main view's directory on every open, so any earlier
        // picker position is discarded.
        Objects.currentDirectoryOperation = Objects.currentDirectory
        var fileSelected: FileXplorer? = Objects.currentDirectoryOperation

        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_list_file, null)

        val dialog = MaterialAlertDialogBuilder(context).setView(view)
            .create()

        val txtSubTitle = view.findViewById<MaterialTextView>(R.id.txtSubTitle)
        val btnConfirm = view.findViewById<MaterialButton>(R.id.btnConfirm)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btnCancel)
        val btnUpToParent = view.findViewById<MaterialButton>(R.id.btnUpToParent)
        val recyclerOperation = view.findViewById<RecyclerView>(R.id.recyclerOperation)

        txtSubTitle.text = subTitleOperation

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter starts with the main view's current listing, so the first entries shown are
        // those of currentDirectory. Clicks on files are ignored and only directories navigate.
        // The second lambda is a no-op handler.
        val adapter = FileAdapter(
            context,
            Objects.currentListFiles,
            { item ->
                LoggerHelper.info(
                    "showFileListDirectory onItemClick ${item.path} - isDirectory ${item.isDirectory}"
                )

                if (item.isDirectory) {
                    Objects.currentDirectoryOperation = item

                    //Sync the current directory
                    fileSelected = Objects.currentDirectoryOperation

                    // The new directory is listed on Dispatchers.IO, respecting
                    // Objects.showHidden, and the result replaces the adapter's items through
                    // updateItems. The launch returns at once, so the list fills later while
                    // fileSelected already points at the new directory.
                    CoroutineScope(Dispatchers.IO).launch {
                        val files = getListFileAsync(
                            Objects.currentDirectoryOperation,
                            Objects.showHidden
                        ).await()

                        recyclerOperation.adapter?.run {
                            (this as FileAdapter).updateItems(files)
                        }

                        LoggerHelper.info("showFileListDirectory - items ${files.size}")
                    }
                }
            }
        ) { _, _ -> }
        // The RecyclerView is told that content changes do not alter its own size, so it can skip
        // relayout when updateItems swaps the list.
        recyclerOperation.setHasFixedSize(true)
        recyclerOperation.layoutManager = layoutManager
        recyclerOperation.adapter = adapter

        //Go up to parent directory
        btnUpToParent.setOnClickListener {
            LoggerHelper.info(
                "showFileListDirectory btnUpToParent.click - current ${Objects.currentDirectoryOperation.path}"
            )

            // parentFile is null at the filesystem root. A parent that is missing, is not a
            // directory or cannot be read leaves the position unchanged and only shows a toast.
            val parent = Objects.currentDirectoryOperation.parentFile

            if (parent != null && parent.exists() && parent.isDirectory && parent.canRead()) {
                LoggerHelper.info("showFileListDirectory btnUpToParent.click - parent ${parent.path}")

                // parentFile is a plain File, so it is wrapped with toFileXplorer before being
                // stored in the shared position.
                Objects.currentDirectoryOperation = parent.toFileXplorer()

                //Sync the current directory
                fileSelected = Objects.currentDirectoryOperation

                CoroutineScope(Dispatchers.IO).launch {
                    val files = getListFileAsync(
                        Objects.currentDirectoryOperation,
                        Objects.showHidden
                    ).await()

                    recyclerOperation.adapter?.run {
                        (this as FileAdapter).updateItems(files)
                    }

                    LoggerHelper.info("showFileListDirectory btnUpToParent.click - items ${files.size}")
                }
            } else {
                NotificationHelper.toastShort(context, R.string.no_permission_to_read)
            }
        }

        // Confirm can be pressed before the background listing finishes. fileSelected is updated
        // synchronously on navigation, so the directory returned is still the one chosen.
        btnConfirm.setOnClickListener {
            callback(fileSelected)
            dialog.dismiss()
        }

        btnCancel.setOnClickListener {
            callback(null)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Builds a progress dialog with every text cleared and both bars at 0, and returns it without
     * showing it. The caller shows the dialog and updates its views.
     */
    fun createProgress(
        context: Context,
        showProgress2: Boolean,
        callbackCancel: () -> Unit
    ): AlertDialog {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_progress, null)

        val dialog = MaterialAlertDialogBuilder(context).setView(view)
            .create()

        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val txtInfo = view.findViewById<MaterialTextView>(R.id.txtInfo)
        val txtMessage = view.findViewById<MaterialTextView>(R.id.txtMessage)
        val txtMessage2 = view.findViewById<MaterialTextView>(R.id.txtMessage2)
        val progress = view.findViewById<ProgressBar>(R.id.progressBar)
        val progress2 = view.findViewById<ProgressBar>(R.id.progressBar2)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btnCancel)

        imgIcon.setImageResource(R.mipmap.ic_launcher)
        txtInfo.text = ""
        txtMessage.text = ""
        txtMessage2.text = ""
        progress.progress = 0
        progress2.progress = 0

        // Without showProgress2, the second message and bar are GONE and take no space in the
        // layout.
        if(!showProgress2) {
            txtMessage2.visibility = View.GONE
            progress2.visibility = View.GONE
        }

        // Cancel runs callbackCancel first and then dismisses, so the caller can stop its work
        // while the dialog is still attached.
        btnCancel.setOnClickListener {
            callbackCancel()
            dialog.dismiss()
        }

        return dialog
    }
}
