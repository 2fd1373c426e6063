/*
 * Holds a mutable three-component double point or vector and supplies vector algebra on it. Most
 * operations write their result into the receiver's public x, y and z fields, so callers reuse one
 * instance as an output slot instead of getting new objects. Methods that only return a value,
 * such as dot products, distances and angles, leave the receiver untouched. Loading the class
 * loads the native library com_obtenix_dgn and runs its native initialize, and class loading fails
 * with ExceptionInInitializerError if that returns nonzero. The XY variants ignore z, and
 * isParallelTo and isPerpendicularTo share one relative angle tolerance, sm_smallAngle.
 */
package com.obtenix.dgn;

public class DPoint implements Cloneable
    {
    static
        {
        System.loadLibrary("com_obtenix_dgn");
        if (DPoint.initialize() != 0)
            throw new ExceptionInInitializerError("DPoint.java - error initializing library com_obtenix_dgn");
        }

    private static native int initialize();

    /**
     * Coordinates are public and are written directly by the setters and arithmetic methods here.
     * The two-argument constructor and setFrom(ax, ay) force z to 0.0, while the no-argument
     * constructor relies on Java's default of 0.0.
     */
    public double x;
    public double y;
    public double z;

    public DPoint()
        {}

    public DPoint(double x, double y)
        {
        this.x = x;
        this.y = y;
        this.z = 0.0;
        }

    public DPoint(double x, double y, double z)
        {
        this.x = x;
        this.y = y;
        this.z = z;
        }

    /**
     * Copies the three coordinates; a null point throws NullPointerException.
     */
    public DPoint(DPoint point)
        {
        this.x = point.x;
        this.y = point.y;
        this.z = point.z;
        }

    /**
     * Produces the form [x,y,z] using Java's double-to-string conversion, for example
     * [1.0,2.0,0.0] for new DPoint(1, 2).
     */
    public final String toString()
        {
        return new StringBuffer("[").append(this.x).append(",").append(this.y).append(",").append(this.z)
                .append("]").toString();
        }

    /**
     * Stores vector0 × vector1. All three components are computed into locals before any field is
     * written, so the receiver may be vector0 or vector1 itself. Example: (1,0,0) × (0,1,0) gives
     * (0,0,1).
     */
    public void crossProduct(DPoint vector0, DPoint vector1)
        {
        double cx = vector0.y * vector1.z - vector0.z * vector1.y;
        double cy = vector0.z * vector1.x - vector0.x * vector1.z;
        double cz = vector0.x * vector1.y - vector0.y * vector1.x;
        this.x = cx;
        this.y = cy;
        this.z = cz;
        }

    /**
     * Stores (target1 − origin) × (target2 − origin), a normal to the plane of the three points
     * whose length is twice the triangle's area. All six differences are taken before writing, so
     * the receiver may be one of the inputs.
     */
    public void crossProductToPoints(DPoint origin, DPoint target1, DPoint target2)
        {
        double ux = target1.x - origin.x;
        double uy = target1.y - origin.y;
        double uz = target1.z - origin.z;
        double vx = target2.x - origin.x;
        double vy = target2.y - origin.y;
        double vz = target2.z - origin.z;
        this.x = uy * vz - uz * vy;
        this.y = uz * vx - ux * vz;
        this.z = ux * vy - uy * vx;
        }

    /**
     * Returns the z component of (target1 − this) × (target2 − this) using only x and y. It is
     * positive when target2 lies counterclockwise of target1 around this, and zero when the three
     * points are collinear. Example: this at the origin, target1 (1,0) and target2 (0,1) give 1.
     */
    public double crossProductToPointsXY(DPoint target1, DPoint target2)
        {
        double ux = target1.x - this.x;
        double uy = target1.y - this.y;
        double vx = target2.x - this.x;
        double vy = target2.y - this.y;
        return ux * vy - uy * vx;
        }

    /**
     * Returns the z component of this × vector in the XY plane, ignoring both z values.
     */
    public double crossProductXY(DPoint vector)
        {
        return this.x * vector.y - this.y * vector.x;
        }

    /**
     * Returns (target1 − this) · (target2 − this). Its sign shows whether the angle at this
     * between the two targets is acute (positive), right (zero) or obtuse (negative).
     */
    public double dotProductToPoints(DPoint target1, DPoint target2)
        {
        double ux = target1.x - this.x;
        double uy = target1.y - this.y;
        double uz = target1.z - this.z;
        double vx = target2.x - this.x;
        double vy = target2.y - this.y;
        double vz = target2.z - this.z;
        return ux * vx + uy * vy + uz * vz;
        }

    public double dotProductToPointsXY(DPoint target1, DPoint target2)
        {
        double ux = target1.x - this.x;
        double uy = target1.y - this.y;
        double vx = target2.x - this.x;
        double vy = target2.y - this.y;
        return ux * vx + uy * vy;
        }

    /**
     * Stores the cross product scaled to unit length and returns its length before scaling. If the
     * vectors are parallel or zero, the result stays (0,0,0) and 0 is returned.
     */
    public double normalizedCrossProduct(DPoint vector0, DPoint vector1)
        {
        crossProduct(vector0, vector1);
        return normalize();
        }

    /**
     * Rescales the cross product to length productLength and returns the original cross length. A
     * zero cross product skips the division and stays (0,0,0).
     */
    public double sizedCrossProduct(DPoint vector0, DPoint vector1, double productLength)
        {
        crossProduct(vector0, vector1);
        double magnitude = magnitude();
        if (magnitude != 0.0)
            {
            double factor = productLength / magnitude;
            scale(this, factor);
            }
        return magnitude;
        }

    /**
     * Rescales the cross product to sqrt(|vector0|·|vector1|), computed as the fourth root of the
     * product of the squared lengths. Example: (2,0,0) and (0,8,0) give cross (0,0,16); the factor
     * is sqrt(sqrt(4·64))/16 = 0.25, so the result is (0,0,4). The receiver must not be vector0 or
     * vector1, because their squared lengths are read after crossProduct overwrites the receiver.
     */
    public double geometricMeanCrossProduct(DPoint vector0, DPoint vector1)
        {
        crossProduct(vector0, vector1);
        double magnitude = magnitude();
        double magnitudeSquared0 = vector0.magnitudeSquared();
        double magnitudeSquared1 = vector1.magnitudeSquared();
        if (magnitude != 0.0)
            {
            double factor = Math.sqrt(Math.sqrt(magnitudeSquared0 * magnitudeSquared1)) / magnitude;
            scale(this, factor);
            }
        return magnitude;
        }

    public double dotProduct(DPoint vector)
        {
        return this.x * vector.x + this.y * vector.y + this.z * vector.z;
        }

    public double dotProductXY(DPoint vector)
        {
        return this.x * vector.x + this.y * vector.y;
        }

    /**
     * Dot product with a vector given as separate components, avoiding a temporary DPoint.
     */
    public double dotProduct(double ax, double ay, double az)
        {
        return this.x * ax + this.y * ay + this.z * az;
        }

    /**
     * Returns this · (vector1 × vector2), the signed volume of the parallelepiped spanned by the
     * three vectors; zero means they are coplanar.
     */
    public double tripleProduct(DPoint vector1, DPoint vector2)
        {
        return this.x * (vector1.y * vector2.z - vector1.z * vector2.y)
               + this.y * (vector1.z * vector2.x - vector1.x * vector2.z)
               + this.z * (vector1.x * vector2.y - vector1.y * vector2.x);
        }

    /**
     * Forms the three edge vectors from this to each target in new temporaries and returns their
     * triple product. That value is six times the signed volume of the tetrahedron with these four
     * corners.
     */
    public double tripleProductToPoints(DPoint target1, DPoint target2, DPoint target3)
        {
        DPoint vector1 = new DPoint();
        DPoint vector2 = new DPoint();
        DPoint vector3 = new DPoint();
        vector1.differenceOf(target1, this);
        vector2.differenceOf(target2, this);
        vector3.differenceOf(target3, this);
        return vector1.tripleProduct(vector2, vector3);
        }

    public void zero()
        {
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
        }

    public void setFrom(double ax, double ay, double az)
        {
        this.x = ax;
        this.y = ay;
        this.z = az;
        }

    public void setFrom(double ax, double ay)
        {
        this.x = ax;
        this.y = ay;
        this.z = 0.0;
        }

    /**
     * Indices 0, 1 and 2 select x, y and z. Larger indices are reduced modulo 3, and negative ones
     * wrap through the recursive call below. Examples: 4 gives 4 % 3 = 1, which is y; −1 gives 3 −
     * 1 % 3 = 2, which is z; −3 gives 3 − 0 = 3, which the next call reduces to 0, which is x.
     */
    public void setComponent(double value, int index)
        {
        if (index > 2)
            index %= 3;
        if (index == 0)
            {
            this.x = value;
            return;
            }
        if (index == 1)
            {
            this.y = value;
            return;
            }
        if (index == 2)
            {
            this.z = value;
            return;
            }
        // negative indices wrap around
        setComponent(value, 3 - -index % 3);
        }

    /**
     * Uses the same index mapping as setComponent, so getComponent(i) reads the coordinate that
     * setComponent(value, i) writes.
     */
    public double getComponent(int index)
        {
        if (index > 2)
            index %= 3;
        if (index == 0)
            return this.x;
        if (index == 1)
            return this.y;
        if (index == 2)
            return this.z;
        // negative indices wrap around
        return getComponent(3 - -index % 3);
        }

    public void sumOf(DPoint point0, DPoint point1)
        {
        this.x = point0.x + point1.x;
        this.y = point0.y + point1.y;
        this.z = point0.z + point1.z;
        }

    public void add(DPoint vector)
        {
        this.x += vector.x;
        this.y += vector.y;
        this.z += vector.z;
        }

    public void subtract(DPoint vector)
        {
        this.x -= vector.x;
        this.y -= vector.y;
        this.z -= vector.z;
        }

    /**
     * Stores origin + factor·vector; a null origin is treated as the zero point, giving just the
     * scaled vector.
     */
    public void sumOf(DPoint origin, DPoint vector, double factor)
        {
        if (origin != null)
            {
            this.x = origin.x + vector.x * factor;
            this.y = origin.y + vector.y * factor;
            this.z = origin.z + vector.z * factor;
            }
        else
            {
            this.x = vector.x * factor;
            this.y = vector.y * factor;
            this.z = vector.z * factor;
            }
        }

    /**
     * Linear interpolation: fraction 0 yields point0, 1 yields point1 and 0.5 the midpoint, while
     * values outside 0..1 extrapolate along the line. Example: (0,0,0) to (10,0,0) with 0.25 gives
     * (2.5,0,0).
     */
    public void interpolate(DPoint point0, double fraction, DPoint point1)
        {
        this.x = point0.x + fraction * (point1.x - point0.x);
        this.y = point0.y + fraction * (point1.y - point0.y);
        this.z = point0.z + fraction * (point1.z - point0.z);
        }

    /**
     * Adds a second scaled vector to the three-argument form; a null origin again means the zero
     * point.
     */
    public void sumOf(DPoint origin, DPoint vector1, double factor1, DPoint vector2, double factor2)
        {
        if (origin != null)
            {
            this.x = origin.x + vector1.x * factor1 + vector2.x * factor2;
            this.y = origin.y + vector1.y * factor1 + vector2.y * factor2;
            this.z = origin.z + vector1.z * factor1 + vector2.z * factor2;
            }
        else
            {
            this.x = vector1.x * factor1 + vector2.x * factor2;
            this.y = vector1.y * factor1 + vector2.y * factor2;
            this.z = vector1.z * factor1 + vector2.z * factor2;
            }
        }

    public void sumOf(DPoint origin, DPoint vector1, double factor1, DPoint vector2, double factor2, DPoint vector3,
            double factor3)
        {
        if (origin != null)
            {
            this.x = origin.x + vector1.x * factor1 + vector2.x * factor2 + vector3.x * factor3;
            this.y = origin.y + vector1.y * factor1 + vector2.y * factor2 + vector3.y * factor3;
            this.z = origin.z + vector1.z * factor1 + vector2.z * factor2 + vector3.z * factor3;
            }
        else
            {
            this.x = vector1.x * factor1 + vector2.x * factor2 + vector3.x * factor3;
            this.y = vector1.y * factor1 + vector2.y * factor2 + vector3.y * factor3;
            this.z = vector1.z * factor1 + vector2.z * factor2 + vector3.z * factor3;
            }
        }

    /**
     * Stores the unit direction from origin to target and returns the distance between them;
     * coincident points leave (0,0,0) and return 0.
     */
    public double normalizedDifference(DPoint target, DPoint origin)
        {
        differenceOf(target, origin);
        return normalize();
        }

    /**
     * Returns the unsigned angle between the vectors in radians, from 0 to π, as atan2 of the
     * cross length and the dot product. Example: (1,0,0) and (0,1,0) give atan2(1, 0) = π/2.
     */
    public double angleTo(DPoint vector)
        {
        DPoint cross = new DPoint();
        cross.crossProduct(this, vector);
        double crossMagnitude = cross.magnitude();
        double dot = dotProduct(vector);
        return Math.atan2(crossMagnitude, dot);
        }

    /**
     * Signed angle from this to vector in the XY plane, in −π..π; counterclockwise is positive.
     */
    public double angleToXY(DPoint vector)
        {
        double cross = crossProductXY(vector);
        double dot = dotProductXY(vector);
        return Math.atan2(cross, dot);
        }

    /**
     * Rotates source's x and y counterclockwise by theta radians into this. z is not written, so
     * the receiver keeps its own z. The old coordinates are saved first, so source may be this.
     */
    public void rotateXY(DPoint source, double theta)
        {
        double sin = Math.sin(theta);
        double cos = Math.cos(theta);
        double oldX = source.x;
        double oldY = source.y;
        this.x = cos * oldX - sin * oldY;
        this.y = sin * oldX + cos * oldY;
        }

    public void rotateXY(double theta)
        {
        double sin = Math.sin(theta);
        double cos = Math.cos(theta);
        double oldX = this.x;
        double oldY = this.y;
        this.x = cos * oldX - sin * oldY;
        this.y = sin * oldX + cos * oldY;
        }

    /**
     * Works like angleTo, but negates the angle when the cross product points away from
     * orientationVector, giving a result in −π..π. A zero orientationVector or zero cross product
     * leaves the angle positive.
     */
    public double signedAngleTo(DPoint vector, DPoint orientationVector)
        {
        DPoint cross = new DPoint();
        cross.crossProduct(this, vector);
        double crossMagnitude = cross.magnitude();
        double dot = dotProduct(vector);
        double angle = Math.atan2(crossMagnitude, dot);
        return cross.dotProduct(orientationVector) < 0.0 ? -angle : angle;
        }

    /**
     * Returns the signed angle between the two vectors after projecting each onto the plane with
     * normal planeNormal. A zero normal returns 0 instead of dividing by zero.
     */
    public double planarAngleTo(DPoint vector, DPoint planeNormal)
        {
        DPoint projection0 = new DPoint();
        DPoint projection1 = new DPoint();
        double normalSquared = planeNormal.dotProduct(planeNormal);
        if (normalSquared == 0.0)
            return 0.0;
        double inverseNormalSquared = 1.0 / normalSquared;
        // alpha = −(this·n)/(n·n) is the multiple of n that cancels the normal component. Example:
        // this (1,0,1) and n (0,0,2) give alpha = −2/4 = −0.5 and projection (1,0,0).
        double alpha = -dotProduct(planeNormal) * inverseNormalSquared;
        double beta = -vector.dotProduct(planeNormal) * inverseNormalSquared;
        // project both vectors onto the plane perpendicular to planeNormal
        projection0.sumOf(this, planeNormal, alpha);
        projection1.sumOf(vector, planeNormal, beta);
        return projection0.signedAngleTo(projection1, planeNormal);
        }

    public void differenceOf(DPoint point0, DPoint point1)
        {
        this.x = point0.x - point1.x;
        this.y = point0.y - point1.y;
        this.z = point0.z - point1.z;
        }

    public double distance(DPoint point)
        {
        double dx = point.x - this.x;
        double dy = point.y - this.y;
        double dz = point.z - this.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

    public double magnitudeSquared()
        {
        return this.x * this.x + this.y * this.y + this.z * this.z;
        }

    /**
     * The squared form avoids the square root when distances are only compared.
     */
    public double distanceSquared(DPoint point)
        {
        double dx = point.x - this.x;
        double dy = point.y - this.y;
        double dz = point.z - this.z;
        return dx * dx + dy * dy + dz * dz;
        }

    public double distanceSquaredXY(DPoint point)
        {
        double dx = point.x - this.x;
        double dy = point.y - this.y;
        return dx * dx + dy * dy;
        }

    public double magnitude()
        {
        return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        }

    /**
     * Largest absolute coordinate. Example: (−3, 2, 1) gives 3.
     */
    public double maxAbs()
        {
        double max = Math.abs(this.x);
        double absY = Math.abs(this.y);
        if (absY > max)
            max = absY;
        double absZ = Math.abs(this.z);
        if (absZ > max)
            max = absZ;
        return max;
        }

    /**
     * Compares all three coordinates exactly, so any rounding difference makes computed points
     * unequal.
     */
    public boolean isEqual(DPoint point)
        {
        boolean result;
        if (this != null && point != null)
            result = this.x == point.x && this.y == point.y && this.z == point.z;
        else if (this != null)
            result = this.x == 0.0 && this.y == 0.0 && this.z == 0.0;
        else if (point != null)
            result = point.x == 0.0 && point.y == 0.0 && point.z == 0.0;
        else
            result = true;
        return result;
        }

    /**
     * Each coordinate may differ by at most tolerance, which is a per-axis box test rather than a
     * distance test. Example: (0,0,0) and (1e-6,1e-6,1e-6) with tolerance 1e-6 are equal, though
     * their distance is about 1.7e-6.
     */
    public boolean isEqual(DPoint point, double tolerance)
        {
        boolean result;
        if (this != null && point != null)
            result = Math.abs(this.x - point.x) <= tolerance
                   && Math.abs(this.y - point.y) <= tolerance && Math.abs(this.z - point.z) <= tolerance;
        else if (this != null)
            result = Math.abs(this.x) <= tolerance && Math.abs(this.y) <= tolerance && Math.abs(this.z) <= tolerance;
        else if (point != null)
            result = Math.abs(point.x) <= tolerance && Math.abs(point.y) <= tolerance && Math.abs(point.z) <= tolerance;
        else
            result = true;
        return result;
        }

    public void scale(DPoint source, double factor)
        {
        this.x = source.x * factor;
        this.y = source.y * factor;
        this.z = source.z * factor;
        }

    public void scale(double factor)
        {
        this.x *= factor;
        this.y *= factor;
        this.z *= factor;
        }

    public void negate(DPoint source)
        {
        this.x = -source.x;
        this.y = -source.y;
        this.z = -source.z;
        }

    public void negate()
        {
        this.x = -this.x;
        this.y = -this.y;
        this.z = -this.z;
        }

    /**
     * Stores the unit vector of source and returns source's length; a zero-length source is copied
     * unchanged.
     */
    public double normalize(DPoint source)
        {
        double magnitude = Math.sqrt(source.x * source.x + source.y * source.y + source.z * source.z);
        if (magnitude > 0.0)
            {
            double inverse = 1.0 / magnitude;
            this.x = inverse * source.x;
            this.y = inverse * source.y;
            this.z = inverse * source.z;
            }
        else
            {
            this.x = source.x;
            this.y = source.y;
            this.z = source.z;
            }
        return magnitude;
        }

    /**
     * Stores source rescaled to length and returns its original length. A zero source yields
     * (length, 0, 0), so the result still has magnitude |length|.
     */
    public double scaleToLength(DPoint source, double length)
        {
        double magnitude = Math.sqrt(source.x * source.x + source.y * source.y + source.z * source.z);
        if (magnitude > 0.0)
            {
            double factor = length / magnitude;
            this.x = factor * source.x;
            this.y = factor * source.y;
            this.z = factor * source.z;
            }
        else
            {
            this.x = length;
            this.y = 0.0;
            this.z = 0.0;
            }
        return magnitude;
        }

    public double scaleToLength(double length)
        {
        return scaleToLength(this, length);
        }

    /**
     * Normalizes in place and returns the prior length; a zero vector is left as it is.
     */
    public double normalize()
        {
        double magnitude = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        if (magnitude > 0.0)
            {
            double inverse = 1.0 / magnitude;
            this.x *= inverse;
            this.y *= inverse;
            this.z *= inverse;
            }
        return magnitude;
        }

    /**
     * True when the sine of the angle between the vectors is at most sm_smallAngle. The test is
     * written as |u×v|² ≤ tol²·|u|²·|v|² to avoid square roots and division. A zero-length vector
     * counts as parallel to anything, since both sides are then 0.
     */
    public boolean isParallelTo(DPoint vector)
        {
        DPoint cross = new DPoint();
        double thisSquared = this.dotProduct(this);
        double vectorSquared = vector.dotProduct(vector);
        double tolerance = sm_smallAngle;
        cross.crossProduct(this, vector);
        double crossMagnitude = cross.magnitude();
        return crossMagnitude * crossMagnitude <= tolerance * tolerance * thisSquared * vectorSquared;
        }

    /**
     * Applies the same test to the cosine, dot² ≤ tol²·|u|²·|v|², so a zero-length vector also
     * counts as perpendicular to anything.
     */
    public boolean isPerpendicularTo(DPoint vector)
        {
        double thisSquared = this.dotProduct(this);
        double vectorSquared = vector.dotProduct(vector);
        double dot = this.dotProduct(vector);
        double tolerance = sm_smallAngle;
        return dot * dot <= tolerance * tolerance * thisSquared * vectorSquared;
        }

    /**
     * Relative tolerance shared by isParallelTo and isPerpendicularTo, compared against the sine
     * or cosine of the angle.
     */
    private static double sm_smallAngle = 0.000000000001;

    }
