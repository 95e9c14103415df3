/*
 * Serializable public-field record of one doctor, with codes, names, contact and chamber data. Its
 * only behaviour is toString.
 */
package biz.norsavio.com.bl.Models;

import java.io.Serializable;

public class Doctor implements Serializable {

    public String DoctorCode;
    public String DoctorId;
    public String Name;
    public String Address;

    public int DegreeCode;
    public String Degree;
    public int SpecializationCode;
    public String Speciality;
    public String Designation;
    public String TerritoryCode;
    public int DesignationCode;

    public String Mobile;
    public String Email;
    public Boolean IsActive;

    public String ChamberCode_VW;
    public String Chamber;

    public String ChamberId_VW;

    public String DepotCode;

    @Override
    public String toString() {
        // Renders as "id : name", so DoctorId A1 and Name X give "A1 : X". String.format prints a
        // null field as the text null.
        return String.format("%s : %s", DoctorId, Name);
    }
}
