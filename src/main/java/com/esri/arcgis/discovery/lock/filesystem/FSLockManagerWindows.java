package com.esri.arcgis.discovery.lock.filesystem;

/**
 * File lock manager for Windows hosts: the same channel locks as on Linux (FSLock removes the lock
 * files the Windows way on release).
 */
public class FSLockManagerWindows extends FSLockManagerLinux {
}
