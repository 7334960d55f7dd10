package SevenZip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

/**
 * Stand-in for the J7zip command line (no registry serves it): "J7zip command archive outDir
 * [names...]" extracts the named entries (all when none are named) of a 7z archive into outDir,
 * with Apache Commons Compress doing the work.
 */
public final class J7zip {

    private J7zip() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            throw new IllegalArgumentException("usage: J7zip command archive outDir [names...]");
        }
        File outDir = new File(args[2]);
        Set<String> names = new HashSet<String>(Arrays.asList(args).subList(3, args.length));
        try (SevenZFile archive = SevenZFile.builder().setFile(new File(args[1])).get()) {
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                if (entry.isDirectory() || (!names.isEmpty() && !names.contains(entry.getName()))) {
                    continue;
                }
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(outDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside the output folder: " + entry.getName());
                }
                target.getParentFile().mkdirs();
                byte[] buffer = new byte[8192];
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
