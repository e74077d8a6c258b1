/*
 * PrintStream that reacts to Throwables passed to print or println(Object). outError writes a
 * timestamped line to this stream and the stack trace to System.out. Once setJframe has supplied a
 * frame, it also shows an error dialog over that frame. Messages containing "no such child:" in
 * any case are skipped.
 */
package com.gb.ap4.common.log;

import com.gb.ap4.common.util.TimeUtil;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ErrorPrintStream extends PrintStream{

    /**
     * Static, so one frame set through setJframe serves every instance.
     */
    static JFrame xs_frame = null;

    public static void setJframe(JFrame frm){
        xs_frame = frm;
    }

    public ErrorPrintStream(OutputStream os){
        super(os);
    }

    public void print(Object obj){
        String str = "";
        if (obj instanceof Throwable){
            outError((Throwable) obj);
        }
        super.print(obj);
        // Everything printed through print(Object) is echoed to System.out as well.
        System.out.println(String.valueOf(obj));
    }


    public void println(Object obj){
        super.println(obj);
        if (obj instanceof Throwable){
            outError((Throwable) obj);
        }
    }

    void outError(Throwable obj){
        String msg = obj.getMessage();
        if (msg != null){
            if (msg.toUpperCase().indexOf("NO SUCH CHILD:") != -1) return;
        }
        String str = "\n" + TimeUtil.getDateTimeString() + " Exception: " + msg;
        println(str); //println(String) is not overridden, so this does not recurse
        obj.printStackTrace(System.out);
        if (xs_frame != null){
            JOptionPane.showMessageDialog(
                xs_frame
                , "Unhandled exception: \n" + str
                , "Exception"
                , JOptionPane.ERROR_MESSAGE);
        }
    }
}
