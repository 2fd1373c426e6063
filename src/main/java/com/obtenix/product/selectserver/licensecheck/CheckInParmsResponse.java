/*
 * Parses a server response into CheckInRequest objects, one per "$CI" token, by supplying
 * ParmsResponse's delimiter and request factory.
 */
package com.obtenix.product.selectserver.licensecheck;

import java.util.Vector;

public class CheckInParmsResponse extends ParmsResponse
{
  final String KEY_VALID_CHECKIN = "$CI";

  CheckInParmsResponse( String response, Vector requests)
  {
    super( response, requests);
  }

  public String getDelimeter()
  { return KEY_VALID_CHECKIN; }

  public Request getRequest()
  { return new CheckInRequest(); }
}
