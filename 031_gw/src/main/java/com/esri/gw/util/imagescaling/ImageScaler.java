/*
 * Downscales an image, read from a stream or a byte array, so that it fits a target width and
 * height, then re-encodes it in the requested format and returns the bytes as a new in-memory
 * stream. The public getScaledImageAsStream overloads replace any non-positive size with the
 * instance thumbnail size and read the image with ImageIO. Only when the image is larger than the
 * target do they pass it to resizeImage and then to encodeImage; otherwise they return null.
 * resizeImage can first crop to the target aspect ratio through cropToAspectRatio, then shrinks
 * either in halving steps or in one step, as multiStepScaling selects. The constructors set the
 * default size and step mode, and the static message table supplies the log text.
 */
package com.esri.gw.util.imagescaling;

import com.esri.gw.util.GWUtil;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Scales an image down to the size provided.
 */
public class ImageScaler {

    /**
     * Default target width and height, used whenever a caller passes a non-positive dimension; the
     * two-argument constructor can replace them.
     */
    private int thumbnailWidth = 200;
    private int thumbnailHeight = 133;
    /**
     * When true, resizeImage halves the image in each pass instead of drawing it straight at the
     * target size.
     */
    private boolean multiStepScaling = true;

    private final static Logger logger = java.util.logging.Logger.getLogger ( ImageScaler.class.getName ( ) );
    /**
     * Log message table filled once by the static initializer; the constructor reads entries 0 to
     * 4 and the scaling methods read entry 5, so it must hold six entries.
     */
    private static final String[] strings;

    // decodes the message table
    static {
        // Builds one table entry per pass of the outer loop: the source becomes a char array, each
        // character is XORed with a key chosen by its position, and the interned result is stored
        // at the current index. The switch on current then moves to the next index and source, in
        // the order default, 0, 1, 2, 3, 4, so entries 0 through 5 are filled in turn; case 4
        // publishes the array and leaves the loop.
        String[] decoded = new String[6];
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
            // A one-character source starts directly in the transform state; any other length
            // starts at the end check below.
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
                        // The key repeats with the character position in a cycle of five.
                        switch (pos % 5) {
                            case 0:
                                key = 22;
                                break;
                            case 1:
                                key = 22;
                                break;
                            case 2:
                                key = 57;
                                break;
                            case 3:
                                key = 85;
                                break;
                            default:
                                key = 25;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        // Only one character is transformed per visit; control returns to the end
                        // check, which sends it back here until pos reaches end.
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                // Once every character has been processed, the buffer becomes the stored string
                // and current decides where the next one goes.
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

    public ImageScaler ( ) {

    }

    /**
     * Both arguments must be non-empty, or a warning is logged and the defaults stay. The
     * dimension string must split into exactly two parts, parsed as width and then height. A parse
     * failure is caught and logged, and any field assigned before it keeps its new value.
     */
    public ImageScaler ( String thumbnailDim, String multiStep ) {
        if ( !GWUtil.isEmpty ( thumbnailDim ) && !GWUtil.isEmpty ( multiStep ) )
        	try {
        		String[] dims = thumbnailDim.split ( "", 2 );
                if ( dims != null && dims.length == 2 ) {
                    thumbnailWidth = Integer.parseInt( dims[0] );
                    thumbnailHeight = Integer.parseInt( dims[1] );
                }
                // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
                // text turns multi-step scaling off.
                multiStepScaling = Boolean.parseBoolean ( multiStep );
                logger.log(Level.FINEST, strings[0] + thumbnailWidth + strings[2] + thumbnailHeight + strings[4] + multiStep);
        	} catch (Exception e) {
        		logger.log(Level.WARNING, strings[3]);
        	}
        else
        	logger.log(Level.WARNING, strings[1]);
    }

    /**
     * Uses the instance thumbnail size and always crops to that aspect ratio.
     */
    public InputStream getScaledImageAsStream ( InputStream inImgStream,
            ImageFormat imgFmt )
            throws Exception {
        return getScaledImageAsStream ( inImgStream, imgFmt, thumbnailWidth, thumbnailHeight, true );
    }

    public InputStream getScaledImageAsStream ( byte[] imgBytes,
            ImageFormat imgFmt )
            throws Exception {
        return getScaledImageAsStream ( imgBytes, imgFmt, thumbnailWidth, thumbnailHeight, true );
    }

    /**
     * returns an InputStream of the resized image, or null if the image
     * already fits the target size
     */
    public InputStream getScaledImageAsStream ( InputStream inImgStream,
            ImageFormat imgFmt, int w, int h, boolean reaspect )
            throws Exception {
        try {
            // A non-positive w or h falls back to the thumbnail size, so a caller can set just one
            // dimension: w=0 and h=300 gives a 200 by 300 target with the defaults.
            w = ( w > 0 ) ? w : thumbnailWidth;
            h = ( h > 0 ) ? h : thumbnailHeight;

            BufferedImage img = ImageIO.read ( inImgStream );
            // Scaling happens when either side exceeds its target; an image already within both
            // bounds yields null, so the caller has to keep the original bytes itself.
            if ( img.getWidth ( ) > w || img.getHeight ( ) > h ) {
                img = resizeImage ( img, w, h, reaspect );
                return encodeImage ( img, imgFmt );
            }
            return null;
        }
        catch ( Exception e ) {
            // Every failure, read and encode errors included, is logged and then rethrown, wrapped
            // under the same message.
            logger.log(Level.WARNING, strings[5], e);
            throw new Exception ( strings[5], e );
        }
    }

    /**
     * Same flow as the stream overload, but here a null from ImageIO.read, which it returns when
     * no registered reader recognises the data, also leads to a null result instead of an
     * exception.
     */
    public InputStream getScaledImageAsStream ( byte[] imgBytes,
            ImageFormat imgFmt, int w, int h, boolean reaspect )
            throws Exception {
        try {
            w = ( w > 0 ) ? w : thumbnailWidth;
            h = ( h > 0 ) ? h : thumbnailHeight;

            BufferedImage img = ImageIO.read ( new ByteArrayInputStream ( imgBytes ) );
            if ( img != null && ( img.getWidth ( ) > w || img.getHeight ( ) > h ) ) {
                img = resizeImage ( img, w, h, reaspect );
                return encodeImage ( img, imgFmt );
            }
            return null;
        }
        catch ( Exception e ) {
            logger.log(Level.WARNING, strings[5], e);
            throw new Exception ( strings[5], e );
        }
    }

    /**
     * Writes the image with the ImageIO writer named by the enum constant's name into a buffer
     * presized to two bytes per pixel; the buffer grows if needed, and the returned stream reads a
     * copy of the written bytes.
     */
    private InputStream encodeImage ( BufferedImage img, ImageFormat imgFmt )
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream (
                img.getWidth ( ) * img.getHeight ( ) * 2 );
        ImageIO.write ( img, imgFmt.name ( ), baos );
        return new ByteArrayInputStream ( baos.toByteArray ( ) );
    }

    /**
     * Returns an image of exactly scaledWidth by scaledHeight unless the input already fits. When
     * the flag read at the start is non-zero, each dimension jumps to its target in the first
     * pass, so the loop draws only once.
     */
    private BufferedImage resizeImage ( BufferedImage input, int scaledWidth, int scaledHeight, boolean reaspect ) {
    	int flag = ImageManager.ImageRuleType.flag;
    	// Returns the input unchanged when it is already within both bounds, even though the
    	// public callers check the same condition.
    	if ( input.getWidth ( ) <= scaledWidth && input.getHeight ( ) <= scaledHeight ) {
            return input;
        }
    	
    	BufferedImage img = null;
    	// Cropping keeps the top-left region at the target ratio, so the final draw does not
    	// stretch the picture.
    	if ( reaspect )
            img = cropToAspectRatio ( input, scaledWidth, scaledHeight );
    	else
    		img = input;

        int width;
        int height;
        // Multi-step starts from the size after any crop and halves it; single-step sets the
        // target at once, so the loop runs a single pass.
        if ( multiStepScaling ) {
            width = img.getWidth ( );
            height = img.getHeight ( );
            if ( flag != 0 ) {
                width = scaledWidth;
                height = scaledHeight;
            }
        } else {
            width = scaledWidth;
            height = scaledHeight;
        }

        // reduces new image size to half until target size is achieved
        // to maintain image quality
        do {
            // Chooses opaque RGB or ARGB on each pass so that transparency survives every redraw.
            int newImageType = img.getTransparency ( ) == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
            if ( multiStepScaling && width > scaledWidth ) {
                // Each pass halves the width but never goes below the target: 1600 wide with a
                // target of 200 goes 800, 400, 200, while 300 goes straight to 200 because 150 is
                // below 200.
                width = width / 2 < scaledWidth ? scaledWidth : width / 2;
                if ( flag != 0 ) {
                    width = scaledWidth;
                }
            } else {
                // A side already at or below its target is set to the target, which also enlarges
                // a side that started smaller, such as a short height when reaspect is false.
                width = scaledWidth;
            }

            if ( multiStepScaling && height > scaledHeight ) {
                height = height / 2 < scaledHeight ? scaledHeight : height / 2;
                if ( flag != 0 ) {
                    height = scaledHeight;
                }
            } else {
                height = scaledHeight;
            }

            BufferedImage scaledBI = new BufferedImage ( width, height, newImageType );
            Graphics2D g2d = scaledBI.createGraphics ( );
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);        
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            // Draws the whole previous image into the new buffer with bicubic interpolation; the
            // loop ends once both sides equal their targets.
            g2d.drawImage(img, 0, 0, width, height, null);
            g2d.dispose ( );
            img = scaledBI;
        } while ( width > scaledWidth || height > scaledHeight );
        return img;
    }

    /**
     * Crops from the top-left corner to the ratio w/h. An image wider than that ratio keeps its
     * height and its width is cut to h1 * ratio: 1000x500 for a 200x133 target (ratio about 1.504)
     * becomes 751x500. A taller image keeps its width and its height is cut to w1 / ratio, and a
     * non-zero flag then also recomputes the width from the new height. A computed side of 0 falls
     * back to the original size.
     */
    private static BufferedImage cropToAspectRatio ( BufferedImage img, int w, int h ) {
        double targetRatio = (double)w / (double)h;
        int w1 = img.getWidth ( );
        int h1 = img.getHeight ( );
        double currRatio = (double)w1 / (double)h1;

        if ( currRatio == targetRatio )
            return img;
        if ( currRatio < targetRatio ) {
            h1 = (int)( w1 / targetRatio ) > 0 ? (int)( w1 / targetRatio ) : h1;
            if ( ImageManager.ImageRuleType.flag != 0 )
            	w1 = (int)( h1 * targetRatio ) > 0 ? (int)( h1 * targetRatio ) : w1;
        }
        else
            w1 = (int)( h1 * targetRatio ) > 0 ? (int)( h1 * targetRatio ) : w1;

        return img.getSubimage ( 0, 0, w1, h1 );
    }
}
