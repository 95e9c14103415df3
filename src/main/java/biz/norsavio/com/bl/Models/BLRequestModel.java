/*
 * Gathers an application's amounts, period and counts with user, doctor, chamber and territory
 * codes in public mutable fields. Unlike the detail model, it does not implement Serializable.
 */
package biz.norsavio.com.bl.Models;

public class BLRequestModel {

    public int CompanyCode;
    public String BlCode;
    public String BlNo;
    public int BLPuposeCode;
    public int BLAmount;
    public int ExpectedSalesFormDoctor;
    public int ExpectedSalesFromMPO;
    public int NoOfPrescription;
    public int BLAmountFeq;
    public String BLPeriodFrom;
    public String BLPeriodTo;

    public String UserCode;
    public String DoctorCode;
    public String ChamberCode;
    public int DoctorDesigCode;
    public int DoctorSpecCode;
    public String TerritoryCode;
}
