package com.esri.arcgis.discovery.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.esri.arcgis.discovery.lock.filesystem.FSLockManager;
import com.esri.arcgis.discovery.lock.filesystem.LockUtil;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file-system lock manager, as the config and table writers take its locks. */
class FSLockManagerTest {
    @TempDir
    Path dir;

    @Test
    void lockedFilesAreWrittenReadAndDeletedWhole() throws Exception {
        String path = new File(dir.toFile(), "conf" + File.separator + "logging.json").getPath();
        assertNull(LockUtil.lockAndReadFileAsString(path), "no file yet");

        LockUtil.lockAndWriteFile("{\"logLevel\":\"WARNING\"}", path);
        assertEquals("{\"logLevel\":\"WARNING\"}", LockUtil.lockAndReadFileAsString(path));
        assertFalse(new File(path + ".lock").exists(), "the lock file goes with the lock");

        LockUtil.lockAndDeleteFile(new File(path));
        assertFalse(new File(path).exists());
    }

    @Test
    void anExclusiveLockShutsOutOthersUntilReleased() throws Exception {
        String path = new File(dir.toFile(), "table.lock").getPath();
        LockManager manager = FSLockManager.getInstance();

        Lock exclusive = manager.globalExclusiveLock(path, 1000);
        assertNotNull(exclusive);
        assertNull(manager.tryGlobalExclusiveLock(path));
        assertNull(manager.tryGlobalSharedLock(path));
        exclusive.release();

        Lock shared = manager.tryGlobalSharedLock(path);
        assertNotNull(shared);
        assertSame(shared, manager.tryGlobalSharedLock(path), "shared locks of one process are counted on one lock");
        assertNull(manager.tryGlobalExclusiveLock(path));
        shared.release();
        shared.release();
        Lock again = manager.tryGlobalExclusiveLock(path);
        assertNotNull(again, "free once every owner released it");
        again.release();
    }
}
