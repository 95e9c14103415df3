/*
 * Holds two distinct integer codes, one for the doctor search and one for the product search.
 */
package biz.norsavio.com.bl;

public class ActivityRequestCodes {
    public final static int SEARCH_DOCTOR = 1;
    public final static int SEARCH_PRODUCT = 2;
}
