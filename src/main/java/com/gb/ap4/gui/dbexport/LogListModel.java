/*
 * Synchronizes reads on the model and returns null instead of throwing, for example for an index
 * past the end.
 */
package com.gb.ap4.gui.dbexport;

import javax.swing.DefaultListModel;

/**
 * Thread-safe list model
 */
public class LogListModel extends DefaultListModel
{  
    public Object getElementAt(int index)
    {
        synchronized(this) {
            try {
                return super.getElementAt(index);
            } catch(Throwable ex){}
            return null;
        }
    }
}
