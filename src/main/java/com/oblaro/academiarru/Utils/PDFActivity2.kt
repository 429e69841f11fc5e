package com.oblaro.academiarru.Utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import com.oblaro.academiarru.R
import com.oblaro.academiarru.databinding.PdfActivity2Binding
import java.io.File

/**
 * Shows a downloaded PDF (extra filePath, a local path): the toolbar titled with the extra
 * screenName in the colour of the extra headerColor (a colour resource), and the document's pages
 * one under the other, each drawn by PdfRenderer as wide as the screen. A file that can't be read
 * as a PDF shows a toast and closes the screen.
 */
class PDFActivity2 : BaseActivity() {

    private lateinit var binding: PdfActivity2Binding
    private val TAG = "PDFActivity2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PdfActivity2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        ProjectUtils.showLog(TAG, "onCreate")

        // With no screenName extra, the title is empty.
        binding.includeTB.groupToolbar.title = intent.getStringExtra("screenName") ?: ""
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // With no headerColor extra, the toolbar takes colorPrimary.
        setScreenThemeColor(intent.getIntExtra("headerColor", R.color.colorPrimary), binding.includeTB.groupToolbar)

        try {
            // With no filePath extra, File("") cannot be opened. That failure lands in the catch,
            // which shows a toast and closes the screen.
            showPages(File(intent.getStringExtra("filePath") ?: ""))
        } catch (e: Exception) {
            ProjectUtils.showLog(TAG, "" + e.message)
            ProjectUtils.showLong(this, getString(R.string.something_went_wrong))
            finish()
        }
    }

    private fun showPages(file: File) {
        val width = resources.displayMetrics.widthPixels
        // Closing runs in reverse order: the renderer closes before its descriptor.
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                for (i in 0 until renderer.pageCount) {
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next opens. Height keeps the page's proportions: a 612x792 page
                    // on a 1080-pixel screen becomes 1080x1397.
                    renderer.openPage(i).use { page ->
                        val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                        // Pages are drawn on white: PdfRenderer leaves unpainted areas transparent.
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        val image = ImageView(this)
                        image.adjustViewBounds = true
                        image.setImageBitmap(bitmap)
                        binding.llPages.addView(image, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up behaves exactly like back, including the slide-back animation.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Set after super.onBackPressed, so it applies to this screen's closing.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }
}
