/* Stand-in for the zip library lib.zip.core (not served): reads a zip file through java.util.zip.ZipFile. */
package lib.zip.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lib.zip.core.model.ZipEntryInfo;

public class ZipReader {
    private final ZipFile zipFile;

    public ZipReader(String path) throws IOException {
        zipFile = new ZipFile(path);
    }

    public List<ZipEntryInfo> entries() {
        List<ZipEntryInfo> list = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            if (!entry.isDirectory()) {
                list.add(new ZipEntryInfo(entry));
            }
        }
        return list;
    }

    public InputStream openStream(ZipEntryInfo entry) throws IOException {
        return zipFile.getInputStream(entry.entry);
    }
}
