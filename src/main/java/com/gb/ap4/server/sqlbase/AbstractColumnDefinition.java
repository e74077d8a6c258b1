/*
 * Holds one column's name, integer type code, size and not-null flag as mutable fields with plain
 * getters and setters. The three shorter constructors all delegate to the four-argument one,
 * filling in false for the not-null flag and -1 for the size when none is given.
 */
package com.gb.ap4.server.sqlbase;

public class AbstractColumnDefinition
    {
        int x_type;
        String x_name;
        /**
         * Stays -1 after the two constructors that take no size argument, until setSize replaces
         * it.
         */
        int x_size;
        boolean x_notNull;

        public AbstractColumnDefinition(String name,int type)
        {
            this(name,type,-1,false);
        }

        public AbstractColumnDefinition(String name,int type,boolean notNull)
        {
            this(name,type,-1,notNull);
        }

        public AbstractColumnDefinition(String name,int type,int size)
        {
            this(name,type,size,false);
        }

        public AbstractColumnDefinition(String name,int type,int size,boolean notNull)
        {
            x_name = name;
            x_type = type;
            x_size = size;
            x_notNull = notNull;
        }

        public int getType()
        {
            return x_type;
        }

        public void setType(int val)
        {
            x_type = val;
        }

        public String getName()
        {
            return x_name;
        }

        public void setName(String val)
        {
            x_name = val;
        }

        public int getSize()
        {
            return x_size;
        }

        public void setSize(int val)
        {
            x_size = val;
        }

        public boolean getNotNull()
        {
            return x_notNull;
        }

        public void setNotNull(boolean val)
        {
            x_notNull = val;
        }
    }
