/*
 * Turns an output spatial reference string into a PeCoordsys and projects longitude/latitude pairs
 * into it. setOutSR accepts either a bare integer code or a JSON object. From the result it finds
 * the geographic coordinate system and the first available geographic transformation between WGS
 * 84 (code 4326) and that system. project then applies that transformation, if any, and then the
 * projection, if the system is projected. setOutSR must succeed before project or getWKID is
 * called.
 */
package com.esri.gw.tools.kml;

import com.esri.gw.util.json.JSONObject;
import com.esri.sde.sdk.pe.engine.PeCSTransformations;
import com.esri.sde.sdk.pe.engine.PeCoordsys;
import com.esri.sde.sdk.pe.engine.PeGTTransformations;
import com.esri.sde.sdk.pe.engine.PeGeogcs;
import com.esri.sde.sdk.pe.engine.PeGeogtran;
import com.esri.sde.sdk.pe.engine.PeInteger;
import com.esri.sde.sdk.pe.engine.PeProjcs;
import com.esri.sde.sdk.pe.factory.PeFactory;
import com.esri.sde.sdk.pe.factory.PeGTlistExtended;
import com.esri.sde.sdk.pe.factory.PeGTlistExtendedEntry;
import com.esri.sde.sdk.pe.factory.PeGTlistExtendedGTs;

public class SRTransformations {


	/**
	 * Stays null when no transformation is found, in which case project skips the datum step.
	 */
	private PeGeogtran geogtran = null;
	private PeCoordsys coordsys = null;

	private PeGeogcs geogcs = null;

	private static final String[] lookupStrings;
	static {
	    final String[] encoded = new String[] { "", "", "" };
	    final String[] ns = new String[encoded.length];
	    for (int n = 0; n < encoded.length; n++) {
	        char[] nc = encoded[n].toCharArray();
	        // each character is xor-ed with a key repeating every five positions
	        for (int x = 0; x < nc.length; x++) switch (x % 5) {
	            case 0:
	                nc[x] ^= 2;
	                break;
	            case 1:
	                nc[x] ^= 76;
	                break;
	            case 2:
	                nc[x] ^= 72;
	                break;
	            case 3:
	                nc[x] ^= 41;
	                break;
	            default:
	                nc[x] ^= 112;
	        }
	        ns[n] = new String(nc).intern();
	    }
	    lookupStrings = ns;
	}
	
	/**
	 * Returns false if no coordinate system results, or on any exception, including the cast below
	 * when the system is neither geographic nor projected. A blank or null input falls back to a
	 * default definition.
	 */
	public boolean setOutSR(String sOutSR) {
		try{
			
			//no spatial reference
			if (sOutSR == null || sOutSR.trim().length() <= 0)
				sOutSR = lookupStrings[0];
			
			sOutSR = sOutSR.trim();
			
			//wkid
			int wkidVal = -1;
			try{
				wkidVal =  Integer.parseInt(sOutSR);
			}
			catch (Exception ex) {}
			
			if (wkidVal != -1)
				coordsys = PeFactory.coordsys( Integer.parseInt(sOutSR) );
			
			// A plain number is not a JSON object, so its parse fails here and is ignored. In a
			// JSON object, the field checked first wins when both are present.
			try{
				JSONObject json = new JSONObject(sOutSR);
				
				if (!json.isNull(lookupStrings[2]))
					coordsys = PeFactory.coordsys( json.getInt(lookupStrings[2]));
				else if (!json.isNull(lookupStrings[1]))
					coordsys = PeCoordsys.fromString(json.getString(lookupStrings[1]));
				
			}
			catch (Exception ex) {}
			
			if (coordsys == null)
				return false;
			
			// getting GTTransformation
			if (coordsys instanceof PeGeogcs)
				geogcs = (PeGeogcs) coordsys;
			else
				geogcs = ((PeProjcs)coordsys).getGeogcs();

			PeGTlistExtendedEntry[] entryList = PeGTlistExtended.getGTlist(
					(PeGeogcs)PeFactory.coordsys(4326),
					geogcs, 2,
					1, null, new PeInteger(0));
			
			if (entryList != null && entryList.length > 0) {
				PeGTlistExtendedGTs[] gts = entryList[0].getEntries();
				if (gts != null && gts.length > 0) {
					// Only the first entry of the list is used, and within it the first non-null
					// transformation.
					for (int i = 0; i < gts.length; i++) {
						PeGTlistExtendedGTs entry = gts[i];
						PeGeogtran tran = entry.getGeogtran();
						if (tran != null) {
							geogtran = tran;
							break;
						}
					}
				}
			}
			
		}
		catch(Exception e){
			return false;
		}
		
		return true;
	}
	
	public int getWKID(){
		return coordsys.getCode();
	}

	/**
	 * xys holds npoints interleaved x,y pairs and is changed in place; a copy is saved first so it
	 * can be restored on failure.
	 */
	public boolean project(double[] xys, int npoints) {
		double[] resultXYs = new double[npoints * 2];
		int i;

		for (i = 0; i < npoints * 2; i++)
			resultXYs[i] = xys[i];

		if (geogtran != null){
			try {
				// The direction is chosen by which side of the transformation matches the target
				// geographic system. Errors are swallowed, and projection still runs.
				if (geogcs.isEqual(geogtran.getGeogcs2())) {
					PeGTTransformations.geog1ToGeog2(geogtran, npoints, xys, null);
				} else {
					PeGTTransformations.geog2ToGeog1(geogtran, npoints, xys, null);
				}		    	
			} catch (Exception e) {
			}
		}

		if (coordsys instanceof PeProjcs){
			PeCSTransformations.geogToProj((PeProjcs) coordsys,npoints, xys);
		}

		Double buf;
		
		boolean result = true;
		for (i = 0; i < npoints * 2; i++) {
			buf = new Double(xys[i]);
			if (buf.isNaN() || buf.isInfinite()) {
				result = false;
				break;
			}
		}

		// Any NaN or infinite coordinate rolls back every point. Example: with npoints 2, if only
		// the last y becomes NaN, all four values are restored and false is returned.
		if (result == false) {
			for (i = 0; i < npoints * 2; i++) {
				xys[i] = resultXYs[i];				
			}
			
		}
		return result;
	}
}
