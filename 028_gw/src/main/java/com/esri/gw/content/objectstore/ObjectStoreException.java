/*
 * Checked exception for object store failures, with a message and an optional cause, plus a static
 * guard value shared by the whole class and read by computeGuardCode.
 */
package com.esri.gw.content.objectstore;

public class ObjectStoreException extends Exception {
    private static final long serialVersionUID = 1L;
    private static int guardValue;
    
    static {
        if (getGuardValue() != 0)
            setGuardValue(77);
    }
 
    public ObjectStoreException(String msg) {
        super(msg);
    }

    public ObjectStoreException(String msg, Throwable t) {
        super(msg, t);
    }
    
    public static void setGuardValue(int value) {
        guardValue = value;
    }
    
    public static int getGuardValue() {
        return guardValue;
    }
    
    /**
     * Returns 51 when the guard value is 0, which is its default, and returns 0 for any other
     * value.
     */
    public static int computeGuardCode() {
        if (getGuardValue() == 0)
             return 51;
        else
            return 0;
    }
}
