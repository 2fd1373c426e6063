/*
 * Tests for DPoint vector math, Range corner ordering, and the 3x3 RMatrix and
 * rotation-plus-translation TMatrix transforms. Most expected values come from a 3-4-5 triangle:
 * atan2(4, 3) gives cosine 0.6 and sine 0.8, so rotated points land on short exact decimals.
 * Results are compared within EPS, or exactly where no rounding occurs.
 */
package com.obtenix.dgn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryTest
    {
    private static final double EPS = 1.0e-12;

    /**
     * Compares all three coordinates in one assertion so a failure shows the whole point.
     */
    private static void assertPoint(double x, double y, double z, DPoint point)
        {
        assertArrayEquals(new double[] {x, y, z}, new double[] {point.x, point.y, point.z}, EPS);
        }

    @Test
    public void dpointVectorMath()
        {
        DPoint a = new DPoint(1.0, 2.0, 3.0);
        DPoint b = new DPoint(4.0, 6.0, 3.0);
        DPoint c = new DPoint();
        c.crossProduct(a, b);
        // (2*3-3*6, 3*4-1*3, 1*6-2*4) = (-12, 9, -2); the dot product is 4+12+9 = 25, and b-a =
        // (3, 4, 0) has length 5.
        assertPoint(-12.0, 9.0, -2.0, c);
        assertEquals(25.0, a.dotProduct(b), EPS);
        assertEquals(5.0, a.distance(b), EPS);
        c.differenceOf(b, a);
        // normalize returns the length before scaling, leaving the unit vector (0.6, 0.8, 0).
        assertEquals(5.0, c.normalize(), EPS);
        assertPoint(0.6, 0.8, 0.0, c);
        }

    @Test
    public void dpointZeroVectorsAndIndexWrapping()
        {
        DPoint zero = new DPoint();
        // A zero vector normalizes to length 0 and stays at the origin instead of dividing by
        // zero.
        assertEquals(0.0, zero.normalize(), 0.0);
        assertPoint(0.0, 0.0, 0.0, zero);
        assertEquals(0.0, zero.sizedCrossProduct(new DPoint(1.0, 0.0), new DPoint(2.0, 0.0), 5.0), 0.0);
        assertPoint(0.0, 0.0, 0.0, zero);
        DPoint p = new DPoint(1.0, 2.0, 3.0);
        // Indices wrap modulo 3: 5 selects z, and negative indices count back from z.
        assertEquals(3.0, p.getComponent(5), 0.0);
        assertEquals(3.0, p.getComponent(-1), 0.0);
        assertEquals(2.0, p.getComponent(-2), 0.0);
        assertEquals(1.0, p.getComponent(-3), 0.0);
        }

    @Test
    public void rangeOrdersCornersPerAxis()
        {
        // The corners are mixed per axis; each axis is sorted, giving min (1,2,3) and max (4,5,6).
        Range range = new Range(new DPoint(4.0, 2.0, 6.0), new DPoint(1.0, 5.0, 3.0));
        assertEquals("Range: [(1.0,2.0,3.0), (4.0,5.0,6.0)]", range.toString());
        range = new Range();
        // On an empty range, setting the minimum to (1,1,1) is expected to leave the origin as the
        // minimum and (1,1,1) as the maximum.
        range.setMinPoint(new DPoint(1.0, 1.0, 1.0));
        assertPoint(0.0, 0.0, 0.0, range.getMinPoint());
        assertPoint(1.0, 1.0, 1.0, range.getMaxPoint());
        }

    @Test
    public void rmatrixRotatesAndInverts()
        {
        RMatrix rotation = new RMatrix(Math.atan2(4.0, 3.0));
        assertEquals("[[0.6,-0.8,0],[0.8,0.6,0],[0,0,1]]", rotation.toString());
        DPoint p = new DPoint(5.0, 0.0, 0.0);
        // (5,0,0) becomes (5*0.6, 5*0.8) = (3,4,0); the transpose undoes it.
        rotation.multiply(p);
        assertPoint(3.0, 4.0, 0.0, p);
        rotation.multiplyTranspose(p);
        assertPoint(5.0, 0.0, 0.0, p);
        assertEquals(1.0, rotation.determinant(), EPS);
        assertTrue(rotation.isRigid());

        RMatrix inverse = new RMatrix();
        assertTrue(inverse.inverseOf(rotation));
        RMatrix product = new RMatrix();
        product.productOf(rotation, inverse);
        assertTrue(product.isIdentity());
        // rotation*p = (0,5,0) gives p = transpose*(0,5,0) = (0.8*5, 0.6*5) = (4,3,0).
        assertTrue(rotation.solve(p, new DPoint(0.0, 5.0, 0.0)));
        assertPoint(4.0, 3.0, 0.0, p);
        }

    @Test
    public void singularMatricesDoNotInvertOrSolve()
        {
        RMatrix singular = new RMatrix();
        // The third row is twice the second minus the first, so the determinant is 0.
        singular.setFromRowValues(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0);
        RMatrix target = new RMatrix();
        assertFalse(target.inverseOf(singular));
        assertTrue(target.isIdentity());
        DPoint result = new DPoint(7.0, 7.0, 7.0);
        assertFalse(singular.solve(result, new DPoint(1.0, 1.0, 1.0)));
        // A failed solve leaves the result untouched.
        assertPoint(7.0, 7.0, 7.0, result);
        DPoint normal = new DPoint();
        // The normal must be perpendicular to the columns (1,4,7) and (2,5,8).
        assertTrue(singular.isPlanar(normal));
        assertEquals(0.0, normal.dotProduct(new DPoint(1.0, 4.0, 7.0)), EPS);
        assertEquals(0.0, normal.dotProduct(new DPoint(2.0, 5.0, 8.0)), EPS);
        assertFalse(new TMatrix(singular).invert());
        }

    @Test
    public void tmatrixTransformProductAndInverse()
        {
        TMatrix transform = new TMatrix(new RMatrix(Math.atan2(4.0, 3.0)));
        transform.setTranslation(new DPoint(10.0, 20.0, 30.0));
        DPoint p = new DPoint(5.0, 0.0, 0.0);
        // The rotation gives (3,4,0), and adding (10,20,30) gives (13,24,30).
        transform.multiply(p);
        assertPoint(13.0, 24.0, 30.0, p);

        TMatrix twice = new TMatrix();
        twice.productOf(transform, transform);
        DPoint q = new DPoint(5.0, 0.0, 0.0);
        twice.multiply(q);
        // Applying the transform to (13,24,30): x = 7.8-19.2+10 = -1.4, y = 10.4+14.4+20 = 44.8, z
        // = 60.
        assertPoint(-1.4, 44.8, 60.0, q);

        TMatrix inverse = new TMatrix(transform);
        assertTrue(inverse.invert());
        inverse.multiply(p);
        assertPoint(5.0, 0.0, 0.0, p);
        // Here the right-hand side comes first and the result second, the reverse of
        // RMatrix.solve; removing (10,20,30) leaves (0,5,0), which rotates back to (4,3,0).
        assertTrue(transform.solve(new DPoint(10.0, 25.0, 30.0), q));
        assertPoint(4.0, 3.0, 0.0, q);
        }

    @Test
    public void tmatrixRowsAreAxesThenOrigin()
        {
        TMatrix transform = new TMatrix();
        // The first triple (10,0,0) is the origin and the next three are axis rows; toString
        // prints the axes first.
        transform.setFromRowValues(10.0, 0.0, 0.0, 0.0, 1.0, 0.0, -1.0, 0.0, 0.0, 0.0, 0.0, 1.0);
        assertEquals("[[0,1,0],[-1,0,0],[0,0,1],[10,0,0]]", transform.toString());
        DPoint p = new DPoint();
        transform.multiply(p, 1.0, 2.0, 3.0);
        // 1*(0,1,0) + 2*(-1,0,0) + 3*(0,0,1) = (-2,1,3), plus the origin (10,0,0).
        assertPoint(8.0, 1.0, 3.0, p);
        transform.multiplyMatrixOnly(p, 1.0, 2.0, 3.0);
        assertPoint(-2.0, 1.0, 3.0, p);
        // The rows are orthonormal, so the transpose turns (-2,1,3) back into (1,2,3).
        transform.multiplyTransposeMatrixOnly(p);
        assertPoint(1.0, 2.0, 3.0, p);
        }
    }
