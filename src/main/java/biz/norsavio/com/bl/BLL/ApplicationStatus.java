/*
 * Maps approval status codes 0 to 3 to named states and back.
 */
package biz.norsavio.com.bl.BLL;

public enum ApplicationStatus {
    InProgress(0),
    Approved (1),
    Reject(2),
    Decline(3);
    private int statusCode;
    static ApplicationStatus [] approvalStatuses ={InProgress,Approved,Reject,Decline};

    ApplicationStatus(int statusCode) {
      this.statusCode = statusCode;
    }
    /**
     * Looks the code up by array index, so a code outside 0–3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ApplicationStatus get(int statusCode) {
        return approvalStatuses[statusCode];
    }

    public int getStatusCode() {
        return statusCode;
    }
}
