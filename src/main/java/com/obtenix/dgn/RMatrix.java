/*
 * Wraps a 3×3 matrix kept in native storage by the com_obtenix_dgn library and exposes its
 * construction, products, inversion and queries as native methods. Every constructor calls
 * allocate before its single setter, and finalize calls dispose. Loading the class loads the
 * library and fails with ExceptionInInitializerError if the native initialize returns nonzero. The
 * only Java-side logic is in the two array helpers, which loop over points and pass each one to
 * the native multiply or multiplyTranspose.
 */
package com.obtenix.dgn;

public final class RMatrix 
  {
  static
    {
    System.loadLibrary("com_obtenix_dgn");
    if (RMatrix.initialize() != 0)
      throw new ExceptionInInitializerError("RMatrix.java - error initializing library com_obtenix_dgn");
    }

  private static native int initialize();

  /**
   * Starts from the identity matrix.
   */
  public RMatrix()
    {
    allocate();
    setIdentity();
    }

  public RMatrix(DPoint origin, DPoint xPoint, DPoint yPoint)
    {
    allocate();
    setFromOriginXYOfRigidRotation(origin, xPoint, yPoint);
    }

  /**
   * The single-angle form passes axis index 2 to setFromAxisAndRotationAngle.
   */
  public RMatrix(double angle)
    {
    allocate();
    setFromAxisAndRotationAngle(2, angle);
    }

  public RMatrix(DPoint axis, double angle)
    {
    allocate();
    setFromVectorAndRotationAngle(axis, angle);
    }

  public RMatrix(RMatrix source)
    {
    allocate();
    setFrom(source);
    }

  public RMatrix(TMatrix source)
    {
    allocate();
    setFrom(source);
    }

  /**
   * Releases the native storage when the garbage collector finalizes the object.
   */
  protected void finalize()
    {
    dispose();
    }

  final native void allocate();

  final native void dispose();

  public native String toString();

  /**
   * Handles the first count entries one at a time, and a smaller count leaves the rest untouched.
   * A count larger than the array length throws ArrayIndexOutOfBoundsException after the earlier
   * points have been handled.
   */
  public void multiplyPoints(DPoint points[], int count)
    {
    for (int i = 0; i < count; i++)
      multiply(points[i]);
    }

  /**
   * Same loop as multiplyPoints, passing each point to multiplyTranspose instead.
   */
  public void multiplyTransposePoints(DPoint points[], int count)
    {
    for (int i = 0; i < count; i++) 
      multiplyTranspose(points[i]);
    }

  public native void multiply(DPoint point);

  public native void multiply(DPoint result, double x, double y, double z);

  public native void multiplyTranspose(DPoint point);

  public native void productOf(RMatrix left, RMatrix right);

  public native void productOf(RMatrix left, TMatrix right);

  public native void productOf(TMatrix left, RMatrix right);

  public native void setIdentity();

  public native void zero();

  public native void setFromScaleFactors(double xScale, double yScale, double zScale);

  public native void setFromScaledOuterProduct(DPoint u, DPoint v, double scale);

  public native void setFromRowValues(double x00, double x01, double x02, double x10, double x11, double x12,
                                      double x20, double x21, double x22);

  public native void setFromColumnVectors(DPoint column0, DPoint column1, DPoint column2);

  public native void setFromRowVectors(DPoint row0, DPoint row1, DPoint row2);

  public native void setFromVectorAndRotationAngle(DPoint axis, double angle);

  public native void setFromDirectionAndScale(DPoint direction, double scale);

  public native void setFromAxisAndRotationAngle(int axis, double angle);

  public native void transposeOf(RMatrix source);

  public native void transpose();

  public native boolean inverseOf(RMatrix source);

  public native boolean solve(DPoint result, DPoint rightHandSide);

  public native boolean invert();

  public native void scaleRows(RMatrix source, double xScale, double yScale, double zScale);

  public native void scaleColumns(RMatrix source, double xScale, double yScale, double zScale);

  public native void setFromPrincipleAxisRotations(RMatrix source, double xRotation, double yRotation, double zRotation);

  public native void getColumns(DPoint column0, DPoint column1, DPoint column2);

  public native void getRows(DPoint row0, DPoint row1, DPoint row2);

  public native void getColumn(DPoint column, int index);

  public native void getRow(DPoint row, int index);

  public native void normalizeRowsOf(RMatrix source, DPoint scales);

  public native void normalizeColumnsOf(RMatrix source, DPoint scales);

  public native double determinant();

  public native double conditionNumber();

  public native boolean isIdentity();

  public native boolean isSignedPermutation();

  public native boolean isRigid();

  public native boolean isPlanar(DPoint normal);

  public native boolean setFrom1Vector(DPoint direction, int axis, boolean normalize);

  public native void setFrom2Vectors(DPoint xVector, DPoint yVector);

  public native boolean setFromOriginXYOfRigidRotation(DPoint origin, DPoint xPoint, DPoint yPoint);

  public native boolean squareAndNormalizeColumns(RMatrix source, int primaryAxis, int secondaryAxis);

  public native boolean squareAndNormalizeColumnsAnyOrder(RMatrix source);

  public native void shuffleColumnsOf(RMatrix source, int column0, int column1, int column2);

  public native void sumOf(RMatrix base, RMatrix matrix1, double scale1, RMatrix matrix2, double scale2);

  public native void add(RMatrix delta);

  public native void subtract(RMatrix delta);

  public native double sumSquares();

  public native double maxAbs();

  public native double maxDiff(RMatrix other);

  public native double sumDiagonalSquares();

  public native double getRotationAngleAndVector(DPoint axis);

  public native void setFrom(TMatrix source);

  public native void setFrom(RMatrix source);

  public native boolean isEqual(RMatrix other);

  public native boolean isEqual(RMatrix other, double tolerance);

  // native matrix pointer, set by allocate
  int m_pRotMatrix;

  }
