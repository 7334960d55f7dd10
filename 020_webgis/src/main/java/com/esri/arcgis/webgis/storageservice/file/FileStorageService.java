package com.esri.arcgis.webgis.storageservice.file;

import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.storageservice.ProviderType;
import com.esri.arcgis.webgis.storageservice.StorageService;
import com.esri.arcgis.portal.util.Args;
import com.esri.arcgis.webgis.util.ValidationUtil;
import com.esri.arcgis.webgis.util.WebGISUtil;
import com.esri.arcgis.webgis.util.ZipUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileStorageService implements StorageService {

    private final static Logger logger = LoggerFactory.getLogger(FileStorageService.class);

    private String baseDir = null;
    private String backupName = "";

    public FileStorageService(JSONObject connectionInfo) {
        //1. if basedir has value, check if valid
        String strBaseDir = connectionInfo.optString(FileStorageService.strings[6]);
        if (StringUtils.isEmpty(strBaseDir)) {
            throw new WebGISException(FileStorageService.strings[7]);
        }
        try {
            ValidationUtil.validateDirectory(strBaseDir);
            this.baseDir = strBaseDir;
        } catch (Exception e) {

            logger.debug(FileStorageService.strings[11]
                    + strBaseDir, e);
        }

        //2. if backupname has value, check if valid
        String strBakFile = connectionInfo.optString(FileStorageService.strings[10]);
        if (!StringUtils.isEmpty(strBakFile)) {
            try {
                ValidationUtil.validateFile(this.baseDir + File.separator + strBakFile);
                this.backupName = strBakFile;
            } catch (Exception e) {
                logger.debug(FileStorageService.strings[8] + this.baseDir + File.separator + strBakFile, e);
            }
        }
        logger.info(FileStorageService.strings[9] + this.baseDir);
    }

    public String getBasedir() {
        return baseDir;
    }

    public String getBackupName() {
        return backupName;
    }
    
    public void put(String key, File sourceFile) throws WebGISException {
        logger.debug(FileStorageService.strings[4] + key);
        String destinationFile = keyToFullPath(key);
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            createDirs(destinationFile);
            input = new FileInputStream(sourceFile);
            output = new FileOutputStream(destinationFile);
            IOUtils.copy(input, output);
        } catch (Exception e) {
            throw new WebGISException(FileStorageService.strings[5] + destinationFile, e);
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
    }

    public InputStream getAsInputStream(String key) throws WebGISException {
        logger.debug(FileStorageService.strings[0] + key);
        String path = keyToFullPath(key);
        try {
            return new BufferedInputStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            throw new WebGISException(FileStorageService.strings[2] + path, e);
        } catch (Exception e) {
            throw new WebGISException(FileStorageService.strings[1] + path, e);
        }
    }

    protected String keyToFullPath(String key) throws WebGISException {
        String path;
        try {
            path = (baseDir + File.separator + key).replace('/', File.separatorChar);
            if (!isInsideBaseDir(path)) {
                throw new IllegalArgumentException(key);
            }
        } catch (Exception e) {
            throw new WebGISException(FileStorageService.strings[3] + key, e);
        }
        return path;
    }

    private boolean isInsideBaseDir(String path) throws IOException {
        File base = new File(String.valueOf(baseDir)).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        return target.toPath().startsWith(base.toPath());
    }

    protected void createDirs(String fullpath) throws WebGISException {
        try {
            File file = new File(fullpath);
            File parentFile = file.getParentFile();
            parentFile.mkdirs();
        } catch (Exception e) {
            throw new WebGISException(FileStorageService.strings[19], e);
        }
    }

    public JSONObject getBackup(String destination, BackupRestoreMode backupRestoreMode) throws Exception {

        long ts0 = System.currentTimeMillis();
        //1. check if basedir has value
        if (StringUtils.isEmpty(this.baseDir)) {

            throw new WebGISException(Messages.EMPTY_PARAMETER.getMessage(FileStorageService.strings[25]));
        }
        String backupFilePath = WebGISUtil.getBackupFilePath(this.baseDir
                + File.separator
                + this.backupName,
                FileStorageService.strings[26]);
        logger.info(
                Messages.UNZIP_BACKUP_FILE.getMessage(backupFilePath));
        System.out.println(
                Messages.UNZIP_BACKUP_FILE.getMessage(backupFilePath));
        System.out.println();
        ZipUtil.unzip(backupFilePath, destination);
        String timeTaken = WebGISUtil.getExecutionTime(ts0, Messages.UNZIP_TIME_TAKEN, "");
        JSONObject result = new JSONObject();

        result.put(FileStorageService.strings[20], timeTaken);
        File file = new File(destination);
        if (file.list().length <= 0) {
            result.put(FileStorageService.strings[23], FileStorageService.strings[21]);
        } else {
            result.put(FileStorageService.strings[22], FileStorageService.strings[24]);
            result.put(FileStorageService.strings[27], destination);
        }
        return result;
    }

    public JSONObject putBackup(String backupFolder,
            JSONObject configObject,
            BackupRestoreMode backupRestoreMode) throws Exception {
        JSONObject result = new JSONObject();
        Args.checkForNull(backupRestoreMode);
        long ts0 = System.currentTimeMillis();
        String folder = WebGISUtil.normalizeDate(new Date(
                ts0))
                + "" + backupRestoreMode.name();

        String webgisConfigFilePath = WebGISUtil.storeWebGISConfig(backupFolder, folder, configObject, ts0);

        if (StringUtils.isEmpty(webgisConfigFilePath)
                || !(new File(webgisConfigFilePath).exists())) {
            return result;
        }

        logger.debug(Messages.ZIP_BACKUP_FILE.getMessage());
        System.out.println(Messages.ZIP_BACKUP_FILE.getMessage());
        String zipFilePath = ZipUtil.packageToZip(this.baseDir, backupFolder, folder);

        String timeTaken = WebGISUtil.getExecutionTime(ts0,
                Messages.ZIP_TIME_TAKEN,
                "");

        result.put(FileStorageService.strings[15], timeTaken);

        if (!StringUtils.isEmpty(zipFilePath)) {
            result.put(FileStorageService.strings[13], FileStorageService.strings[16]);
            result.put(FileStorageService.strings[12], zipFilePath);
            result.put(FileStorageService.strings[18], ProviderType.FileSystem.getValue());
            logger.info(Messages.BACKUP_FILE_CREATE_SUCCESS.getMessage(zipFilePath));
            System.out.println(Messages.BACKUP_FILE_CREATE_SUCCESS.getMessage(zipFilePath));
            System.out.println();
        } else {
            result.put(FileStorageService.strings[17], FileStorageService.strings[14]);

        }
        return result;
    }

    public boolean canPut() throws WebGISException {
        if (isWritable(this.baseDir)) {
            return true;
        } else {
            throw new WebGISException(Messages.FILESYSTEM_NO_WRITE_PERMISSION.getMessage(baseDir));
        }

    }

    private boolean isWritable(String path) throws WebGISException {
        boolean isWritable = false;
        if (!(StringUtils.isEmpty(path))) {
            isWritable = FileUtil.canWrite(new File(path).getAbsolutePath());
        }
        return isWritable;
    }
    
    private final static String[] strings;

    // XOR-decodes the obfuscated string table
    static {
        String[] pieces = new String[28];
        int presentPiece = 0;
        String piece = "";
        int position = -1;

        outer:
        while (true) {
            int prevPosition = position;
            char[] chars = piece.toCharArray();
            int length = chars.length;
            int i = 0;
            boolean running = true;

            if (length == 1) {
                running = false;
            }

            while (true) {
                if (!running) {
                    char c = chars[i];

                    switch (i % 5) {
                        case 0:
                            char cc = (char) (c ^ '=');
                            chars[i] = cc;
                            break;

                        case 1:
                            char cc2 = (char) (c ^ '\u000b');
                            chars[i] = cc2;
                            break;

                        case 2:
                            char cc3 = (char) (c ^ 'Q');
                            chars[i] = cc3;
                            break;

                        case 3:
                            char cc4 = (char) (c ^ '\u001a');
                            chars[i] = cc4;
                            break;

                        default:
                            char cc5 = (char) (c ^ 'i');
                            chars[i] = cc5;
                            break;
                    }

                    i++;
                    running = true;
                } else if (length <= i) {
                    piece = new String(chars).intern();

                    switch (prevPosition) {
                        case 0:
                            pieces[presentPiece] = piece;

                            presentPiece = 2;
                            piece = "";
                            position = 1;
                            continue outer;

                        case 1:
                            pieces[presentPiece] = piece;

                            presentPiece = 3;
                            piece = "";
                            position = 2;
                            continue outer;

                        case 2:
                            pieces[presentPiece] = piece;

                            presentPiece = 4;
                            piece = "";
                            position = 3;
                            continue outer;

                        case 3:
                            pieces[presentPiece] = piece;

                            presentPiece = 5;
                            piece = "";
                            position = 4;
                            continue outer;

                        case 4:
                            pieces[presentPiece] = piece;

                            presentPiece = 6;
                            piece = "";
                            position = 5;
                            continue outer;

                        case 5:
                            pieces[presentPiece] = piece;

                            presentPiece = 7;
                            piece = "";
                            position = 6;
                            continue outer;

                        case 6:
                            pieces[presentPiece] = piece;

                            presentPiece = 8;
                            piece = "";
                            position = 7;
                            continue outer;

                        case 7:
                            pieces[presentPiece] = piece;

                            presentPiece = 9;
                            piece = "";
                            position = 8;
                            continue outer;

                        case 8:
                            pieces[presentPiece] = piece;

                            presentPiece = 10;
                            piece = "";
                            position = 9;
                            continue outer;

                        case 9:
                            pieces[presentPiece] = piece;

                            presentPiece = 11;
                            piece = "";
                            position = 10;
                            continue outer;

                        case 10:
                            pieces[presentPiece] = piece;

                            presentPiece = 12;
                            piece = "";
                            position = 11;
                            continue outer;

                        case 11:
                            pieces[presentPiece] = piece;

                            presentPiece = 13;
                            piece = "";
                            position = 12;
                            continue outer;

                        case 12:
                            pieces[presentPiece] = piece;

                            presentPiece = 14;
                            piece = "";
                            position = 13;
                            continue outer;

                        case 13:
                            pieces[presentPiece] = piece;

                            presentPiece = 15;
                            piece = "";
                            position = 14;
                            continue outer;

                        case 14:
                            pieces[presentPiece] = piece;

                            presentPiece = 16;
                            piece = "";
                            position = 15;
                            continue outer;

                        case 15:
                            pieces[presentPiece] = piece;

                            presentPiece = 17;
                            piece = "";
                            position = 16;
                            continue outer;

                        case 16:
                            pieces[presentPiece] = piece;

                            presentPiece = 18;
                            piece = "";
                            position = 17;
                            continue outer;

                        case 17:
                            pieces[presentPiece] = piece;

                            presentPiece = 19;
                            piece = "";
                            position = 18;
                            continue outer;

                        case 18:
                            pieces[presentPiece] = piece;

                            presentPiece = 20;
                            piece = "";
                            position = 19;
                            continue outer;

                        case 19:
                            pieces[presentPiece] = piece;

                            presentPiece = 21;
                            piece = "";
                            position = 20;
                            continue outer;

                        case 20:
                            pieces[presentPiece] = piece;

                            presentPiece = 22;
                            piece = "";
                            position = 21;
                            continue outer;

                        case 21:
                            pieces[presentPiece] = piece;

                            presentPiece = 23;
                            piece = "";
                            position = 22;
                            continue outer;

                        case 22:
                            pieces[presentPiece] = piece;

                            presentPiece = 24;
                            piece = "";
                            position = 23;
                            continue outer;

                        case 23:
                            pieces[presentPiece] = piece;

                            presentPiece = 25;
                            piece = "";
                            position = 24;
                            continue outer;

                        case 24:
                            pieces[presentPiece] = piece;

                            presentPiece = 26;
                            piece = "";
                            position = 25;
                            continue outer;

                        case 25:
                            pieces[presentPiece] = piece;

                            presentPiece = 27;
                            piece = "";
                            position = 26;
                            continue outer;

                        case 26:
                            pieces[presentPiece] = piece;

                            break outer;
                    }

                    pieces[presentPiece] = piece;

                    presentPiece = 1;
                    piece = "";
                    position = 0;
                    continue outer;
                } else {
                    running = false;
                }
            }
        }
        strings = pieces;
    }
}
