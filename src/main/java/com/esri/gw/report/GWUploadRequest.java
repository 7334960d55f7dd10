/*
 * Writes report rows as CSV into a file at the given path. The constructor creates the parent
 * directories and opens the file. All rows go through one CSVPrinter in the default CSV format.
 * close must be called to flush and close the file before it is read.
 */
package com.esri.gw.report;

import com.esri.gw.GWFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * A report being written to a temporary file as CSV rows, before GWReportUploadProcessor puts it in the object store.
 */
public class GWUploadRequest<T> {

  private final Path filePath;
  private final GWFormat format;
  private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
  private final CSVPrinter printer;

  public GWUploadRequest(Path filePath, GWFormat format) throws IOException {
    this.filePath = filePath;
    this.format = format;
    // Requires a path with a parent: for a bare relative file name getParent returns null.
    Files.createDirectories(filePath.getParent());
    // Creates the file or truncates an existing one, UTF-8 encoded; from here the printer owns the
    // writer and closing the printer closes it.
    Writer writer = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8);
    this.printer = new CSVPrinter(writer, CSVFormat.DEFAULT);
  }

  public void addAsCsv(Iterator<T> iterator) {
    while (iterator.hasNext()) {
      T row = iterator.next();
      if (row instanceof Object[]) {
        addAsCsv((Object[]) row);
      } else if (row instanceof Iterable) {
        printRecord((Iterable<?>) row);
      } else {
        addAsCsv(new Object[] {row});
      }
    }
  }

  public void addAsCsv(Iterable<Object> objects) {
    printRecord(objects);
  }

  public void addAsCsv(Object[] objects) {
    printRecord(Arrays.asList(objects));
  }

  private void printRecord(Iterable<?> values) {
    try {
      printer.printRecord(values);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void close() {
    try {
      // close(true) flushes before closing, so buffered rows reach the file; after this no more
      // rows can be added.
      printer.close(true);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public Path getFilePath() {
    return filePath;
  }

  public GWFormat getFormat() {
    return format;
  }

  public ByteArrayOutputStream getOutputStream() {
    return outputStream;
  }
}
