/*
 * Carries the fields of one approval decision as public mutable fields, with no logic.
 */
package biz.norsavio.com.bl.Models;

public class ApprovalSubmitModel {
    public String BLCode_PK;
    public int ApproverLevel;
    public int MaxLevel;
    public String UserCode;
    public String Remarks;
    public int ApplicationStatus;
    public int CompanyCode;
}
