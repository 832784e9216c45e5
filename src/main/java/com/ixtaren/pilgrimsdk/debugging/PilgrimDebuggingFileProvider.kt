/*
 * A FileProvider whose helpers put files in a "shared" folder under the app's external files
 * directory. It turns those files into content Uris under the authority packageName plus a fixed
 * suffix. createSharedFile refuses names that already exist, while copyToFileProvider overwrites.
 */
package com.ixtaren.pilgrimsdk.debugging

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

internal class PilgrimDebuggingFileProvider : FileProvider() {

    companion object {

        fun createSharedFile(context: Context, name: String): File? {
            val folder = File(context.getExternalFilesDir(null), "shared")
            val newFile = File(folder, name)

            return if (newFile.create()) {
                newFile
            } else {
                null
            }
        }

        @Throws(IOException::class)
        fun copyToFileProvider(context: Context, file: File, db: String): File {
            val folder = File(context.getExternalFilesDir(null), "shared")

            // copyTo creates the shared folder if needed and replaces any earlier copy with the
            // same name.
            return file.copyTo(File(folder, db), overwrite = true)
        }

        fun getUriForFile(context: Context, file: File): Uri {
            // FileProvider throws IllegalArgumentException when this authority is not registered
            // or the file lies outside its configured paths.
            return getUriForFile(context, "${context.packageName}.pilgrimsdk.debugging.log.email.provider", file)
        }
    }

}
