/*
 * Holds a date and time as eight signed bytes (century, two-digit year, month, day, hour, minute,
 * second, hundredths) and converts between that form, byte arrays, packed int and long values and
 * epoch milliseconds through GregorianCalendar. A day of -2 marks a missing date and a second of
 * -2 marks a missing time; the NO_ constants and init use these markers, and getTime, equals and
 * the setNo and isNo methods depend on them. The packed int and long forms are the byte array read
 * four or eight bytes at a time, so fromDateInteger and getDateAsInt, fromTimeInteger and
 * getTimeAsInt, and fromTimestampLong and getTimestampAsLong each work over the same bytes.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.NumberUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTime extends APAtom {


    public static final int     FORMAT_DATEONLY = 0 ;

    /**
     * The GMT zone.
     */
    public static final TimeZone GMT_TZ    = TimeZone.getTimeZone("GMT");

    /**
     * The NO_ markers set day, sec or both to -2, which isNoDate and isNoTime test; the CURR_
     * constants put -1 in the same two fields instead.
     */
    public static final DateTime NO_DATE = new DateTime(0,0,-2,0,0,0,0);
    public static final DateTime NO_TIME = new DateTime(0,0,0,0,0,-2,0);
    public static final DateTime NO_DATETIME = new DateTime(0,0,-2,0,0,-2,0);

    public static final DateTime CURR_DATE = new DateTime(0,0,-1,0,0,0,0);
    public static final DateTime CURR_TIME = new DateTime(0,0,0,0,0,-1,0);
    public static final DateTime CURR_DATETIME = new DateTime(0,0,-1,0,0,-1,0);

    /**
     * Each field is one signed byte, so a year is split into century and the remainder below 100;
     * x_ssec holds hundredths of a second (0-99).
     */
    byte x_century;
    byte x_year;
    byte x_month;
    byte x_day;
    byte x_hour;
    byte x_min;
    byte x_sec;
    byte x_ssec;

    public DateTime() {
        init();
    }

    public DateTime(int year,int month,int day,int hour,int min,int sec,int ssec) {

        // Splits the year by integer division, e.g. 1987 gives century 19 and year 87; every
        // argument is narrowed to a byte without range checks, so values outside -128..127 wrap.
        x_century = (byte) (year / 100);
        x_year = (byte) (year % 100);
        x_month = (byte) (month);
        x_day = (byte) (day);
        x_hour = (byte) (hour);
        x_min = (byte) (min);
        x_sec = (byte) (sec) ;
        x_ssec = (byte) (ssec);

    }

    public DateTime(int specialValue) throws Exception {
        // The calendar starts at the current moment in the default zone: 745 keeps it, 746 moves
        // it one day forward, 788 one day back, and any other value throws before init runs.
        GregorianCalendar gc = new GregorianCalendar();
        switch (specialValue) {
        case 745:

            break;
        case 746:
            gc.add(Calendar.DATE, 1);

            break;
        case 788:
            gc.add(Calendar.DATE, -1);

            break;
        default:
            throw new Exception("Invalid Special type value : " + specialValue);
        }

        init(gc);
    }

    // Constructor by the byte array
    public DateTime(byte[] array) {
        // Needs at least eight bytes in the order getBytesData writes them; any extra bytes are
        // ignored.
        if ((array == null) || (array.length < 8)) {
            throw new RuntimeException("Invalid DateTime value");
        }

        x_century = array[0];
        x_year = array[1];
        x_month = array[2];
        x_day = array[3];
        x_hour = array[4];
        x_min = array[5];
        x_sec = array[6];
        x_ssec = array[7];
    }

    // Constructor by the long number (milisecond since 1.1.1970)
    public DateTime(long dt) {
        this(dt,null) ;
    }

    public DateTime(long dt, TimeZone tz) {
        GregorianCalendar gc ;
        // A null zone means the JVM default zone, so the stored fields are wall-clock values of
        // that zone, not UTC.
        if ( tz == null ) {
            gc =        new GregorianCalendar() ;
        }
        else {
            gc =        new GregorianCalendar(tz) ;
        }

        gc.setTimeInMillis(dt);
        init(gc);
    }

    void init(GregorianCalendar gc)
    {
        // MONTH is zero-based so one is added, milliseconds are divided into hundredths (987 ms
        // gives 98), and for BC years both century and year are negated.
        x_century = (byte) (gc.get(GregorianCalendar.YEAR) / 100);
        x_year = (byte) (gc.get(GregorianCalendar.YEAR) % 100);
        if (gc.get(GregorianCalendar.ERA) == GregorianCalendar.BC) {
            x_century *= -1;
            x_year *= -1;
        }

        x_month = (byte) (gc.get(GregorianCalendar.MONTH) + 1);
        x_day = (byte) (gc.get(GregorianCalendar.DAY_OF_MONTH));
        x_hour = (byte) (gc.get(GregorianCalendar.HOUR_OF_DAY));
        x_min = (byte) (gc.get(GregorianCalendar.MINUTE));
        x_sec = (byte) (gc.get(GregorianCalendar.SECOND));
        x_ssec = (byte) (gc.get(GregorianCalendar.MILLISECOND) / 10);
    }

    public static DateTime fromTimeInteger(int timeAsInteger)
    {
        // Starts from NO_DATETIME's bytes and overwrites bytes 4-7 with the packed time, so the
        // date half keeps its no-date marker (day -2).
        byte[] data = NO_DATETIME.getBytesData() ;
        NumberUtil.int2bytes4(timeAsInteger,data,4) ;
        return new DateTime(data) ;
    }

    public static DateTime fromDateInteger(int dateAsInteger)
    {
        byte[] data = NO_DATETIME.getBytesData() ;
        // Overwrites bytes 0-3 instead, so the time half keeps the no-time marker (sec -2).
        NumberUtil.int2bytes4(dateAsInteger,data,0) ;
        return new DateTime(data) ;
    }

    public static DateTime fromTimestampLong(long tomestampAsLong)
    {
        byte[] data = NO_DATETIME.getBytesData() ;
        // All eight bytes are replaced, so the NO_DATETIME template only supplies an array of the
        // right length.
        NumberUtil.long2bytes8(tomestampAsLong,data,0) ;
        return new DateTime(data) ;
    }

    /**
     * For time only - for example taken from NO_TIME
     * @param dt milisecond from 01.01.1970 00:00:00.000
     */
    public static DateTime getTimeOnly(long dt) {
        // Peels units off the remainder in turn: 3723450 ms gives hundredths 45, then 3723 s gives
        // sec 3, then 62 min gives min 2 and hour 1. The date stays no-date from init, setting sec
        // clears the no-time marker, and hours are not reduced modulo 24.
        DateTime ret = new DateTime();

        ret.setSsec((byte) ((dt % 1000) / 10));
        dt /= (1000) ;

        ret.setSec((byte) (dt % 60));
        dt /= 60;

        ret.setMin((byte) (dt % 60));
        ret.setHour((byte) (dt / 60));

        return ret;
    }

    /**
     * For date only
     * Create datetime from long - with time part set to no time
     */
    public static DateTime getDateOnly(long dt) {
        // Filled in the default zone, the zone getTime reads the fields back in.
        DateTime ret = new DateTime(dt);
        // Zeros hour, min and hundredths and marks sec as -2, keeping only the date fields.
        ret.setNoTime();
        return ret;
    }

    /**
     * For both parts - working even for time only but using the default time date 01.01.1970
     */
     public static DateTime getDateTime(long dt) {
         DateTime ret = new DateTime(dt) ;
         return ret ;
     }

    // Get it as a byte array: century, year, month, day, hour, min, sec, ssec
    public byte[] getBytesData() {
        // Returns a fresh array on each call, so callers such as fromDateInteger may overwrite it
        // without changing this object.
        byte[] array = new byte[8];
        array[0] = x_century;
        array[1] = x_year;
        array[2] = x_month;
        array[3] = x_day;
        array[4] = x_hour;
        array[5] = x_min;
        array[6] = x_sec;
        array[7] = x_ssec;

        return array;
    }

    // Get only the date part as an int
    public int getDateAsInt() {
        byte[] data = getBytesData() ;
        return NumberUtil.byte4toInt(data, 0) ;
    }

    // Get only the time part as an int
    public int getTimeAsInt() {
        byte[] data = getBytesData() ;
        return NumberUtil.byte4toInt(data, 4) ;
    }

    public long getTimestampAsLong() {
        byte[] data = getBytesData() ;
        return NumberUtil.byte8toLong(data,0) ;
    }

    // Get in the millisec since 1.1.1970 00:00:00.0
    public long getTime() {
        // Order matters: a value with both markers must return -1 before the no-date branch would
        // turn its time fields into an offset.
        if (isNoDateTime()) {
            return -1;
        }

        if (isNoDate()) {
            // With no date the result is milliseconds since midnight, e.g. 01:02:03 with 45
            // hundredths gives 3600000+120000+3000+450 = 3723450, the inverse of getTimeOnly.
            return x_hour * 60 * 60 * 1000 + x_min * 60 * 1000 + x_sec * 1000 + x_ssec * 10;
        }

        GregorianCalendar gc;
        // Otherwise the fields are read in the default zone, with month made zero-based again; the
        // no-time branch builds midnight with zero milliseconds.
        if (isNoTime()) {
            gc = new GregorianCalendar(x_century * 100 + x_year,
                                       x_month - 1,
                                       x_day, 0, 0, 0);
        } else {
            gc = new GregorianCalendar(x_century * 100 + x_year,
                                       x_month - 1,
                                       x_day, x_hour,
                                       x_min, x_sec);
        }

        if (!isNoDateTime() && !isNoTime()) {
            // Hundredths are applied only when a time part exists.
            gc.set(GregorianCalendar.MILLISECOND, x_ssec * 10);
        }

        return gc.getTimeInMillis();
    }

    // Get in the Date
    public Date getDate()
    {
        // A value with both markers yields new Date(-1), one millisecond before the epoch.
        return new Date(getTime()) ;
    }

    // Get as long without the millisecond
    public long getTimeNoMillisec() {
        // Reads all fields directly, without the marker checks getTime makes, and forces
        // milliseconds to zero.
        GregorianCalendar gc = new GregorianCalendar(x_century * 100 + x_year,
                                                     x_month - 1,
                                                     x_day, x_hour,
                                                     x_min, x_sec);
        gc.set(GregorianCalendar.MILLISECOND, 0);

        return gc.getTimeInMillis();
    }

    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        return null;
    }

    public byte getCentury() {
        return x_century;
    }

    public void setCentury(byte val) {
        x_century = val;
    }

    public byte getYear() {
        return x_year;
    }

    public void setYear(byte val) {
        x_year = val;
    }

    public byte getMonth() {
        return x_month;
    }

    public void setMonth(byte val) {
        x_month = val;
    }

    public byte getDay() {
        return x_day;
    }

    public void setDay(byte val) {
        x_day = val;
    }

    public byte getHour() {
        return x_hour;
    }

    public void setHour(byte val) {
        x_hour = val;
    }

    public byte getMin() {
        return x_min;
    }

    public void setMin(byte val) {
        x_min = val;
    }

    public byte getSec() {
        return x_sec;
    }

    public void setSec(byte val) {
        x_sec = val;
    }

    public byte getSsec() {
        return x_ssec;
    }

    public void setSsec(byte val) {
        x_ssec = val;
    }

    // Duplicate itself
    public DateTime duplicate() {
        // Copies all eight bytes into a new instance, the same result as clone(null, ...).
        DateTime ret = new DateTime();
        ret.x_century = x_century;
        ret.x_year = x_year;
        ret.x_month = x_month;
        ret.x_day = x_day;
        ret.x_hour = x_hour;
        ret.x_min = x_min;
        ret.x_sec = x_sec;
        ret.x_ssec = x_ssec;

        return ret;
    }


    /**
     * Default state is no date and no time: day and sec both -2, other fields zero.
     */
    public void init() {
        x_century = 0 ;
        x_year = 0;
        x_month = 0;
        x_day = -2 ;
        x_hour = 0;
        x_min = 0;
        x_sec = -2 ;
        x_ssec = 0;
    }

    public String toString() {
        String ret = "";

        ret += "  Century=" + x_century;
        ret += "  Year=" + x_year;
        ret += "  Month=" + x_month;
        ret += "  Day=" + x_day;

        ret += "  Hour=" + x_hour;
        ret += "  Min=" + x_min;
        ret += "  Sec=" + x_sec;
        ret += "  Ssec=" + x_ssec;

        return ret;
    }

    public APAtom clone(APAtom ret, boolean processParentChild) {

        // Reuses ret when given, which must be a DateTime; processParentChild has no effect for
        // this type.
        DateTime retdt = (DateTime) ret;

        if (retdt == null) {
            retdt = new DateTime();
        }

        retdt.x_century = x_century ;
        retdt.x_year = x_year ;
        retdt.x_month = x_month;
        retdt.x_day = x_day;
        retdt.x_hour = x_hour ;
        retdt.x_min = x_min ;
        retdt.x_sec = x_sec ;
        retdt.x_ssec = x_ssec;

        return retdt;
    }

    @Override
    public int getType() {
        return 0 ;
    }

    public void setNoDate() {
        x_day = -2 ;

        // Zeros the other date fields so two no-date values also compare equal and pack to the
        // same bytes.
        x_century = 0;
        x_year = 0;
        x_month = 0;
    }

    public boolean isNoDate() {
        return x_day == -2 ;
    }

    public void setNoTime() {
        x_sec = -2 ;

        // Zeros the other time fields for the same reason as setNoDate.
        x_ssec = 0;
        x_min = 0;
        x_hour = 0;
    }

    public boolean isNoTime() {
        return x_sec == -2;
    }

    public void setNoDateTime()
    {
        setNoDate();
        setNoTime();
    }

    public boolean isNoDateTime()
    {
        return isNoDate() & isNoTime();
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null argument fails the instanceof test and gives false.
        if (!(obj instanceof DateTime)) {
            return false;
        }
        DateTime d2 = (DateTime) obj;

        // Equality goes through getTime, so values mapping to the same millisecond are equal; any
        // two with both markers return -1 and match whatever their other fields hold.
        return getTime() == d2.getTime();
    }

    public int compare(DateTime dt2) {
        return compare(dt2, true);
    }

    public int compare(DateTime dt2, boolean compareMilisec) {

        // A null argument ranks below this value (positive result).
        if ( dt2 == null ) {
            return 1;
        }

        byte bt = 0;
        // Fields are compared from century down, returning the byte-cast difference of the first
        // unequal field; a -2 marker sorts below real values in the same field.
        bt = (byte) (x_century - dt2.x_century);
        if (bt != 0) {
            return bt;
        }

        bt = (byte) (x_year - dt2.x_year);
        if (bt != 0) {
            return bt;
        }

        bt = (byte) (x_month - dt2.x_month);
        if (bt != 0) {
            return bt;
        }

        bt = (byte) (x_day - dt2.x_day);
        if (bt != 0) {
            return bt;
        }

        bt = (byte) (x_hour - dt2.x_hour);
        if (bt != 0) {
            return bt;
        }

        bt = (byte) (x_min - dt2.x_min);
        if (bt != 0) {
            return bt;
        }

        bt = (byte) (x_sec - dt2.x_sec);
        if (bt != 0) {
            return bt;
        }

        // With compareMilisec false, values differing only in hundredths compare as 0.
        if (compareMilisec) {
            return (x_ssec - dt2.x_ssec);
        } else {
            return 0;
        }
    }

    public int getDatetimePart(int format)
    {
        switch ( format ) {
            case FORMAT_DATEONLY:
                // Packs the date as the decimal century*1000000 + year*10000 + month*100 + day; a
                // no-date value gives -2, since only its day is non-zero.
                return ((int)x_century * 100 + (int)x_year) * 10000 + (int)x_month * 100 + (int)x_day ;
            default:
                throw new RuntimeException("Unknown format: "+format) ;
        }
    }
}
