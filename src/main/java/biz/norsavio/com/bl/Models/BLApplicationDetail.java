/*
 * Holds the full record of one application as public fields: its codes, amounts and period, the
 * display names that go with them, and a list of committed products. It implements Serializable so
 * the whole record, list included, can be passed through Java serialization.
 */
package biz.norsavio.com.bl.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// BL Details
public class BLApplicationDetail implements Serializable{
    public String BLCode_PK;
    public int CompanyCode;
    public String TerritoryCode;
    public String BLNo;
    public String DoctorCode;
    public String ChamberCode;
    public int BLAmount;
    public String BLDate;
    public int ExpectedSalesFormDoctor;
    public int ExpectedSalesFromMPO;
    public int DoctorSpecCode;
    public int DoctorDesigCode;
    public int BLPuposeCode;
    public String BLPeriodFrom;
    public String BLPeriodTo;
    public int NoOfPrescription;
    public int BLAmountFeq;
    public String Remarks;

    public String BLPuposeName;
    public String DoctorName;
    public String DesignationName;
    public String SpecialityName;
    public String Territory_name;
    public String chamber_nme;
    public int BLYear;

    /**
     * Starts as an empty list, so callers can add commitments without a null check. Java
     * serialization of this object succeeds only if every Product in the list is serializable.
     */
    public List<Product> BLCommitment = new ArrayList<>();
}
