package com.esri.arcgis.portal.admin.core.security;

/**
 * A group of the portal, by its id and title.
 */
public class Group {
    private final String id;
    private final String title;

    public Group(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
