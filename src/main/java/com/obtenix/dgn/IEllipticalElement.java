package com.obtenix.dgn;

/**
 * Interface implemented by elliptical elements.
 */
public interface IEllipticalElement
  {
  /**
   * Determines if element is a true elliptical element (not circular.)
   *
   * @return true if element is elliptical
   */
  public boolean isElliptical();

  /**
   * Determines if element is a circular (constant radius) element.
   *
   * @return true if element is circular
   */
  public boolean isCircular();

  /**
   * Indicates the center point of the elliptical element.
   *
   * @return center point of the element
   */
  public DPoint getCenterPoint();

  /**
   * Indicates the primary radius of the elliptical element.
   *
   * @return primary radius of the element
   */
  public double getPrimaryRadius();

  /**
   * Indicates the secondary radius of the elliptical element.
   *
   * @return secondary radius of the element
   */
  public double getSecondaryRadius();
}
