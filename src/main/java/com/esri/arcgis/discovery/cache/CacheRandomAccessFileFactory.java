package com.esri.arcgis.discovery.cache;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Opens the files of one tile cache, by the store type and credentials of that cache. */
public class CacheRandomAccessFileFactory {
    private final CacheRandomAccessFileType type;
    private final AccessCredentials accessCredentials;

    public CacheRandomAccessFileFactory(CacheRandomAccessFileType type, AccessCredentials accessCredentials) {
        this.type = type;
        this.accessCredentials = accessCredentials;
    }

    /** The file at the path; FileNotFoundException when there is none. */
    public CacheRandomAccessFile connect(String path) throws IOException {
        CacheRandomAccessFile file;
        switch (type) {
            case AMAZON_S3:
                file = new CacheRandomAccessS3File();
                break;
            case AZURE_BLOB:
                file = new CacheRandomAccessAzureBlob();
                break;
            case ALIBABA_OSS:
                file = new CacheRandomAccessOSSFile();
                break;
            default:
                file = new CacheRandomAccessLocalFile();
        }
        file.open(path, accessCredentials, type);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        return file;
    }
}
