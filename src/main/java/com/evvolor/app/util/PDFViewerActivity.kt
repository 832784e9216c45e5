/*
 * Shows a local PDF with a title, a back button and a share action. openPDFViewer reports the
 * screen to Segment and packs the title, path and delete flag into intent extras, which onCreate
 * reads back. Sharing passes the file to other apps as a FileProvider content URI with temporary
 * read permission. If the delete flag is set, onDestroy empties the file's folder, except when the
 * activity is being recreated for a configuration change.
 */
package com.evvolor.app.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.github.barteksc.pdfviewer.PDFView
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.core.dictionary.DictionaryTextView
import java.io.File
import evvolor.com.widgets.EvvolorImageView

class PDFViewerActivity :
    EvvolorActivity(R.layout.activity_pdf_viewer) {

    override val TAG: String = "PDFViewerActivity"

    private var pathFile :String? = null
    /**
     * Comes from the DELETE_FOLDER extra; when true, onDestroy deletes the files in the PDF's
     * parent folder.
     */
    private var deleteFolder = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pdfView = findViewById<PDFView>(R.id.idPDFView)
        this.pathFile = intent.getStringExtra("PATH_FILE")
        deleteFolder = intent.getBooleanExtra("DELETE_FOLDER", false)

        intent.getStringExtra("TITLE")?.let {
            findViewById<DictionaryTextView>(R.id.titlePdf).text = it
        }

        pathFile?.let {
            val pdfFile = File(it)
            // Load the PDF from the file
            pdfView.fromFile(pdfFile).load()

            // Set click listener for sharing the file
            val shareButton = findViewById<EvvolorImageView>(R.id.shareBtn)
            shareButton.setOnClickListener {
                // The authority is the package name plus ".provider", so a FileProvider must be
                // declared under that authority, or getUriForFile throws.
                val uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", pdfFile)

                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "application/pdf"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(shareIntent, "Share File"))
            }
        }

        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isChangingConfigurations check keeps a rotation from deleting the file that the
        // recreated activity is about to load.
        if(deleteFolder && !isChangingConfigurations){
            deleteAllContentFolder(pathFile)
        }
    }
    private fun deleteAllContentFolder(path:String?) {
        path?.let {
            // A path with no parent becomes an empty path, and a File for it does not exist, so
            // nothing is deleted.
            val parentDirectoryPath = File(it).parent ?: ""
            val directory = File(parentDirectoryPath)

            if (directory.exists() && directory.isDirectory) {
                // Only direct children go; File.delete fails on a non-empty directory, so
                // subfolders are removed only if they are already empty.
                directory.listFiles()?.forEach { file ->
                    file.delete()
                }
            }
        }
    }

    companion object {
        fun openPDFViewer(
            context: Context,
            title: String?,
            pathFile: String,
            deleteFile: Boolean,
            screenName: String
        ) {
            Segment.reportScreen(
                screenName
            )
            val intent = Intent(context, PDFViewerActivity::class.java)
            title?.let {
                intent.putExtra("TITLE", it)
            }
            intent.putExtra("PATH_FILE", pathFile)
            intent.putExtra("DELETE_FOLDER", deleteFile)
            context.startActivity(intent)
        }
    }
}
