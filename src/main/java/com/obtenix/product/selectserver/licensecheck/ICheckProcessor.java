/*
 * Callback the panels use to check licenses in or out, then refresh.
 */
package com.obtenix.product.selectserver.licensecheck;

public interface ICheckProcessor
{
	public boolean checkOutLicense( CheckOutRequest req);
	public boolean checkInLicense( CheckInRequest req);
  public void updatePanels();
};
