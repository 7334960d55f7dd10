/*
 * Builds a listing of the entries in a stored (uncompressed) zip archive. createZipFileListing
 * finds the end-of-central-directory record, switches to the Zip64 records when the 32-bit count
 * or offset is saturated, and then walks the central directory in order. parseCentralFileHeader
 * reads each header into a Meta, and readZip64ExtraField resolves any saturated size or offset
 * through an OffsetAndSize. Every step reads through one shared BinaryStreamLE cursor, so each
 * parser must leave it exactly at the end of the structure it consumed. Any format mismatch is
 * reported through expect as an IllegalArgumentException.
 */
package com.esri.gw.util.zip;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 *
 * This class reads and parses a zip file and creates a list of the file
 * contents.
 *
 *
 */
public class ZipHelper {
    public ZipHelper() {
    }

    /**
     * Throws IllegalArgumentException with message s when flag is false; it is the only way the
     * parsers here reject input.
     */
    public static void expect(boolean flag, String s) throws IllegalArgumentException {
        if (!flag) {
            throw new IllegalArgumentException(s);
        }
    }

    /**
     * Reads the extra-field block of hdrLength bytes that starts at the current position, and
     * leaves the stream just past it.
     */
    static void readZip64ExtraField(BinaryStreamLE inpStream,
        int hdrLength, OffsetAndSize user)
        throws IOException, IllegalArgumentException {
        // The 64-bit outputs start as the 32-bit inputs, so a value that did not overflow passes
        // through unchanged.
        user.offset64 = user.offset32;
        user.fileSize64 = user.fileSize32;
        // The Zip64 block is needed only when a 32-bit field holds the OVERFLOW marker; otherwise
        // the whole block is skipped unread.
        if (user.offset32 != OVERFLOW && user.fileSize32 != OVERFLOW) {
            inpStream.skip(hdrLength);
            return;
        }
        long start = inpStream.tell();
        boolean foundZip64 = false;
        do {
            // Each sub-block starts with a 4-byte id and size pair, so the scan stops once fewer
            // than 4 bytes of the block remain.
            if (inpStream.tell() - start >= hdrLength - 4) {
                break;
            }
            int headerId = inpStream.readU16();
            int dataSize = inpStream.readU16();
            // Id 1 marks the Zip64 block; any other sub-block is skipped by its declared size.
            if (headerId == 1) {
                foundZip64 = true;
                // Both 8-byte sizes are read and must match, as the parser accepts only stored
                // entries. For example, a 16-byte block is 4 header bytes plus 16 data bytes, 20
                // in all.
                if (user.fileSize32 == OVERFLOW) {
                    expect(dataSize >= 16, ERROR_MESSAGES[1]);
                    long firstSize = inpStream.readU64();
                    long secondSize = inpStream.readU64();
                    expect(firstSize == secondSize, ERROR_MESSAGES[0]);
                    user.fileSize64 = secondSize;
                }
                if (user.offset32 == OVERFLOW) {
                    expect(dataSize >= 8, ERROR_MESSAGES[3]);
                    user.offset64 = inpStream.readU64();
                }
                break;
            }
            inpStream.skip(dataSize);
        } while (true);
        // Overflowed fields with no Zip64 block cannot be resolved, so this fails.
        expect(foundZip64, ERROR_MESSAGES[2]);
        // Repositions to the block's end no matter how many bytes were read, keeping the cursor
        // exact for the comment field that follows.
        inpStream.seek(start + hdrLength);
    }

    /**
         * A value to store meta data about each file in the zip file.
         */
    public static class Meta {
        public String filename;
        /**
         * Offset of the entry's local file header from the start of the archive.
         */
        public long offsetToHeader;
        /**
         * Local header's fixed part plus the name and the data length.
         */
        public long totalLength;

        public Meta() {
        }
    }

    /**
     * Reads one central directory header from the current position and leaves the stream at the
     * next header.
     */
    public static Meta parseCentralFileHeader( BinaryStreamLE streamLE)
            throws IOException, IllegalArgumentException {
        Meta meta;
        long signature;
        long compressedSize;
        long fileSize;

        meta = new Meta();
        signature = streamLE.readU32();
        expect(signature == CD_FHDR_MAGIC, ERROR_MESSAGES[6]);
        // Skips version made by, version needed and flags (2 bytes each).
        streamLE.skip(6);
        int compressionMethod = streamLE.readU16();
        expect(compressionMethod == 0, ERROR_MESSAGES[5]);
        // Skips modification time, modification date and CRC-32.
        streamLE.skip(8);
        compressedSize = streamLE.readU32();
        fileSize = streamLE.readU32();
        // For stored data the compressed and uncompressed sizes must be equal.
        expect(compressedSize == fileSize, ERROR_MESSAGES[4]);
        int fileNameLength = streamLE.readU16();
        int extraFieldLength = streamLE.readU16();
        int commentDataLength = streamLE.readU16();
        // Skips disk number, internal attributes and external attributes.
        streamLE.skip(8);
        meta.offsetToHeader = streamLE.readU32();
        meta.filename = streamLE.readString(fileNameLength);
        // The extra field is always parsed here, and readZip64ExtraField consumes exactly its
        // length.
        if (extraFieldLength > 0) {
            com.esri.gw.util.zip.ZipHelper.OffsetAndSize offsetSize = new com.esri.gw.util.zip.ZipHelper.OffsetAndSize();
            offsetSize.fileSize32 = fileSize;
            offsetSize.offset32 = meta.offsetToHeader;
            com.esri.gw.util.zip.ZipHelper.readZip64ExtraField(streamLE, extraFieldLength, offsetSize);
            meta.offsetToHeader = offsetSize.offset64;
            fileSize = offsetSize.fileSize64;
        }
        if (commentDataLength > 0) {
                streamLE.skip(commentDataLength);
        }
        final int LOCAL_HEADER_FIXED_LENGTH = 30;
        // For example, a 1000-byte entry named "a/b.png" (7 bytes) gives 1000 + 30 + 7 = 1037.
        meta.totalLength =
            fileSize + LOCAL_HEADER_FIXED_LENGTH +
            fileNameLength;
        return meta;
    }

    /**
     * This method provides a text listing of each file with starting position
     * and content length for fast retrieval.
     *
     * @param streamLE
     * @param file
     * @return the number of entries in the zip file
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static long createZipFileListing(BinaryStreamLE streamLE, OutputStream file)
            throws IOException, IllegalArgumentException {
        // The first item written to the output is the string stored at index 7.
        IOUtils.write(ERROR_MESSAGES[7], file);
        //File has to end with the EOCD, ie.:
        //End of Central Directory (EOCD) Record
        //End of Central Directory Locator (Optional)
        //Zip64 End of Central Directory (EOCD)
        streamLE.seek(-EOCD32_LENGTH);
        // we only support standard zip files with no comment fields
        long entryCount32 = 0;
        expect(streamLE.readU32() == EOCD32_MAGIC, ERROR_MESSAGES[8]);

        /* U16 diskIdx, startDiskIdx, diskNEntries */
        streamLE.skip(6);
        // Skipped: disk index, start disk and entries on this disk, 2 bytes each.
        long totalEntryCount = streamLE.readU16();
        /* U32 totalCDSize     = */streamLE.readU32();
        long cdStartOffset = streamLE.readU32();

        // check that this isn't a ZIP64 file
        boolean zip64 = ( totalEntryCount < 0 || totalEntryCount >= 0xFFFF
                || cdStartOffset < 0 || cdStartOffset == OVERFLOW );
        // The EOCD is read from a fixed -22 offset, which assumes no archive comment follows it.
        if (zip64)
        {
            // -42 is 22 EOCD bytes plus the 20-byte locator, which sits directly before the EOCD.
            streamLE.seek(-42);

            // the last EOCD was preceded by a zip64 end of central directory locator
            expect(streamLE.readU32() == EOCD64_LOCATOR_MAGIC, ERROR_MESSAGES[10]);
            /* U32 diskIdx64       = */streamLE.readU32();
            // Absolute offset of the Zip64 end-of-central-directory record.
            long locator64Offset = streamLE.readU64();
            streamLE.seek(locator64Offset);
            expect(streamLE.readU32() == EOCD64_MAGIC, ERROR_MESSAGES[9]);
            /* U64 eocd64Size      = */streamLE.readU64();
            /* U16 version         = */streamLE.readU16();
            /* U16 requiredVersion = */streamLE.readU16();
            /* U32 diskIdx64       = */streamLE.readU32();
            /* U32 startDiskIdx64  = */streamLE.readU32();
            /* U64 diskNEntries64  = */streamLE.readU64();
            // The 64-bit count and offset replace the saturated 32-bit values.
            totalEntryCount = streamLE.readU64();
            /* U64 cdSize64        = */streamLE.readU64();
            cdStartOffset = streamLE.readU64();
        }


        streamLE.seek(cdStartOffset);
        Meta metaData = new Meta();
        // Headers are parsed back to back, so each call must end exactly where the next header
        // begins.
        for (int i = 0; i < totalEntryCount; i++){
        	metaData = parseCentralFileHeader(streamLE);
            entryCount32++;

            if (!metaData.filename.endsWith("")) {
                TilePackageFileEntry tpEntry =
                    new TilePackageFileEntry(metaData.filename);
                tpEntry.setFilePosition(metaData.offsetToHeader);
                tpEntry.setFileSize(metaData.totalLength);
                IOUtils.write(tpEntry.toString(), file);
            }

        }

        // Counts every parsed header, whether or not it was written out.
        return entryCount32;
    }




    /**
     * A 32-bit size or offset holding this value is stored in the Zip64 extra field.
     */
    public static final long OVERFLOW = 0xFFFFFFFFL;

    public static final int EOCD64_LOCATOR_LENGTH = 20;

    public static final long EOCD64_LOCATOR_MAGIC = 0x07064b50;

    /**
     * Fixed EOCD size when there is no comment, used as the distance back from the end.
     */
    public static final int EOCD32_LENGTH = 22;

    public static final long EOCD32_MAGIC = 0x06054b50;

    public static final long EOCD64_MAGIC = 0x06064b50;

    public static final long CD_FHDR_MAGIC = 0x02014b50;

    public static final long LOCAL_FHDR_MAGIC = 0x04034b50;

    private static final String ERROR_MESSAGES[];

    static
    {
        // Each char is XORed with a key that repeats every 5 positions, and the result is
        // interned.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        ERROR_MESSAGES = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                case 0:
                    key = 76;
                    break;

                case 1:
                    key = 74;
                    break;

                case 2:
                    key = 66;
                    break;

                case 3:
                    key = 101;
                    break;

                default:
                    key = 86;
                    break;
                }
                chars[i] ^= key;
            }
            ERROR_MESSAGES[n] = new String(chars).intern();
        }
    }

    /**
     * Carries the 32-bit values from a central header into readZip64ExtraField and returns the
     * resolved 64-bit values.
     */
    public static class OffsetAndSize
    {

        public long fileSize32;
        public long offset32;
        public long fileSize64;
        public long offset64;

        OffsetAndSize()
        {
            fileSize32 = 0L;
            offset32 = 0L;
        }
    }
}
