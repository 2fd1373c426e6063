/*
 * Holds an axis-aligned 3D box as six coordinates and keeps each min no greater than its max. Both
 * constructors and both setters copy the coordinates in, then call validate, which swaps any
 * out-of-order axis. The getters build fresh points from the fields, and main prints three sample
 * ranges before and after changing one corner of each.
 */
package com.obtenix.dgn;

//-------------------------------------------------------------
//    The Range class defines a 3 dimensional Range.  A Range
//    is a rectangular box defined by a minimum and a maximum point.
//
//-------------------------------------------------------------
public class Range 
{
    /**
     * Package-private, so code in the same package can write these directly and skip the validate
     * check that the setters apply.
     */
    double xmin;
    double ymin;
    double zmin;          
    double xmax;
    double ymax;
    double zmax;

    /**
     * Fields keep Java's default 0.0, so this is a zero-size box at the origin.
     */
    public Range() {}

    public Range (DPoint min, DPoint max)
    {
        xmin = min.x;
        ymin = min.y;
        zmin = min.z;
        xmax = max.x;
        ymax = max.y;
        zmax = max.z;

        validate();
    }

    public Range (double xmin, double ymin, double zmin, 
                  double xmax, double ymax, double zmax)
    {
        this.xmin = xmin;
        this.ymin = ymin;
        this.zmin = zmin;
        this.xmax = xmax;
        this.ymax = ymax;
        this.zmax = zmax;
        validate();
    }

    public DPoint getMinPoint()
    {
        // Built from the field values, so changing the returned point does not move this range.
        return new DPoint(xmin, ymin, zmin);
    }

    public void setMinPoint(DPoint point)
    {
        xmin = point.x;
        ymin = point.y;
        zmin = point.z;
        // Runs after all three copies, so a new min beyond the old max swaps on that axis. For
        // example, r1 in main goes from all zeros to min (0,0,0), max (1,1,1).
        validate();
    }

    public DPoint getMaxPoint()
    {
        return new DPoint (xmax, ymax, zmax);
    }

    public void setMaxPoint(DPoint point)
    {
        xmax = point.x;
        ymax = point.y;
        zmax = point.z;
        validate();
    }

    public String toString()
    {
        return new StringBuffer("Range: [(").append(xmin).append(",").
                    append(ymin).append(",").append(zmin).append("), (").
                    append(xmax).append(",").append(ymax).append(",").
                    append(zmax).append(")]").toString();
    }

    // swaps min and max on any axis where they are out of order
    void validate ()
    {
        double temp;

        if (xmin > xmax) {temp = xmax; xmax = xmin; xmin = temp;}
        if (ymin > ymax) {temp = ymax; ymax = ymin; ymin = temp;}
        if (zmin > zmax) {temp = zmax; zmax = zmin; zmin = temp;}
    }

    public static void main (String[] args)
    {
        Range r1 = new Range();
        Range r2 = new Range (new DPoint(),new DPoint(20.,20.,20.));
        Range r3 = new Range (10., 20., 30., 40., 50., 60.);

        System.out.println("Range1 - " + r1);
        System.out.println("Range2 - " + r2);
        System.out.println("Range3 - " + r3);

        System.out.println("------    Modifying each range");

        r1.setMinPoint(new DPoint (1., 1., 1.));
        r2.setMaxPoint(new DPoint (30., 30., 30.));
        r3.setMaxPoint(new DPoint (35., 45., 55.));

        System.out.println("Range1 - " + r1);
        System.out.println("Range2 - " + r2);
        System.out.println("Range3 - " + r3);
    }
}
