/*
 * Command-line tool that turns up to four XML files into BXML element trees and writes the first
 * tree as binary to the output file. Each file is parsed with DOM, copied into an XmlElement tree
 * by parseXml, and then rebuilt by prepareBxml into BxmlElement nodes whose tag ids come from
 * BxmlDictionary. The dictionary is loaded before any file is converted. At the end it is either
 * saved, or the output is written again, depending on -nonewtags.
 */
package com.gb.ap4.common.bxml;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.ParseOptions;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Convert xml file to BXML file.
 */
public class Xml2Bxml {

    
    public static void main(String[] args) {
        
        ParseOptions po = new ParseOptions("!? !h if if2 if3 if4 of purge!  nonewtags!");
        String inFile, inFile2, inFile3, inFile4, outFile;
        boolean nonewtags, purge;
        
        // usage() always ends the process with status 1, so a failed option parse or a help
        // request stops the run here.
        if (!po.parse(args)) { usage(); }
        if ((po.getNumValues("?") != 0) || (po.getNumValues("h") != 0)) { usage(); }

        inFile = po.getStringOptions("if", null);
        inFile2 = po.getStringOptions("if2", null);
        inFile3 = po.getStringOptions("if3", null);
        inFile4 = po.getStringOptions("if4", null);
        outFile = po.getStringOptions("of", null);
        nonewtags = po.getFlagOptions("nonewtags") != 0;
        purge = po.getFlagOptions("purge") != 0;
        
        // Both -if and -of are required; if either is missing, the run ends through usage().
        if ((inFile == null) || (outFile == null)) {
            usage();
        }
        
        BxmlDictionary.read();
        
        // Only this first tree is written to outFile, and it is written before the optional files
        // are processed.
        BxmlElement el = process(inFile, nonewtags, StrConversionEnv.SCE_CLIENT);
        outBxml(el, outFile);
        
        // The trees built from -if2, -if3 and -if4 are not kept or written.
        if (inFile2 != null) {
            process(inFile2, nonewtags, StrConversionEnv.SCE_CLIENT);
        }
        if (inFile3 != null) {
            process(inFile3, nonewtags, StrConversionEnv.SCE_CLIENT);
        }
        if (inFile4 != null) {
            process(inFile4, nonewtags, StrConversionEnv.SCE_CLIENT);
        }
        
        // When new tags are allowed, the dictionary is saved with the purge flag and the output is
        // not rewritten. With -nonewtags, the same first tree is written to outFile a second time.
        if (!nonewtags) {
            BxmlDictionary.save(purge);
        } else if (el != null) {
            outBxml(el, outFile);
        }
        
        System.exit(0);
    }
    
    
    static void outBxml(BxmlElement el, String outFile) {
        
        byte[] outData = el.getBinary(null).getRealData();
        
        try {
            FileOutputStream fo = new FileOutputStream(outFile);
            fo.write(outData);
            // The stream is not closed if write() throws; the error is printed and the run
            // ends with exit code 1.
            fo.flush(); fo.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }
    
    
    /**
     * Any read or parse failure is printed and ends the run with status 1, so no exception reaches
     * main.
     */
    static BxmlElement process(String filename, boolean noNewTag, StrConversionEnv env) {

        BxmlElement root = null;
        try {
            root = readXmlFile(filename, noNewTag, env);
        } catch (Exception ex) {
            System.out.println("Exception when read XML file:" + ex);
            ex.printStackTrace();
            System.exit(1);
        }
        return root;
    }
    
    
    public static BxmlElement readXmlFile(String fileName, boolean noNewTag, StrConversionEnv env) throws Exception {
        
        FileInputStream fis = new FileInputStream (fileName);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep external entities and DTDs out of the parse
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(fis);
        Element el = doc.getDocumentElement();
        XmlElement xel = new XmlElement(el);
        // Builds the XmlElement child tree under the document element first, because prepareBxml
        // walks only that copy and never the DOM.
        parseXml(xel, el, 0);
        return prepareBxml(xel, null, noNewTag, env);
    }
    
    
    /**
     * Creates one BXML node per XmlElement and attaches it to parr when a parent is given. Next it
     * adds one child per attribute, then recurses into each element child. As a result, attribute
     * nodes come before element-child nodes in the child order.
     */
    static BxmlElement prepareBxml(XmlElement xel, BxmlElement parr, boolean noNewTag, StrConversionEnv env) {
        
        BxmlElement el, el2;
        int id, id2;
        
        String name = xel.name;
        id = BxmlDictionary.getId(name, noNewTag);
        el = new BxmlElement(id, xel.value, env);
        if (parr != null) {
            parr.addChild(el);
        }

        Enumeration en = xel.prop.propertyNames();
        while (en.hasMoreElements())  {
            String propName = (String)en.nextElement();
            // Attribute ids are looked up under the element name joined to the attribute name. For
            // example, attribute "id" on element "cmd" uses the key "cmd_id", so the same
            // attribute name can get different ids on different elements.
            id2 = BxmlDictionary.getId(name + "_" + propName, noNewTag);
            el2 = new BxmlElement(id2, xel.prop.getProperty(propName), env);
            el.addChild(el2);
        }
        
        for (int i = 0; i < xel.getChildCount(); i++) {
            XmlElement el1 = (XmlElement)xel.childs.elementAt(i);
            prepareBxml(el1, el, noNewTag, env);
        }
        
        return el;
    }
    
    
    /**
     * Recourse loading XML structure to memory.
     *  
     * @param root XmlElement root
     * @param el currenst processing element.
     */
    static void parseXml(XmlElement root, Node el, int level) {
        
        NodeList nl = el.getChildNodes();
        
        for (int j = 0; j < nl.getLength(); j++) {
            Node cn = nl.item(j);
            XmlElement child = new XmlElement(cn);
            // DOM names text, comment and CDATA nodes "#text", "#comment" and "#cdata-section", so
            // only element-like children become XmlElement children. Element text is taken from
            // the first child in the XmlElement constructor instead.
            if (child.name.startsWith("#")) {
                // ignore current element
                continue;
            }
            root.childs.add(child);
            parseXml(child, cn, level + 1);
        }
    }

    /**
     * Prints help and always exits with status 1, so callers never continue after it.
     */
    static void usage() {
        
        System.out.println("Xml2Bxml -if <infile> -of <outfile> [-purge] [-nonewtags] [-?] [-h]\n");
        System.out.println("-if <infile>\tInput file. Required.");
        System.out.println("-of <outfile>\tOutput file. Required.");
        System.out.println("-zip\t\tpack output data. Optional.");
        System.out.println("-purge\t\tremove unused ids from vocabulary");
        System.out.println("-nonewtags\t\tdo not create new tags");
        System.out.println("-? or -h\tthis help.");
        System.exit(1);
    }
}
