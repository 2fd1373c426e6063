/*
 * Lets a tree node build its own label text, with the boolean and int arguments choosing which
 * details appear.
 */
package com.obtenix.tools.debugger;

public interface IComplexTreeNode
{
    String      getDisplayText
    (
    boolean                 includeType,
    boolean                 includeKind,
    boolean                 squishArrays,
    int                     fontToUse,
    boolean                 compactVariables
    );

}
