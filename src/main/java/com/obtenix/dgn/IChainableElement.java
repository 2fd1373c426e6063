package com.obtenix.dgn;

/**
 * Interface implemented by chainable elements.
 */
public interface IChainableElement extends ITraversableElement
  {
  /**
   * Indicates the length of the chainable element.
   *
   * @param tolerance tolerance for curve elements
   * @return length of the element
   */
  public double getLength(double tolerance);

  /**
   * Indicates start point of the chainable element.
   *
   * @return start point of the element
   */
  public DPoint getStartPoint();

  /**
   * Indicates end point of the chainable element.
   *
   * @return end point of element
   */
  public DPoint getEndPoint();
}
