package com.gb.ap4.server.monitoring;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a stream (a child process's output) to its end on its own thread, so the child never
 * blocks on a full pipe; getData gives what was read.
 */
public class StreamPumper extends Thread {

  InputStream x_is;
  ByteArrayOutputStream x_data = new ByteArrayOutputStream();

  public StreamPumper(InputStream is) {
    x_is = is;
    // A pumper still blocked on the stream does not keep the JVM alive.
    setDaemon(true);
  }

  public void run() {
    byte[] buf = new byte[4096];
    try {
      int n;
      while ((n = x_is.read(buf)) != -1) {
        // Locked with getData, which may be called while pumping and then gives what was read so
        // far.
        synchronized (x_data) {
          x_data.write(buf, 0, n);
        }
      }
    } catch (Exception ex) {
      // the stream ends with the process
    } finally {
      try {
        x_is.close();
      } catch (Exception ex) {
      }
    }
  }

  public String getData() {
    synchronized (x_data) {
      // Bytes are decoded with the platform's default charset.
      return x_data.toString();
    }
  }
}
