/*
 * Turns a text file of named RGB colour specs into lines of quoted name and hex colour pairs
 * printed to standard output. Each non-blank line is split at the first '=' for the name, and the
 * text between the first '[' and the next ']' is converted by getColor, once per channel, into
 * two-digit upper-case hex. Any exception, such as a line without '=' or brackets, ends the run in
 * main with a stack trace.
 */
package com.gb.ap4.tools;

import java.io.BufferedReader;
import java.io.FileReader;

public class LFColorDefaults2Prop
{
    public LFColorDefaults2Prop(String fn) throws Exception
    {
        BufferedReader br = new BufferedReader(new FileReader(fn));
        String line;
        while((line=br.readLine())!=null)
        {
            line = line.trim();
            if (line.length() == 0)
                continue;
            
            String name;
            int idx = line.indexOf('=');
            
            name = line.substring(0, idx).trim();
            
            idx = line.indexOf('[');
            // Upper-casing and appending a comma lets getColor find every channel, the last
            // included, as letter, one separator, digits, comma: "[r=255,g=0,b=16]" becomes
            // "R=255,G=0,B=16," and prints "#FF0010".
            line = line.substring(idx+1, line.indexOf(']', idx)).trim().toUpperCase() + ",";
            
            idx = line.indexOf(',');
            
            String color = "#" + getColor(line, 'R') + getColor(line, 'G') + getColor(line, 'B');
            
            System.out.println("\"" + name + "\" , \"" + color + "\",");
        }
    }
    
    public String getColor(String spec, char channel)
    {
        int idx = spec.indexOf(channel);
        int idx2 = spec.indexOf(',', idx);
        
        // The value starts two characters after the channel letter: for "G=0," that is "0", which
        // is padded below to "00".
        String col = spec.substring(idx+2, idx2);

        col = Integer.toHexString(Integer.parseInt(col));

        col = col.toUpperCase();
        
        if (col.length() < 2)
            col = '0'+col;

        return col;
    }
    
    
    public static void main(String args[])
    {
        try
        {
            new LFColorDefaults2Prop(args[0]);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
