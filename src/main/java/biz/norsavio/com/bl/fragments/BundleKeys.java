/*
 * Enumerates four key names: doctor, product, parcelable product list and territory.
 */
package biz.norsavio.com.bl.fragments;

public enum BundleKeys {

    Doctor,
    Product,
    ParcelableProductList,
    Territory
}
