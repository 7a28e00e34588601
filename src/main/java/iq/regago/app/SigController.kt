package iq.regago.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Base64
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Offset
import java.io.ByteArrayOutputStream

/** The strokes drawn on a SignaturePad and the pad's size, turned into a PNG on save. */
class SigController {
    val strokes = mutableStateListOf<List<Offset>>()
    var widthPx: Int = 0
    var heightPx: Int = 0

    fun clear() = strokes.clear()

    /** "data:image/png;base64,…" of the strokes on white, or null when nothing is drawn. */
    fun toDataUrl(): String? {
        if (strokes.isEmpty() || widthPx <= 0 || heightPx <= 0) return null
        val bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(android.graphics.Color.WHITE)
        val paint = Paint().apply {
            color = 0xFF0F172A.toInt(); strokeWidth = 4f; isAntiAlias = true
            style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
        }
        for (s in strokes) {
            if (s.size == 1) canvas.drawPoint(s[0].x, s[0].y, paint)
            else for (i in 1 until s.size) canvas.drawLine(s[i - 1].x, s[i - 1].y, s[i].x, s[i].y, paint)
        }
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
