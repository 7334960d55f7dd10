/*
 * Holds per-item and per-package size limits in megabytes and checks a staging directory's total
 * file size against the package limit, where a limit of -1 disables the check.
 */
package com.esri.gw.collaboration.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class PackageLimits {

    /**
     * Both limits default to -1, which the package check treats as "no limit".
     */
    private long maxItemSizeInMB = -1;
    private long maxPackageSizeInMB = -1;

    /**
     * @return the maxItemSizeInMB
     */
    public long getMaxItemSizeInMB() {
        return maxItemSizeInMB;
    }

    /**
     * @param maxItemSizeInMB the maxItemSizeInMB to set
     */
    public void setMaxItemSizeInMB(long maxItemSizeInMB) {
        this.maxItemSizeInMB = maxItemSizeInMB;
    }

    /**
     * @return the maxPackageSizeInMB
     */
    public long getMaxPackageSizeInMB() {
        return maxPackageSizeInMB;
    }

    /**
     * @param maxPackageSizeInMB the maxPackageSizeInMB to set
     */
    public void setMaxPackageSizeInMB(long maxPackageSizeInMB) {
        this.maxPackageSizeInMB = maxPackageSizeInMB;
    }

    public boolean isPackageSizeLimitExceeded(String pathToPackageStaging) throws IOException {
        if (maxPackageSizeInMB == -1) {
            return false;
        }

        // Try-with-resources closes the walk stream, which holds open directory handles.
        try (Stream<Path> paths = Files.walk(Paths.get(pathToPackageStaging))) {
            // The walk visits the whole tree, and the integer division floors the total to whole
            // MB, so 1.9 MB counts as 1.
            long sizeInMB = Math.round(paths.mapToLong(p -> p.toFile().length()).sum() / (1024 * 1024));
            // Only a size strictly above the limit fails, so a package exactly at the limit
            // passes.
            return sizeInMB > maxPackageSizeInMB;
        }

    }

}
