/*
 * Copies pairs of request and response BXML files into one folder, renaming them so that their
 * names sort in a chosen order. It scans recursively for PostResponses-*.OutBxml files that have a
 * matching .InBxml beside them. It reads response ids from the response file and a survey id from
 * the request file, and builds a prefix from the selected fields, ResponseHeaderId by default. The
 * pairs are then sorted by that prefix. Both files are copied with the prefix prepended to their
 * names. Any error while scanning aborts the whole run before anything is copied.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.ParseOptions;
import com.gb.ap4.common.util.StrUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PostTransactionsSorter 
{
    static final String FLDNAME_RESPONSEHEADERID = "ResponseHeaderId";
    static final String FLDNAME_RESPONSEID = "ResponseId";
    static final String FLDNAME_SURVEYID = "SurveyId";
    
    public static void main(String[] args)
    {
        // "so" is read below as a repeated option, collected in the order given on the command
        // line.
        ParseOptions po = new ParseOptions("if of so@");
        
        if (!po.parse(args))
            usage();
        
        String infolder = po.getStringOptions("if", null);
        String outfolder = po.getStringOptions("of", null);
        
        if ((infolder == null) || (outfolder == null))
            usage();
        
        Vector<String> sortFields = new Vector<String>();
        
        String name;
        for (name = po.getFirstOptions("so"); name != null; name = po.getNextOptions("so"))
            sortFields.add(name);
        
        // Guarantees at least one field, so every descriptor that reaches the prefix loop ends
        // with a non-null prefix.
        if (sortFields.size() == 0)
            sortFields.add(FLDNAME_RESPONSEHEADERID);
        
        Vector<FileDescriptor> allFiles = new Vector<FileDescriptor>();
        
        try
        {
            // An exception from any descriptor, such as a missing .InBxml or an unknown sort
            // field, skips both the sort and the copy loop.
            scanFiles(new File(infolder), allFiles, sortFields);
            
            // Plain string order on the prefixes built in FileDescriptor. Collections.sort is
            // stable, so pairs with equal prefixes keep the order in which they were scanned.
            Collections.sort(allFiles, new Comparator<FileDescriptor>()
            {
                @Override
                public int compare(FileDescriptor arg0, FileDescriptor arg1) {
                    return arg0.x_sortPrefix.compareTo(arg1.x_sortPrefix);
                }    
            });

            System.out.println("Scan completed. Items count : " + allFiles.size());
            
            File outfolderFile = new File(outfolder);
            
            outfolderFile.mkdirs();
            
            for(FileDescriptor fd : allFiles)
            {
                // Both copies use the response file's name without its extension, so a pair gets
                // the names prefix + "PostResponses-7" + ".InBxml" and prefix + "PostResponses-7"
                // + ".OutBxml".
                String fname = fd.x_inFile.getName();
                int idx = fname.lastIndexOf(".");
                
                fname = fname.substring(0, idx);
                
                processFile(fd, fd.x_inFile, outfolderFile, ".InBxml", fname);
                processFile(fd, fd.x_outFile, outfolderFile, ".OutBxml", fname);
            }
        }
        catch(Exception e)
        {
            System.out.println("Error processing : " + e.getMessage());
        }
    }
    
    static void processFile(FileDescriptor fd, File f, File parentFolder, String extension, String nameOnly)
    {
        byte[] data = FileUtil.readFile(f.getAbsolutePath());
        
        // The prefix already ends with '-', so it sits directly in front of the original base
        // name.
        String newName = fd.x_sortPrefix + nameOnly + extension;
        
        File of = new File(parentFolder, newName);
        
        FileUtil.saveFile(of, data);
    }
        
    private static void scanFiles(File file, Vector<FileDescriptor> allFiles, Vector<String> sortFields) throws Exception
    {
        System.out.println("Scanning folder " + file.getAbsolutePath());
        
        // listFiles returns null for a non-directory or on an I/O error; such an entry is skipped.
        File list[] = file.listFiles();
        
        if (list == null)
            return;
        
        for (int i=0; i<list.length; i++)
        {
            if (list[i].isDirectory())
                scanFiles(list[i], allFiles, sortFields);
            else
            {
                String name = list[i].getName().toUpperCase();
                
                // Matching is case-insensitive because the name was upper-cased; only response
                // files start a pair, and the request file is found by FileDescriptor.
                if ((name.indexOf("POSTRESPONSES-") != -1) && name.endsWith(".OUTBXML"))
                {
                    FileDescriptor fd = new FileDescriptor(list[i], sortFields);

                    // Files whose BXML lacks the needed elements get a null prefix and are left
                    // out silently.
                    if (fd.x_sortPrefix != null)
                        allFiles.add(fd);
                }
            }
        }
    }
    
    private static void usage()
    {
        System.out.println("Usage: PostTransactionsSorter -if <input folder> -of <output folder> -so <sort field #1> -so <sort field 2> ... -so <sort field N>");
        System.out.println("SortFields:\n\t" + FLDNAME_RESPONSEID + "\n\t" + FLDNAME_RESPONSEHEADERID + "\n\t" + FLDNAME_SURVEYID);
        System.exit(1);
    }
    
    /**
     * Describes one response/request pair and its sort prefix; the constructor does all the
     * reading, and a null prefix marks a pair that cannot be sorted.
     */
    static class FileDescriptor 
    {
        File x_outFile;
        File x_inFile;
        String x_sortPrefix;
        
        public FileDescriptor(File file, Vector<String> sortFields) throws Exception
        {
            x_outFile = file;
            
            String inname = file.getAbsolutePath();
            
            int idx = inname.lastIndexOf('.');
            
            // Keeps the full path and swaps only the last extension. The new extension is written
            // in this exact case, so on a case-sensitive file system the request file must be
            // named that way.
            inname = inname.substring(0, idx) + ".InBxml";
            
            x_inFile = new File(inname);
            
            if (!x_inFile.exists())
                throw new Exception("File " + x_inFile + " not found");
            
            byte[] data = FileUtil.readFile(x_outFile.getAbsolutePath());
            
            if ((data == null) || (data.length==0))
                throw new Exception("Unable to read file " + x_outFile);
            
            BxmlElement el = BxmlElement.parseBinary(data, 0, data.length);
            
            // The element at tag path 2/373 holds the response values: tag 208 is used as
            // ResponseId and tag 311 as ResponseHeaderId.
            BxmlElement elrs = el.getElement(new int[]{2, 373}, 0); 
            
            if (elrs == null)
            {
                x_sortPrefix = null;
                return;
            }
            
            int responseId = elrs.getElementDataAsInteger(208, 0, StrConversionEnv.SCE_CLIENT);
                
            int responseHeaderId = elrs.getElementDataAsInteger(311, 0, StrConversionEnv.SCE_CLIENT);
            
            data = FileUtil.readFile(x_inFile.getAbsolutePath());
            
            el = BxmlElement.parseBinary(data, 0, data.length);
            
            // The request file supplies the survey id through tag 72 under path 2/138/140/305. If
            // that path is missing, the pair is dropped just like a response without its element.
            elrs = el.getElement(new int[]{2, 138, 140, 305}, 0);
            
            if (elrs == null)
            {
                x_sortPrefix = null;
                return;
            }
            
            int surveyId = elrs.getElementDataAsInteger(72, 0, StrConversionEnv.SCE_CLIENT);
            
            // Each field appends its value, passed through adjustNumericString with width 12, and
            // then a '-'. For -so SurveyId -so ResponseId the prefix is the survey part, '-', the
            // response part, '-'.
            for(String fldName : sortFields)
            {
                if (x_sortPrefix == null)
                    x_sortPrefix = "";
                
                if (fldName.equalsIgnoreCase(FLDNAME_RESPONSEHEADERID))
                    x_sortPrefix += StrUtil.adjustNumericString("" + responseHeaderId, 12);
                else if (fldName.equalsIgnoreCase(FLDNAME_RESPONSEID))
                    x_sortPrefix += StrUtil.adjustNumericString("" + responseId, 12);
                else if (fldName.equalsIgnoreCase(FLDNAME_SURVEYID))
                    x_sortPrefix += StrUtil.adjustNumericString("" + surveyId, 12);
                else
                    throw new Exception("Invalid sort fieldName : "  + fldName);
                
                x_sortPrefix += "-";
            }
        }
    }
}
