/*
 * Prints log lines to standard output, by default prefixed with a tag and the current local time
 * as year-month-day hours:minutes:seconds.
 */
package prb.ccaloha.generals.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {

    public static void write(String message) {
        Log.write(message, true);
    }


    public static void write(String message, boolean showTime) {

        String text = "";

        if(showTime){
            text = "ALOHA_CC_LOG: "+Log.getCurrentDate("yyyy-MM-dd HH:mm:ss")+"->";
        }

        text +=message;

        System.out.println(text);
    }

    public static String getCurrentDate(String format) {
        // Builds a new formatter on each call from the caller's pattern; for example, "yyyy"
        // yields the current four-digit year.
        DateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date());
    }
}
