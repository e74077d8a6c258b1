/*
 * Holds one reflected field with three caller-supplied name forms; the field's declared type is
 * read from the Field at construction.
 */
package com.gb.ap4.tools;

import java.lang.reflect.Field;

class OneField 
{
    String x_name;
    
    String x_nameNoX;
    
    Class x_type;
    
    Field  x_fld;
    
    String x_upname;
    
    public OneField(Field fld, String name, String nameNoX, String upname)
    {
        x_name = name;
        x_nameNoX = nameNoX;
        x_fld = fld;
        x_type = x_fld.getType();
        x_upname = upname;
    }
}
