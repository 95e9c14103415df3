/*
 * Serializable public-field record of one territory, with its depot, field force and hierarchy
 * codes.
 */
package biz.norsavio.com.bl.Models;

import java.io.Serializable;

public class Territory implements Serializable {

    public String TerritoryCode;
    public String TerritoryID;
    public String TerritoryName;
    public Boolean IsActive;
    public String DepotCode;
    public String FieldForceCode;
    public String MarketHierarchyLevel;
    public String ParentSegmentId;

    @Override
    public String toString() {
        // Renders as "id - name", so T01 and North give "T01 - North"; null parts print as null.
        return TerritoryID + " - " + TerritoryName;
    }
}
