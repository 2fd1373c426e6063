package com.obtenix.dgn;

/**
 * Example: builds points, a range, a rotation and a transform, then transforms, inverts and
 * solves, printing each result.
 */
public class GeometryExample
    {
    public static void main(String[] args)
        {
        DPoint a = new DPoint(1.0, 2.0, 3.0);
        DPoint b = new DPoint(4.0, 6.0, 3.0);
        DPoint cross = new DPoint();
        cross.crossProduct(a, b);
        System.out.println("a = " + a + ", b = " + b);
        System.out.println("distance = " + a.distance(b) + ", a . b = " + a.dotProduct(b) + ", a x b = " + cross);

        // corners given max first; the range puts them in order
        System.out.println(new Range(b, a));

        // a turn about z whose cosine is 0.6 and sine 0.8
        RMatrix rotation = new RMatrix(Math.atan2(4.0, 3.0));
        DPoint p = new DPoint(5.0, 0.0, 0.0);
        rotation.multiply(p);
        System.out.println("rotation = " + rotation);
        System.out.println("rotation * (5,0,0) = " + show(p));

        // the same turn, then a move by (10,20,30)
        TMatrix transform = new TMatrix(rotation);
        transform.setTranslation(new DPoint(10.0, 20.0, 30.0));
        DPoint q = new DPoint(5.0, 0.0, 0.0);
        transform.multiply(q);
        System.out.println("transform = " + transform);
        System.out.println("transform * (5,0,0) = " + show(q));

        TMatrix twice = new TMatrix();
        twice.productOf(transform, transform);
        DPoint r = new DPoint(5.0, 0.0, 0.0);
        twice.multiply(r);
        System.out.println("transform * transform * (5,0,0) = " + show(r));

        TMatrix inverse = new TMatrix(transform);
        System.out.println("invert: " + inverse.invert());
        System.out.print("inverse * " + show(q));
        inverse.multiply(q);
        System.out.println(" = " + show(q));

        DPoint solution = new DPoint();
        System.out.println("solve: " + transform.solve(new DPoint(10.0, 25.0, 30.0), solution));
        System.out.println("transform * x = (10,25,30) for x = " + show(solution));
        }

    private static String show(DPoint point)
        {
        return String.format("(%.4f, %.4f, %.4f)", point.x, point.y, point.z);
        }
    }
