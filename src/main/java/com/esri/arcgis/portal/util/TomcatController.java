package com.esri.arcgis.portal.util;

/**
 * Restarts the portal's web server after a configuration change: its shutdown script stops it and the portal's
 * process monitor starts it again. Where the web server home has no such script, nothing is stopped.
 */
public class TomcatController {

	/** Stops the web server on a background thread once the given milliseconds have passed (so the response can go out). */
	public void stopServerAynchronously(final long millis) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(millis);
					TomcatUtil.stopServer(PathFinder.getWebServerHomeDir());
				} catch (Exception e) {
					// the web server keeps running
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
