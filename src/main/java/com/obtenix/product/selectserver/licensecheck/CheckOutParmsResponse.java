/*
 * Parses a server response into CheckOutRequest objects, starting a new one at each "$CO" token,
 * through ParmsResponse's parse loop.
 */
package com.obtenix.product.selectserver.licensecheck;

import java.util.Vector;

public class CheckOutParmsResponse extends ParmsResponse
{
  final String KEY_VALID_CHECKOUT = "$CO";
  String m_oResponseStr;

  CheckOutParmsResponse( String response, Vector requests)
  {
    super( response, requests);
  }
  public String getDelimeter()
  {
    return KEY_VALID_CHECKOUT;
  }
  public Request getRequest()
  {
    return new CheckOutRequest();
  }
}
