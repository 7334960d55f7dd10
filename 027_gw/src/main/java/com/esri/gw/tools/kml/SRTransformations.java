package com.esri.gw.tools.kml;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Operator;
import com.esri.core.geometry.OperatorFactoryLocal;
import com.esri.core.geometry.OperatorProject;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.ProjectionTransformation;
import com.esri.core.geometry.SpatialReference;
import com.esri.gw.util.json.JSONObject;

/**
 * Manipulate with Spatial Reference
 * 
 */
public final class SRTransformations {

	private int wkid = -1;
	OperatorProject projectOperator;
	ProjectionTransformation transformation;
	SpatialReference sourceSR;
	private static final String[] strings;

	// Encoded message strings, decoded once when the class is loaded
	static {
		String[] encoded = { "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 35;
				break;
			case 1:
				key = 75;
				break;
			case 2:
				key = 57;
				break;
			case 3:
				key = 124;
				break;
			default:
				key = 3;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public SRTransformations() {
		sourceSR = SpatialReference.create(4326);
	}

	/**
	 * set output SR
	 * 
	 * @param sr
	 *            WKID or JSON description of the output spatial reference
	 * @return true if the projection to the output SR is prepared
	 */
	public boolean setOutSR(String sr) {
		try {
			if (null == sr || sr.trim().length() <= 0)
				sr = strings[0];
			sr = sr.trim();
			int leatestwkid = -1;
			try {
				wkid = Integer.parseInt(sr);
			} catch (Exception ex) {
			}
			try {
				if (leatestwkid != -1) {
					wkid = leatestwkid;
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				JSONObject o = new JSONObject(sr);
				parse: {
					if (!o.isNull(strings[4])) {
						wkid = o.getInt(strings[2]);
						if (!Utils.stopFlag)
							break parse;
					}
					if (!o.isNull(strings[3])) {
						wkid = Integer.parseInt(o.getString(strings[1]));
					}
				}
			} catch (Exception e) {
			}
			if (wkid == -1)
				return false;
			projectOperator = (OperatorProject) OperatorFactoryLocal.getInstance().getOperator(Operator.Type.Project);
			transformation = ProjectionTransformation.create(sourceSR, SpatialReference.create(wkid));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * @return the WKID of the output spatial reference
	 */
	public int getWKID() {
		return this.wkid;
	}

	/**
	 * Project point, envelope etc in 4326 to output SR
	 * 
	 * @param initialPoints
	 *            coordinates, replaced with the projected ones
	 * @param cnt
	 *            number of coordinate pairs (1 for a point, 2 for an envelope)
	 * @return false if the projection gives non finite values; the
	 *         coordinates are then left unchanged
	 */
	public boolean project(double[] initialPoints, int cnt) {
		boolean todo = Utils.stopFlag;
		int i;
		double[] pt = new double[cnt * 2];
		for (i = 0; i < cnt * 2; i++) {
			pt[i] = initialPoints[i];
			if (todo)
				break;
		}

		if (projectOperator == null || transformation == null)
			;
		else if (cnt == 1) {
			Point p = new Point(pt[0], pt[1]);
			Point newPt = (Point) projectOperator.execute(p, transformation, null);
			initialPoints[0] = newPt.getX();
			initialPoints[1] = newPt.getY();
		} else if (cnt == 2) {
			Envelope e = new Envelope(pt[0], pt[1], pt[2], pt[3]);
			Envelope newEnv = (Envelope) projectOperator.execute(e, transformation, null);
			initialPoints[0] = newEnv.getXMin();
			initialPoints[1] = newEnv.getYMin();
			initialPoints[2] = newEnv.getXMax();
			initialPoints[3] = newEnv.getYMax();
		}

		boolean done = true;
		for (i = 0; i < cnt * 2; i++) {
			Double di = new Double(initialPoints[i]);
			if (di.isNaN() || di.isInfinite()) {
				done = false;
				if (!todo)
					break;
			}
			if (todo)
				break;
		}

		if (!done) {
			for (i = 0; i < cnt * 2; i++) {
				initialPoints[i] = pt[i];
				if (todo)
					break;
			}
		}

		return done;
	}

}
