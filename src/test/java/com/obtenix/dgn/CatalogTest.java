/*
 * Tests for the table-name and entity-number catalog. The first test builds a catalog in memory.
 * The second reads one from an H2 in-memory mscatalog table through a connection proxy that counts
 * close calls. Together they show that lookups by name are case-sensitive and throw for unknown
 * names, that lookups by number return null when absent, and that closing twice reaches the real
 * connection once.
 */
package com.obtenix.dgn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

public class CatalogTest
{
  @Test
  public void catalogLooksUpFirstMatchAndThrowsForUnknownName()
  {
    MSCatalog catalog = new MSCatalog("road", 12);
    catalog.addEntry("parcel", 23);
    // "road" is added a second time with 40, yet the assertion below expects 12, so the first
    // entry for a name wins.
    catalog.addEntry("road", 40);
    assertEquals(12, catalog.getEntityNumber("road"));
    assertEquals("parcel", catalog.getTableName(23));
    assertNull(catalog.getTableName(99));
    try
    {
      // Differs from "road" only in case, so it counts as unknown and must throw.
      catalog.getEntityNumber("Road");
      fail("no exception for an unknown table name");
    }
    catch (MSCatalog.Exception e)
    {
    }
  }

  @Test
  public void connectionReadsTrimmedNamesAndClosesOnce() throws Exception
  {
    Connection connection = DriverManager.getConnection("jdbc:h2:mem:catalogtest");
    connection.createStatement().execute("create table mscatalog (tablename varchar(20), entitynum int)");
    PreparedStatement insert = connection.prepareStatement("insert into mscatalog values (?, ?)");
    // Trailing, leading and all-blank padding; the assertions expect trailing spaces dropped,
    // leading ones kept, and the blank name read as "".
    String[] names = {"road   ", " parcel ", "   "};
    for (int i = 0; i < names.length; i++)
    {
      insert.setString(1, names[i]);
      insert.setInt(2, i + 1);
      insert.executeUpdate();
    }
    int[] closes = new int[1];
    // Forwards every call to the H2 connection and counts close calls; unwrapping the
    // InvocationTargetException lets SQL errors surface with their own type.
    Connection counting = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {Connection.class}, (proxy, method, args) -> {
          if (method.getName().equals("close"))
            closes[0]++;
          try
          {
            return method.invoke(connection, args);
          }
          catch (InvocationTargetException e)
          {
            throw e.getCause();
          }
        });

    MSConnection msConnection = new MSConnection(counting);
    MSCatalog catalog = msConnection.getMSCatalog();
    assertEquals(1, catalog.getEntityNumber("road"));
    assertEquals(" parcel", catalog.getTableName(2));
    assertEquals("", catalog.getTableName(3));
    msConnection.close();
    // The repeated close must not reach the proxy again, so the count stays 1.
    msConnection.close();
    assertEquals(1, closes[0]);
    assertTrue(connection.isClosed());
  }
}
