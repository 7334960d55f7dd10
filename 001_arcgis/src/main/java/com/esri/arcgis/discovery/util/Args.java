package com.esri.arcgis.discovery.util;

public class Args {

    private static final String messages[] = new String[] { "", "", "" };

    /** Asserts that the provided arguments are not null
     * @param args Such arguments
     * @throws NullPointerException When at least one argument is null
     */
    public static void checkForNull(Object...args) throws NullPointerException {
        for (Object arg:args)
            if (arg == null) throw new NullPointerException(messages[0]);
    }

    /** Asserts that the provided arguments are not null
     * @param name Name of argument
     * @param arg  Argument itself
     * @throws NullPointerException When argument is null
     */
    public static void checkForNull(String name, Object arg) throws NullPointerException {
        if (arg == null) throw new NullPointerException(messages[1] + name + messages[2]);
    }
}
