package com.obtenix.tools.debugger;

import java.util.Vector;

/**
 * Extends <code>Vector</code> for storing <code>BreakPoint</code> objects. 
 * Initializing and storing into Settings is handled by <code>BreakPointVector</code>.
 */
public class BreakPointVector extends Vector {

  // **********************************
  // * Constructors                   *
  // **********************************

  /**
   * Creates this object.
   */
  public BreakPointVector( ) {
    // Initial capacity 10, growing by 10.
    super( 10 , 10 );
  }



  // **********************************
  // * Public Methods                 *
  // **********************************
  
  /**
   * Loads the Vector of BreakPoints from the passed in <code>DebugSettings</code> object.
   * @param settings The Setting object to load from.
   */
  public void loadFromSettings( DebugSettings settings ) {
    String storageString;
    // Reads indexes 0, 1, 2 and so on until the first missing one, so a gap ends loading.
    for( int i = 0 ; ( storageString = settings.getBreakPoint(i) ) != null ; i++ ) {
      addElement(new BreakPoint(storageString));
    }
  }
  
  /**
   * Saves the Vector of BreakPoints to the passed in <code>DebugSettings</code> object.
   * @param settings The Setting object to save to.
   */
  public void saveToSettings( DebugSettings settings ) {
    // Writes only active breakpoints, renumbered from 0. Each activeBreakPointAt call rescans the
    // vector from the start.
    for( int i = 0, count = activeCount() ; i < count ; i++ ) {
      settings.putBreakPoint(i,activeBreakPointAt(i).toString());
    }
  }
  
  /**
   * Returns the number of active breakpoints. <code>BreakPoint</code> objects that have not been dropped are considered active.
   * @return Number of active breakpoints.
   */
  public int activeCount() {
    int index=0;
    int activeIndex=0;

    // Elements that are not BreakPoint objects are skipped and not counted.
    for( int sz = size() ; index < sz ; index++ ) {
      Object obj = elementAt(index);

      if ( obj instanceof BreakPoint ) {
        BreakPoint bp = (BreakPoint)obj;

        if ( ! bp.isDropped() ) {
          activeIndex++;
        }
      }
    }

    return activeIndex;
  }

  /**
   * Returns the active BreakPoint at a specified index. <code>BreakPoint</code> objects that have not been dropped are considered active.
   * @param activeIndex The requested BreakPoint.
   * @return The requested BreakPoint or <code>null</code> if not found.
   */
  public BreakPoint activeBreakPointAt( int activeIndex ) {
    // activeIndex counts only non-dropped entries: for [A, dropped B, C], 1 yields C. A negative
    // or too-large index returns null.
    int index=0;
    int breakPointIndex=-1;
    BreakPoint breakPoint = null;

    for( int sz = size() ; index < sz ; index++ ) {
      Object obj = elementAt(index);

      if ( obj instanceof BreakPoint ) {
        BreakPoint bp = (BreakPoint)obj;

        if ( ! bp.isDropped() ) {
          breakPointIndex++;
          
          if ( breakPointIndex == activeIndex ) {
            breakPoint = bp;
            break;
          }
        }
      }
    }

    return breakPoint;
  }

}
