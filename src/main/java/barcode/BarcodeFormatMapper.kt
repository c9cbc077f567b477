/*
 * Matches the site's barcode type to a format name ignoring case after turning dashes into
 * underscores, so "ean-13" finds EAN_13.
 */
package barcode

import com.google.zxing.BarcodeFormat

/** The site's barcode type (a format name such as "CODE_128" or "EAN_13") as a barcode format; Code 128 when unset or unknown. */
object BarcodeFormatMapper {
    @JvmStatic
    fun toBarcodeFormat(barcodeType: String?): BarcodeFormat =
        BarcodeFormat.entries.firstOrNull { it.name.equals(barcodeType?.replace('-', '_'), ignoreCase = true) } ?: BarcodeFormat.CODE_128
}
