package com.oblaro.academiarru.Helpers

import java.text.DecimalFormat

/**
 * Sizes of the documents the user uploads. Kotlin with a companion object: the screens import
 * FileCompressHelper.Companion.getReadableFileSize, and call FileCompressHelper.getReadableFileSize.
 */
class FileCompressHelper {
    companion object {
        private val UNITS = arrayOf("B", "KB", "MB", "GB")

        /** A size as people read it: "512 B", "1.5 KB", "2 MB". */
        @JvmStatic
        fun getReadableFileSize(size: Long): String {
            if (size <= 0) {
                return "0 B"
            }
            // The unit is the whole power of 1024, capped at GB. For example, 1536 gives 1, so
            // 1536 / 1024 prints "1.5 KB", and 5 TB shows as "5,120 GB".
            val unit = minOf((Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt(), UNITS.size - 1)
            // At most one decimal, grouped by the device locale. For example, 1048575 B is
            // 1023.999 KB and prints "1,024 KB".
            return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, unit.toDouble())) + " " + UNITS[unit]
        }
    }
}
