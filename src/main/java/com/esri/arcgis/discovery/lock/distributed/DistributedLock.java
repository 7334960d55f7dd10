package com.esri.arcgis.discovery.lock.distributed;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.lock.Lock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A lock held through a lock manager of the site on another machine, as it is passed between
 * processes in JSON: the locked path and the count of its owners.
 */
public class DistributedLock extends Lock {
    private final String path;
    private final AtomicInteger refCount;
    private final List<Lock> associatedLocks = new ArrayList<Lock>();

    public DistributedLock(String path, int count) {
        this.path = path;
        this.refCount = new AtomicInteger(count);
    }

    public String getPath() {
        return path;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put(TYPE, DistributedLock.class.getName());
        json.put("path", path);
        json.put("count", refCount.get());
        return json;
    }

    public static DistributedLock fromJSON(JSONObject json) {
        return new DistributedLock(json.getString("path"), json.getInt("count"));
    }

    @Override
    public int release() {
        for (Lock lock : associatedLocks) {
            lock.release();
        }
        return refCount.decrementAndGet();
    }

    @Override
    public int addRef() {
        for (Lock lock : associatedLocks) {
            lock.addRef();
        }
        return refCount.incrementAndGet();
    }

    @Override
    public void addAssociatedLock(Lock lock) {
        associatedLocks.add(lock);
    }
}
