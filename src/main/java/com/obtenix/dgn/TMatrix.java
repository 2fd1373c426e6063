package com.obtenix.dgn;

//-------------------------------------------------------------
//    This class is the Java interface for a native Transform Matrix class.
//    This class has methods for transforming points by either a rigid body transform
//    matrix (i.e. rotate, scale, and/or translate), or by a simple RMatrix.
//
//    The transform matrix "M" takes a point in one coordinate system and transforms it to an
//    equivalent point in another coordinate system.
//
//    Suppose that P is a point in Shape coordinates, and Q is the same location
//    expressed in World coordinates.  Suppose that Transform "M" is used to
//    multiply P to get Q.  The rows of the matrix are then defined as:
//
//         Row 0: A unit vector describing the Shape System's X-axis as it is expressed
//                 in World coordinates.
//
//         Row 1: A unit vector describing the Shape System's Y-axis as it is expressed
//                 in World coordinates.
//
//         Row 2: A unit vector describing the Shape System's Z-axis as it is expressed
//                 in World coordinates.
//
//         Row 3: The Shape System's origin as it is expressed in World coordinates.
//
//    This class does not do any input error checking for methods which 
//    require valid data.  I.e. setFromMatrixAndFixedPoint() may leave you with an
//    invalid matrix if given the wrong data.
//
//-------------------------------------------------------------

public final class TMatrix
{   
    /**
     * This runs once, when the class is first used. If it throws, class initialization fails and
     * every later use of TMatrix throws NoClassDefFoundError.
     */
    static  // loads the com_obtenix_dgn library
    {
        // If the native library cannot be found, this throws UnsatisfiedLinkError before
        // initialize() is reached.
        System.loadLibrary("com_obtenix_dgn");
        // Any nonzero result from the native setup counts as failure.
        if (initialize() != 0)
            throw new ExceptionInInitializerError ("TMatrix.java - " +
                    "error initializing library com_obtenix_dgn");
    }
    /**
     * Returns 0 on success, as checked above.
     */
    private static native int initialize();

    // a reference to the pointer to the actual transform matrix
    int m_pTransform;

    //-------------------------------------------------------------
    //  Create a new TMatrix object set to the identity
    //-------------------------------------------------------------
    public TMatrix()  
    {
        // Every constructor calls allocate() before any other native call. Setters and queries
        // work on the native object, so it must exist first.
        allocate();
        // A new TMatrix maps every point to itself. For example, (3,4,5) stays (3,4,5).
        setIdentity();
    }

    //-------------------------------------------------------------
    //  Create a new TMatrix object from another TMatrix
    //-------------------------------------------------------------
    public TMatrix (TMatrix tm)  
    {
        // The copy gets its own native object from allocate(). Later changes to tm do not reach
        // this matrix through that object.
        allocate();
        setFrom (tm);
    }

    //-------------------------------------------------------------
    //  Create a new TMatrix object from a RMatrix
    //-------------------------------------------------------------
    public TMatrix (RMatrix rm)  
    {
        // As in every constructor, the native object is allocated before setFrom fills it.
        allocate();
        setFrom (rm);
    }

    //-------------------------------------------------------------
    //  Create a new TMatrix object from a RMatrix and a point
    //-------------------------------------------------------------
    public TMatrix (RMatrix rm, DPoint fixpoint)
    {
        // Same order here: allocate first, then fill from the matrix and the point.
        allocate();
        setFrom (rm,fixpoint);
    }   
    //-------------------------------------------------------------
    //  native routines - allocate/delete the actual matrix object
    //-------------------------------------------------------------
    protected void finalize()
    {dispose();} 
    
    /**
     * allocate() and dispose() must pair one to one. The only call to dispose() here is in
     * finalize(), so native memory is freed only when the collector finalizes the object. Java
     * gives no timing for that.
     */
    final native void allocate  (); 
    final native void dispose  ();

    //-------------------------------------------------------------
    //  returns a String description of this TMatrix object. 
    //-------------------------------------------------------------
    public native String toString();

    //-------------------------------------------------------------
    //  Invert THIS TMatrix object, return true if successful, 
    //  else return false
    //-------------------------------------------------------------
    public boolean invert() {return inverseOf(this);}

    //-------------------------------------------------------------
    //  Multiply an array of DPoints - 
    //  They are refreshed with transformed point data
    //-------------------------------------------------------------
    public void multiplyPoints(DPoint[] d, int arraySize)
    {
        // Points are changed in place, and only the first arraySize entries. Zero or a negative
        // size does nothing. A size beyond d.length throws ArrayIndexOutOfBoundsException partway
        // through, after the earlier points have already been changed.
        for (int i = 0; i < arraySize; i++)
            multiply(d[i]);
    }

    //-------------------------------------------------------------
    //  Multiply an array of DPoints by the transpose of 
    //  THIS TMatrix object
    //-------------------------------------------------------------
    public void multiplyTransposePoints(DPoint[] d, int arraySize)
    {
        // This has the same in-place rule and bounds behaviour as multiplyPoints, but uses the
        // transposed multiply.
        for (int i = 0; i < arraySize; i++)
            multiplyTranspose (d[i]);
    }

    //-------------------------------------------------------------
    //  Multiply a point by THIS TMatrix object.  
    //  the DPoint is refreshed with transformed point data
    //-------------------------------------------------------------
    public native void multiply (DPoint d);

    //-------------------------------------------------------------
    //  Multiply a point by THIS TMatrix object with a weight.
    //-------------------------------------------------------------
    public native void multiplyWeighted (DPoint d, double scalar);

    //-------------------------------------------------------------
    //  Multiply a point by THIS TMatrix object, transposed.  
    //  the DPoint is refreshed with transformed point data.
    //-------------------------------------------------------------
    public native void multiplyTranspose  (DPoint d);

    //-------------------------------------------------------------
    //  Multiply x,y,z by THIS TMatrix object.  
    //  the matrix is not changed, the transformed x,y,z values 
    //  are set in the dPoint.
    //-------------------------------------------------------------
    public native void multiply      (DPoint d, double x, double y, double z);

    //-------------------------------------------------------------
    //  Multiply x,y,z by THIS TMatrix object, transposed.  
    //  the matrix is not changed, the transformed x,y,z values 
    //  are set in the dPoint.
    //-------------------------------------------------------------
    public native void multiplyTranspose  (DPoint d, double x, double y, double z);

    //-------------------------------------------------------------
    // apply the matrix part of the transformation, leaving out the
    // translation data.
    //-------------------------------------------------------------
    public native void multiplyMatrixOnly         (DPoint d, double x, double y, double z);
    /**
     * The matrix-only overloads leave out row 3 (the translation), which suits direction vectors.
     * With identity rows and translation (10,0,0), multiply turns (1,2,3) into (11,2,3), while the
     * matrix-only form gives (1,2,3).
     */
    public native void multiplyMatrixOnly         (DPoint origin, DPoint vector);
    public native void multiplyMatrixOnly         (DPoint vector);

    //-------------------------------------------------------------
    // apply the transposed matrix part of the transformation,
    // leaving out the translation data.
    //-------------------------------------------------------------
    public native void multiplyTransposeMatrixOnly  (DPoint d, double x, double y, double z);
    /**
     * When rows 0 to 2 are orthonormal unit axes, as in a rigid body transform, the transpose of
     * the matrix part is its inverse. This form then turns world directions back into shape-system
     * directions.
     */
    public native void multiplyTransposeMatrixOnly  (DPoint origin, DPoint vector);
    public native void multiplyTransposeMatrixOnly  (DPoint vector);

    //-------------------------------------------------------------
    //  Set THIS TMatrix to the Product of TMatrices A and B
    //-------------------------------------------------------------
    public native void productOf (TMatrix mA, TMatrix mB);

    //-------------------------------------------------------------
    //  Set THIS TMatrix to the Product of RMatrix A and TMatrix B
    //-------------------------------------------------------------
    public native void productOf (RMatrix mA, TMatrix mB);

    //-------------------------------------------------------------
    //  Set THIS TMatrix to the Product of TMatrix A and RMatrix B
    //-------------------------------------------------------------
    public native void productOf (TMatrix mA, RMatrix mB);

    //-------------------------------------------------------------
    //  Set this transform matrix to an identity matrix.
    //-------------------------------------------------------------
    public native void setIdentity();

    //-------------------------------------------------------------
    //  Set this transform matrix from the RMatrix.
    //-------------------------------------------------------------
    public native void setFrom (RMatrix rm);

    //-------------------------------------------------------------
    //  Transform Matrix from a RMatrix and a point
    //-------------------------------------------------------------
    public native void setFrom (RMatrix rm, DPoint fixpoint);

    //-------------------------------------------------------------
    //  Transform Matrix from a vector given as a point.
    //-------------------------------------------------------------
    public native void setFrom (DPoint in_vector);

    //-------------------------------------------------------------
    //  Transform Matrix from a vector given as x,y,z.
    //-------------------------------------------------------------
    public native void setFrom (double in_vx, double in_vy, double in_vz);

    //-------------------------------------------------------------
    //  Transform Matrix from a list of origin and axis vector values.
    //-------------------------------------------------------------
    public native void setFromRowValues( double Origin_x, 
                                         double Origin_y,
                                         double Origin_z,
                                         double I_x,
                                         double I_y,
                                         double I_z,
                                         double J_x,
                                         double J_y,
                                         double J_z,
                                         double K_x,
                                         double K_y,
                                         double K_z );


    //-------------------------------------------------------------
    //  set transform matrix from a line with an angle about that line.
    //-------------------------------------------------------------
    public native void setFromLineAndRotationAngle(DPoint pointA, DPoint pointB, double angleInRadians);

    //-------------------------------------------------------------
    //  set this from matrixA translated by x,y,z in its local coordinates.
    //-------------------------------------------------------------
    public native void translateInLocalCoordinates (TMatrix matrixA, double x, double y, double z);

    //-------------------------------------------------------------
    //  Set the matrix portion, leave the translation alone
    //-------------------------------------------------------------
    public native void setMatrix(RMatrix M);
 
    //-------------------------------------------------------------
    //  Set the translation portion, leave the matrix portion alone.
    //-------------------------------------------------------------
    public native void setTranslation (DPoint p);
 
    //-------------------------------------------------------------
    //  Set the translation portion to 0,0,0,
    //  leave the matrix portion alone.
    //-------------------------------------------------------------
    public native void setZeroTranslation();

    //-------------------------------------------------------------
    //  set the translation portion of the transform from a fixed point.
    //-------------------------------------------------------------
    public native void setFixedPoint (DPoint p);

    //-------------------------------------------------------------
    // transform formed by making RMatrix rm rotate about fixPointA.
    //-------------------------------------------------------------
    public native void setFromMatrixAndFixedPoint (RMatrix rm, DPoint fixPointA);
    
    //-------------------------------------------------------------
    //  Invert a rigid body transform
    //-------------------------------------------------------------
    public native void invertRigidBodyTransformation(TMatrix sourcematrix);
    
    //-------------------------------------------------------------
    //  inverse of the input matrix.
    //  Returns false if the matrix has no inverse.
    //-------------------------------------------------------------
    public native boolean inverseOf(TMatrix in);

    //-------------------------------------------------------------
    //  solve the matrix equation for input, 
    //  return result in {result}
    //-------------------------------------------------------------
    public native boolean solve( DPoint input, DPoint result);

    
    //-------------------------------------------------------------
    //  Create a transform matrix by rotating around the 
    //  principal (x,y,z) axes.
    //-------------------------------------------------------------
    public native void setFromPrincipleAxisRotations(TMatrix Matrix, double x, double y, double z);

    //-------------------------------------------------------------
    //  get the translation from a transform matrix into point p.
    //-------------------------------------------------------------
    public native void getTranslation(DPoint p);

    //-------------------------------------------------------------
    //  get the matrix portion of this TMatrix
    //-------------------------------------------------------------
    public native void getMatrix(RMatrix M);

    //-------------------------------------------------------------
    //  offsetPointByColumn - offset a point by a column of the matrix.
    //-------------------------------------------------------------
    public native void offsetPointByColumn (DPoint Point, DPoint vector, int column);
    
    //-------------------------------------------------------------
    // get four points from the matrix.
    //-------------------------------------------------------------
    public native void get4Points (DPoint p1, DPoint p2, DPoint p3, DPoint p4);

    //-------------------------------------------------------------
    //  From a coordinate system transformation matrix, extract
    //  the origin and the vectors from the origin
    //  of the coordinate system.
    //-------------------------------------------------------------
    public native void getOriginAndVectors(DPoint origin, DPoint vectorA, DPoint vectorB, DPoint vectorC);

    //-------------------------------------------------------------
    //      return true if the matrix is the identity.  
    //-------------------------------------------------------------
    public native boolean isIdentity();

    //-------------------------------------------------------------
    //  return true if the matrix is 
    //  a Rigid Body Transformation.
    //-------------------------------------------------------------
    public native boolean isRigid();

    //-------------------------------------------------------------
    //  return true if the transform is planar; p receives the
    //  associated vector.
    //-------------------------------------------------------------
    public native boolean isPlanar(DPoint p);

    //-------------------------------------------------------------
    //  set THIS TMatrix to given origin and the vectors from the origin
    //  of the coordinate system.
    //-------------------------------------------------------------
    public native void setFromOriginAndVectors(DPoint origin, DPoint vectorA, DPoint vectorB, DPoint vectorC);

    //-------------------------------------------------------------
    //  set THIS TMatrix from 4 points.
    //-------------------------------------------------------------
    public native void setFrom4Points(DPoint point0, DPoint point1, DPoint point2, DPoint point3);

    //-------------------------------------------------------------
    //  set THIS TMatrix from the plane of 3 points.
    //-------------------------------------------------------------
    public native void setFromPlaneOf3Points(DPoint point0, DPoint point1, DPoint point2);
    //
    //-------------------------------------------------------------
    //  set THIS TMatrix from a plane perpendicular to a ray.
    //-------------------------------------------------------------
    public native void setFromPlaneNormalToLine (
             DPoint            pOrigin,      // origin of ray
             DPoint            pDirection,   // ray vector
             int               iXYZAxis,     // 0==x,1==y,2==z
             boolean            isPerspective
             );

    //-------------------------------------------------------------
    //  copy a matrix
    //-------------------------------------------------------------
    public native void setFrom( TMatrix mOther );
    
}
