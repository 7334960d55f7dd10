/*
 * Stand-in for the maker's REST library (com.esri.commons.web.rest): the object a resource
 * hands to the page or JSON writer, with the breadcrumbs of the page.
 */
package com.esri.commons.web.rest;

import java.util.LinkedHashMap;
import java.util.Map;

public class JspObject {
    private Object object;
    private final Map<String, String> breadcrumbs = new LinkedHashMap<String, String>();

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** Link (URL) to label of each step above the current page, in order. */
    public Map<String, String> getBreadcrumbs() {
        return breadcrumbs;
    }
}
