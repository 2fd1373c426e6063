/*
 * Contract for a dockable information panel: settings and location kept through DebugSettings,
 * plus docked, open and row-sharing flags; InformationDialog clears the open flag when closing.
 */
package com.obtenix.tools.debugger;

import java.awt.Point;

public interface IInformationPanel
{
    public void postPack();
    public void loadSettings (DebugSettings ds);
    public void saveSettings (DebugSettings ds);

    public Point getLocation (DebugSettings ds);
    public void  saveLocation (DebugSettings ds, Point location);

    public boolean isDocked ();
    public void    setDocked (boolean isDocked);

    public boolean isOpen ();
    public void    setOpen (boolean isOpen);

    public boolean canShareRow ();
    public void    setShareRow (boolean canShareRow);
 }
