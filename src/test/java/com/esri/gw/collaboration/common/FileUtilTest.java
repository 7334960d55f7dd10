/*
 * Checks that deleting a folder tree removes a symbolic link inside it without following the link,
 * so files in the link's target stay.
 */
package com.esri.gw.collaboration.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

  @Test
  void deleteDirRemovesALinkWithoutEmptyingItsTarget(@TempDir Path temp) throws Exception {
    Path outside = Files.createDirectories(temp.resolve("outside"));
    Path kept = Files.writeString(outside.resolve("kept.txt"), "kept");
    Path dir = Files.createDirectories(temp.resolve("dir/sub"));
    Files.writeString(dir.resolve("file.txt"), "gone");
    // The link sits in a subfolder and points to a folder outside the tree, the one that holds
    // kept.txt.
    Files.createSymbolicLink(dir.resolve("link"), outside);

    FileUtil.deleteDir(temp.resolve("dir").toString());

    // The whole tree must be gone, while the file reached through the link must still exist.
    assertFalse(Files.exists(temp.resolve("dir")));
    assertTrue(Files.exists(kept));
  }
}
