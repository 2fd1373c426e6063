/*
 * Splits a string so that text between quote characters comes back as one token, while text
 * outside quotes is split on delimiters. An outer StringTokenizer cuts the string at the quote
 * characters. Its segments are taken to alternate unquoted, quoted, unquoted, and so on, starting
 * unquoted. An inner tokenizer walks the current unquoted segment. hasMoreTokens may open the next
 * segment itself, so it shares that state with nextToken.
 */
package com.obtenix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class QuotedStringTokenizer implements Enumeration {
  private StringTokenizer m_quoteTokenizer;
  private StringTokenizer m_currentTokenizer;
  private String m_str;
  private String m_delimiters;
  private String m_quoteChars;

  public QuotedStringTokenizer(String str, String delimiters, 
      String quoteChars) {
    m_str = str;
    m_delimiters = delimiters;
    m_quoteChars = quoteChars;

    m_quoteTokenizer = new StringTokenizer(str, m_quoteChars);
  }

  public QuotedStringTokenizer(String str, String quoteChars) {
    m_str = str;
    m_quoteChars = quoteChars;

    m_quoteTokenizer = new StringTokenizer(str, m_quoteChars);
  }

  public QuotedStringTokenizer(String str) {
    this(str, "\"");
  }

  /**
   * For a b "c d" e with quote " this yields a, b, c d, e. Once the inner tokenizer runs dry, the
   * following segment is returned whole. When no segments remain, the outer tokenizer throws
   * NoSuchElementException.
   */
  public String nextToken() throws NoSuchElementException {
    if (m_currentTokenizer != null) {
      if (m_currentTokenizer.hasMoreElements()) {
        return m_currentTokenizer.nextToken();
      } else {
        // The unquoted segment is used up; the next segment is quoted
        m_currentTokenizer = null;
        return m_quoteTokenizer.nextToken();
      }
    } 

    // A null delimiter set falls back to StringTokenizer's default whitespace.
    if (m_delimiters == null) {
      m_currentTokenizer = new StringTokenizer(m_quoteTokenizer.nextToken());
    } else {
      m_currentTokenizer = new StringTokenizer(m_quoteTokenizer.nextToken(),
        m_delimiters);
    }
    return nextToken();
  }

  public Object nextElement() throws java.util.NoSuchElementException {
    return nextToken();
  }

  public boolean hasMoreTokens() {
    // The next segment is unquoted and may hold only delimiters, so it is opened to look inside
    if (m_currentTokenizer == null && m_quoteTokenizer.hasMoreTokens()) {
      m_currentTokenizer = new StringTokenizer(m_quoteTokenizer.nextToken(),
        m_delimiters == null ? " \t\n\r\f" : m_delimiters);
    }
    if (m_currentTokenizer != null) {
      if (m_currentTokenizer.hasMoreTokens()) {
        return true;
      }
    }
    return m_quoteTokenizer.hasMoreTokens();
  }

  public boolean hasMoreElements() {
    return hasMoreTokens();
  }

  public static void main(String[] args) {
    try {
      QuotedStringTokenizer tokenizer = new QuotedStringTokenizer(args[0],
        args[1]);
      while (tokenizer.hasMoreTokens()) {
        System.out.println(tokenizer.nextToken());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
