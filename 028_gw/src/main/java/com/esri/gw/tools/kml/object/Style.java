/*
 * Holds the optional sub-styles of a style selector (icon, label, line, polygon, balloon and
 * list), each of which may be null. Callers can copy a style with clone, fill in or merge its
 * sub-styles from another style with override, and compare the sub-styles of two styles with
 * isEquals. All three methods go through the same six slots in the same order. A null slot means
 * that sub-style is absent. Clone also copies the id and target id, while override and isEquals
 * leave them out.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.node.BalloonStyleNode;
import com.esri.gw.tools.kml.node.IconStyleNode;
import com.esri.gw.tools.kml.node.LabelStyleNode;
import com.esri.gw.tools.kml.node.LineStyleNode;
import com.esri.gw.tools.kml.node.ListStyleNode;
import com.esri.gw.tools.kml.node.PolyStyleNode;

/**
 * A set of style elements defining the appearance of a Feature, Vector, etc.
 */
public class Style extends StyleSelector implements Cloneable {
    /**
     * Each of the six sub-style slots below stays null until it is set, cloned in, or filled by
     * override.
     */
    private IconStyleNode iconStyle;
    private LabelStyleNode labelStyle;
    private LineStyleNode lineStyle;
    private PolyStyleNode polyStyle;
    private BalloonStyleNode balloonStyle;
    private ListStyleNode listStyle;

    public IconStyleNode getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(IconStyleNode iconStyle) {
        this.iconStyle = iconStyle;
    }

    public LabelStyleNode getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(LabelStyleNode labelStyle) {
        this.labelStyle = labelStyle;
    }

    public PolyStyleNode getPolyStyle() {
        return polyStyle;
    }

    public void setPolyStyle(PolyStyleNode polyStyle) {
        this.polyStyle = polyStyle;
    }

    public BalloonStyleNode getBalloonStyle() {
        return balloonStyle;
    }

    public void setBalloonStyle(BalloonStyleNode balloonStyle) {
        this.balloonStyle = balloonStyle;
    }

    public ListStyleNode getListStyle() {
        return listStyle;
    }

    public void setListStyle(ListStyleNode listStyle) {
        this.listStyle = listStyle;
    }

    public LineStyleNode getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyleNode lineStyle) {
        this.lineStyle = lineStyle;
    }

    @Override
    public Style clone() {
        // Builds a fresh Style instead of calling super.clone(), so every slot is set explicitly
        // and null slots stay null in the copy.
        Style classClone = new Style();
        // The id and target id from the parent selector are copied as they are. The sub-styles
        // below are duplicated with their own clone methods.
        classClone.setId(getId());
        classClone.setTargetId(getTargetId());
        if (iconStyle != null) {
            classClone.setIconStyle(iconStyle.clone());
        }
        if (labelStyle != null) {
            classClone.setLabelStyle(labelStyle.clone());
        }
        if (lineStyle != null) {
            classClone.setLineStyle(lineStyle.clone());
        }
        if (polyStyle != null) {
            classClone.setPolyStyle(polyStyle.clone());
        }
        if (balloonStyle != null) {
            classClone.setBalloonStyle(balloonStyle.clone());
        }
        if (listStyle != null) {
            classClone.setListStyle(listStyle.clone());
        }
        return classClone;
    }

    /**
     * A null argument leaves this style unchanged, and the id and target id are never touched. For
     * each slot, an empty slot takes the other style's node by reference, so the two styles then
     * share that node. A filled slot instead merges through the node's own override, which may
     * receive null.
     */
    public void override(Style overrideStyle) {
        if (overrideStyle != null) {
            // Example: if this style has only a line style and the other has an icon and a line
            // style, this style ends up holding the other's icon node and its own line node,
            // merged with the other's line style.
            if (iconStyle == null) {
                iconStyle = overrideStyle.iconStyle;
            } else {
                iconStyle.override(overrideStyle.iconStyle);
            }

            if (labelStyle == null) {
                labelStyle = overrideStyle.labelStyle;
            } else {
                labelStyle.override(overrideStyle.labelStyle);
            }

            if (lineStyle == null) {
                lineStyle = overrideStyle.lineStyle;
            } else {
                lineStyle.override(overrideStyle.lineStyle);
            }

            if (polyStyle == null) {
                polyStyle = overrideStyle.polyStyle;
            } else {
                polyStyle.override(overrideStyle.polyStyle);
            }

            if (balloonStyle == null) {
                balloonStyle = overrideStyle.balloonStyle;
            } else {
                balloonStyle.override(overrideStyle.balloonStyle);
            }

            if (listStyle == null) {
                listStyle = overrideStyle.listStyle;
            } else {
                listStyle.override(overrideStyle.listStyle);
            }
        }
    }

    /**
     * Does a deep compare on the two styles.
     *
     * @return  true if:
     * <ul>
     *  <li>The nested styles are equivalent or both null</li>
     *  </ul>
     *
     */
    public boolean isEquals(Style comparator) {

        IconStyleNode thisIconStyle = getIconStyle();
        IconStyleNode otherIconStyle = comparator.getIconStyle();
        // Exactly one side is null: this fails because the two references differ, while two nulls
        // pass and skip the deep check below.
        if ((thisIconStyle == null || otherIconStyle == null) && thisIconStyle != otherIconStyle) {
            return
                    false;
        }

        // Both sides are present, so equality is left to the node's own isEquals.
        if (thisIconStyle != null && otherIconStyle != null) {
            if (!thisIconStyle.isEquals(otherIconStyle)) {
                return
                        false;
            }
        }

        LabelStyleNode thisLabelStyle = getLabelStyle();
        LabelStyleNode otherLabelStyle = comparator.getLabelStyle();
        if ((thisLabelStyle == null || otherLabelStyle == null) && thisLabelStyle != otherLabelStyle) {
            return
                    false;
        }

        if (thisLabelStyle != null && otherLabelStyle != null) {
            if (!thisLabelStyle.isEquals(otherLabelStyle)) {
                return
                        false;
            }
        }

        LineStyleNode thisLineStyle = getLineStyle();
        LineStyleNode otherLineStyle = comparator.getLineStyle();
        if ((thisLineStyle == null || otherLineStyle == null) && thisLineStyle != otherLineStyle) {
            return
                    false;
        }

        if (thisLineStyle != null && otherLineStyle != null) {
            if (!thisLineStyle.isEquals(otherLineStyle)) {
                return
                        false;
            }
        }

        PolyStyleNode thisPolyStyle = getPolyStyle();
        PolyStyleNode otherPolyStyle = comparator.getPolyStyle();
        if ((thisPolyStyle == null || otherPolyStyle == null) && thisPolyStyle != otherPolyStyle) {
            return
                    false;
        }

        if (thisPolyStyle != null && otherPolyStyle != null) {
            if (!thisPolyStyle.isEquals(otherPolyStyle)) {
                return
                        false;
            }
        }

        BalloonStyleNode thisBalloonStyle = getBalloonStyle();
        BalloonStyleNode otherBalloonStyle = comparator.getBalloonStyle();
        if ((thisBalloonStyle == null || otherBalloonStyle == null) && thisBalloonStyle != otherBalloonStyle) {
            return
                    false;
        }

        if (thisBalloonStyle != null && otherBalloonStyle != null) {
            if (!thisBalloonStyle.isEquals(otherBalloonStyle)) {
                return
                        false;
            }
        }

        ListStyleNode thisListStyle = getListStyle();
        ListStyleNode otherListStyle = comparator.getListStyle();
        if ((thisListStyle == null || otherListStyle == null) && thisListStyle != otherListStyle) {
            return
                    false;
        }

        if (thisListStyle != null && otherListStyle != null) {
            if (!thisListStyle.isEquals(otherListStyle)) {
                return
                        false;
            }
        }

        // Reached only when each of the six slot pairs is either null on both sides or equal by
        // isEquals.
        return true;
    }
}
