/*
 * Stand-in for toolkit.util.Formator of the "toolkit" library (outside code that is not
 * available): only the member the project calls.
 */
package toolkit.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Formator {

    /**
     * @return the time as yyyyMMddHHmmss (14 characters)
     */
    public static String formatDateTime(Calendar calendar) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(calendar.getTime());
    }
}
