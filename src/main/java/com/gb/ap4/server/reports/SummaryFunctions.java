/*
 * Accumulates aggregate values for one aggregation field across response rows and writes them into
 * BXML elements. calculate is called once per row with that row's controls keyed by the field key.
 * It skips rows where the control is missing or not counting, and dispatches by the field's data
 * type to whole-number, decimal or date/time accumulators. Unparseable values, and date/time
 * values lacking their part, are skipped without being counted. getFunctionValue later writes the
 * sum, average, minimum or maximum chosen by a function code, and one processed-row counter drives
 * every average and every empty check.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DateTime;

import java.util.Hashtable;

public class SummaryFunctions
{
    ReportRequestHeader       x_rrh;
    ReportAggregationField    x_raf;

    long    x_funcSum = 0;

    /**
     * Receives exactly the same additions as x_funcSum, so the average is this sum divided by
     * x_processedLines.
     */
    long    x_funcAvg = 0;

    /**
     * Extreme starting values, so the first counted value replaces both min and max.
     */
    long    x_funcMin = Long.MAX_VALUE;
    long    x_funcMax = Long.MIN_VALUE;

    DateTime    x_funcMinDt = DateTime.NO_DATETIME;
    DateTime    x_funcMaxDt = DateTime.NO_DATETIME;

    double    x_funcSumF = 0;
    double    x_funcAvgF = 0;
    double    x_funcMinF = Double.MAX_VALUE;
    /**
     * Uses -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double, not the
     * most negative.
     */
    double    x_funcMaxF = -Double.MAX_VALUE;

    long      x_processedLines = 0;   // separate variable because "x_funcSum / x_processedLines"

    public SummaryFunctions(ReportAggregationField raf, ReportRequestHeader rrh)
    {
        x_raf   = raf;
        x_rrh   = rrh;
    }

    public void calculate(Hashtable controlsht, StrConversionEnv env) throws Exception
    {
        ResponseControl     rc;

        rc = (ResponseControl)controlsht.get(x_raf.getKey());

        if(rc == null)
            return;

        if(!rc.getIsCounting())
            return;

        switch( x_raf.getDatatype() )
        {
            case 34:
                calculateWholeNumeric(rc, env);
                break;

            case 37:
                    calculateDecimalNumeric(rc, env);
                    break;

            case 44:
            case 46:
            case 47:
                calculateDateTime(rc, env, x_raf.getDatatype());
                break;

            default:
                // calculate throws for any other data type, while getFunctionValue leaves the
                // element untouched for it.
                throw new Exception("Invalid datatype in summary: " + BxmlC.getTag(x_raf.getDatatype()));
        }
    }

    void calculateWholeNumeric(ResponseControl rc, StrConversionEnv env)
    {
        String  data;
        long    datalong;

        data = rc.getStrData( env );

        if(data == null)
            return;

        try
        {
            // Long.parseLong rejects text outside long range or with a fraction, so such values
            // are skipped and not counted.
            datalong = Long.parseLong(data);
        }
        catch(Exception ex)
        {
            return;
        }

        x_processedLines++;
        x_funcSum   += datalong;
        x_funcAvg   += datalong;
        if(datalong > x_funcMax)
            x_funcMax = datalong;
        if(datalong < x_funcMin)
            x_funcMin = datalong;
    }

    void calculateDecimalNumeric(ResponseControl rc, StrConversionEnv env)
    {
        String      data;
        double      datafloat;

        data = rc.getStrData( env );

        if(data == null)
            return;

        try
        {
            // Parsed with the request's number format, so decimal text must match that format to
            // be counted.
            datafloat = x_rrh.getDoubleFormat().parse(data).doubleValue();
        }
        catch(Exception ex)
        {
            return;
        }

        x_processedLines++;
        // Sums are kept scaled by 100000000 and divided back on output: 1.25 and 2.5 add 125000000
        // and 250000000 for 375000000, reported as 3.75 with an average of 1.875.
        x_funcSumF += (datafloat * 100000000);
        x_funcAvgF += (datafloat * 100000000);
        if(datafloat > x_funcMaxF)
            x_funcMaxF = datafloat;
        if(datafloat < x_funcMinF)
            x_funcMinF = datafloat;
    }

    void calculateDateTime(ResponseControl rc, StrConversionEnv env, int type)
    {
        DateTime    dt;
        byte[]      data;

        data = rc.getData().getRealData();
        if((data == null) || (data.length == 0))
            return;

        // Controls with ids -5 and -3 are decoded as timestamps through SummaryGroup; all others
        // go through ReportCommon with the field's type.
        if( (rc.getId() == -5) ||
            (rc.getId() == -3) )
            dt = SummaryGroup.getTimestamp(data);
        else
            dt = ReportCommon.getDateTime(data, env, type);

        // no date or no time or no datetime values aren't used in aggregation
        if((rc.getDataType() == 44) && dt.isNoDate())
            return;

        if((rc.getDataType() == 46) && dt.isNoTime())
            return;

        if((rc.getDataType() == 47) && dt.isNoDateTime())
            return;
        
        x_processedLines++;

        // While no extreme is stored yet, the first counted value becomes both min and max; clones
        // are stored rather than the parsed instance.
        if(x_funcMaxDt.isNoDateTime())
            x_funcMaxDt = (DateTime)dt.clone(null, false);
        else
            if(dt.compare(x_funcMaxDt) > 0)
                x_funcMaxDt = (DateTime)dt.clone(null, false);        
        
        if(x_funcMinDt.isNoDateTime())
            x_funcMinDt = (DateTime)dt.clone(null, false);
        else
            if(dt.compare(x_funcMinDt) < 0)
                x_funcMinDt = (DateTime)dt.clone(null, false);
    }

    public ReportAggregationField getRaf()
    {
        return x_raf;
    }

    public void getFunctionValue( BxmlElement el, int function, SummaryGroup sg, StrConversionEnv env )
    {
        switch( x_raf.getDatatype() )
        {
            case 34:
                getFunctionValueWholeNumeric(function, el, env);
                break;

            case 37:
                getFunctionValueDecimalNumeric(function, el, env);
                break;

            case 44:
            case 46:
            case 47:
                getFunctionValueDateTime(function, el);
                break;

            default:
        }
    }

    private void getFunctionValueWholeNumeric(int function, BxmlElement el, StrConversionEnv env)
    {
        String      fvalue;

        // no aggregation if none processed rows count
        if(x_processedLines == 0)
            return;

        // Code 332 outputs the sum, 333 the average, 334 the minimum and 335 the maximum, and
        // other codes leave the element unchanged; for example, values 3 and 4 give sum 7 and
        // average 3.5 in the request's number format.
        switch(function)
        {
            case 332:
                el.setData( "" + x_funcSum, env );
                break;

            case 333:
                fvalue= x_rrh.getDoubleFormat().format(((double)x_funcAvg) / x_processedLines);
                el.setData(fvalue, env);
                break;

            case 334:
                el.setData( "" + x_funcMin, env );
                break;

            case 335:
                el.setData( "" + x_funcMax, env );
                break;

            default:
        }
    }

    private void getFunctionValueDecimalNumeric(int function, BxmlElement el, StrConversionEnv env)
    {
        String      fvalue;

        // no aggregation if none processed rows count
        if(x_processedLines == 0)
            return;

        switch(function)
        {
            case 332:
                fvalue = x_rrh.getDoubleFormat().format(x_funcSumF / 100000000);
                el.setData( fvalue, env );
                break;

            case 333:
                fvalue = x_rrh.getDoubleFormat().format((x_funcAvgF / 100000000) / x_processedLines);
                el.setData( fvalue, env );
                break;

            case 334:
                fvalue = x_rrh.getDoubleFormat().format(x_funcMinF);
                el.setData( fvalue, env );
                break;

            case 335:
                fvalue = x_rrh.getDoubleFormat().format(x_funcMaxF);
                el.setData( fvalue, env );
                break;

            default:
        }
    }

    private void getFunctionValueDateTime(int function, BxmlElement el)
    {
        // nothing processed: output "no datetime"
        if(x_processedLines == 0)
        {
            // An empty date/time aggregation writes the NO_DATETIME bytes, whereas the numeric
            // functions leave the element unset.
            el.setData( DateTime.NO_DATETIME.getBytesData() );
            return;
        }

        // Only minimum and maximum apply to date/time values; the sum and average codes leave the
        // element unchanged.
        switch(function)
        {
            case 334:
                el.setData( x_funcMinDt.getBytesData() );
                break;

            case 335:
                el.setData( x_funcMaxDt.getBytesData() );
                break;

            default:
        }
    }

    /**
     * Counts rows whose value was actually used, not every row passed to calculate.
     */
    public long getProcessedLinesCount()
    {
        return x_processedLines;
    }
}
