/*
 * Holds a 2D point whose two axes each carry their own unit, starting at (0, 0) in pixels; clone
 * copies all four fields into a new instance and isEquals compares them one field at a time.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.enums.UnitsEnum;

public class XY {
    private double x;
    private double y;
    private UnitsEnum xUnits;
    private UnitsEnum yUnits;

    public XY() {
        this.x = 0.0;
        this.y = 0.0;
        this.xUnits = UnitsEnum.pixels;
        this.yUnits = UnitsEnum.pixels;
    }

    public XY(double x, double y, UnitsEnum xUnits, UnitsEnum yUnits) {
        this.x = x;
        this.y = y;
        this.xUnits = xUnits;
        this.yUnits = yUnits;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public UnitsEnum getXUnits() {
        return xUnits;
    }

    public void setXUnits(UnitsEnum xUnits) {
        this.xUnits = xUnits;
    }

    public UnitsEnum getYUnits() {
        return yUnits;
    }

    public void setYUnits(UnitsEnum yUnits) {
        this.yUnits = yUnits;
    }

    /**
     * Builds the copy through the no-arg constructor and the setters rather than super.clone, so
     * no CloneNotSupportedException can arise; the unit values are enum constants and are shared.
     */
    @Override
    public XY clone() {
        XY res = new XY();
        res.setX(this.getX());
        res.setY(this.getY());
        res.setXUnits(this.getXUnits());
        res.setYUnits(this.getYUnits());
        return res;
    }

    /**
     * Coordinates use exact != comparison, so 0.1 + 0.2 is not equal to 0.3, 0.0 equals -0.0, and
     * a NaN coordinate makes a point unequal even to itself; units compare by identity, and obj
     * must not be null.
     */
    public boolean isEquals(final XY obj) {
        if (this.getX() != obj.getX()) {
            return false;
        }
        if (this.getY() != obj.getY()) {
            return false;
        }
        if (this.getXUnits() != obj.getXUnits()) {
            return false;
        }
        if (this.getYUnits() != obj.getYUnits()) {
            return false;
        }
        return true;
    }

}
