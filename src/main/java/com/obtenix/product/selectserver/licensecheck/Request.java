/*
 * Base for parsed license entries. It holds feature, product and term, fills them from key and
 * value pairs in parse, and renders them back in getParms as space-separated KEY="value" text.
 */
package com.obtenix.product.selectserver.licensecheck;

/**
 * A Request represents a License parsed from a server response.
 *
 */

public abstract class Request
{
  final String LICENSE_ATTRIB_FEATURE = "FEATURE";
  final String LICENSE_ATTRIB_PRODUCT = "PRODUCT";
  final String LICENSE_ATTRIB_TERM    = "TERM";

  String m_feature;
  String m_product;
  String m_term;

  Request( String feature, String product, String term)
  {
    m_feature = feature;
    m_product = product;
    m_term = term;
  }
  Request()
  { this( null, null, null); }

  /**
   * Returns true only for FEATURE, PRODUCT or TERM; keys are case-sensitive and a null value
   * throws from trimQuotes. Subclasses call this first and handle other keys when it returns
   * false.
   */
  public boolean parse( String key, String value)
  {
    boolean b = true;
    
    if (key.equals( LICENSE_ATTRIB_FEATURE))
      setFeature( trimQuotes( value));
    else if (key.equals( LICENSE_ATTRIB_PRODUCT))
      setProduct( trimQuotes( value));
    else if (key.equals( LICENSE_ATTRIB_TERM))
      setTerm( trimQuotes( value));
    else
      b = false;
    return b;
  }

  /**
   * Removes at most one quote from each end: "abc" in quotes becomes abc, and a lone quote becomes
   * an empty string.
   */
  public String trimQuotes( String copy)
  {
    if (copy.length() > 0 && copy.charAt(0) == '"')
      copy = copy.substring(1);
    if (copy.length() > 0 && copy.charAt(copy.length()-1) == '"')
      copy = copy.substring(0, copy.length()-1);
    return copy;
  }

  public String getFeature()
  { return m_feature; }

  public void setFeature( String s)
  { m_feature = s; }

  public String getProduct()
  { return m_product; }

  public void setProduct( String s)
  { m_product = s; }

  public String getTerm()
  { return m_term; }

  public void setTerm( String s)
  { m_term = s; }

  public String toString()
  {
    String s;
    
    s = "";
    s = getParms();
    return s;
  }

  public String getParms()
  {
    String s;

    s = "";

    // Null fields are skipped, so an empty request gives ""; each pair that is present ends with a
    // space.
    if (m_feature != null)
      s += LICENSE_ATTRIB_FEATURE + "=\"" + m_feature + "\" ";
    if (m_product != null)
      s += LICENSE_ATTRIB_PRODUCT + "=\"" + m_product + "\" ";
    if (m_term != null)
      s += LICENSE_ATTRIB_TERM + "=\"" + m_term + "\" ";
    return s;
  }
}
