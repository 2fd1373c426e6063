package com.obtenix.dgn;

/**
 * Interface implemented by possibly planar elements.
 *
 */
public interface IPossiblyPlanar
  {
  /**
   * Indicates whether or not an element is planar.
   *
   * @return true if the element is planar
   */
  public boolean isPlanar();

  /**
   * Indicates an element's normal.
   *
   * @return normal of possibly planar element
   * @throws IPossiblyPlanar.NotPlanarException if an element is not planar (when isPlanar returns
   *     false)
   */
  public DPoint getNormal() throws NotPlanarException;

  /** This exception occurs when the element is not planar. */
  public static class NotPlanarException extends RuntimeException
  {
    /** Constructs a new NotPlanarException object. */
    public NotPlanarException()
      {
    }

    /**
     * Constructs a new NotPlanarException, with a detail message.
     *
     * @param s detail message
     */
    public NotPlanarException(String s)
    {
      // Unchecked, so callers of getNormal need not declare it. Checking isPlanar first avoids it.
      super(s);
    }
  }
}
