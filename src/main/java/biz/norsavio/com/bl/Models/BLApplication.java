/*
 * Holds the summary fields of one application as public mutable fields, with no logic.
 */
package biz.norsavio.com.bl.Models;

public class BLApplication {
    public String blCode_PK;
    public String loyality;
    public String blDate;
    public int blAmount;
    public String blNo;
    public String doctorName;
    public String blPurposCode_FK;
}
