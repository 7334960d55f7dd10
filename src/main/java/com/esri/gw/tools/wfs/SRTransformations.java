package com.esri.gw.tools.wfs;

import com.esri.core.geometry.Operator;
import com.esri.core.geometry.OperatorFactoryLocal;
import com.esri.core.geometry.OperatorProject;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.ProjectionTransformation;
import com.esri.core.geometry.SpatialReference;

import java.util.List;

/**
 * Projects the coordinates of the WFS geometries from one spatial reference to
 * another.
 */
public final class SRTransformations {

    private SRTransformations() {
    }

    /**
     * @param coords x, y pairs, replaced with the projected ones
     * @param count number of pairs
     * @return false (with a message in errors) if the projection is not
     *         possible or gives non finite values; coords are then unchanged
     */
    public static boolean project(double[] coords, int count, int sourceWKID, int targetWKID, List<String> errors) {
        if (sourceWKID == targetWKID) {
            return true;
        }
        try {
            ProjectionTransformation transformation = ProjectionTransformation.create(SpatialReference.create(sourceWKID),
                    SpatialReference.create(targetWKID));
            OperatorProject projector = (OperatorProject) OperatorFactoryLocal.getInstance().getOperator(Operator.Type.Project);
            double[] projected = new double[count * 2];
            for (int i = 0; i < count; i++) {
                Point p = (Point) projector.execute(new Point(coords[2 * i], coords[2 * i + 1]), transformation, null);
                projected[2 * i] = p.getX();
                projected[2 * i + 1] = p.getY();
                if (Double.isNaN(p.getX()) || Double.isInfinite(p.getX()) || Double.isNaN(p.getY()) || Double.isInfinite(p.getY())) {
                    errors.add("Cannot project (" + coords[2 * i] + ", " + coords[2 * i + 1] + ") from " + sourceWKID + " to " + targetWKID);
                    return false;
                }
            }
            System.arraycopy(projected, 0, coords, 0, count * 2);
            return true;
        } catch (RuntimeException e) {
            errors.add("Cannot project from " + sourceWKID + " to " + targetWKID + ": " + e.getMessage());
            return false;
        }
    }
}
