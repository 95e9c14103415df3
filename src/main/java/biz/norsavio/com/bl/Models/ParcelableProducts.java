/*
 * Wraps a list of Product so it can travel inside an Android Parcel. writeToParcel writes the list
 * with writeTypedList, and CREATOR rebuilds the wrapper through the Parcel constructor, which
 * reads the list back using Product.CREATOR. The write and the read must stay in the same order
 * and format.
 */
package biz.norsavio.com.bl.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelableProducts implements Parcelable {

    private List<Product> productList;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * in what gets written.
     */
    public ParcelableProducts(List<Product> productList){
        this.productList = productList;
    }

    protected ParcelableProducts(Parcel in) {
        // readTypedList fills an existing list in place, so the list has to exist before the read.
        productList = new ArrayList<>();
        in.readTypedList(getProductList(), Product.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList writes the size and then each Product through its own writeToParcel; the
        // Parcel constructor reads them back in that order.
        parcel.writeTypedList(getProductList());
    }

    public static final Creator<ParcelableProducts> CREATOR = new Creator<ParcelableProducts>() {
        @Override
        public ParcelableProducts createFromParcel(Parcel in) {
            return new ParcelableProducts(in);
        }

        @Override
        public ParcelableProducts[] newArray(int size) {
            return new ParcelableProducts[size];
        }
    };

    public List<Product> getProductList() {
        return productList;
    }
}
