/*
 * Public-field Serializable record pairing an application's summary with its approver level,
 * maximum level and status.
 */
package biz.norsavio.com.bl.Models;

import java.io.Serializable;

public class BLApprovalApplication implements Serializable{
    public String BLCode_PK;
    public int ApproverLevel;
    public String Loyality;
    public String DoctorName;
    public String BLDate;
    public int BLAmount;
    public String BLNo;
    public int BLPuposeCode_FK;
    public int ApplicationStatus;
    public int MaxLevel;
}
