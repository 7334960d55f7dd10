/*
 * Rewrites a set of files as one task: for each key, a TemplateEditor is built from the key and
 * the value mapped to it in files, the shared patterns map is applied, and the result is written
 * back. call returns null once the loop finishes.
 */
package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.portal.util.TemplateEditor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class URLUpdaterCallable<Void> implements Callable<Void> {
    protected List<String> keys;
    protected Map<String, String> files;
    protected Map<String, String> patterns;
    protected Logger logger;

    public URLUpdaterCallable(List<String> keys, Map<String, String> files, Map<String, String> patterns, Logger logger) {
        this.keys = keys;
        this.files = files;
        this.patterns = patterns;
        this.logger = logger;
    }

    @Override
    public Void call() throws Exception {
        for (String key : keys) {
            // Each key has its own try, so a failure on one file is logged at debug level and the
            // remaining keys are still processed.
            try {
                TemplateEditor te = new TemplateEditor(key, files.get(key));
                te.replace(patterns);
                te.write();
            } catch (Exception e) {
                logger.debug(e);
            }
        }
        return null;
    }
}
