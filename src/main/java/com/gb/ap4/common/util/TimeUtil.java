/*
 * Formats epoch-millisecond and Date values into fixed text patterns and parses some of those
 * patterns back, for display, logs, file names, SQL and HTTP-style headers. Each pattern has one
 * shared static SimpleDateFormat. SimpleDateFormat keeps mutable state, so every method is static
 * synchronized and all callers serialize on the TimeUtil class lock. Overloads chain from
 * no-argument (current time) to long to Date and end in a single format call. Most parse methods
 * catch any exception and return null; parseFullDateTimeString throws instead.
 */
package com.gb.ap4.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {
    /**
     * Built with the default locale and time zone in effect at class initialization, so all output
     * and parsing follow those settings. Only ever touch these inside a synchronized static method
     * of this class, or concurrent use can corrupt results.
     */
    private final static SimpleDateFormat dateTimeSdfNoMs =       new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    private final static SimpleDateFormat dateTimeSdf =           new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
    private final static SimpleDateFormat fullDateTimeSdf     =   new SimpleDateFormat("E, MM/dd/yyyy HH:mm:ss.SSS");
    private final static SimpleDateFormat dateTimeSqlSdf =        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final static SimpleDateFormat dateTimeSdfNoSec =      new SimpleDateFormat("MM/dd/yyyy HH:mm");
    private final static SimpleDateFormat dateSdf =               new SimpleDateFormat("MM/dd/yyyy");
    private final static SimpleDateFormat euroDateSdf =           new SimpleDateFormat("dd-MM-yy");
    private final static SimpleDateFormat euroTimeSdf =           new SimpleDateFormat("HH:mm");
    private final static SimpleDateFormat dateMonthAndYearSdf =   new SimpleDateFormat("yyyy-MM");


    private final static SimpleDateFormat timeSdf =               new SimpleDateFormat("HH:mm:ss.SSS");
    private final static SimpleDateFormat timeSdfNoMs =           new SimpleDateFormat("HH:mm:ss");  
    private final static SimpleDateFormat timeSdfNoSec =          new SimpleDateFormat("HH:mm");
    private final static SimpleDateFormat datetimeSdfNoMs =       new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static SimpleDateFormat fileHoutMin =           new SimpleDateFormat("HH_mm");
    
    private final static SimpleDateFormat fileTimeSdf =           new SimpleDateFormat("HH.mm.ss.SSS");
    private final static SimpleDateFormat fileDateSdf = 					new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat logFileDateSdf = 				new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat fileDateTimeSdf = 			new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS");
    private final static SimpleDateFormat httpSdf =               new SimpleDateFormat("E, dd MMM yyyy, HH:mm:ss z");
		
    public static synchronized String getFullDateTimeSdf(long time) {
    	return fullDateTimeSdf.format(new Date(time));
    }
    public static synchronized String getTimeString() {
    	return getTimeString(System.currentTimeMillis());
    }
    public static synchronized String getTimeString(long time)  {
        Date dt = new Date(time);  
        return getTimeString(dt);
    }
    public static synchronized String getTimeString(Date dt) {
        return timeSdf.format(dt);
    }
    public static synchronized String getDateString() {
    	return getDateString(System.currentTimeMillis());
    }
    public static synchronized String getDateString(long time)  {
        Date dt = new Date(time);  
        return getDateString(dt);
    }   
    public static synchronized String getDateString(Date dt) {
        return dateSdf.format(dt);
    }    
    
    public static synchronized String getEuroTimeString(Date dt)
    {
        return euroTimeSdf.format(dt);
    }
    public static synchronized String getEuroTimeString(long dt)
    {
        return getEuroTimeString(new Date(dt));
    }
    public static synchronized String getEuroDateString(Date dt) {
        return euroDateSdf.format(dt);
    }
    public static synchronized String getEuroDateString(long time)  {
        return getEuroDateString(new Date(time));
    }
    
    public static synchronized String getDateTimeString() {
        return getDateTimeString(new Date(System.currentTimeMillis()));
    }
    public static synchronized String getDateTimeString(long time) {
        return getDateTimeString(new Date(time));
    }
    public static synchronized String getDateTimeString(Date dt) {
        return dateTimeSdf.format(dt);
    }
    /**
     * Parses the MM/dd/yyyy HH:mm:ss.SSS pattern, the one produced by getDateTimeString, and
     * propagates the ParseException rather than returning null like the other parse methods.
     */
    public static synchronized Date parseFullDateTimeString(String str) throws Exception{
       return dateTimeSdf.parse(str);
    }    
    public static synchronized String getDateTimeStringNoMs() {
        return getDateTimeStringNoMs(new Date(System.currentTimeMillis()));
    }
    
    public static synchronized String getDateTimeStringNoMs(long time) {
        return getDateTimeStringNoMs(new Date(time));
    }
    
    public static synchronized String getDateTimeStringNoMs(Date dt) {
        return dateTimeSdfNoMs.format(dt);
    }
    public static synchronized String getDateTimeStringNoSec() {
        return getDateTimeStringNoSec(new Date(System.currentTimeMillis()));
    }
    public static synchronized String getDateTimeStringNoSec(long time) {
        return getDateTimeStringNoSec(new Date(time));
    }
    public static synchronized String getDateTimeStringNoSec(Date dt) {
        return dateTimeSdfNoSec.format(dt);
    }

    /**
     * Produces the same output as getDateTimeStringNoSec(long), using the same formatter directly.
     */
    public static synchronized String getDateTimeNoSecString(long time) {
        Date dt = new Date(time);
        return dateTimeSdfNoSec.format(dt);
    }
    
    public static synchronized String getSqlDateTimeString(long time) {
    	Date dt = new Date(time);
    	return dateTimeSqlSdf.format(dt);
        
    }
    /**
     * Returns null for null or non-matching input because every exception is caught.
     * parseDateTimeString uses the same pattern.
     */
    public static synchronized Date parseDateTimeNoSecString(String str) {
        try{
            return dateTimeSdfNoSec.parse(str);
        } catch(Exception ex){
            return null;
        }
    }
    public static synchronized String getTimeString4File() {
        return getTimeString4File(System.currentTimeMillis());
    }
    public static synchronized String getTimeString4File(long time) {
        return getTimeString4File(new Date(time));
    }
    public static synchronized String getTimeString4File(Date dt) {
        return fileTimeSdf.format(dt);
    }
    public static synchronized String getDateString4File() {
        return getDateString4File(System.currentTimeMillis());
    }
    public static synchronized String getDateString4File(long time) {
        return getDateString4File(new Date(time));
    }
    public static synchronized String getDateString4File(Date dt) {
        return fileDateSdf.format(dt);
    } 
    public static synchronized String getDateString4Log(Date dt) {
        return logFileDateSdf.format(dt);
    } 
    /**
     * Reads the yyyy-MM-dd form written by getDateString4Log. Time fields default to midnight in
     * the default zone, and null is returned on failure.
     */
    public static synchronized Date parseDateStringFromLog(String dt) {
    	try
    	{
    		return logFileDateSdf.parse(dt);
    	}catch (Exception ex)
    	{
    		return null;
    	}
    }    
    /**
     * Only time fields are parsed, so the date part of the result defaults to January 1, 1970 in
     * the default zone, which makes the value unsuitable for direct comparison with current
     * timestamps.
     */
    public static synchronized Date parseTimeString(String tm) {
        try{
            return timeSdfNoMs.parse(tm);
        } catch(Exception ex){
            return null;
        }
    }
    
    public static synchronized String getTimeStringNoMs(Date dt) {
    	return timeSdfNoMs.format(dt);
    } 
    
    public static synchronized String getTimeStringNoMs(long dt) {
    	return getTimeStringNoMs(new Date(dt));
    }
        
    public static synchronized String getTimeStringNoSec(Date dt) {
    	return timeSdfNoSec.format(dt);
    } 
    
    public static synchronized String getTimeStringNoSec(long dt) {
    	return getTimeStringNoSec(new Date(dt));	
    }
   
    
    public static synchronized Date parseDateTimeString(String tm) {
        try{
            return dateTimeSdfNoSec.parse(tm);
        } catch(Exception ex){
            return null;
        }
    }
    

    public static synchronized Date parseDateString(String tm) {
        try{
            return dateSdf.parse(tm);
        } catch(Exception ex){
            return null;
        }
    }
    
    public static synchronized String getDateTimeStringNoMs4reports(Date dt) {
        return datetimeSdfNoMs.format(dt);
    }

   /**
    * The dotted time pattern avoids colons, so the result can be used inside file names.
    */
   public static synchronized String getDateTimeString4File() {
        Date dt = new Date(System.currentTimeMillis());
        return fileDateTimeSdf.format(dt);
   }
   
   public static synchronized String getDateTimeString4File(long time) {
       Date dt = new Date(time);
       return fileDateTimeSdf.format(dt);
   }

   public static synchronized String getDateTimeString4File(Date dt) {
       return fileDateTimeSdf.format(dt);
   }   
  
   
   public static synchronized String getMonthYearDate(long dt)
   {
   	   return dateMonthAndYearSdf.format(new Date(dt));
   }
   
   /**
    * Uses the current time with the default locale and zone name, so day and month names and the
    * zone follow JVM settings rather than a fixed English GMT form.
    */
   public static synchronized String getHttpDateTime(){        
       Date dt = new Date();       
       return httpSdf.format(dt);
   }

   /**
    * Splits a millisecond duration into days, hours, minutes, seconds and milliseconds; only days
    * is left unpadded. Example: 90061001 gives ms 1 and sec 90061, then min 1501, hr 25 and days
    * 1; after the remainders, hr 1, min 1 and sec 1, giving "1:01:01:01.001".
    */
   public static synchronized String getUptimeString(long uptime){
       long ms = uptime % 1000;
       long sec = uptime / 1000;
       long min = sec / 60;
       long hr = min / 60;
       long days = hr / 24;
       hr = hr % 24;
       min = min % 60;
       sec = sec % 60;
       return ""+days+":"+adjust22(hr)+":"+adjust22(min)+":"+adjust22(sec)+"."+adjust23(ms);
   }
   /**
    * Pads to at least two digits by prefixing "0" for values up to 9; larger values are returned
    * unchanged.
    */
   private static synchronized String adjust22(long i){
       if(i > 9){
           return ""+i;
       } else {
           return "0"+i;
       }
   }
   /**
    * Pads to at least three digits: 5 becomes "005" and 42 becomes "042".
    */
   private static synchronized String adjust23(long i){
       if(i > 99){
           return ""+i;
       } else if(i > 9){
           return "0"+i;
       } else {
           return "00"+i;
       }
   }   
   
   /**
    * Keeps the calendar day of tm in the default time zone and sets the time to exactly
    * 13:00:00.000. Example: any instant on a given local day maps to that day at 13:00, so two
    * instants on the same day compare equal afterwards.
    */
   public static synchronized long getTimeWithoutHours(long tm) {
	   GregorianCalendar gc = new GregorianCalendar();
	   gc.setTime(new Date(tm));
	   gc.set(GregorianCalendar.HOUR_OF_DAY,13);
	   gc.set(GregorianCalendar.MINUTE,0);
	   gc.set(GregorianCalendar.SECOND,0);
	   gc.set(GregorianCalendar.MILLISECOND,0);
	   
	   return gc.getTimeInMillis();
   }

   public static synchronized String getHoutHalfHour() {
	   return getHoutHalfHour(System.currentTimeMillis());
   }
   
   /**
    * Rounds the minute down to the last half hour and formats as HH_mm. Examples: 14:05 gives
    * "14_00" and 14:47 gives "14_30". The hour is kept, so the result always ends in _00 or _30.
    */
   public static synchronized String getHoutHalfHour(long time) {
	   GregorianCalendar gc = new GregorianCalendar();
	   gc.setTimeInMillis(time);
	   if (gc.get(GregorianCalendar.MINUTE) < 30)
	   {
		   gc.set(GregorianCalendar.MINUTE,0);
	   }else
	   {
		   gc.set(GregorianCalendar.MINUTE,30);
	   }
	   gc.set(GregorianCalendar.SECOND,0);
	   gc.set(GregorianCalendar.MILLISECOND,0);
	   
	   return fileHoutMin.format(new Date(gc.getTimeInMillis()));
   }
}
