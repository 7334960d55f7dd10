/*
 * Holds the image-scaling settings for six kinds of image: item, user and group thumbnails, plus
 * listing thumbnails, banners and screenshots. Each kind has a target size as a two-element width
 * and height array, a reaspect flag and a scale flag. The class also holds a maximum thumbnail
 * size, and whether to keep the original under a given suffix. The constructor multiplies the
 * maximum by 1024 and parses each dimension string. It logs a warning for each string that is
 * missing or does not split into two parts, and also when the shared flag is non-zero. The getters
 * and setters then read and replace these values one by one without checking them.
 */
package com.esri.gw.util.imagescaling;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the configuration settings relevant to the ImageScaler.
 * Contains thumbnail dimensions and other parameters.
 * Default values are also being set in this class.
 */
public class ImageScalerConfig {

    /**
     * The default 1024000 equals 1000 * 1024, the scale the constructor produces;
     * setMaxThumbnailSize stores its argument without that multiplication.
     */
    protected int maxThumbnailSize = 1024000;
    protected boolean storeOriginalThumbnail = true;
    /**
     * The default suffix comes from the message table, which the static initializer fills before
     * any instance exists.
     */
    protected String orginalThumbnailSuffix = strings[5];
    /**
     * Each array holds the width at index 0 and the height at index 1. -1 marks a size not set,
     * and ImageScaler replaces such a non-positive value with its own default when it receives it.
     */
    protected int[] itemThumbnailDim = new int [] {-1, -1}, userThumbnailDim = new int [] {-1, -1}, groupThumbnailDim = new int [] {-1, -1};
    /**
     * By default only item thumbnails are cropped to the target aspect ratio, while every kind is
     * scaled.
     */
    protected boolean reaspectItemThumbnail = true, reaspectUserThumbnail = false, reaspectGroupThumbnail = false,
    				scaleItemThumbnail = true, scaleUserThumbnail = true, scaleGroupThumbnail = true;
    
    protected int[] listingThumbnailDim = new int [] {-1, -1};
    /**
     * The three listing kinds default to scaling without cropping.
     */
    protected boolean reaspectListingThumbnail = false, scaleListingThumbnail = true;
    protected int[] listingBannerDim = new int [] {-1, -1};
    protected boolean reaspectListingBanner = false, scaleListingBanner = true;
    protected int[] listingScreenshotDim = new int [] {-1, -1};
    protected boolean reaspectListingScreenshot = false, scaleListingScreenshot = true;

    private final static Logger logger = java.util.logging.Logger.getLogger ( ImageScalerConfig.class.getName ( ) );
    /**
     * Eight-entry message table. Entries 0, 2, 3, 4, 6 and 7 are the per-kind dimension warnings,
     * entry 1 prefixes the constructor's failure log, and entry 5 is the default suffix.
     */
    private static final String[] strings;

    // decodes the message table
    static {
        // Same builder as in ImageScaler but with eight entries and its own five-position key
        // cycle. The chain default, 0 to 6 fills indices 0 through 7 in order, and case 6
        // publishes the array.
        String[] decoded = new String[8];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 79;
                                break;
                            case 1:
                                key = 80;
                                break;
                            case 2:
                                key = 56;
                                break;
                            case 3:
                                key = 115;
                                break;
                            default:
                                key = 13;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                if (end <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            next = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    public ImageScalerConfig ( int maxThumbnailSize, boolean storeOrigThumb, String origThumbSuffix, String itemThumbDim, String userThumbDim, String groupThumbDim, 
    			boolean rItemThumb, boolean rUserThumb, boolean rGroupThumb, boolean sItemThumb, boolean sUserThumb, boolean sGroupThumb, 
    			String listingThumbDim, boolean rListingThumb, boolean sListingThumb, String listingBannerDim, boolean rListingBanner, boolean sListingBanner, 
    			String listingScreenshotDim, boolean rListingScreenshot, boolean sListingScreenshot ) {
        try {
            // The argument is scaled by 1024, so an input of 1000 gives the default 1024000.
            this.maxThumbnailSize = maxThumbnailSize * 1024;
            
            this.storeOriginalThumbnail = storeOrigThumb;
            // Stored as given, so a null suffix replaces the default.
            this.orginalThumbnailSuffix = origThumbSuffix;
            

            String[] tnDims = null;
            // A null string leaves tnDims null and only logs the warning. Otherwise the string
            // must split into exactly two parts, parsed as width and then height. The values are
            // written into the existing array, so if the height fails to parse, the width is
            // already updated and the height stays -1.
            tnDims = ( itemThumbDim != null ? itemThumbDim.split ( "", 2 ) : null );
            if ( tnDims != null && tnDims.length == 2 ) {
            	this.itemThumbnailDim [0] = Integer.parseInt( tnDims[0] );
            	this.itemThumbnailDim [1] = Integer.parseInt( tnDims[1] );
                // With the flag non-zero, the warning is logged even after a successful parse.
                if (ImageManager.ImageRuleType.flag != 0)
                	logger.log(Level.WARNING, strings[0]);
            } else 
            	logger.log(Level.WARNING, strings[0]);
            
            // User size: same pattern as the item size, with warning entry 4.
            tnDims = ( userThumbDim != null ? userThumbDim.split ( "", 2 ) : null );
            if ( tnDims != null && tnDims.length == 2 ) {
            	this.userThumbnailDim [0] = Integer.parseInt( tnDims[0] );
            	this.userThumbnailDim [1] = Integer.parseInt( tnDims[1] );
            	if (ImageManager.ImageRuleType.flag != 0)
            		logger.log(Level.WARNING, strings[4]);
            } else 
            	logger.log(Level.WARNING, strings[4]);
            
            // Group size: same pattern, with warning entry 3.
            tnDims = ( groupThumbDim != null ? groupThumbDim.split ( "", 2 ) : null );
            if ( tnDims != null && tnDims.length == 2 ) {
            	this.groupThumbnailDim [0] = Integer.parseInt( tnDims[0] );
            	this.groupThumbnailDim [1] = Integer.parseInt( tnDims[1] );
            	if (ImageManager.ImageRuleType.flag != 0)
            		logger.log(Level.WARNING, strings[3]);
            } else 
            	logger.log(Level.WARNING, strings[3]);
            
            // Listing thumbnail size: same pattern, with warning entry 2.
            tnDims = ( listingThumbDim != null ? listingThumbDim.split ( "", 2 ) : null );
            if ( tnDims != null && tnDims.length == 2 ) {
            	this.listingThumbnailDim [0] = Integer.parseInt( tnDims[0] );
            	this.listingThumbnailDim [1] = Integer.parseInt( tnDims[1] );
            	if (ImageManager.ImageRuleType.flag != 0)
            		logger.log(Level.WARNING, strings[2]);
            } else 
            	logger.log(Level.WARNING, strings[2]);
            
            // Listing banner size: same pattern, with warning entry 7.
            tnDims = ( listingBannerDim != null ? listingBannerDim.split ( "", 2 ) : null );
            if ( tnDims != null && tnDims.length == 2 ) {
            	this.listingBannerDim [0] = Integer.parseInt( tnDims[0] );
            	this.listingBannerDim [1] = Integer.parseInt( tnDims[1] );
            	if (ImageManager.ImageRuleType.flag != 0)
            		logger.log(Level.WARNING, strings[7]);
            } else 
            	logger.log(Level.WARNING, strings[7]);
            
            // Listing screenshot size: same pattern, with warning entry 6.
            tnDims = ( listingScreenshotDim != null ? listingScreenshotDim.split ( "", 2 ) : null );
            if ( tnDims != null && tnDims.length == 2 ) {
            	this.listingScreenshotDim [0] = Integer.parseInt( tnDims[0] );
            	this.listingScreenshotDim [1] = Integer.parseInt( tnDims[1] );
            	if (ImageManager.ImageRuleType.flag != 0)
            		logger.log(Level.WARNING, strings[6]);
            } else 
            	logger.log(Level.WARNING, strings[6]);

            
            // The boolean settings come after all the parsing, so a NumberFormatException in any
            // dimension skips them and the dimensions after it, and those keep their field
            // defaults.
            this.reaspectItemThumbnail = rItemThumb;
            this.reaspectUserThumbnail = rUserThumb;
            this.reaspectGroupThumbnail = rGroupThumb;
            this.scaleItemThumbnail = sItemThumb;
            this.scaleUserThumbnail = sUserThumb;
            this.scaleGroupThumbnail = sGroupThumb;
            
            this.reaspectListingThumbnail = rListingThumb;
            this.scaleListingThumbnail = sListingThumb;
            this.reaspectListingBanner = rListingBanner;
            this.scaleListingBanner = sListingBanner;
            this.reaspectListingScreenshot = rListingScreenshot;
            this.scaleListingScreenshot = sListingScreenshot;
        } catch (Exception e) {
            // Only a warning with the exception message is logged; the object is still built with
            // whatever settings were applied before the failure.
            logger.log(Level.WARNING, strings[1] + e.getMessage( ));
        }
    }


    /**
     * Either the constructor's argument times 1024 or the last setter value unchanged.
     */
    public int getMaxThumbnailSize ( ) {
        return maxThumbnailSize;
    }

    /**
     * Stores the value as given, without the constructor's factor of 1024.
     */
    public void setMaxThumbnailSize ( int maxThumbnailSize ) {
        this.maxThumbnailSize = maxThumbnailSize;
    }

    public boolean isStoreOriginalThumbnail ( ) {
        return storeOriginalThumbnail;
    }

    public void setStoreOriginalThumbnail ( boolean storeOrigThumb ) {
        this.storeOriginalThumbnail = storeOrigThumb;
    }

    /**
     * May be null if a null suffix was passed to the constructor or setter.
     */
    public String getOrginalThumbnailSuffix ( ) {
        return orginalThumbnailSuffix;
    }

    public void setOrginalThumbnailSuffix ( String origThumbSuffix ) {
        this.orginalThumbnailSuffix = origThumbSuffix;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this setting.
     */
    public int[] getUserThumbnailDim ( ) {
        return userThumbnailDim;
    }

    /**
     * Keeps the caller's array reference with no length check, so readers that expect width and
     * height at indices 0 and 1 depend on the caller providing two elements.
     */
    public void setUserThumbnailDim ( int[] userThumbDim ) {
        this.userThumbnailDim = userThumbDim;
    }

    /**
     * Same shared reference as the other dimension getters.
     */
    public int[] getGroupThumbnailDim ( ) {
        return groupThumbnailDim;
    }

    public void setGroupThumbnailDim ( int[] groupThumbDim ) {
        this.groupThumbnailDim = groupThumbDim;
    }

    /**
     * Unless replaced, this is the array the constructor parsed the item size into.
     */
    public int[] getItemThumbnailDim ( ) {
        return itemThumbnailDim;
    }

    public void setItemThumbnailDim ( int[] itemThumbDim ) {
        this.itemThumbnailDim = itemThumbDim;
    }

    public boolean isReaspectUserThumbnail ( ) {
        return reaspectUserThumbnail;
    }

    public void setReaspectUserThumbnail ( boolean reaspectUserThumb ) {
        this.reaspectUserThumbnail = reaspectUserThumb;
    }

    public boolean isReaspectGroupThumbnail ( ) {
        return reaspectGroupThumbnail;
    }

    public void setReaspectGroupThumbnail ( boolean reaspectGroupThumb ) {
        this.reaspectGroupThumbnail = reaspectGroupThumb;
    }

    public boolean isReaspectItemThumbnail ( ) {
        return reaspectItemThumbnail;
    }

    public void setReaspectItemThumbnail ( boolean reaspectItemThumb ) {
        this.reaspectItemThumbnail = reaspectItemThumb;
    }
    
    public boolean isScaleItemThumbnail ( ) {
        return scaleItemThumbnail;
    }

    public void setScaleItemThumbnail ( boolean scaleItemThumb ) {
        this.scaleItemThumbnail = scaleItemThumb;
    }

    public boolean isScaleUserThumbnail ( ) {
        return scaleUserThumbnail;
    }

    public void setScaleUserThumbnail ( boolean scaleUserThumb ) {
        this.scaleUserThumbnail = scaleUserThumb;
    }

    public boolean isScaleGroupThumbnail ( ) {
        return scaleGroupThumbnail;
    }

    public void setScaleGroupThumbnail ( boolean scaleGroupThumb ) {
        this.scaleGroupThumbnail = scaleGroupThumb;
    }

	/**
	 * Returns the live listing thumbnail array, not a copy.
	 */
	public int[] getListingThumbnailDim() {
		return listingThumbnailDim;
	}

	/**
	 * Replaces the listing thumbnail array by reference; later changes to the caller's array show
	 * up here.
	 */
	public void setListingThumbnailDim(int[] listingThumbnailDim) {
		this.listingThumbnailDim = listingThumbnailDim;
	}

	public boolean isReaspectListingThumbnail() {
		return reaspectListingThumbnail;
	}

	public void setReaspectListingThumbnail(boolean reaspectListingThumbnail) {
		this.reaspectListingThumbnail = reaspectListingThumbnail;
	}

	public boolean isScaleListingThumbnail() {
		return scaleListingThumbnail;
	}

	public void setScaleListingThumbnail(boolean scaleListingThumbnail) {
		this.scaleListingThumbnail = scaleListingThumbnail;
	}

	/**
	 * Returns the live listing banner array.
	 */
	public int[] getListingBannerDim() {
		return listingBannerDim;
	}

	public void setListingBannerDim(int[] listingBannerDim) {
		this.listingBannerDim = listingBannerDim;
	}

	public boolean isReaspectListingBanner() {
		return reaspectListingBanner;
	}

	public void setReaspectListingBanner(boolean reaspectListingBanner) {
		this.reaspectListingBanner = reaspectListingBanner;
	}

	public boolean isScaleListingBanner() {
		return scaleListingBanner;
	}

	public void setScaleListingBanner(boolean scaleListingBanner) {
		this.scaleListingBanner = scaleListingBanner;
	}

	/**
	 * Returns the live listing screenshot array.
	 */
	public int[] getListingScreenshotDim() {
		return listingScreenshotDim;
	}

	/**
	 * Keeps the caller's array as it is, including a null or an array of the wrong length.
	 */
	public void setListingScreenshotDim(int[] listingScreenshotDim) {
		this.listingScreenshotDim = listingScreenshotDim;
	}

	public boolean isReaspectListingScreenshot() {
		return reaspectListingScreenshot;
	}

	public void setReaspectListingScreenshot(boolean reaspectListingScreenshot) {
		this.reaspectListingScreenshot = reaspectListingScreenshot;
	}

	public boolean isScaleListingScreenshot() {
		return scaleListingScreenshot;
	}

	public void setScaleListingScreenshot(boolean scaleListingScreenshot) {
		this.scaleListingScreenshot = scaleListingScreenshot;
	}
}
