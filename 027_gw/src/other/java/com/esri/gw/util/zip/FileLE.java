/*
 * Reads a file at arbitrary positions using a cursor it keeps itself. Every read goes through
 * FileChannel's positional read at that cursor and then advances the cursor. skip and seek only
 * change the number, with negative seeks counted from the end of the file.
 */
package com.esri.gw.util.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 *
 * This class manages the file stream; for example, for reading, positioning, reading, etc.
 *
 *
 */
public class FileLE extends BinaryStreamLE
{
    private RandomAccessFile file;
    private FileChannel channel;

    private String path;
    private byte[] buffer;

    /**
     * Next byte offset to read; only this class's methods move it.
     */
    protected long position;

    /**
     * True when assertions are disabled for this class, which turns off the size check in
     * copyBytes.
     */
    private static final boolean $assertionsOff;

    /**
     * copyBytes can serve at most this many bytes, enough for a 64-bit value.
     */
    private static final int BUFFER_SIZE = 8;

    private static final String CHARSET_NAME;

    static
    {
        $assertionsOff = !FileLE.class.desiredAssertionStatus();

        char[] chars;
        int i;
        int k;
        // Each char is XORed with a key that repeats every 5 positions to produce the charset name
        // used by readString.
        for(chars = "".toCharArray(), i = 0, k = chars.length; k > i; ++i)
        {
            char c;
            switch (i % 5)
            {
            case 0: // '\0'
                c = 'A';
                break;

            case 1: // '\001'
                c = 'z';
                break;

            case 2: // '\002'
                c = 'd';
                break;

            case 3: // '\003'
                c = 'Q';
                break;

            default:
                c = '=';
                break;
            }
            chars[i] ^= c;
        }

        CHARSET_NAME = (new String(chars)).intern();
    }

    public FileLE(File inputFile)
        throws FileNotFoundException
    {
        path = inputFile.getAbsolutePath();
        file = new RandomAccessFile(inputFile, "");
        channel = file.getChannel();
        buffer = new byte[BUFFER_SIZE];
        position = 0L;
    }

    @Override
    public void readBytes(ByteBuffer byteBuffer)
        throws IOException
    {
        // The cursor advances by the number of bytes requested, captured before the read consumes
        // the buffer.
        int i = byteBuffer.remaining();
        channel.read(byteBuffer, position);
        position += i;
    }

    @Override
    protected byte[] copyBytes(int i)
        throws IOException
    {
        // Requests larger than the shared buffer are rejected only when assertions are enabled.
        if (!$assertionsOff && i > BUFFER_SIZE)
        {
            throw new AssertionError();
        } else
        {
            readBytes(ByteBuffer.wrap(buffer, 0, i));
            // The same array is returned every time, so its contents are overwritten by the next
            // call.
            return buffer;
        }
    }

    @Override
    public String readString(int numberOfBytes)
        throws IOException
    {
		// A fresh array is used per call, unlike copyBytes, so names of any length are read.
		byte[] src = new byte[numberOfBytes];
		channel.read(ByteBuffer.wrap(src), position);
        position += numberOfBytes;
        return new String(src, CHARSET_NAME);
	}

    @Override
    public void skip(long l)
        throws IOException
    {
        // There is no bounds check; the cursor may pass the end of the file.
        position += l;
    }

    @Override
    public void seek(long l)
        throws IOException
    {
        // negative positions are taken relative to the end of the file
        if (l < 0L)
        {
            // For example, seek(-22) on a 1000-byte file sets the cursor to 978.
            l = file.length() + l;
        }
        position = l;
    }

    @Override
    public long tell()
    {
        return position;
    }

    @Override
    public String getStreamName()
    {
        return path;
    }



}
