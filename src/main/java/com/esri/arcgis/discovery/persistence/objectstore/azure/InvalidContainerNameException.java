package com.esri.arcgis.discovery.persistence.objectstore.azure;

/** The name of an Azure blob container is not a valid container name. */
public class InvalidContainerNameException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String containerName;

    public InvalidContainerNameException(String containerName) {
        super("Invalid container name: " + containerName);
        this.containerName = containerName;
    }

    public String getContainerName() {
        return containerName;
    }
}
