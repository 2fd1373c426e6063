/*
 * Shared int constants for window flags, control flags, button and text-field flags, layering
 * priorities and docking codes. Each flag within a group is a distinct power of two, so several
 * can be combined with bitwise OR and tested with AND. Control flags use the low bits, while
 * button and text-field flags start at 0x00010000, so either set can share one int with control
 * flags. Button and text-field flags reuse the same values, so a bit means something only for its
 * own kind of control.
 */
package com.obtenix.userinterface;

public class UIConstants
{
    public static final int FLAG_Toolbox  = 0x0001;
    public static final int FLAG_DockHost         = 0x0002;
    public static final int FLAG_NotSizeable      = 0x0004;
    public static final int FLAG_NotCloseable     = 0x0008;
    public static final int FLAG_DontMakeChild    = 0x0010;
    /**
     * Bit 16, well above the other window flags in the low byte.
     */
    public static final int FLAG_Dockable 		  = 0x010000; 

	public static final int CONTROLFLAG_NotModal      = 0x0001;
	public static final int CONTROLFLAG_NotFocusable  = 0x0002;
	public static final int CONTROLFLAG_UseUniformWidth = 0x0004;
	public static final int CONTROLFLAG_UseMaximumWidth = 0x0008;
	public static final int CONTROLFLAG_InitialFocus    = 0x0010;
	public static final int CONTROLFLAG_InitiallyInvisible = 0x0020;

	public static final int BUTTONFLAG_ClosesDialog     = 0x00010000;
	public static final int BUTTONFLAG_ActionImmediate  = 0x00020000;
	public static final int BUTTONFLAG_AlwaysBordered   = 0x00040000;
	public static final int BUTTONFLAG_DontAllowAsDefault = 0x00080000;
	public static final int BUTTONFLAG_MakeDefault      = 0x00100000;
    public static final int BUTTONFLAG_NeverBordered    = 0x00200000;
	public static final int BUTTONFLAG_MakeCancel       = 0x00400000;

    public static final int TEXTFIELDFLAG_ImmediateUpdate     = 0x00010000;
    public static final int TEXTFIELDFLAG_DefaultButtonOnReturn = 0x00020000;
    public static final int TEXTFIELDFLAG_PasswordField         = 0x00040000;

	public static final int PRIORITY_Lowest            = 0;
	public static final int PRIORITY_Sunken            = 10;
	public static final int PRIORITY_Graphics          = 20;
	public static final int PRIORITY_Dialog            = 40;
	/**
	 * The only negative priority, below PRIORITY_Lowest (0).
	 */
	public static final int PRIORITY_ModalDialog       = -40;
	public static final int PRIORITY_VerticalDockHost  = 33;
	public static final int PRIORITY_HorizontalDockHost = 36;
    
	/**
	 * Same value as PRIORITY_Graphics, so the two compare equal.
	 */
	public static final int PRIORITY_View              = 20;

	/**
	 * Plain consecutive codes from 0 to 4, not bits, so they cannot be combined with OR as the
	 * flags above can.
	 */
	public static final int DOCK_Undocked              = 0;
	public static final int DOCK_Left                  = 1;
	public static final int DOCK_Right                 = 2;
	public static final int DOCK_Top                   = 3;
	public static final int DOCK_Bottom                = 4;

	/**
	 * Codes start at 1, so 0 is not a named extent.
	 */
	public static final int DOCKEXTENT_FullWidthOrHeight  = 1;
	public static final int DOCKEXTENT_Specified          = 2;
	public static final int DOCKEXTENT_InvalidRegion      = 3;

}
