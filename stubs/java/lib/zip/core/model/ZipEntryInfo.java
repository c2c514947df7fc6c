/* Stand-in for lib.zip.core's entry model (not served): one entry of a ZipReader. */
package lib.zip.core.model;

import java.util.zip.ZipEntry;

public class ZipEntryInfo {
    public final ZipEntry entry;

    public ZipEntryInfo(ZipEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }
}
