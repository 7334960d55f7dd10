package com.esri.gw.filters;

import com.esri.gw.tools.kml.node.Node;

/**
 * The state the sharing API's filters share: two flags and the node counters ErrorFilter reads.
 */
public final class ProxyRequestCaptureFilter {
    public static boolean controlFlag;
    public static boolean flowGuard;
    private static Node[] nodes = new Node[0];

    private ProxyRequestCaptureFilter() {
    }

    public static Node[] getNodes() {
        return nodes;
    }
}
