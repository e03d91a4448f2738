/*
 * Turns a byte count into a short label by dividing by 1024 until the value drops below 1024 or
 * the unit reaches GB.
 */
package evratix.android.utility;

import java.util.Locale;

/** File sizes for people: bytes, KB, MB or GB (1024 steps), two decimals above bytes. */
public class FileSizeFormatter {

    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // 1536 bytes gives 1.5 and "1.50KB"; the unit never passes GB, so 2 TB comes out as
        // "2048.00GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot on every device.
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
