/*
 * Shared contract of the check-in and check-out panels: resize mode and persisted layout settings.
 */
package com.obtenix.product.selectserver.licensecheck;

public interface ICheckPanel
{
  /**
   * Set the table resize mode.
   */
  public void postPack();

  public void loadSettings( SavedSettings programSettings);

	public void saveSettings( SavedSettings programSettings);
};
