package biz.norsavio.com.bl.Models;

public class DateManager {

    private static final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * @param month Month of the year, 1 to 12.
     * @return Its short name, "Jan" to "Dec", as "dd-MMM-yyyy" parses it.
     */
    public static String getMonth(int month) {
        return months[month - 1];
    }
}
