package biz.norsavio.com.bl.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A product, and as a row of an application's commitment list the quantity committed for it.
 */
public class Product implements Parcelable, Serializable {
    public String productId;
    public String productCode;
    public String productName;
    public String CommitmentCode_PK;
    public double tP;
    public double convertionRatio;
    public int quantity;
    public int rxVolume;

    public Product() {
    }

    protected Product(Parcel in) {
        productId = in.readString();
        productCode = in.readString();
        productName = in.readString();
        CommitmentCode_PK = in.readString();
        tP = in.readDouble();
        convertionRatio = in.readDouble();
        quantity = in.readInt();
        rxVolume = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(productId);
        parcel.writeString(productCode);
        parcel.writeString(productName);
        parcel.writeString(CommitmentCode_PK);
        parcel.writeDouble(tP);
        parcel.writeDouble(convertionRatio);
        parcel.writeInt(quantity);
        parcel.writeInt(rxVolume);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Formats as "productId - productName", the text the product search shows and filters on.
     */
    @Override
    public String toString() {
        return String.format("%s - %s", productId, productName);
    }
}
