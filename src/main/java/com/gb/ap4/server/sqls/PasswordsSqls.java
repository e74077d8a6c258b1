/*
 * Keeps one session password per device in AP4_SessionPasswords. It generates a new Password and
 * stores it with its expiration time, reads the stored text back as bytes, and deletes expired
 * rows. The password is converted between bytes and string with StrConversionEnv.SCE_CLIENT in
 * both directions.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.server.common.Password;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.ResultSet;

public class PasswordsSqls
{
  /**
   * Works as an upsert: it updates the device's row and inserts one when the update did not change
   * exactly one row, then commits. The table receives the value of getPassword(), while the caller
   * receives pwd.encryptPassword().
   */
  public static byte[] generateNewPassword(String deviceId, SqlServer serv)
          throws Exception
  {
    Password pwd = new Password(deviceId);
    String upd =
            "UPDATE AP4_SessionPasswords SET Password=?, ExpirationDate=? WHERE DeviceId=?"
            ;
    DBPreparedStatement ps = serv.getPreparedStatement(upd);
    ps.setString(1, StrConversionEnv.SCE_CLIENT.getString(pwd.getPassword()));
    ps.setTimestamp(2, pwd.getExpirationTime());
    ps.setString(3, deviceId);
    int rc = ps.executeUpdate();
    ps.close();
    // An update count of 0 means the device has no row yet.
    if(rc != 1) // Insert
    {
      ps = serv.getPreparedStatement("INSERT INTO AP4_SessionPasswords(DeviceId, Password, ExpirationDate) VALUES(?,?,?)");
      ps.setString(1, deviceId);
      ps.setString(2, StrConversionEnv.SCE_CLIENT.getString(pwd.getPassword()));
      ps.setTimestamp(3, pwd.getExpirationTime());
      ps.executeUpdate();
      ps.close();
    }
    serv.commit();
    return pwd.encryptPassword();
  }

  /**
   * Returns null when the device has no row; the expiration date is not checked here.
   */
  public static byte[] readPassword(String deviceId, SqlServer serv)
          throws Exception
  {
    byte[] ret = null;
    new Password(deviceId);
    DBPreparedStatement ps =
            serv.getPreparedStatement("select Password from  AP4_SessionPasswords WHERE DeviceId=?")
            ;
    ps.setString(1, deviceId);
    ResultSet rs = ps.executeGet();
    if(rs.next())
    {
      ret = StrConversionEnv.SCE_CLIENT.getBytes(rs.getString(1));
    }
    rs.close();
    ps.close();
    return ret;
  }

  public PasswordsSqls()
  {
  }

  /**
   * Deletes rows whose ExpirationDate is before the current time, commits, and returns how many
   * were removed.
   */
  public static int cleanupPasswords(SqlServer serv)
          throws Exception
  {
    DBPreparedStatement ps =
            serv.getPreparedStatement("delete from AP4_SessionPasswords WHERE ExpirationDate<?")
            ;
    ps.setTimestamp(1, System.currentTimeMillis());
    int rc = ps.executeUpdate();
    ps.close();
    serv.commit();
    return rc;
  }

}
