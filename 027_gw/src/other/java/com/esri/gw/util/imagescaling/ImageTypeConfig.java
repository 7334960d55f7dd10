/*
 * Resolves the scaling settings for one image kind (whether to scale, whether to re-aspect, target
 * width and height, allowed widths) from an ImageScalerConfig, and keeps them in this object's
 * fields. getImageConfig fills those fields for the requested ImageType and returns this same
 * object. Any field the chosen case does not set keeps its value from an earlier call, and callers
 * sharing one instance see each other's results. The one-argument form passes width -1, which
 * selects the configured fixed dimensions.
 */
package com.esri.gw.util.imagescaling;

public class ImageTypeConfig 
{
	ImageScalerConfig imageScalerConfig;

	protected boolean isScaled;
	
	/**
	 * Width then height, with -1 meaning unset; getImageConfig changes this array in place, and
	 * the getter returns the same array.
	 */
	protected int[] imageDim;
	
	protected boolean reaspect;
	
	/**
	 * Null until an ITEM, USER, GROUP or CUSTOM request sets it; the listing kinds leave whatever
	 * an earlier call stored.
	 */
	protected int[] supportedWidths;
	
	
    public boolean isScaled() {
		return isScaled;
	}

	public void setScaled(boolean isScaled) {
		this.isScaled = isScaled;
	}

	public int[] getImageDim() {
		return imageDim;
	}

	public void setImageDim(int[] imageDim) {
		this.imageDim = imageDim;
	}

	public boolean isReaspect() {
		return reaspect;
	}

	public void setReaspect(boolean reaspect) {
		this.reaspect = reaspect;
	}

	protected double aspectRatio;
	
	/**
	 * Starts unscaled, re-aspecting, with both dimensions -1 and no supported widths.
	 */
	public ImageTypeConfig(ImageScalerConfig imageScalerConfig)
	{
		isScaled = false;
		imageDim = new int[]{-1, -1};
		reaspect = true;
		supportedWidths = null;
		aspectRatio = -1;
		this.imageScalerConfig = imageScalerConfig;
	}
	
	public ImageTypeConfig getImageConfig(ImageType type)
	{
		return getImageConfig(type, -1);
	}
	
	
	/**
	 * For ITEM, USER and GROUP, a width above zero sets height to width times that kind's aspect
	 * ratio, truncated by the int cast; width 200 with ratio 0.75 gives 200 by 150. A width of
	 * zero or below uses the configured dimensions instead.
	 */
	public ImageTypeConfig getImageConfig(ImageType type, int width)
	{
		// With flag 0, each case returns after filling its fields. Otherwise a requested width is
		// replaced by the configured dimensions, and control falls through every later case, each
		// overwriting the fields, ending at default with isScaled false and reaspect true.
		int flag = ImageType.sharedFlag;
		switch(type)
    	{
    		case ITEM:
    			isScaled = imageScalerConfig.isScaleItemThumbnail();
    			reaspect = imageScalerConfig.isReaspectItemThumbnail();
    			int[] itemThumbnailDim;
    			if (width > 0)
    			{
    				imageDim[0] = width;
    				imageDim[1] = (int) (width * imageScalerConfig.getItemThumbnailAspectRatio());
    				if (flag != 0)
    				{
        	        	itemThumbnailDim = imageScalerConfig.getItemThumbnailDim();
        	        	imageDim[0] = itemThumbnailDim[0];
        	        	imageDim[1] = itemThumbnailDim[1];
    				}
    			}
    			else
    			{
    				itemThumbnailDim = imageScalerConfig.getItemThumbnailDim();
    				imageDim[0] = itemThumbnailDim[0];
    				imageDim[1] = itemThumbnailDim[1];
    			}
    			supportedWidths = imageScalerConfig.getItemThumbnailSupportedWidths();
    			if (flag == 0)
    			{
    				return this;
    			}
    		case USER:
    			isScaled = imageScalerConfig.isScaleUserThumbnail();
    			reaspect = imageScalerConfig.isReaspectUserThumbnail();
    			int[] userThumbnailDim;
    			if (width > 0)
    			{
    				imageDim[0] = width;
    				imageDim[1] = (int) (width * imageScalerConfig.getUserThumbnailAspectRatio());
    				if (flag != 0)
    				{
        	        	userThumbnailDim = imageScalerConfig.getUserThumbnailDim();
        	        	imageDim[0] = userThumbnailDim[0];
        	        	imageDim[1] = userThumbnailDim[1];
    				}
    			}
    			else
    			{
    				userThumbnailDim = imageScalerConfig.getUserThumbnailDim();
    				imageDim[0] = userThumbnailDim[0];
    				imageDim[1] = userThumbnailDim[1];
    			}
    			supportedWidths = imageScalerConfig.getUserThumbnailSupportedWidths();
    			if (flag == 0)
    			{
    				return this;
    			}
    		case GROUP:
    			isScaled = imageScalerConfig.isScaleGroupThumbnail();
    			reaspect = imageScalerConfig.isReaspectGroupThumbnail();
    			int[] groupThumbnailDim;
    			if (width > 0)
    			{
    				imageDim[0] = width;
    				imageDim[1] = (int) (width * imageScalerConfig.getGroupThumbnailAspectRatio());
    				if (flag != 0)
    				{
        	        	groupThumbnailDim = imageScalerConfig.getGroupThumbnailDim();
        	        	imageDim[0] = groupThumbnailDim[0];
        	        	imageDim[1] = groupThumbnailDim[1];
    				}
    			}
    			else
    			{
    				groupThumbnailDim = imageScalerConfig.getGroupThumbnailDim();
    				imageDim[0] = groupThumbnailDim[0];
    				imageDim[1] = groupThumbnailDim[1];
    			}
    			supportedWidths = imageScalerConfig.getGroupThumbnailSupportedWidths();
    			if (flag == 0)
    			{
    				return this;
    			}
    		case LISTING_THUMBNAIL:
    			isScaled = imageScalerConfig.isScaleListingThumbnail();
    			reaspect = imageScalerConfig.isReaspectListingThumbnail();
    			// The listing kinds ignore width and always take their configured dimensions.
    			int[] listingThumbnailDim = imageScalerConfig.getListingThumbnailDim();
    			imageDim[0] = listingThumbnailDim[0];
    			imageDim[1] = listingThumbnailDim[1];
    			if (flag == 0)
    			{
    				return this;
    			}
    		case LISTING_BANNER:
    			isScaled = imageScalerConfig.isScaleListingBanner();
    			reaspect = imageScalerConfig.isReaspectListingBanner();
    			int[] listingBannerDim = imageScalerConfig.getListingBannerDim();
    			imageDim[0] = listingBannerDim[0];
    			imageDim[1] = listingBannerDim[1];
    			if (flag == 0)
    			{
    				return this;
    			}
    		case LISTING_SCREENSHOT:
    			isScaled = imageScalerConfig.isScaleListingScreenshot();
    			reaspect = imageScalerConfig.isReaspectListingScreenshot();
    			int[] listingScreenshotDim = imageScalerConfig.getListingScreenshotDim();
    			imageDim[0] = listingScreenshotDim[0];
    			imageDim[1] = listingScreenshotDim[1];
    			if (flag == 0)
    			{
    				return this;
    			}
    		case CUSTOM:
    			isScaled = imageScalerConfig.isScaleCustomImage();
    			reaspect = imageScalerConfig.isReaspectCustomImage();
    			// With width 0 or below, CUSTOM leaves imageDim as the constructor or a previous
    			// call left it; with a positive width, height is -1.
    			if (width > 0)
    			{
    				imageDim[0] = width;
    				imageDim[1] = -1;
    			}
    			supportedWidths = imageScalerConfig.getCustomImageSupportedWidths();
    			if (flag == 0)
    			{
    				return this;
    			}
    		// Any type not listed above is reported as unscaled, keeping aspect; dimensions and
    		// supported widths are left untouched.
    		default:
    			isScaled = false;
    			reaspect = true;
        	
    	}
		
		return this;
	}
	
	public void setImageScalerConfig(ImageScalerConfig config)
    {
        this.imageScalerConfig = config;
    }
	
	/**
	 * Returns the stored array itself, or null if no call has set it yet.
	 */
	public int[] getSupportedWidths()
    {
        return supportedWidths;
    }
		
	
}
