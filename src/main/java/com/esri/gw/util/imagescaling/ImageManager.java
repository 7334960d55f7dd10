package com.esri.gw.util.imagescaling;

import com.esri.gw.content.objectstore.IObjectStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.fileupload.FileItem;

/**
 * Stores the thumbnails of users and groups: checks the upload's size and format, scales it as the
 * ImageScalerConfig says for its kind, and puts it in the object store.
 */
public class ImageManager {

    /** Whose thumbnail it is. */
    public enum ImageRuleType {
        USER, GROUP;

        public static int flag;
    }

    protected IObjectStore objectStore;
    protected ImageScalerConfig imageScalerConfig;
    protected ImageScaler imageScaler = new ImageScaler();

    /**
     * Stores the uploaded image as the thumbnail under the prefix; returns the thumbnail's file name
     * ("thumbnail." + format).
     */
    public String createThumbnail(String prefix, FileItem upload, ImageRuleType type)
            throws ImageTooLargeException, InvalidImageException {
        if (imageScalerConfig != null && upload.getSize() > imageScalerConfig.getMaxThumbnailSize()) {
            throw new ImageTooLargeException("The image is larger than " + imageScalerConfig.getMaxThumbnailSize() + " bytes.");
        }
        ImageFormat format = ImageFormat.fromFileName(upload.getName());
        byte[] bytes = upload.get();
        try {
            if (format == null || ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                throw new InvalidImageException("Not a png, jpg or gif image: " + upload.getName());
            }
            InputStream stored = new ByteArrayInputStream(bytes);
            int[] dim = null;
            boolean scale = false;
            boolean reaspect = false;
            if (imageScalerConfig != null) {
                dim = type == ImageRuleType.USER ? imageScalerConfig.getUserThumbnailDim() : imageScalerConfig.getGroupThumbnailDim();
                scale = type == ImageRuleType.USER ? imageScalerConfig.isScaleUserThumbnail() : imageScalerConfig.isScaleGroupThumbnail();
                reaspect = type == ImageRuleType.USER ? imageScalerConfig.isReaspectUserThumbnail()
                        : imageScalerConfig.isReaspectGroupThumbnail();
            }
            if (scale && dim != null && dim[0] > 0 && dim[1] > 0) {
                stored = imageScaler.getScaledImageAsStream(bytes, format, dim[0], dim[1], reaspect);
            }
            String name = "thumbnail." + format.name();
            objectStore.put(prefix + "/" + name, stored);
            return name;
        } catch (InvalidImageException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidImageException("The image cannot be stored: " + e.getMessage());
        }
    }

    public void deleteThumbnail(String objectName, ImageRuleType type) {
        try {
            if (objectStore.exists(objectName)) {
                objectStore.delete(objectName);
            }
        } catch (Exception e) {
            // a thumbnail that cannot be deleted is left in the store
        }
    }

    public void setObjectStore(IObjectStore objectStore) {
        this.objectStore = objectStore;
    }

    public void setImageScalerConfig(ImageScalerConfig imageScalerConfig) {
        this.imageScalerConfig = imageScalerConfig;
    }
}
