// Stand-in for the app's backend server: the files it makes in code (PNG images of plain shapes, QR codes,
// prescription PDFs, the app package behind a version) and the multipart reading of uploads.
package stubserver

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.BasicStroke
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/** One part of a multipart/form-data body; [fileName] is null for a plain field. */
class Part(val name: String, val fileName: String?, val type: String?, val bytes: ByteArray)

fun multipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
    if (boundary.isEmpty()) return emptyList()
    val delim = "--$boundary".toByteArray()
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, delim, 0)
    while (pos >= 0) {
        val start = pos + delim.size
        if (start + 1 >= body.size || (body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte())) break
        val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        if (headEnd < 0) break
        val next = indexOf(body, delim, headEnd + 4)
        if (next < 0) break
        val head = String(body, start, headEnd - start, Charsets.UTF_8)
        fun attr(n: String) = Regex("(?:^|[;\\s])$n=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        val type = Regex("(?im)^content-type:\\s*(.+)$").find(head)?.groupValues?.get(1)?.trim()
        parts += Part(attr("name").orEmpty(), attr("filename"), type, body.copyOfRange(headEnd + 4, maxOf(headEnd + 4, next - 2)))
        pos = next
    }
    return parts
}

private fun indexOf(data: ByteArray, pat: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pat.size) {
        for (j in pat.indices) if (data[i + j] != pat[j]) continue@outer
        return i
    }
    return -1
}

fun md5(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

fun mime(ext: String) = when (ext) {
    "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "gif" -> "image/gif"; "webp" -> "image/webp"
    "pdf" -> "application/pdf"; "apk" -> "application/vnd.android.package-archive"
    else -> "application/octet-stream"
}

/**
 * A PNG of one plain shape on a plain ground; the colour follows [name], the shape [kind]:
 * avatar (circle), sign (a stroke on white), banner / splash / other (a bar).
 */
fun png(kind: String, name: String): ByteArray {
    System.setProperty("java.awt.headless", "true")
    val (w, h) = when (kind) {
        "avatar" -> 160 to 160; "banner" -> 750 to 300; "splash" -> 540 to 960; "sign" -> 300 to 120
        else -> 200 to 200
    }
    val hue = (name.hashCode() and 0xffff) / 65535f
    val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = if (kind == "sign") Color.WHITE else Color.getHSBColor(hue, 0.3f, 0.95f)
    g.fillRect(0, 0, w, h)
    g.color = Color.getHSBColor(hue, 0.8f, 0.45f)
    when (kind) {
        "avatar" -> g.fillOval(w / 6, h / 6, w * 2 / 3, h * 2 / 3)
        "sign" -> { g.stroke = BasicStroke(6f); g.drawLine(24, h * 3 / 4, w - 24, h / 4) }
        else -> g.fillRect(w / 8, h * 2 / 5, w * 3 / 4, h / 5)
    }
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

/** A PNG of the QR code of [text], black on white. */
fun qr(text: String): ByteArray {
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
    val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

/** A one-page PDF (Helvetica, ASCII text) holding [lines]. */
fun pdf(lines: List<String>): ByteArray {
    fun esc(s: String) = s.map { if (it.code in 32..126) it else '?' }.joinToString("")
        .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    val text = "BT /F1 14 Tf 20 TL 56 780 Td\n" + lines.joinToString("") { "(${esc(it)}) Tj T*\n" } + "ET"
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream",
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

/** The file behind a published version: a zip (as an apk is) naming that version. */
fun apk(version: String): ByteArray = ByteArrayOutputStream().also { bytes ->
    ZipOutputStream(bytes).use { zip ->
        zip.putNextEntry(ZipEntry("META-INF/MANIFEST.MF"))
        zip.write("Manifest-Version: 1.0\nVersion-Name: $version\n".toByteArray())
        zip.closeEntry()
        zip.putNextEntry(ZipEntry("assets/version.txt"))
        zip.write(version.toByteArray())
        zip.closeEntry()
    }
}.toByteArray()
