package com.obtenix.dgn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

/**
 * Example: fills an mscatalog table in an in-memory H2 database, reads it through MSConnection and
 * looks up each table name given as an argument (default: road river) in the catalog.
 */
public class CatalogExample
{
  public static void main(String[] args) throws Exception
  {
    Connection connection = DriverManager.getConnection("jdbc:h2:mem:catalog");
    // CHAR columns come back blank-padded; MSConnection strips the blanks
    connection.createStatement().execute("create table mscatalog (tablename char(20), entitynum int)");
    PreparedStatement insert = connection.prepareStatement("insert into mscatalog values (?, ?)");
    String[] names = {"building", "road", "parcel"};
    int[] numbers = {7, 12, 23};
    for (int i = 0; i < names.length; i++)
    {
      insert.setString(1, names[i]);
      insert.setInt(2, numbers[i]);
      insert.executeUpdate();
    }

    MSConnection msConnection = new MSConnection(connection);
    MSCatalog catalog = msConnection.getMSCatalog();
    for (int i = 0; i < catalog.size(); i++)
      System.out.println(catalog.elementAt(i));
    for (String tableName : args.length > 0 ? args : new String[] {"road", "river"})
    {
      try
      {
        int entityNumber = catalog.getEntityNumber(tableName);
        System.out.println(tableName + ": entity number " + entityNumber + ", which names table "
                           + catalog.getTableName(entityNumber));
      }
      catch (MSCatalog.Exception e)
      {
        System.out.println(tableName + ": not in the catalog");
      }
    }
    msConnection.close();
    System.out.println("connection closed: " + connection.isClosed());
  }
}
