/*
 * Shows a pass as a QR code with its address and validity dates, and lets the user share a
 * composed image of it. onCreate reads the text, address and dates from the launching Intent,
 * encodes the text with ZXing into a bit matrix and copies it pixel by pixel into a bitmap. The
 * Compose screen displays that bitmap and hands it to shareImage. shareImage redraws it on a
 * taller canvas with the captions, writes a JPEG to the cache directory and offers it through a
 * FileProvider URI in a share chooser.
 */
package kz.mirevel.bureau.screens.qr

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

import java.io.File
import java.io.FileOutputStream
import java.util.Date

import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.theme.BuroTheme
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils

class PassQrGenerateActivity : ComponentActivity() {
    companion object {
        /**
         * Requested width and height of the QR matrix in pixels; shareImage also sizes its canvas
         * from it, adding 200 pixels of height for the captions.
         */
        const val QR_SIZE = 1024

        /**
         * Intent extra keys the launching screen must use; the text to encode travels in
         * Intent.EXTRA_TEXT instead.
         */
        const val ADDRESS = "ADDRESS"
        const val LIFE_TYPE = "LIFE_TYPE"
        const val START = "START"
        const val END = "END"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing text or address becomes an empty string rather than null.
        val qrText = intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
        val address = intent.getStringExtra(ADDRESS) ?: ""
        // LIFE_TYPE and START are cast to non-null types, so launching without them throws; END
        // may be absent and is then null.
        val lifeType = intent.getSerializableExtra(LIFE_TYPE) as PassLifeType
        val start = intent.getSerializableExtra(START) as Date
        val end = intent.getSerializableExtra(END) as Date?

        val writer = QRCodeWriter()
        try {
            // Asks ZXing to encode the text as UTF-8 so non-ASCII characters survive in the code.
            val encodeHintTypeMap = mapOf<EncodeHintType, Any>(EncodeHintType.CHARACTER_SET to "UTF-8".lowercase())
            val bitMatrix = writer.encode(qrText, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, encodeHintTypeMap)
            // Width and height are read back from the matrix rather than assumed to equal QR_SIZE.
            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // Set modules become black and the rest white, one setPixel call per pixel,
                    // about a million for 1024 by 1024.
                    bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }

            // Reached only if encoding succeeded; the bitmap is captured both by the image and by
            // the share callback.
            setContent {
                BuroTheme {
                    Scaffold(
                        topBar = {
                            TopAppBar(
                                title = { },
                                navigationIcon = {
                                    IconButton(onClick = { finish() }) {
                                        Icon(
                                            Icons.Default.KeyboardArrowLeft,
                                            contentDescription = stringResource(R.string.close_icon_description)
                                        )
                                    }
                                },
                                backgroundColor = MaterialTheme.colors.background
                            )
                        }
                    ) {
                        Column(modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                            horizontalAlignment = Alignment.CenterHorizontally) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Image(bmp.asImageBitmap(), null)
                            }

                            Text(text = address,
                                modifier = Modifier.padding(8.dp),
                                color = primaryText,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold)
                            Text(
                                text = "Начало ${DateUtils.dateTimeFormat.format(start)}",
                                color = secondaryText,
                                fontSize = 12.sp
                            )
                            // The end line appears only when END was supplied.
                            end?.let {
                                Text(
                                    text = "Конец ${DateUtils.dateTimeFormat.format(end)}",
                                    color = secondaryText,
                                    fontSize = 12.sp
                                )
                            }

                            // The button passes the same bitmap and captions to shareImage.
                            InterceptorButton(
                                stringResource(id = R.string.share).uppercase(),
                                { shareImage(bmp, address, start, end) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(120.dp)
                                    .padding(16.dp, 32.dp, 16.dp, 32.dp),
                                true
                            )
                        }
                    }
                }
            }
        } catch (e: WriterException) {
            // Only the trace is printed here, and setContent is never reached.
            e.printStackTrace()
        }
    }

    // Draws the QR code with the address and validity dates below it and shares it as a JPEG
    private fun shareImage(bmp: Bitmap, address: String, start: Date, end: Date?) {
        // A 40 px size with FILL_AND_STROKE thickens the glyphs drawn into the shared JPEG.
        val paint = Paint()
        paint.textSize = 40f
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL_AND_STROKE

        // The white erase gives the caption area and any part the code does not cover a white
        // background.
        val newBmp = Bitmap.createBitmap(QR_SIZE, QR_SIZE + 200, Bitmap.Config.ARGB_8888)
        newBmp.eraseColor(Color.WHITE)
        val canvas = Canvas(newBmp)
        // An identity Matrix draws the code unscaled at the top-left corner.
        canvas.drawBitmap(bmp, Matrix(), null)

        val addressRect = paint.textRect(address)
        // Moves the origin to the bottom edge of the code, so each caption's y below is a baseline
        // measured from there.
        canvas.translate(0f, bmp.height.toFloat())
        // Centres the text with integer arithmetic: a 1024 wide canvas and a 400 wide text give
        // 512 - 200 = 312.
        canvas.drawText(address, (newBmp.width / 2 - addressRect.width() / 2).toFloat(), 24f, paint)
        val startText = "Начало ${DateUtils.dateTimeFormat.format(start)}"
        val startRect = paint.textRect(startText)
        // The start baseline sits one address height plus 48 below the code, so an address 30 high
        // puts it at 78.
        canvas.drawText(startText, (newBmp.width / 2 - startRect.width() / 2).toFloat(), (addressRect.height() + 48f), paint)
        end?.let {
            val endText = "Конец ${DateUtils.dateTimeFormat.format(end)}"
            val endRect = paint.textRect(endText)
            // Adds the start line's height and a larger 72 gap, so lines stack without measuring
            // font metrics.
            canvas.drawText(endText, (newBmp.width / 2 - endRect.width() / 2).toFloat(), (addressRect.height() + 72f + startRect.height()), paint)
        }


        // A timestamp name gives each share its own file in the cache directory.
        val file = File(cacheDir, "${System.currentTimeMillis()}.jpg")
        // use closes the stream once the bitmap is compressed at JPEG quality 90.
        FileOutputStream(file).use { newBmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }

        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"

        // FileProvider needs a provider registered under this authority with paths covering
        // cacheDir, otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        share.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(share, "Share Image"))
    }

    /**
     * Returns the bounding box of the text as drawn with this paint's size and style; shareImage
     * uses it for centring and line spacing.
     */
    private fun Paint.textRect(text: String): Rect {
        val bounds = Rect()
        this.getTextBounds(text, 0, text.length, bounds)
        return bounds
    }
}
