/*
 * Splits a server response string into Request objects appended to the caller's vector. Subclasses
 * supply the delimiter token that opens each entry and a factory for the request type. parse, run
 * from the constructor, starts a request at each delimiter and passes every following key and
 * value pair to that request's parse.
 */
package com.obtenix.product.selectserver.licensecheck;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

public abstract class ParmsResponse
{
  String m_oResponseStr;
  Vector m_oRequestList;

  boolean m_log_funcflow = false;
  boolean m_log_internals = false;

  ParmsResponse( String responseString, Vector requestList)
  {
    m_oResponseStr = responseString;
    m_oRequestList = requestList;
    // parse runs before subclass constructors finish, so getDelimeter and getRequest must not
    // depend on fields set there; the shown subclasses return compile-time constants and new
    // objects.
    parse();
  }

  /**
   * Return true for success.
   */

  public boolean parse()
  { 
    String key;
    String value;
    String token;
    Request request;
    StreamTokenizer st;
    StringReader sr;
    int result;
    boolean b;
    
    b = true;

    LMDebug.println( m_log_internals, "response=[" + m_oResponseStr + "]");

    sr = new StringReader( m_oResponseStr);
    // Words separated by spaces and '=', values in double quotes
    st = new StreamTokenizer( sr);
    // Printable characters form words, space and '=' only separate tokens, and a double-quoted
    // value, spaces included, comes back in sval without its quotes.
    st.resetSyntax();
    st.wordChars( '!', (char)127);
    st.whitespaceChars( ' ', ' ');
    st.whitespaceChars( '=', '=');
    st.quoteChar( '\"');
    
    try
    {
      result = st.nextToken();
      //result should be == StreamTokenizer.TT_WORD
      if (result != StreamTokenizer.TT_WORD)
        LMDebug.println( m_log_internals, 
          "nextToken returned something other than TT_WORD =" + result);

      //The first token should be the delimeter
      token = st.sval;
      LMDebug.println( m_log_internals, "token=" + token);
      
      //Each delimeter starts a new request.
      while ((token != null) && (token.equals( getDelimeter())))
      {
        //Create the appropriate object.
        request = getRequest();
        m_oRequestList.addElement( request);

        //Read the keyname
        st.nextToken();
        token = st.sval;
        LMDebug.println( m_log_internals, "token=" + token);
        
        while ((token != null) && (!token.equals(getDelimeter())))
        {
          //set the key
          key = token;

          //Read the value from the stream.
          st.nextToken();
          value = st.sval;
          LMDebug.println( m_log_internals, "parsing key=" + key + " value=" + 
                           value);
          request.parse( key, value);
          
          // At end of input token becomes null, which ends both loops.
          if (st.nextToken() != st.TT_EOF)
          {
			      token = st.sval;
          }
          else
            token = null;
        }
      }
    } catch (IOException e) 
    { 
      b = false; 
    }
    return b;
  }
  
  public abstract Request getRequest();

  public abstract String getDelimeter();

  public String toString()
  {
    return m_oResponseStr;
  }

  public void printRequests()
  {
    Request lr;
    int i, len;

    System.out.println( "== printRequests ==");
    for (i = 0, len=m_oRequestList.size(); i < len; i++)
    {
      lr = (Request) m_oRequestList.elementAt( i);
      System.out.println( "Request=[" + lr.toString() + "]");
    }
  }
   
};
