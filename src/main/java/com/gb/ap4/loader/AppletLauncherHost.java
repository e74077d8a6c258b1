package com.gb.ap4.loader;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Example of the host's part for AppletLauncher (applets have no browser here): creates the applet
 * with its parameters, calls init and start and shows it in a window.
 * Usage: AppletLauncherHost name=value ... (comline=BASE64, or homeurl=, homeport=, initfile=)
 */
public class AppletLauncherHost implements AppletStub
{
   HashMap x_params = new HashMap();

   public boolean isActive() { return true; }
   /**
    * There is no browser, so there is no document or code base. AppletLauncher reads its settings
    * only through getParameter.
    */
   public URL getDocumentBase() { return null; }
   public URL getCodeBase() { return null; }
   public String getParameter(String name) { return (String)x_params.get(name); }
   public AppletContext getAppletContext() { return null; }
   public void appletResize(int width, int height) { }

   public static void main(String[] args)
   {
      AppletLauncherHost host = new AppletLauncherHost();
      for (int i = 0; i < args.length; i++)
      {
         int idx = args[i].indexOf('=');
         // Arguments with no '=' or starting with '=' are ignored, and a repeated name keeps its
         // last value. A value may itself contain '=', as Base64 padding does.
         if (idx > 0)
            host.x_params.put(args[i].substring(0, idx), args[i].substring(idx + 1));
      }
      Applet applet = new AppletLauncher();
      // The stub has to be set before init, because init reads the parameters through it.
      applet.setStub(host);
      applet.init();
      applet.start();
      JFrame frame = new JFrame("AppletLauncher");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(applet);
      frame.setSize(300, 120);
      frame.setVisible(true);
   }
}
