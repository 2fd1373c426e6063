/*
 * Holds one check-in entry: the base feature, product and term plus a checkout id and lifetime. It
 * is filled key by key from a parsed response and written back as KEY="value" text.
 */
package com.obtenix.product.selectserver.licensecheck;

/**
 * A CheckInRequest represents a checked-out license that can be checked in.
 *
 */

public class CheckInRequest extends Request
{
  final String LICENSE_ATTRIB_CHECKOUTID = "CHECKOUTID";
  final String LICENSE_ATTRIB_LIFETIME   = "LIFETIME";

  String m_checkOutId;
  String m_lifeTime;

  CheckInRequest( String feature, String product, String term,
                  String checkOutid, String lifetime)
  {
    super( feature, product, term);
    m_checkOutId = checkOutid;
    m_lifeTime = lifetime;
  }
  CheckInRequest()
  { this( null, null, null, null, null); }

  /**
   * Base keys are tried first and CHECKOUTID and LIFETIME are handled here. Any other key returns
   * false and is ignored.
   */
  public boolean parse( String key, String value)
  {
    boolean b = true;
    
    if (!super.parse( key, value))
    {
      if (key.equals( LICENSE_ATTRIB_CHECKOUTID))
        setCheckOutId( trimQuotes( value));
      else if (key.equals( LICENSE_ATTRIB_LIFETIME))
        setLifeTime( trimQuotes( value));
      else
        b = false;
    }
    return b;
  }
  public String getCheckOutId()
  { return m_checkOutId; }

  public void setCheckOutId( String s)
  { m_checkOutId = s; }

  public String getLifeTime()
  {
    return m_lifeTime;
  }

  public void setLifeTime( String value)
  {
    m_lifeTime = value;
    // Drops one leading minus sign, so "-30" is stored as "30"; a null value throws
    // NullPointerException.
    if (m_lifeTime.length() > 0 && m_lifeTime.charAt(0) == '-')
      m_lifeTime = m_lifeTime.substring(1);
  }

  public String toString()
  {
    String s;
    
    // Lifetime is appended only here, so getParms output such as FEATURE="f" CHECKOUTID="7" never
    // carries it.
    s = getParms();
    if (m_lifeTime != null)
      s += LICENSE_ATTRIB_LIFETIME + "=\"" + m_lifeTime + "\" ";
    return s;
  }

  public String getParms()
  {
    String s;
    s = super.getParms();
    if (m_checkOutId != null)
      s += LICENSE_ATTRIB_CHECKOUTID + "=\"" + m_checkOutId + "\" ";
    return s;
  }
}
