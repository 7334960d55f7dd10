/*
 * Tests the file object store over a temporary folder. It covers a plain put, a multipart upload
 * that is created, given two parts, listed and committed into one file, and key listing under a
 * prefix. A prefix that names no folder, whether missing or a file, lists nothing.
 */
package com.esri.gw.content.objectstore.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file object store over a content folder, made as ObjectStoreFactory makes it. */
class FileObjectStoreTest {
  @TempDir
  Path dir;

  private static InputStream text(String s) {
    return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void aMultipartUploadIsJoinedWholeAndTheFolderListedWhole() throws Exception {
    FileObjectStore store = new FileObjectStore(dir.toString());
    // Each size argument equals the byte length of its text: 1 for "a" and 4 for each part.
    store.put("items/one/a.txt", text("a"), 1);
    // create starts an upload and returns the id that every later part, listing and commit call
    // must carry.
    String uploadId = store.create("items/one/data.csv");
    store.putPart("items/one/data.csv", uploadId, 1, text("x,y\n"), 4);
    store.putPart("items/one/data.csv", uploadId, 2, text("1,2\n"), 4);
    // getParts returns the part numbers in order, and the commit joins the parts in that order,
    // giving the x,y line and then the 1,2 line.
    assertArrayEquals(new int[] {1, 2}, store.getParts("items/one/data.csv", uploadId));
    store.commit("items/one/data.csv", uploadId);

    try (InputStream in = store.getAsInputStream("items/one/data.csv")) {
      assertEquals("x,y\n1,2\n", IOUtils.toString(in, StandardCharsets.UTF_8));
    }
    // a.txt and the committed data.csv both lie under items/one, so listing items must reach into
    // subfolders to find two keys.
    assertEquals(2, store.keys("items").length, "both files under the folder are listed");
  }

  @Test
  void keysOfAPrefixThatNamesNoFolderAreEmpty() throws Exception {
    FileObjectStore store = new FileObjectStore(dir.toString());
    store.put("items/a.txt", text("a"), 1);
    assertEquals(0, store.keys("missing").length);
    assertEquals(0, store.keys("items/a.txt").length);
  }
}
