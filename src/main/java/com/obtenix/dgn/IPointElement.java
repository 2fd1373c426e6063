package com.obtenix.dgn;

/** This interface must be implemented by element types that are points. */
public interface IPointElement
    {
    /**
     * Determines if an element is a point.
     *
     * @return true if the element is a point.
     */
    public boolean isPoint();

    /**
     * Determines the point element's origin.
     *
     * @return point element's origin
     */
    public DPoint getOrigin();
    }
