package com.esri.arcgis.portal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A thread that copies an input stream (such as a process's output) to an output stream
 * until the input ends.
 */
public class Pipe extends Thread {
    private final InputStream in;
    private final OutputStream out;
    private final int bufferSize;

    public Pipe(InputStream in, OutputStream out) {
        this(in, out, 1024);
    }

    public Pipe(InputStream in, OutputStream out, int bufferSize) {
        this.in = in;
        this.out = out;
        this.bufferSize = bufferSize;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[bufferSize];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (out != null) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the process ended or the output closed: nothing more to copy
        }
    }
}
