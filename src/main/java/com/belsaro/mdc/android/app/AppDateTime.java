/*
 * Supplies the app-wide current date and time, preferring a clock corrected by a background NTP
 * request thread and falling back to the device clock when no corrected value is available. A
 * single lazily created instance owns an NtpDateTimeAdjustProcess, which reads the server URL and
 * request interval from AppParams each time it starts, and which refresh() restarts. Static
 * helpers convert between Date and fixed-width date or time strings chosen by the DATETYPE_ and
 * TIMETYPE_ codes, and build yyyyMMddHHmmss numeric timestamps. The parsing helpers return a
 * caller-supplied default when reading the string throws.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.support.RequestNtpDateTimeThread;

import java.util.Calendar;
import java.util.Date;

/**
 * Classe che gestisce il DateTime
 *
 */
public class AppDateTime {

    // Date Format
    public static final int DATETYPE_YYYY_MM_DD = 1;
    public static final int DATETYPE_DD_BARRA_MM_BARRA_YYYY = 2;
    public static final int DATETYPE_DDMMYYYY = 4;
    public static final int DATETYPE_DDMMYY = 5;
    public static final int DATETYPE_DD_BARRA_MM_BARRA_YY = 6;
    public static final int DATETYPE_YYYYMMDD = 7;


    // Time Format
    public static final int TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS = 20;
    public static final int TIMETYPE_HH_DUEPUNTI_MM = 21;
    public static final int TIMETYPE_HHMMSS = 22;

    /**
     * Indexes into the three-element arrays used by splitDateToStrings and createDateFromStrings:
     * day, then month, then year.
     */
    public static final int GIORNO = 0;
    public static final int MESE = 1;
    public static final int ANNO = 2;

    // Singleton
    private static AppDateTime me = null;
    /**
     * Guards the null check and creation in getInstance, so concurrent first calls still construct
     * only one instance and start only one NTP process.
     */
    private static final Object _lock = new Object();


    /**
     * Created and started in _init; getCurrentDateTime treats a null or inactive process as a
     * reason to use the device clock.
     */
    private NtpDateTimeAdjustProcess adtap = null;

    /**
     * Pairs a Date with a flag that is true only when the value came from the NTP-adjusted clock
     * rather than from new Date().
     */
    public class DateTimeData {
        private boolean ntp = false;
        private Date date = null;

        public DateTimeData(Date date, boolean ntp) {
            this.ntp = ntp;
            this.date = date;
        }

        public boolean isNtp() {
            return ntp;
        }

        public Date getDate() {
            return date;
        }
    }

    /**
     * The first call runs the private constructor, which starts the NTP thread through _init;
     * every later call returns that same object.
     */
    public static AppDateTime getInstance() {

        synchronized (_lock) {
            if (me == null) {
                me = new AppDateTime();
            }
        }

        return me;
    }


    private void _test() {
        Thread t = new Thread() {
            public void run() {
                while (true) {

                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }

                    DateTimeData dttm = getCurrentDateTime();
                    Log.println("DTTM : " + dttm.getDate() + " ISNTP: " + dttm.isNtp());

                }
            }
        };
        t.start();
    }

    /**
     * L'oggetto è un singleton, il costruttore è privato
     */
    private AppDateTime() {
        _init(true);
    }

    /**
     * The create flag only changes the log text.
     */
    private void _init(boolean create) {
        adtap = new NtpDateTimeAdjustProcess();
        adtap.startAutoDateTimeAdjustProcess();
        Log.println("AppDateTime - " + (create ? "Created" : "Initialized") + " succesfuly.");
    }

    /**
     * Restarts the NTP thread so that changed serverurl or usentpdatetime parameters take effect;
     * if no process exists yet, one is created and started instead.
     */
    public void refresh() {
        if (adtap != null) {
            adtap.refresh();
        } else {
            adtap = new NtpDateTimeAdjustProcess();
            adtap.startAutoDateTimeAdjustProcess();
        }
    }

    /**
     * Starts from the device clock and replaces it only when the NTP thread exists and getDateTime
     * returns non-null, for example not before the thread has produced a value.
     */
    public DateTimeData getCurrentDateTime() {
        Date dttm = new Date();
        boolean ntp = false;
        if (adtap != null && adtap.isNtpDateTimeActive()) {
            Date d = adtap.getDateTime();
            if (d != null) {
                ntp = true;
                dttm = d;
            }
        }
        return new DateTimeData(dttm, ntp);
    }

    public static Date convertStringToDate(String data, int type) {
        return convertStringToDate(data, type, new Date());
    }

    /**
     * Reads digits at fixed positions for the chosen layout; with DATETYPE_DD_BARRA_MM_BARRA_YYYY,
     * characters 0-1 give the day, 3-4 the month and 6-9 the year, so separators are never
     * checked.
     */
    public static Date convertStringToDate(String data, int type, Date def) {
        int a = 0;
        int m = 0; // Rispetto a Calendar parte da 0
        int g = 0;
        try {
            switch (type) {
                case DATETYPE_YYYY_MM_DD:
                    a = Integer.parseInt(data.substring(0, 4));
                    m = Integer.parseInt(data.substring(5, 7)) - 1;
                    g = Integer.parseInt(data.substring(8, 10));
                    break;
                case DATETYPE_DDMMYYYY:
                    g = Integer.parseInt(data.substring(0, 2));
                    m = Integer.parseInt(data.substring(2, 4)) - 1;
                    a = Integer.parseInt(data.substring(4, 8));
                    break;
                case DATETYPE_DD_BARRA_MM_BARRA_YYYY:
                    g = Integer.parseInt(data.substring(0, 2));
                    m = Integer.parseInt(data.substring(3, 5)) - 1;
                    a = Integer.parseInt(data.substring(6, 10));
                    break;
                case DATETYPE_YYYYMMDD:
                    a = Integer.parseInt(data.substring(0, 4));
                    m = Integer.parseInt(data.substring(4, 6)) - 1;
                    g = Integer.parseInt(data.substring(6, 8));
                    break;
                case DATETYPE_DDMMYY:
                    g = Integer.parseInt(data.substring(0, 2));
                    m = Integer.parseInt(data.substring(2, 4)) - 1;
                    // Two-digit years always land in 2000-2099: "45" becomes 2045 and "99" becomes
                    // 2099.
                    a = Integer.parseInt(data.substring(4, 6)) + 2000;
                    break;
                case DATETYPE_DD_BARRA_MM_BARRA_YY:
                    g = Integer.parseInt(data.substring(0, 2));
                    m = Integer.parseInt(data.substring(3, 5)) - 1;
                    a = Integer.parseInt(data.substring(6, 8)) + 2000;
                    break;
                // An unrecognised type leaves a, m and g at zero and still reaches the Calendar
                // step below.
                default:
                    break;
            }

            // The Calendar starts at the current moment, so hour, minute, second and milliseconds
            // come from now; only the date fields are replaced, and a lenient Calendar rolls
            // out-of-range values such as day 0 over instead of throwing.
            Calendar cl = Calendar.getInstance();
            cl.set(Calendar.DAY_OF_MONTH, g);
            cl.set(Calendar.MONTH, m);
            cl.set(Calendar.YEAR, a);
            // def is replaced only after every parse succeeded; a null, short or non-numeric
            // string throws before this line and the passed default is returned.
            def = new Date(cl.getTime().getTime());

        } catch (Exception e) {
        }
        return def;
    }

    public static Date convertStringToTime(String time, int type) {
        // With no base date the parsed time is applied to today's date.
        return convertStringToTime(time, type, null, new Date());
    }

    public static Date convertStringToTime(String time, int type, Date def) {
        return convertStringToTime(time, type, null, def);
    }

    /**
     * The date part comes from base, or from now when base is null; with TIMETYPE_HHMMSS, "093015"
     * gives h=9, m=30, s=15, and an unknown type leaves all three at zero, giving midnight on that
     * day.
     */
    public static Date convertStringToTime(String time, int type, Date base, Date def) {
        int h = 0;
        int m = 0;
        int s = 0;

        try {
            switch (type) {
                case TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS:
                    h = Integer.parseInt(time.substring(0,2));
                    m = Integer.parseInt(time.substring(3,5));
                    s = Integer.parseInt(time.substring(6,8));
                    break;
                case TIMETYPE_HH_DUEPUNTI_MM:
                    h = Integer.parseInt(time.substring(0,2));
                    m = Integer.parseInt(time.substring(3,5));
                    s=0;
                    break;
                case TIMETYPE_HHMMSS:
                    h = Integer.parseInt(time.substring(0,2));
                    m = Integer.parseInt(time.substring(2,4));
                    s = Integer.parseInt(time.substring(4,6));
                    break;
            }

            Calendar cl = Calendar.getInstance();
            if (base != null) cl.setTime(base);
            cl.set(Calendar.HOUR_OF_DAY, h);
            cl.set(Calendar.MINUTE, m);
            cl.set(Calendar.SECOND, s);
            def = new Date(cl.getTime().getTime());
        } catch (Exception e) {
        }

        return def;
    }



    /**
     * Formats the date as dd/MM/yyyy and slices it; the year takes everything from index 6, so it
     * is not limited to four digits.
     */
    public static String[] splitDateToStrings(Date data) {
        String datetext = AppDateTime.convertDateToString(data,DATETYPE_DD_BARRA_MM_BARRA_YYYY);
        String sDate[] = new String[3];
        sDate[AppDateTime.GIORNO] = datetext.substring(0,2);
        sDate[AppDateTime.MESE] = datetext.substring(3,5);
        sDate[AppDateTime.ANNO] = datetext.substring(6);
        return sDate;
    }

    /**
     * Only the character ranges are copied, so any separators at indexes 2 and 5 are accepted and
     * then replaced by "/" in the overload below.
     */
    public static Date createDateFromStrings(String data, Date def) {
        String sDate[] = new String[3];
        sDate[AppDateTime.GIORNO] = data.substring(0,2);
        sDate[AppDateTime.MESE] = data.substring(3,5);
        sDate[AppDateTime.ANNO] = data.substring(6);

        return createDateFromStrings(sDate[AppDateTime.GIORNO], sDate[AppDateTime.MESE], sDate[AppDateTime.ANNO], def);
    }


    /**
     * The rebuilt string must have a two-digit day and month and at least four year characters,
     * otherwise the parse throws and def is returned.
     */
    public static Date createDateFromStrings(String gg, String mm, String yy, Date def) {
        StringBuffer sb = new StringBuffer("");
        sb.append(gg).append("/");
        sb.append(mm).append("/");
        sb.append(yy);
        return convertStringToDate(sb.toString(), DATETYPE_DD_BARRA_MM_BARRA_YYYY, def);
    }



    /**
     * A null date formats the current device time, and an unknown type falls back to the
     * dd/MM/yyyy layout.
     */
    public static String convertDateToString(Date data, int type) {

        StringBuffer sb = new StringBuffer("");
        Calendar cl = Calendar.getInstance();
        if (data != null)
            cl.setTime(data);

        int g = cl.get(Calendar.DAY_OF_MONTH);
        int m = cl.get(Calendar.MONTH) + 1; // Rispetto a Calendar parte da 0

        int a = cl.get(Calendar.YEAR);

        switch (type) {
            case DATETYPE_YYYY_MM_DD:
                sb.setLength(0);
                sb.append(a).append("-").append((m < 10) ? "0" + m : "" + m).append("-").append((g < 10) ? "0" + g : "" + g);
                break;
            case DATETYPE_DDMMYYYY:
                sb.setLength(0);
                sb.append((g < 10) ? "0" + g : "" + g).append((m < 10) ? "0" + m : "" + m).append(a);
                break;
            case DATETYPE_DD_BARRA_MM_BARRA_YYYY:
                sb.setLength(0);
                sb.append((g < 10) ? "0" + g : "" + g).append("/").append((m < 10) ? "0" + m : "" + m).append("/").append(a);
                break;
            case DATETYPE_YYYYMMDD:
                sb.setLength(0);
                sb.append(a).append((m < 10) ? "0" + m : "" + m).append((g < 10) ? "0" + g : "" + g);
                break;
            case DATETYPE_DDMMYY:
                sb.setLength(0);
                // The two-digit year is taken from characters 2-3 of the year text, so a year of
                // 2045 prints as "45".
                sb.append((g < 10) ? "0" + g : "" + g).append((m < 10) ? "0" + m : "" + m).append((String.valueOf(a).substring(2,4)));
                break;
            case DATETYPE_DD_BARRA_MM_BARRA_YY:
                sb.setLength(0);
                sb.append((g < 10) ? "0" + g : "" + g).append("/").append((m < 10) ? "0" + m : "" + m).append("/").append((String.valueOf(a).substring(2,4)));
                break;
            default:
                sb.setLength(0);
                sb.append((g < 10) ? "0" + g : "" + g).append("/").append((m < 10) ? "0" + m : "" + m).append("/").append(a);
                break;
        }

        return sb.toString();
    }

    /**
     * An unknown type returns an empty string; the Date's hour is read in the default time zone.
     */
    public static String convetTimeToString(Date dt, int type) {
        String t = "";
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        switch (type) {
            case TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS:
                t = (h<10?"0":"")+h+":"+(m<10?"0":"")+m+":"+(s<10?"0":"")+s;
                break;
            case TIMETYPE_HH_DUEPUNTI_MM:
                t = (h<10?"0":"")+h+":"+(m<10?"0":"")+m;
                break;
            case TIMETYPE_HHMMSS:
                t = (h<10?"0":"")+h+(m<10?"0":"")+m+(s<10?"0":"")+s;
                break;
        }
        return t;
    }


    /**
     * hms is taken as milliseconds and reduced to a time of day with no time zone: 3723000 becomes
     * 3723 s, giving s=3, m=2, h=1 and "01:02:03"; TIMETYPE_HHMMSS is not handled here and yields
     * "".
     */
    public static String convetTimeToString(long hms, int type) {
        String t = "";

        int temp = (int)( (hms / 1000) % 86400);
        int s = temp%60;
        temp/=60;
        int m = temp%60;
        temp/=60;
        int h = temp;

        switch (type) {
            case TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS:
                t = (h<10?"0":"")+h+":"+(m<10?"0":"")+m+":"+(s<10?"0":"")+s;
                break;
            case TIMETYPE_HH_DUEPUNTI_MM:
                t = (h<10?"0":"")+h+":"+(m<10?"0":"")+m;
                break;
            default:
                break;
        }
        return t;
    }


    /**
     * Packs the NTP-adjusted current time, when available, into digits yyyyMMddHHmmss; a
     * four-digit year gives 14 digits, which fits in a long, and numeric order matches time order.
     */
    public long getCurrentTimeStamp() {

        Calendar cl = Calendar.getInstance();
        cl.setTime(getCurrentDateTime().getDate());

        int a = cl.get(Calendar.YEAR);
        int m = cl.get(Calendar.MONTH) + 1; // Rispetto a Calendar parte da 0
        int g = cl.get(Calendar.DAY_OF_MONTH);
        int h = cl.get(Calendar.HOUR_OF_DAY);
        int mm = cl.get(Calendar.MINUTE);
        int s = cl.get(Calendar.SECOND);

        StringBuffer sb = new StringBuffer("");

        sb.append(a)
                .append((m < 10 ? "0" + m : "" + m))
                .append((g < 10 ? "0" + g : "" + g))

                .append((h < 10 ? "0" + h : "" + h))
                .append((mm < 10 ? "0" + mm : "" + mm))
                .append((s < 10 ? "0" + s : "" + s))
        ;

        return Long.parseLong(sb.toString());

    }

    /**
     * Same packing as getCurrentTimeStamp, but from the given date instead of the adjusted clock.
     */
    public static long getTimeStampFromDate(Date dt) {

        Calendar cl = Calendar.getInstance();
        cl.setTime(dt);

        int a = cl.get(Calendar.YEAR);
        int m = cl.get(Calendar.MONTH) + 1; // Rispetto a Calendar parte da 0
        int g = cl.get(Calendar.DAY_OF_MONTH);
        int h = cl.get(Calendar.HOUR_OF_DAY);
        int mm = cl.get(Calendar.MINUTE);
        int s = cl.get(Calendar.SECOND);

        StringBuffer sb = new StringBuffer("");

        sb.append(a)
                .append((m < 10 ? "0" + m : "" + m))
                .append((g < 10 ? "0" + g : "" + g))

                .append((h < 10 ? "0" + h : "" + h))
                .append((mm < 10 ? "0" + mm : "" + mm))
                .append((s < 10 ? "0" + s : "" + s))
        ;

        return Long.parseLong(sb.toString());
    }

    /**
     * Owns the RequestNtpDateTimeThread and turns its last reading into a running clock; being an
     * inner class, it exists only through an AppDateTime instance.
     */
    private class NtpDateTimeAdjustProcess {

        private Date lastDate = null;

        private RequestNtpDateTimeThread ntpThread = null;

        public NtpDateTimeAdjustProcess() {

        }

        /**
         * Setting the field to null makes isNtpDateTimeActive report false until the next
         * successful start.
         */
        public void stopAutoDateTimeAdjustProcess() {
            Log.println("AutoDateTimeAdjustProcess - Stopping.");

            if (ntpThread != null) {
                ntpThread.stopNtpRequestThread();
                ntpThread = null;
            } else {
                Log.println("AutoDateTimeAdjustProcess - SyncThread is null while stopping.");
            }
        }

        /**
         * The thread is created only when usentpdatetime is above zero; otherwise the field is
         * left unchanged, which after a stop means null and device-clock fallback.
         */
        public void startAutoDateTimeAdjustProcess() {
            Log.println("AutoDateTimeAdjustProcess - Starting.");

            String mdcMainServerUrl = AppParams.getInstance().getStringValue("serverurl");

            int intervalSec = AppParams.getInstance().getIntValue("usentpdatetime");

            if (intervalSec > 0) {
                ntpThread = new RequestNtpDateTimeThread(mdcMainServerUrl, intervalSec);
                ntpThread.start();
            }

        }

        /**
         * Active means only that the thread was created, not that it has already received a time.
         */
        public boolean isNtpDateTimeActive() {
            return (ntpThread != null);
        }

        public void refresh() {
            stopAutoDateTimeAdjustProcess();
            startAutoDateTimeAdjustProcess();
        }


        /**
         * Copies the field to a local so a concurrent stop that nulls ntpThread cannot cause a
         * failure between the check and the use.
         */
        public Date getDateTime() {
            Date dRet = null;

            RequestNtpDateTimeThread t = ntpThread;
            if (t != null) {
                RequestNtpDateTimeThread.NtpDate ntpDate = t.getNtpDate();

                if (ntpDate != null) {
                    Date dt = ntpDate.getNtpDate();

                    long ntpMillis = ntpDate.getLocalMillis();

                    long currentMillis = System.currentTimeMillis();

                    // Aggiunge all'ora NTP il tempo trascorso dall'ultima lettura
                    if (currentMillis >= ntpMillis) {
                        long delayMs = currentMillis - ntpMillis;
                        long l = dt.getTime() + delayMs;
                        dRet = new Date(l);
                    }

                }
            }

            return dRet;
        }
    }


}
