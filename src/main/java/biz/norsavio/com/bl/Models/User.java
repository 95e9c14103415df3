package biz.norsavio.com.bl.Models;

/**
 * The signed-in user, as the server's token reply gives it and Manager saves it.
 */
public class User {
    private String access_token;
    private String userID;
    private String FullName;
    private String Designation;
    private String CompanyCode;
    private String userName;

    public User() {
    }

    public User(String access_token, String userID, String FullName, String Designation, String CompanyCode, String userName) {
        this.access_token = access_token;
        this.userID = userID;
        this.FullName = FullName;
        this.Designation = Designation;
        this.CompanyCode = CompanyCode;
        this.userName = userName;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getUserID() {
        return userID;
    }

    public String getFullName() {
        return FullName;
    }

    public String getDesignation() {
        return Designation;
    }

    public String getCompanyCode() {
        return CompanyCode;
    }

    public String getUserName() {
        return userName;
    }
}
