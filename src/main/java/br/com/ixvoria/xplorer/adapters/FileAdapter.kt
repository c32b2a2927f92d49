/*
 * Shows a list of FileXplorer entries in a RecyclerView and binds each row's icon, name, date,
 * item count or size, and selection colour. The listFiles field drives both row binding and the
 * selection queries. updateItems replaces that list and then asks the view to redraw every row. A
 * second list, listInCopy, is only stored and read back, and it never affects how rows are drawn.
 * Clicks and long clicks pass the row's FileXplorer to the two callbacks given at construction.
 */
package br.com.ixvoria.xplorer.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixvoria.xplorer.R
import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.extensions.getIcon
import br.com.ixvoria.xplorer.helpers.calculateFileSizeAsync
import br.com.ixvoria.xplorer.helpers.formatDate
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class FileAdapter(
    private val context: Context,
    private var listFiles: List<FileXplorer>,
    private val onItemClick: (FileXplorer) -> Unit,
    private val onItemLongClick: (View, FileXplorer) -> Unit
) : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {
    /**
     * Holds the entries marked for copying; it starts empty, so hasItemsInCopy returns false until
     * setItemsCopy is called.
     */
    private var listInCopy: List<FileXplorer> = emptyList()


    class FileViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.filelistitem, parent, false)
        return FileViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listFiles.size
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = listFiles[position]

        // Conta os itens da pasta e define o ícone padrão
        val itemCount = file.list()?.size ?: 0
        var icon = R.mipmap.directory

        if (file.isFile) {
            icon = R.mipmap.file
        }

        // Lowercasing makes the apk check case-insensitive, so a name such as "App.APK" takes the
        // getIcon branch.
        val extension = file.extension.lowercase(Locale.getDefault())
        if (extension.endsWith("apk")) {
            val iconApk: Bitmap = context.getIcon(file)
            holder.itemView.findViewById<ImageView>(R.id.icon).setImageBitmap(iconApk)
        } else if (file.isDirectory) {
            holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(icon)
        } else {
            // Any other file goes through Glide, which shows the file as an image when it can load
            // it and shows the generic file icon on error.
            Glide.with(context)
                .load(file)
                .error(icon)
                .into(holder.itemView.findViewById<ImageView>(R.id.icon))
        }

        // A name longer than 30 characters keeps its first 30 and gets "..." appended, so a
        // 40-character name is shown as 33 characters.
        val name =
            if (file.name.length > 30) "${file.name.substring(0, 30)}..." else file.name
        holder.itemView.findViewById<MaterialTextView>(R.id.textLine1).text = name
        if (holder.itemView.findViewById<MaterialTextView>(R.id.textLine1).text.isNullOrEmpty()) {
            holder.itemView.findViewById<MaterialTextView>(R.id.textLine1).text =
                holder.itemView.context.getString(R.string.file_no_name)
        }

        holder.itemView.findViewById<MaterialTextView>(R.id.textLine2).text =
            formatDate(file.lastModified())

        if (file.isDirectory) {
            // itemCount comes from file.list(), which returns null when the folder cannot be
            // listed, so such folders show the zero form of the plural.
            val quantity = holder.itemView.context.resources.getQuantityString(
                R.plurals.quantity_of_items, itemCount, itemCount
            )
            holder.itemView.findViewById<MaterialTextView>(R.id.textLine3).text = quantity
        } else {
            // runBlocking makes binding wait for the formatted size, so the third line is filled
            // in before this method returns.
            val sizeFile = runBlocking {
                calculateFileSizeAsync(file.length()).await()
            }
            holder.itemView.findViewById<MaterialTextView>(R.id.textLine3).text = sizeFile
        }

        val backgroundColor = if (file.isSelected) Color.GREEN else Color.WHITE
        holder.itemView.setBackgroundColor(backgroundColor)

        holder.itemView.setOnClickListener {
            onItemClick(file)
        }

        // Returning true marks the long click as consumed.
        holder.itemView.setOnLongClickListener { view ->
            onItemLongClick(view, file)
            true
        }

        // Because this call comes last, the colour resource picked from the selection state is the
        // background that stays on the row.
        holder.itemView.setBackgroundColor(
            context.getColor(
                if (file.isSelected) R.color.item_selected else R.color.background
            )
        )
    }

    fun updateItems(newListFiles: List<FileXplorer>) {
        listFiles = newListFiles
        // notifyDataSetChanged runs on the main dispatcher, but listFiles has already been
        // replaced before the redraw is posted.
        CoroutineScope(Dispatchers.Main).launch {
            notifyDataSetChanged()
        }
    }

    fun item(position: Int): FileXplorer? {
        // A position at or past the end returns null instead of throwing.
        return if (listFiles.size > position) {
            listFiles[position]
        } else {
            null
        }
    }

    fun hasItemsSelected(): Boolean {
        // Selection is read from each entry's own isSelected flag, so selection state lives in the
        // FileXplorer objects and not in the adapter.
        return listFiles.any { it.isSelected }
    }

    /**
     * The list is rebuilt on every read and keeps the entries in listFiles order.
     */
    val itemsSelected: List<FileXplorer>
        get() = listFiles.filter { it.isSelected }

    fun setItemsCopy(copyItems: List<FileXplorer>) {
        listInCopy = copyItems
    }

    fun hasItemsInCopy(): Boolean {
        return listInCopy.isNotEmpty()
    }

    val itemsInCopy: List<FileXplorer>
        get() = listInCopy
}
