/*
 * Checks that SophosScanner, pointed at a scanner program that does not exist, fails the scan with
 * GWException instead of returning normally. The file to scan does exist, so the failure can only
 * come from running the scanner.
 */
package com.esri.gw.util.virusscan;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.esri.gw.GWException;

class SophosScannerTest {
    @TempDir
    Path dir;

    @Test
    void aScanThatCannotRunFailsInsteadOfPassingTheFile() throws Exception {
        File upload = Files.write(dir.resolve("upload.txt"), "text".getBytes()).toFile();
        SophosScanner scanner = new SophosScanner(dir.resolve("no-such-scanner").toString(), 5);
        assertThrows(GWException.class, () -> scanner.scan(upload));
    }
}
