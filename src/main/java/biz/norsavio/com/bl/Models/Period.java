/*
 * Pairs a numeric frequency value with its display name; both are set in the constructor but stay
 * public and mutable.
 */
package biz.norsavio.com.bl.Models;

public class Period {
    public int frequencyValue;
    public String frequencyName;

    public Period(int frequencyValue, String frequencyName) {
        this.frequencyValue = frequencyValue;
        this.frequencyName = frequencyName;
    }
}
