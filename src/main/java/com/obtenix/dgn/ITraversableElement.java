package com.obtenix.dgn;

/** Interface implemented by traversable elements. */
public interface ITraversableElement
    {
    /**
     * Determines point at a given distance along a traversable element.
     *
     * @param distance distance along the element
     * @param tolerance tolerance for curve elements
     * @return point at the requested distance along the element
     */
    public DPoint pointAtDistance(double distance, double tolerance);

    /**
     * Indicates the distance at a given point along the traversable element.
     *
     * @param point point along element
     * @param tolerance tolerance for curve elements
     * @return the distance along the element of the closest point on the
     *         element to the point passed
     */
    public double distanceAtPoint(DPoint point, double tolerance);
    }
