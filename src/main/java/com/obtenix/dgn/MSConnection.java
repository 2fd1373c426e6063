package com.obtenix.dgn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MSConnection
{
  /**
   * Reads the whole mscatalog table once. Later changes to the table are not seen through this
   * object.
   */
  public
  MSConnection(Connection jdbcConnection) throws SQLException
  {
    m_jdbcConnection = jdbcConnection;
    Statement stmt = m_jdbcConnection.createStatement();
    // Closing the statement also closes its result set, on an error as well.
    try
    {
      stmt.executeQuery("select tablename, entitynum from mscatalog");
      ResultSet results = stmt.getResultSet();
      m_mscatalog = new MSCatalog();
      while (results.next())
      {
        StringBuffer buff = new StringBuffer(results.getString("tablename"));
        int newLength;
        // Counts back past trailing spaces, because CHAR columns may come back blank-padded and
        // padded names would not match MSCatalog lookups.
        for (newLength = buff.length(); newLength > 0 && buff.charAt(newLength - 1) == ' '; newLength--)
        {
        }
        // Strip trailing blanks from the table name.
        if (newLength < buff.length())
        {
          buff.setLength(newLength);
        }
        int entityNumber = results.getInt("entitynum");
        m_mscatalog.addEntry(buff.toString(), entityNumber);
      }
    }
    finally
    {
      stmt.close();
    }
  }

  /** Return the Connection object passed to the MSConnection constructor. */
  public Connection
  getConnection()
  {
    return m_jdbcConnection;
  }

  /** Return the catalog read from the mscatalog table. */
  public MSCatalog
  getMSCatalog()
  {
    return m_mscatalog;
  }

  /**
   * Close the underlying connection if it is still open.
   *
   * @throws SQLException
   */
  public void
  close() throws SQLException
  {
    // Closes at most once through this object. It does not notice a connection closed elsewhere.
    if (m_isOpen)
    {
      m_jdbcConnection.close();
      m_isOpen = false;
    }
  }

  private MSCatalog m_mscatalog;
  private Connection m_jdbcConnection;
  private boolean m_isOpen = true;
} // MSConnection class
