/*
 * Formats and compares timestamps in the yyyy-MM-dd HH:mm:ss pattern in the default time zone;
 * IpRecord stamps records with formatNow.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil2 {

  public static String formatNow() {
    // A new formatter is made on every call because SimpleDateFormat instances are not safe to
    // share across threads.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return simpleDateFormat.format(new Date());
  }

  /**
   * Returns the absolute gap in whole seconds, whichever argument is later. For example, 10:00:00
   * and 10:01:30 on the same day give 90 in either order, and a 1999 ms gap truncates to 1. It
   * returns -1 if either string fails to parse, which is distinct from 0 for equal times.
   */
  public static long diffSeconds(String oldTime,String latestTime){
    long second = -1;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      Date oldDate = dateFormat.parse(oldTime);
      Date latestDate = dateFormat.parse(latestTime);
      long old = oldDate.getTime();
      long latest = latestDate.getTime();
      second = old < latest ? latest - old : old - latest;
      second = second / 1000;

    } catch (ParseException e) {
      e.printStackTrace();
    }
    return second;
  }
}
