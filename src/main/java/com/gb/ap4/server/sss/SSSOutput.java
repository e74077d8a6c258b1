/*
 * Exports survey responses in SSS form: a structure description plus CSV and fixed-width ASC data
 * files. outputStdStructure writes a plain-text .sss structure and outputXmlStructure an XML one
 * for either record format; both walk scfg.getEntriesVector() and switch on each entry's
 * data-entry type code. outputData opens the CSV and ASC writers on the SSSConfig, writes the CSV
 * header, runs ResponsesSql.readResponsesDataForSSS, then closes them; outputOneResponse writes
 * through those stored writers, so it only works while they are open. Columns, fixed-width
 * positions and answer codes in the data come from the same entries, lengths and zero-based flag
 * as the structure.
 */
package com.gb.ap4.server.sss;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.reports.ReportLine;
import com.gb.ap4.server.reports.ReportLineObject;
import com.gb.ap4.server.reports.ResponseDataSet;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.users.APUTypesTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every method is static, and the only shared state is the date formatters and the constant
 * strings below.
 */
public class SSSOutput {

    /**
     * These formatters are shared across threads; getDateString and getTimeString synchronize on
     * whichever instance they use.
     */
    private static final SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat dateUsaSdf = new SimpleDateFormat("MM/dd/yyyy");
    private static final SimpleDateFormat dateEuroSdf = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat dateJapanSdf = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Appended to the XML structure file name so the CSV and fixed-width descriptions go to
     * different files.
     */
    private static final String FIXEDFORMAT_SUFIX = "_ASC";
    private static final String NOTFIXEDFORMAT_SUFIX = "_CSV";

    // blank fillers used in fixed-width output when no date / time is set
    private static final String NODATE_DATETIME = "                ";
    private static final String NODATE_DATE = "          ";
    private static final String NODATE_TIME = "     ";

    /**
     * Every line in all output files ends with CR LF, including the hard-coded lines that spell it
     * out.
     */
    private static final String NEWLINE = "\r\n";
    /**
     * Indentation prefixes for the XML structure file, one tab per nesting level.
     */
    private static final String LEVEL0 = "";
    private static final String LEVEL1 = "\t";
    private static final String LEVEL2 = "\t\t";
    private static final String LEVEL3 = "\t\t\t";
    private static final String LEVEL4 = "\t\t\t\t";
    private static final String LEVEL5 = "\t\t\t\t\t";

    /**
     * Builds "<prefix>_ASC.xml" or "<prefix>_CSV.xml" from getFilenamePrefix(true) and returns
     * that name. Header, variables and footer must be written in that order, because the header
     * leaves the sss, survey and record elements open for the footer to close.
     */
    public static String outputXmlStructure(SSSConfig scfg, boolean isFixed) throws Exception {
        String dirname = scfg.getFilenamePrefix(false);
        String filename = scfg.getFilenamePrefix(true);
        if (isFixed) {
            filename += FIXEDFORMAT_SUFIX;
        } else {
            filename += NOTFIXEDFORMAT_SUFIX;
        }
        filename += ".xml";
        // The directory from getFilenamePrefix(false) has to exist before FileOutputStream opens
        // the file, or the open fails.
        createDir(dirname);
        OutputStreamWriter osw = createFile(filename, scfg.getEncodingFormat());
        outputXmlHeader(scfg, osw, isFixed);
        outputXmlControls(scfg, osw, isFixed);
        outputXmlFooter(scfg, osw);
        osw.flush();
        osw.close();
        return filename;
    }

    /**
     * Follows the same sequence as the XML variant but uses the plain-text SSS syntax, written to
     * "<prefix>.sss"; there is no record-format choice here.
     */
    public static String outputStdStructure(SSSConfig scfg) throws Exception {
        String dirname = scfg.getFilenamePrefix(false);
        String filename = scfg.getFilenamePrefix(true) + "." + "sss";

        createDir(dirname);
        OutputStreamWriter osw = createFile(filename, scfg.getEncodingFormat());
        outputStdHeader(scfg, osw);
        outputControls(scfg, osw);
        outputStdFooter(scfg, osw);
        osw.flush();
        osw.close();
        return filename;
    }

    /**
     * The survey's creation time supplies DATE and TIME, and the title is passed through
     * StrUtil.convertString2SSSString before being quoted. The "RECORD V" line stays open until
     * outputStdFooter closes it.
     */
    static void outputStdHeader(SSSConfig scfg, OutputStreamWriter osw) throws Exception {
        osw.write("SSS\r\n");
        osw.write("VERSION 1.1\r\n");
        osw.write("DATE \"" + TimeUtil.getDateString(scfg.getSurvey().getCreatedOn().getTime()) + "\"" + "\r\n");
        osw.write("TIME \"" + TimeUtil.getTimeString(scfg.getSurvey().getCreatedOn().getTime()) + "\"" + "\r\n");
        osw.write("ORIGIN \"Global Bay / AccessPoint\"\r\n");
        osw.write("SURVEY\r\n");
        osw.write("TITLE \"" + StrUtil.convertString2SSSString(scfg.getSurvey().getName()) + "\"" + "\r\n");
        osw.write("RECORD V\r\n");
    }

    /**
     * Closes RECORD, SURVEY and SSS in the reverse of the order in which outputStdHeader opened
     * them.
     */
    static void outputStdFooter(SSSConfig scfg, OutputStreamWriter osw) throws Exception {
        osw.write("END RECORD\r\n");
        osw.write("END SURVEY\r\n");
        osw.write("END SSS\r\n");
    }

    /**
     * Writes one VARIABLE block per entry in getEntriesVector order. The CSV and ASC writers use
     * the same order, and columns are matched to variables by position.
     */
    static void outputControls(SSSConfig scfg, OutputStreamWriter osw) throws Exception {
        Iterator it = scfg.getEntriesVector().iterator();
        while (it.hasNext()) {
            SSSObject obj = (SSSObject) it.next();
            DataEntry de = obj.getDataEntry();
            // Variable numbers are one-based: positionInSet 0 becomes VARIABLE 1.
            osw.write("VARIABLE " + (obj.getPositionInSet() + 1) + "" + "\r\n");
            osw.write("  NAME \"Q" + de.getId() + "\"" + "\r\n");
            osw.write("  LABEL \"" + StrUtil.convertString2SSSString(de.getText()) + "\"" + "\r\n");
            // Type codes not listed here get only NAME and LABEL, with no TYPE line, whereas
            // getType4Xml throws for them.
            switch (de.getEntryType().getDataEntryType()) {
                case 30:
                case 37:
                case 44:
                case 46:
                case 47:
                    outputCharDefinition(obj, osw);
                    break;
                case 34:
                    outputWholeDefinition(obj, osw);
                    break;
                case 38:
                    outputSinglechoiceDefinition(scfg, obj, osw);
                    break;
                case 42:
                    outputMultichoiceDefinition(scfg, obj, osw);
                    break;
                case 43:
                    outputBooleanDefinition(obj, osw);
                    break;
                default:
                    break;
            }
            osw.write("END VARIABLE" + "\r\n");
        }
    }

    /**
     * Quantity variables declare the full Java int range, -2147483648 to 2147483647, and use the
     * object length as the field size.
     */
    static void outputWholeDefinition(SSSObject obj, OutputStreamWriter osw) throws Exception {
        osw.write("  TYPE QUANTITY" + "\r\n");
        osw.write("  VALUES" + "\r\n");
        osw.write("  -2147483648 TO 2147483647" + "\r\n");
        osw.write("  END VALUES" + "\r\n");
        osw.write("  SIZE " + obj.getLen() + "\r\n");
    }

    /**
     * Character variables carry only their length. Types 44, 46 and 47 also land here, so their
     * formatted date and time strings are exported as text.
     */
    static void outputCharDefinition(SSSObject obj, OutputStreamWriter osw) throws Exception {
        osw.write("  TYPE CHARACTER" + "\r\n");
        osw.write("  SIZE " + obj.getLen() + "\r\n");
    }

    /**
     * Single and multiple choice both use outputAnswers; only the TYPE keyword differs.
     */
    static void outputSinglechoiceDefinition(SSSConfig scfg, SSSObject obj, OutputStreamWriter osw) throws Exception {
        osw.write("  TYPE SINGLE" + "\r\n");
        outputAnswers(scfg, obj, osw);
    }

    static void outputMultichoiceDefinition(SSSConfig scfg, SSSObject obj, OutputStreamWriter osw) throws Exception {
        osw.write("  TYPE MULTIPLE" + "\r\n");
        outputAnswers(scfg, obj, osw);
    }

    /**
     * Logical variables get neither a VALUES nor a SIZE line.
     */
    static void outputBooleanDefinition(SSSObject obj, OutputStreamWriter osw) throws Exception {
        osw.write("  TYPE LOGICAL" + "\r\n");
    }

    /**
     * Lists the answers of the entry's answer dataset in iteration order, numbered from 1, or from
     * 0 when getZeroBasedIndedx() is set. With three answers the codes are 1, 2, 3 or 0, 1, 2.
     * getSingleChoiceResponse4Asc derives the same codes from an answer's index in its dataset,
     * which keeps data and labels aligned.
     */
    static void outputAnswers(SSSConfig scfg, SSSObject obj, OutputStreamWriter osw) throws Exception {
        int idx = 1;
        DataSet ds = scfg.getDm().getDataSetResponsesById(obj.getDataEntry().getAnswersDataSetId());
        if (scfg.getZeroBasedIndedx()) {
            idx = 0;
        }
        osw.write("  VALUES" + "\r\n");
        Iterator it = ds.getEntriesIterator();
        while (it.hasNext()) {
            DataEntry de = (DataEntry) it.next();
            osw.write("    " + idx + " " + "\"" + StrUtil.convertString2SSSString(de.getText()) + "\"" + "\r\n");
            idx++;
        }
        osw.write("  END VALUES" + "\r\n");
    }

    /**
     * The declared encoding is the same name createFile uses for the writer, so the XML
     * declaration matches the bytes. The header leaves sss, survey and record open, so
     * outputXmlFooter must come after the variables.
     */
    static void outputXmlHeader(SSSConfig scfg, OutputStreamWriter fw, boolean isFixed) throws Exception {
        fw.write("<?xml version=\"1.0\" encoding=\"" + scfg.getEncodingFormat() + "\"?>\r\n<sss version=\"1.1\" options=\"standardnames\">\r\n");
        outXmlTag(LEVEL1, "date", TimeUtil.getDateString(scfg.getSurvey().getCreatedOn().getTime()), fw);
        outXmlTag(LEVEL1, "time", TimeUtil.getTimeString(scfg.getSurvey().getCreatedOn().getTime()), fw);
        outXmlTag(LEVEL1, "origin", "Global Bay / AccessPoint", fw);
        fw.write(LEVEL1 + "<survey>\r\n");
        outXmlTag(LEVEL2, "title", StrUtil.escapeXml(scfg.getSurvey().getName()), fw);
        // The format attribute tells readers whether the positions are column numbers (csv) or
        // character ranges (fixed), matching what outputXmlControls writes.
        if (isFixed) {
            fw.write(LEVEL2 + "<record ident=\"V\" format=\"fixed\">\r\n");
        } else {
            fw.write(LEVEL2 + "<record ident=\"V\" format=\"csv\">\r\n");
        }
    }

    static void outputXmlFooter(SSSConfig scfg, OutputStreamWriter fw) throws Exception {
        fw.write(LEVEL2 + "</record>\r\n");
        fw.write(LEVEL1 + "</survey>\r\n");
        fw.write("</sss>\r\n");
    }

    /**
     * Walks the entries once and tracks two cursors: posCsv for the CSV column and posFl for the
     * first character of the fixed-width field.
     */
    static void outputXmlControls(SSSConfig scfg, OutputStreamWriter fw, boolean isFixed) throws Exception {
        // CSV column counting starts at 3 because outCsvLine writes ResponseId and
        // ResponseHeaderId as columns 1 and 2, before any entry.
        int posCsv = 3;
        int posFl = 1;
        Iterator it = scfg.getEntriesVector().iterator();
        while (it.hasNext()) {
            SSSObject obj = (SSSObject) it.next();
            DataEntry de = obj.getDataEntry();
            fw.write(LEVEL3 + "<variable ident=\"" + (obj.getPositionInSet() + 1) + "\" type=\"" + getType4Xml(obj) + "\">\r\n");
            outXmlTag(LEVEL4, "name", "Q" + de.getId(), fw);
            outXmlTag(LEVEL4, "label", StrUtil.escapeXml(de.getText()), fw);
            if (isFixed) {
                // The finish position is inclusive: lengths 5 then 3 give 1-5 and 6-8. This
                // matches outAscLine, which concatenates each field at its object length with no
                // separator.
                fw.write(LEVEL4 + "<position start=\"" + posFl + "\" finish=\"" + (posFl + obj.getLen() - 1) + "\"/>\r\n");
            } else {
                fw.write(LEVEL4 + "<position start=\"" + posCsv + "\"/>\r\n");
            }
            switch (de.getEntryType().getDataEntryType()) {
                case 30:
                case 37:
                case 44:
                case 46:
                case 47:
                    outputXmlCharDefinition(obj, fw);
                    break;
                case 34:
                    outputXmlWholeDefinition(obj, fw);
                    break;
                case 38:
                    outputXmlAnswers(scfg, obj, fw);
                    break;
                case 42:
                    outputXmlAnswers(scfg, obj, fw);
                    break;
                case 43:
                    break;
                default:
                    break;
            }
            fw.write(LEVEL3 + "</variable>\r\n");
            // Both cursors advance for every entry, including types that add no detail elements,
            // so later positions stay in step with the data lines.
            posCsv++;
            posFl += obj.getLen();
        }
    }

    /**
     * The data is written as given. Callers pass free text through StrUtil.escapeXml first, while
     * numbers and fixed strings go in directly.
     */
    static void outXmlTag(String level, String tag, String data, OutputStreamWriter fw) throws Exception {
        fw.write(level);
        fw.write("<" + tag + ">");
        fw.write(data);
        fw.write("</" + tag + ">" + "\r\n");
    }

    /**
     * Maps the type code to the XML type attribute. An unlisted code throws, which aborts
     * outputXmlStructure.
     */
    static String getType4Xml(SSSObject obj) throws Exception {
        switch (obj.getDataEntry().getEntryType().getDataEntryType()) {
            case 30:
            case 37:
            case 44:
            case 46:
            case 47:
                return "character";
            case 34:
                return "quantity";
            case 38:
                return "single";
            case 42:
                return "multiple";
            case 43:
                return "logical";
            default:
                throw new Exception("Unknown type : " + obj.getDataEntry().getEntryType().getDataEntryType());
        }
    }

    /**
     * Writes only a size element; in the fixed format the extent is also given by the position
     * element.
     */
    static void outputXmlCharDefinition(SSSObject obj, OutputStreamWriter fw) throws Exception {
        outXmlTag(LEVEL4, "size", "" + obj.getLen(), fw);
    }

    /**
     * Quantity variables get an int range but no size element.
     */
    static void outputXmlWholeDefinition(SSSObject obj, OutputStreamWriter fw) throws Exception {
        fw.write(LEVEL4 + "<values>\r\n");
        fw.write(LEVEL5 + "<range from=\"-2147483648\" to=\"2147483647\"/>\r\n");
        fw.write(LEVEL4 + "</values>\r\n");
    }

    /**
     * XML counterpart of outputAnswers, with the same numbering, so codes agree between the two
     * structure formats and the ASC data.
     */
    static void outputXmlAnswers(SSSConfig scfg, SSSObject obj, OutputStreamWriter fw) throws Exception {
        int idx = 1;
        DataSet ds = scfg.getDm().getDataSetResponsesById(obj.getDataEntry().getAnswersDataSetId());
        if (scfg.getZeroBasedIndedx()) {
            idx = 0;
        }
        fw.write(LEVEL4 + "<values>\r\n");
        Iterator it = ds.getEntriesIterator();
        while (it.hasNext()) {
            DataEntry de = (DataEntry) it.next();
            fw.write(LEVEL5 + "<value code=\"" + idx + "\">" + StrUtil.escapeXml(de.getText()) + "</value>\r\n");
            idx++;
        }
        fw.write(LEVEL4 + "</values>\r\n");
    }

    /**
     * Java's UTF-16LE and UTF-16BE charsets write no byte order mark, so one is written straight
     * to the stream before the writer wraps it. Other encodings are opened without one. An
     * encoding name Java does not support makes the OutputStreamWriter constructor throw.
     */
    static OutputStreamWriter createFile(String filename, String encodingFormat) throws Exception {
        FileOutputStream fos = new FileOutputStream(filename);
        if (encodingFormat.equalsIgnoreCase("UTF-16LE")) {
            // byte order mark for UTF-16LE
            fos.write(new byte[]{(byte) 0xFF, (byte) 0xFE});
        } else if (encodingFormat.equalsIgnoreCase("UTF-16BE")) {
            // byte order mark for UTF-16BE
            fos.write(new byte[]{(byte) 0xFE, (byte) 0xFF});
        }
        return new OutputStreamWriter(fos, encodingFormat);
    }

    /**
     * File names are "<prefix>.asc" and "<prefix>.csv". There is no createDir call here, so the
     * prefix directory must already exist, as it does after outputXmlStructure or
     * outputStdStructure.
     */
    public static void outputData(SSSConfig scfg, ClientThread ct) throws Exception {
        scfg.setAscFileName(scfg.getFilenamePrefix(true) + "." + "asc");
        scfg.setCsvFileName(scfg.getFilenamePrefix(true) + "." + "csv");
        // The writers are stored on scfg because outputOneResponse receives only the config and
        // reaches the files through it.
        scfg.setCsvWriter(createFile(scfg.getCsvFileName(), scfg.getEncodingFormat()));
        scfg.setAscWriter(createFile(scfg.getAscFileName(), scfg.getEncodingFormat()));

        // create header for CSV file
        outCsvHeader(scfg, ct);

        // go through data and create CSV / ASC values
        ResponsesSql.readResponsesDataForSSS(scfg, ct.getSqlServer(), ct);
        // Both writers are flushed and closed only after readResponsesDataForSSS returns.
        scfg.getCsvWriter().flush();
        scfg.getCsvWriter().close();
        scfg.getAscWriter().flush();
        scfg.getAscWriter().close();
    }

    /**
     * The header row holds the two id columns, then each entry's text in getEntriesVector order.
     * Each value is quoted and followed by the separator, so the row ends with a separator before
     * the line break, just like every data row from outCsvLine.
     */
    static void outCsvHeader(SSSConfig scfg, ClientThread ct) throws Exception {
        OutputStreamWriter bw = scfg.getCsvWriter();
        StringBuffer sb = new StringBuffer();
        sb.append("\"ResponseId\"");
        sb.append(scfg.getCsvSeparator());
        sb.append("\"ResponseHeaderId\"");
        sb.append(scfg.getCsvSeparator());
        Iterator it = scfg.getEntriesVector().iterator();
        while (it.hasNext()) {
            SSSObject sso = (SSSObject) it.next();
            sb.append('\"');
            sb.append(StrUtil.convertString2CSVString(sso.getDataEntry().getText()));
            sb.append("\"");
            sb.append(scfg.getCsvSeparator());
        }
        sb.append(NEWLINE);
        bw.write(sb.toString());
    }

    /**
     * Handles one response. Orphan datasets are attached first, then the tree is converted to
     * client data in the target encoding and flattened into report lines. Each ReportLine yields
     * one CSV row and one ASC row, so after the CSV header both files hold the same number of data
     * lines in the same order.
     */
    public static void outputOneResponse(PostDataHeader pdh, Vector topLevel, Hashtable datasets, SSSConfig scfg, LogClient lc, SqlServer serv) throws Exception {
        // The conversion environment is built from the same encoding name as the writers, so the
        // decoded strings match the file encoding.
        StrConversionEnv env2convertTo = StrConversionEnv.getConversionEnvironmentFromEncodingNameString(scfg.getEncodingFormat());
        processOrphanDatasets(topLevel, datasets);
        serv.convert2clientData(topLevel, true, true, env2convertTo);
        Vector lines = ReportLine.convertTree2Line(topLevel, pdh.getResponseHeaderId(), pdh.getResponseId());
        for (int i = 0; i < lines.size(); i++) {
            ReportLine rl = (ReportLine) lines.elementAt(i);
            outCsvLine(rl, pdh, scfg, lc, serv, env2convertTo);
            outAscLine(rl, pdh, scfg, lc, serv, env2convertTo);
        }

    }

    /**
     * Moves each top-level dataset whose parent sequence is found in datasets under that parent
     * and out of topLevel. Datasets whose parent is -1, or whose parent is missing, stay on the
     * top level.
     */
    static void processOrphanDatasets(Vector topLevel, Hashtable datasets) {
        for (int i = 0; i < topLevel.size(); i++) {
            ResponseDataSet rds = (ResponseDataSet) topLevel.elementAt(i);
            // if parent sequence is not valid, dataset is already on top level
            if (rds.getParentSequence() != -1) {
                ResponseDataSet rdsPar = (ResponseDataSet) datasets.get(new Integer(rds.getParentSequence()));
                if (rdsPar != null) {
                    rdsPar.addChilds(rds);
                    rds.setParentForm(rdsPar);
                    // Vector.remove shifts later elements left, so i is decremented to revisit the
                    // same index. With [A, B] and A re-parented, B moves to index 0 and is checked
                    // next.
                    topLevel.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Row layout: quoted ResponseId, quoted ResponseHeaderId, then one field per entry, each
     * followed by the separator.
     */
    private static void outCsvLine(ReportLine rl, PostDataHeader pdh, SSSConfig scfg, LogClient lc, SqlServer serv, StrConversionEnv env2convertTo) throws Exception {
        char separator = scfg.getCsvSeparator();
        StringBuffer sb = new StringBuffer();
        sb.append("\"");
        sb.append(String.valueOf(pdh.getResponseId()));
        sb.append("\"");
        sb.append(separator);
        sb.append("\"");
        sb.append(String.valueOf(pdh.getResponseHeaderId()));
        sb.append("\"");
        sb.append(separator);
        Iterator it = scfg.getEntriesVector().iterator();
        while (it.hasNext()) {
            SSSObject sso = (SSSObject) it.next();
            // Values are looked up by entry id; an entry missing from this line gives a null rlo,
            // which getDataAsString4Csv handles.
            ReportLineObject rlo = rl.getLineObject(sso.getDataEntry().getId());
            sb.append(getDataAsString4Csv(rlo, sso, scfg, serv, env2convertTo, pdh));
            sb.append(separator);
        }
        sb.append(NEWLINE);
        scfg.getCsvWriter().write(sb.toString());
    }

    /**
     * Every value is quoted except an absent non-system entry and unlisted type codes, which both
     * give an empty unquoted field.
     */
    static String getDataAsString4Csv(ReportLineObject rlo, SSSObject sso, SSSConfig scfg, SqlServer serv, StrConversionEnv env2convertTo, PostDataHeader pdh) {
        String ret = "";
        if (rlo == null) {
            // Negative entry ids are system fields, taken from the PostDataHeader rather than from
            // the response tree.
            if (sso.getDataEntry().getId() < 0) {
                return getDataAsStringFromSystemField(sso, pdh, scfg, true);
            } else {
                return "";
            }
        }
        // The raw bytes are decoded by type: text goes through env2convertTo, choices through an
        // answer-id lookup, and 44, 46 and 47 are read as DateTime values.
        byte[] data = rlo.getControl().getData().getRealData();
        switch (sso.getDataEntry().getEntryType().getDataEntryType()) {
            case 30:
            case 34:
            case 37:
                return "\"" + StrUtil.convertString2CSVString(env2convertTo.getString(data)) + "\"";
            case 38:
                return "\"" + getSingleChoiceResponse4Csv(data, scfg, serv, env2convertTo) + "\"";
            case 42:
                return "\"" + getMultiChoiceResponse4Csv(data, scfg, serv, env2convertTo) + "\"";
            case 43:
                return "\"" + env2convertTo.getString(data) + "\"";
            case 44:
                return "\"" + getDateString(new DateTime(data), scfg, false) + "\"";
            case 46:
                return "\"" + getTimeString(new DateTime(data), false) + "\"";
            case 47:
                return "\"" + getTimestampString(new DateTime(data), scfg, false) + "\"";
        }
        return ret;
    }

    /**
     * Maps negative ids to response header fields. -2 and -4 become user names via
     * scfg.getUserName; -3, -5, -6, -7 and -10 become timestamps; -8 and -9 become device ids; -11
     * and -12 become the two ids. Unknown ids yield an empty string, and with isCsv the result is
     * quoted in every case.
     */
    static String getDataAsStringFromSystemField(SSSObject sso, PostDataHeader pdh, SSSConfig scfg, boolean isCsv) {
        String ret = "";
        switch (sso.getDataEntry().getId()) {
            case -3:
                ret = getTimestampString(pdh.getCreationTime(), scfg, false);
                break;
            case -2:
                ret = scfg.getUserName(pdh.getCreationUserId());
                break;
            case -5:
                ret = getTimestampString(pdh.getModificationTime(), scfg, false);
                break;
            case -4:
                ret = scfg.getUserName(pdh.getModificationUserId());
                break;
            case -6:
                ret = getTimestampString(pdh.getStartTime(), scfg, false);
                break;
            case -7:
                ret = getTimestampString(pdh.getEndTime(), scfg, false);
                break;
            case -8:
                ret = pdh.getCreationDeviceId();
                break;
            case -9:
                if (pdh.getModificationUserId() == -1) {
                    ret = "";
                } else {
                    ret = pdh.getModificationDeviceId();
                }
                break;
            case -10:
                ret = getTimestampString(pdh.getUploadTime(), scfg, false);
                break;
            case -11:
                ret = "" + pdh.getResponseId();
                break;
            case -12:
                ret = "" + pdh.getResponseHeaderId();
                break;
        }
        if (isCsv) {
            ret = "\"" + ret + "\"";
        }
        return ret;
    }

    /**
     * Joins date and time with one space. A DateTime with no value gives "", or with adjustLen the
     * 16-space filler, which is the 10-space date filler plus one space plus the 5-space time
     * filler. Every caller here passes false.
     */
    static String getTimestampString(DateTime dt, SSSConfig scfg, boolean adjustLen) {
        if (dt.isNoDateTime()) {
            if (adjustLen) {
                return NODATE_DATETIME;
            } else {
                return "";
            }
        }
        String ret = getDateString(dt, scfg, adjustLen) + " " + getTimeString(dt, adjustLen);
        return ret;
    }

    /**
     * The pattern comes from scfg.getDateFormat(): 483 gives dd/MM/yyyy, 484 gives yyyy/MM/dd, and
     * any other value gives MM/dd/yyyy.
     */
    static String getDateString(DateTime dt, SSSConfig scfg, boolean adjustLen) {
        SimpleDateFormat sdf = dateUsaSdf;
        if (dt.isNoDate()) {
            if (adjustLen) {
                return NODATE_DATE;
            } else {
                return "";
            }
        }
        switch (scfg.getDateFormat()) {
            case 483:
                sdf = dateEuroSdf;
                break;
            case 484:
                sdf = dateJapanSdf;
                break;
        }
        // The shared SimpleDateFormat instances are not thread-safe, so formatting is synchronized
        // on the instance to keep concurrent exports from corrupting the output.
        synchronized (sdf) {
            return sdf.format(new Date(dt.getTime()));
        }
    }

    /**
     * Formats as 24-hour HH:mm, so a set time is always 5 characters, the width of NODATE_TIME.
     */
    static String getTimeString(DateTime dt, boolean adjustLen) {
        if (dt.isNoTime()) {
            if (adjustLen) {
                return NODATE_TIME;
            } else {
                return "";
            }
        }
        synchronized (timeSdf) {
            return timeSdf.format(new Date(dt.getTime()));
        }
    }

    /**
     * Decodes the stored answer ids, takes the first one and returns that answer's text. Null
     * data, no ids, a non-numeric first id or an unknown answer id each give an empty string.
     */
    static String getSingleChoiceResponse4Csv(byte[] rsp, SSSConfig cfg, SqlServer serv, StrConversionEnv env2convertTo) {
        if (rsp == null) {
            return "";
        }
        String strId;
        int id;
        try {
            strId = env2convertTo.getString(rsp);
            Vector ids = APUTypesTools.parseMultiSingleChoiceAnswers(strId);
            if (ids.size() < 1) {
                return "";
            }
            id = Integer.parseInt((String) ids.elementAt(0));
        } catch (Exception ex) {
            return "";
        }
        DataEntry de = cfg.getDm().getDataEntryById(id);
        if (de == null) {
            return "";
        }
        return de.getText();
    }

    /**
     * Joins the texts of all resolvable answers with commas, in stored order, and skips
     * non-numeric or unknown ids. The joined string is CSV-converted once, so two answers with
     * texts Red and Blue become Red,Blue inside one quoted field.
     */
    static String getMultiChoiceResponse4Csv(byte[] rsp, SSSConfig cfg, SqlServer serv, StrConversionEnv env2convertTo) {
        String ret = "";
        if (rsp == null) {
            return "";
        }
        String strIds = env2convertTo.getString(rsp);
        Vector ids = APUTypesTools.parseMultiSingleChoiceAnswers(strIds);
        for (int i = 0; i < ids.size(); i++) {
            String strId = (String) ids.elementAt(i);
            int id;
            try {
                id = Integer.parseInt(strId);
            } catch (Exception ex) {
                continue;
            }
            DataEntry de = cfg.getDm().getDataEntryById(id);
            if (de != null) {
                if (ret.length() != 0) {
                    ret += ",";
                }
                ret += de.getText();
            }
        }
        return StrUtil.convertString2CSVString(ret);
    }

    /**
     * ASC rows have no separators and no id columns. Each entry's field is appended at its own
     * fixed width, in the order whose positions outputXmlControls declares.
     */
    private static void outAscLine(ReportLine rl, PostDataHeader pdh, SSSConfig scfg, LogClient lc, SqlServer serv, StrConversionEnv env2convertTo) throws Exception {
        StringBuffer sb = new StringBuffer();
        Iterator it = scfg.getEntriesVector().iterator();
        while (it.hasNext()) {
            SSSObject sso = (SSSObject) it.next();
            ReportLineObject rlo = rl.getLineObject(sso.getDataEntry().getId());
            sb.append(getDataAsString4Asc(rlo, sso, scfg, serv, env2convertTo, pdh));
        }
        sb.append(NEWLINE);
        scfg.getAscWriter().write(sb.toString());
    }

    /**
     * Unlike the CSV path, a null rlo always goes to getDataAsStringFromSystemField, which yields
     * an empty string for non-negative ids.
     */
    static String getDataAsString4Asc(ReportLineObject rlo, SSSObject sso, SSSConfig scfg, SqlServer serv, StrConversionEnv env2convertTo, PostDataHeader pdh) {
        String ret = "";
        byte[] data;
        if (rlo == null) {
            // system Dummy tag with no data
            ret = getDataAsStringFromSystemField(sso, pdh, scfg, false);
        } else {
            data = rlo.getControl().getData().getRealData();
            switch (sso.getDataEntry().getEntryType().getDataEntryType()) {
                case 30:
                case 37:
                    ret = env2convertTo.getString(data);
                    break;
                case 34:
                    // number
                    ret = getWholeString(env2convertTo.getString(data), sso.getLen());
                    break;
                case 38:
                    ret = getSingleChoiceResponse4Asc(data, scfg, sso.getLen(), serv, env2convertTo);
                    break;
                case 42:
                    ret = getMultiChoiceResponse4Asc(sso, data, scfg, serv, env2convertTo);
                    break;
                case 43:
                    ret = env2convertTo.getString(data);
                    break;
                case 44:
                    ret = getDateString(new DateTime(data), scfg, false);
                    break;
                case 46:
                    ret = getTimeString(new DateTime(data), false);
                    break;
                case 47:
                    ret = getTimestampString(new DateTime(data), scfg, false);
                    break;
            }
        }
        // Every result, including system fields and dates, goes through StrUtil.adjustString with
        // the entry length, the same length outputXmlControls uses for the fixed-format positions.
        return StrUtil.adjustString(ret, sso.getLen());
    }

    /**
     * Right-aligns a number by padding it on the left with spaces: "42" with len 5 becomes "
     * 42". Longer strings are returned unchanged and left to adjustString.
     */
    static String getWholeString(String str, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int strlen = str.length();
        if (strlen < len) {
            for (int i = 0; i < len - strlen; i++) {
                sb.append(' ');
            }
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Produces the numeric answer code: the answer's index in its dataset, plus one unless
     * zero-based, padded with adjustNumericString. The third answer, at index 2, gives "3", the
     * same code outputAnswers lists for it.
     */
    static String getSingleChoiceResponse4Asc(byte[] rsp, SSSConfig cfg, int reqLen, SqlServer serv, StrConversionEnv env2convertTo) {
        if (rsp == null) {
            // With null data, one-based mode writes 0, a code no answer uses. Zero-based mode
            // writes an empty value instead, because 0 would name the first answer. An unknown
            // answer id gets the same fallback.
            return StrUtil.adjustNumericString(cfg.getZeroBasedIndedx() ? "" : "0", reqLen);
        }
        String strId = env2convertTo.getString(rsp);
        Vector ids = APUTypesTools.parseMultiSingleChoiceAnswers(strId);
        if (ids.size() < 1) {
            return StrUtil.adjustNumericString("", reqLen);
        }
        int id;
        try {
            id = Integer.parseInt((String) ids.elementAt(0));
        } catch (Exception ex) {
            return StrUtil.adjustNumericString("", reqLen);
        }
        DataEntry de = cfg.getDm().getDataEntryById(id);
        if (de == null) {
            return StrUtil.adjustNumericString(cfg.getZeroBasedIndedx() ? "" : "0", reqLen);
        }
        id = de.getDataSet().getEntryIndex(de);
        String ret;
        if (cfg.getZeroBasedIndedx()) {
            ret = String.valueOf(id);
        } else {
            ret = String.valueOf(id + 1);
        }
        return StrUtil.adjustNumericString(ret, reqLen);
    }

    /**
     * Builds one '0' or '1' character per answer slot, sso.getLen() slots in all, and sets the
     * slot at each chosen answer's dataset index. With length 4 and answers at indexes 0 and 2 the
     * field is "1010"; null data gives "0000".
     */
    static String getMultiChoiceResponse4Asc(SSSObject sso, byte[] rsp, SSSConfig cfg, SqlServer serv, StrConversionEnv env2convertTo) {
        String ret = "";
        char[] ds = new char[sso.getLen()];
        Arrays.fill(ds, '0');
        if (rsp == null) {
            return StrUtil.getString(ds);
        }
        String strIds = env2convertTo.getString(rsp);
        // Stored ids are split on '#'; each one is trimmed, and non-numeric or unknown ids are
        // skipped.
        StringTokenizer st = new StringTokenizer(strIds, "#");
        while (st.hasMoreTokens()) {
            String strId = st.nextToken().trim();
            int id;
            try {
                id = Integer.parseInt(strId);
            } catch (Exception ex) {
                continue;
            }
            DataEntry de = cfg.getDm().getDataEntryById(id);
            if (de == null) {
                continue;
            }
            id = de.getDataSet().getEntryIndex(de);
            // Indexes outside the field width are ignored, so answers beyond the entry length are
            // dropped rather than written past the end of the array.
            if (id < 0 || id >= ds.length) {
                continue;
            }
            ds[id] = '1';
        }
        return StrUtil.getString(ds);
    }

    /**
     * An existing directory is accepted as is, and mkdirs also creates missing parents. A regular
     * file at the path, or mkdirs returning false, raises an exception.
     */
    private static void createDir(String name) throws Exception {
        File f = new File(name);
        if (f.exists()) {
            if (f.isDirectory()) {
                return;
            } else {
                // a file with the same name is in the way
                throw new Exception("Unable to create folder " + name + ". File exists with same name");
            }
        }
        if (!f.mkdirs()) {
            throw new Exception("Unable to create folder " + name);
        }
    }
}
