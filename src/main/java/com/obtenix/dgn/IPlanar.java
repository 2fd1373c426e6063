package com.obtenix.dgn;

/**
 * Interface implemented by planar elements, i.e. elements that always lie in a single plane.
 */
public interface IPlanar
    {
    /**
     * Determines the normal of the planar element.
     *
     * @return planar element's normal
     */
    public DPoint getNormal();
    }
