package com.esri.gw.scheduler;

public class GWJobPortalDBCleanup {
}
