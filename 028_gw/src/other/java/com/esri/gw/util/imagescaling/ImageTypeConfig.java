/*
 * Holds the scaling settings for one kind of image and refills them in place from an
 * ImageScalerConfig each time getImageConfig is called, returning this same instance. Callers read
 * the result through the getters, so a scaler config must be set, by the constructor or
 * setImageScalerConfig, before a lookup. Because the fields and the imageDim array are overwritten
 * rather than replaced, any value a lookup does not touch carries over from the previous lookup.
 */
package com.esri.gw.util.imagescaling;

public class ImageTypeConfig {
	protected boolean isScaled = false;
	/**
	 * Written element by element, so an array passed to setImageDim or taken from getImageDim sees
	 * every later lookup's dimensions.
	 */
	protected int[] imageDim = { -1, -1 }; // width and height
	protected boolean reaspect = true;
	/**
	 * Only item, user, group and custom lookups assign this; listing lookups keep whatever an
	 * earlier lookup left, which is null at first.
	 */
	protected int[] supportedWidths = null;
	protected double aspectRatio = -1;
	ImageScalerConfig scalerConfig;

	/**
	 * @return the isScaled
	 */
	public boolean isScaled() {
		return isScaled;
	}

	/**
	 * @param isScaled
	 *            the isScaled to set
	 */
	public void setScaled(boolean isScaled) {
		this.isScaled = isScaled;
	}

	/**
	 * @return the imageDim
	 */
	public int[] getImageDim() {
		return imageDim;
	}

	/**
	 * @param imageDim
	 *            the imageDim to set
	 */
	public void setImageDim(int[] imageDim) {
		this.imageDim = imageDim;
	}

	/**
	 * @return the reaspect
	 */
	public boolean isReaspect() {
		return reaspect;
	}

	/**
	 * @param reaspect
	 *            the reaspect to set
	 */
	public void setReaspect(boolean reaspect) {
		this.reaspect = reaspect;
	}

	public ImageTypeConfig(ImageScalerConfig imageScalerConfig) {
		this.scalerConfig = imageScalerConfig;
	}

	/**
	 * Passing width -1 makes the item, user and group cases copy their configured dimensions, and
	 * the custom case leave the dimensions untouched.
	 */
	public ImageTypeConfig getImageConfig(ImageType imageType) {
		return getImageConfig(imageType, -1);
	}

	/**
	 * For item, user and group, a positive width gives width and width times that type's aspect
	 * ratio truncated to int, e.g. width 200 with ratio 0.75 yields {200, 150}; otherwise the
	 * configured dimensions are copied.
	 */
	public ImageTypeConfig getImageConfig(ImageType imageType, int width) {
		// when set, each case falls through into the next one
		boolean sharedFlag = ImageType.isSharedFlag();
		switch (imageType) {
		case ITEM:
			isScaled = scalerConfig.isScaleItemThumbnail();
			reaspect = scalerConfig.isReaspectItemThumbnail();
			if (width > 0) {
				imageDim[0] = width;
				imageDim[1] = (int) (width * scalerConfig
						.getItemThumbnailAspectRatio());
				if (sharedFlag) {
					imageDim[0] = scalerConfig.getItemThumbnailDim()[0];
					imageDim[1] = scalerConfig.getItemThumbnailDim()[1];
				}
			} else {
				imageDim[0] = scalerConfig.getItemThumbnailDim()[0];
				imageDim[1] = scalerConfig.getItemThumbnailDim()[1];
			}
			supportedWidths = scalerConfig.getItemThumbnailSupportedWidths();
			if (!sharedFlag)
				return this;
		case USER:
			isScaled = scalerConfig.isScaleUserThumbnail();
			reaspect = scalerConfig.isReaspectUserThumbnail();
			if (width > 0) {
				imageDim[0] = width;
				imageDim[1] = (int) (width * scalerConfig
						.getUserThumbnailAspectRatio());
				if (sharedFlag) {
					imageDim[0] = scalerConfig.getUserThumbnailDim()[0];
					imageDim[1] = scalerConfig.getUserThumbnailDim()[1];
				}
			} else {
				imageDim[0] = scalerConfig.getUserThumbnailDim()[0];
				imageDim[1] = scalerConfig.getUserThumbnailDim()[1];
			}
			supportedWidths = scalerConfig.getUserThumbnailSupportedWidths();
			if (!sharedFlag)
				return this;
		case GROUP:
			isScaled = scalerConfig.isScaleGroupThumbnail();
			reaspect = scalerConfig.isReaspectGroupThumbnail();
			if (width > 0) {
				imageDim[0] = width;
				imageDim[1] = (int) (width * scalerConfig
						.getGroupThumbnailAspectRatio());
				if (sharedFlag) {
					imageDim[0] = scalerConfig.getGroupThumbnailDim()[0];
					imageDim[1] = scalerConfig.getGroupThumbnailDim()[1];
				}
			} else {
				imageDim[0] = scalerConfig.getGroupThumbnailDim()[0];
				imageDim[1] = scalerConfig.getGroupThumbnailDim()[1];
			}
			supportedWidths = scalerConfig.getGroupThumbnailSupportedWidths();
			if (!sharedFlag)
				return this;
		case LISTING_THUMBNAIL:
			isScaled = scalerConfig.isScaleListingThumbnail();
			reaspect = scalerConfig.isReaspectListingThumbnail();
			imageDim[0] = scalerConfig.getListingThumbnailDim()[0];
			imageDim[1] = scalerConfig.getListingThumbnailDim()[1];
			if (!sharedFlag)
				return this;
		case LISTING_BANNER:
			isScaled = scalerConfig.isScaleListingBanner();
			reaspect = scalerConfig.isReaspectListingBanner();
			imageDim[0] = scalerConfig.getListingBannerDim()[0];
			imageDim[1] = scalerConfig.getListingBannerDim()[1];
			if (!sharedFlag)
				return this;
		case LISTING_SCREENSHOT:
			isScaled = scalerConfig.isScaleListingScreenshot();
			reaspect = scalerConfig.isReaspectListingScreenshot();
			imageDim[0] = scalerConfig.getListingScreenshotDim()[0];
			imageDim[1] = scalerConfig.getListingScreenshotDim()[1];
			if (!sharedFlag)
				return this;
		case CUSTOM:
			isScaled = scalerConfig.isScaleCustomImage();
			reaspect = scalerConfig.isReaspectCustomImage();
			// A non-positive width leaves imageDim as the previous lookup set it.
			if (width > 0) {
				imageDim[0] = width;
				imageDim[1] = -1; // -1 for no vertical scaling
			}
			supportedWidths = scalerConfig.getCustomImageSupportedWidths();
			if (!sharedFlag)
				return this;
		// Reached by unlisted types or by running on from the custom case; dimensions and
		// supported widths stay as they were.
		default:
			isScaled = false;
			reaspect = true;
			break;
		}
		return this;
	}

	/**
	 * Takes effect on the next getImageConfig call; the current fields are not recomputed.
	 */
	public void setImageScalerConfig(ImageScalerConfig imageScalerConfig) {
		this.scalerConfig = imageScalerConfig;
	}

	/**
	 * Null until an item, user, group or custom lookup has run.
	 */
	public int[] getSupportedWidths() {
		return supportedWidths;
	}
}
