package com.esri.gw.collaboration.common;

import com.esri.gw.GWException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;

public class FileUtil
{
  public static InputStream getFileResourceAsStream(Class clazz, String filename){
    InputStream is = null;
    if (clazz != null && clazz.getClassLoader() != null) {
      is = clazz.getClassLoader().getResourceAsStream(filename);
    } else {
      is = ClassLoader.getSystemClassLoader().getResourceAsStream(filename);
    }
    if (is == null && Thread.currentThread().getContextClassLoader() != null) {
      is = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename);
    }
    if (is == null && clazz != null) {
      is = clazz.getResourceAsStream(filename);
    }
    return is;
  }
  /**
   * recursively deletes all contents of dirString, along with the directory
   *
   * @param dirString
   *            Directory path string
   */
  public static void deleteDir(String dirString)
  {
    try
    {
      Set<FileVisitOption> options = new HashSet<FileVisitOption>();
      Files.walkFileTree(Paths.get(dirString), options, Integer.MAX_VALUE,
          new FileVisitor<Path>()
          {
            @Override
            public FileVisitResult postVisitDirectory(Path dir,
                IOException exc) throws IOException
            {
              Files.deleteIfExists(dir);
              return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult preVisitDirectory(Path dir,
                BasicFileAttributes attrs) throws IOException
            {
              return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file,
                BasicFileAttributes attrs) throws IOException
            {
              Files.deleteIfExists(file);
              return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc)
                throws IOException
            {
              return FileVisitResult.TERMINATE;
            }
          });
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Method that makes sure that, if possible, the given buffer is completely
   * filled up with bytes from given InputStream.
   * 
   * @param is
   * @param buffer
   * @throws IOException
   * @return actual number of bytes placed in the buffer (matching length of
   *         buffer) or -1 if none
   */
  public static int fillBufferCompletely(InputStream is, byte[] buffer)
      throws IOException
  {
    int offset = 0;
    int len = buffer.length;
    while (offset < len)
    {
      int count = is.read(buffer, offset, len - offset);
      if (count == -1)
      {
        if (offset == 0)
        {
          return -1;
        }
        // hit the end of stream before filling the buffer
        return offset;
      }
      // track how far we got in filling the buffer
      offset += count;
    }
    return len;
  }

  private static final String tempDirErrorMessage = "";

  /**
   * Creates the directory tempDir/prefix/sanitizedFileName, or a system
   * temporary directory in case the tempDir parameter isn't specified
   * 
   * @param tempDir
   * @param prefix
   * @param sanitizedFileName
   * @return Path to directory created
   * @throws IOException
   */
  public static Path createTempDir(String tempDir, String prefix,
      String sanitizedFileName) throws IOException
  {
    if (null == tempDir || tempDir.isEmpty())
    {
      return Files.createTempDirectory(sanitizedFileName);
    }
    else
    {
      Path tempDirPath = Paths.get(tempDir, prefix, sanitizedFileName);
      File tmpDirectory = tempDirPath.toFile();
      if (!tmpDirectory.exists())
      {
        tmpDirectory.mkdirs();
      }
      if (!tmpDirectory.exists())
      {
        throw new GWException(tempDirErrorMessage);
      }
      return tempDirPath;
    }
  }
}
