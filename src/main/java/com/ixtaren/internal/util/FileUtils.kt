/*
 * Reads and writes text and JSON files by name under the app's files or cache folder. JSON goes
 * through Fson with a TypeToken. An absent file reads as empty only when mustExist is false.
 */
package com.ixtaren.internal.util

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixtaren.internal.api.Fson
import java.io.File

/**
 * The SDK's files: mode 0 keeps them in the app's files folder, mode 1 in its cache folder.
 */
object FileUtils {
    /**
     * Any mode other than 1 selects the files folder.
     */
    private fun file(context: Context, name: String, mode: Int = 0): File =
        File(if (mode == 1) context.cacheDir else context.filesDir, name)

    @JvmStatic
    fun <T> readJson(context: Context, name: String, mode: Int, type: TypeToken<T>, mustExist: Boolean): T? {
        val text = readFile(context, name, mode, false, mustExist)
        // An absent file with mustExist false, or an empty file, gives null without parsing.
        return if (text.isEmpty()) null else Fson.fromJson(text, type)
    }

    @JvmStatic
    fun <T> writeObject(context: Context, name: String, mode: Int, value: T, type: TypeToken<T>) {
        writeFile(context, name, mode, Fson.toJson(value, type), false)
    }

    /** An absent file reads as empty text unless mustExist. */
    @JvmStatic
    fun readFile(context: Context, name: String, mode: Int, deleteAfterRead: Boolean, mustExist: Boolean): String {
        val file = file(context, name, mode)
        // With mustExist true, an absent file reaches readText, which throws
        // FileNotFoundException.
        if (!file.exists() && !mustExist) return ""
        val text = file.readText()
        // The file is deleted only after its text was read, and the result of the delete is
        // ignored.
        if (deleteAfterRead) file.delete()
        return text
    }

    @JvmStatic
    fun writeFile(context: Context, name: String, mode: Int, content: String, append: Boolean) {
        val file = file(context, name, mode)
        if (append) file.appendText(content) else file.writeText(content)
    }

    /**
     * delete removes from the files folder and deleteFile from the cache folder; both return false
     * when nothing was deleted.
     */
    @JvmStatic
    fun delete(context: Context, name: String): Boolean = file(context, name).delete()

    @JvmStatic
    fun deleteFile(context: Context, name: String): Boolean = file(context, name, 1).delete()
}
