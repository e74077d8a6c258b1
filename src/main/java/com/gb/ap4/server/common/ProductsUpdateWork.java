/*
 * Finds a product among the direct subfolders of the configured update-products folder and returns
 * a PUProduct for the first whose name matches, ignoring case.
 */
package com.gb.ap4.server.common;

import com.gb.ap4.server.ServerConfig;

import java.io.File;
import java.util.Hashtable;

public class ProductsUpdateWork {
  ServerConfig x_cfg;
  Hashtable x_files;
  public ProductsUpdateWork(ServerConfig cfg) {
    x_cfg = cfg;
  }

/**
 * return Product for specified product name
 */
  public PUProduct getAvailableProduct(String name) {
    File f = new File(x_cfg.getUpdateProductsFolder());
    File[] list = f.listFiles();
    // listFiles gives null when the path is not a readable directory; this is treated as no
    // product.
    if(list == null){
      return null;
    }
    for(int i=0; i<list.length; i++){
      if(list[i].isDirectory()){
        String filename = list[i].getName();
        if(filename.equalsIgnoreCase(name)){
          return new PUProduct(list[i]);
        }
      }
    }
    return null;
  }
}
