/*
 * Serializable public-field record linking a doctor's code, id and name to a territory code and a
 * company code.
 */
package biz.norsavio.com.bl.Models;

import java.io.Serializable;

public class Doctor4P implements Serializable {

public String Doctor4PCode;
    public String territoryCode;
    public String DoctorCode;
    public String DoctorId;
    public String DoctorName;
    public String companyCode;


}
