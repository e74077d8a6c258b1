/*
 * Mutable record of a product: name, version, description and a table of PUProductFile entries
 * keyed by caller-chosen objects. The constructor resets everything through init, leaving empty
 * strings and an empty file table. ProductsUpdateWork creates one for a matching product folder.
 */
package com.gb.ap4.server.common;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

public class PUProduct {
  String x_name;
  String x_version;
  String x_description;
  /**
   * Raw Hashtable; getFiles and removeFiles cast stored values to PUProductFile, so only
   * PUProductFile values should go in.
   */
  Hashtable x_files;

  public PUProduct(File productFolder) {
    init();
  }

  public String getName() {
    return x_name;
  }

  public void setName(String val) {
    x_name = val;
  }
    public String getVersion() {
      return x_version;
    }

    public void setVersion(String val) {
      x_version = val;
    }
    public String getDescription() {
      return x_description;
    }

    public void setDescription(String val) {
      x_description = val;
    }
      public int getFilesCount() {
        return x_files.size();
      }

      public PUProductFile getFiles(Object key) {
        return (PUProductFile)x_files.get(key);
      }

      public void putFiles(Object key, PUProductFile val) {
        x_files.put(key, val);
      }

      public Enumeration getFilesKeys() {
        return x_files.keys();
      }

      public Collection getFilesValues() {
        return x_files.values();
      }

      public PUProductFile removeFiles(Object key) {
        return (PUProductFile)x_files.remove(key);
      }

      /**
       * Can be called again to reset the product; it swaps in a new file table instead of clearing
       * the old one.
       */
      public void init(){
        x_name = "";
        x_version = "";
        x_description = "";
        x_files = new Hashtable();
      }


}
