/*
 * Parcelable record of one USB device's sysfs attributes: vendor and product IDs, class, subclass,
 * device number, sysfs path, and product and manufacturer strings. The parcel constructor reads
 * the eight strings in the same order writeToParcel writes them, so the two must change together.
 * The CREATOR field lets Android rebuild instances through DeviceInfoCreator. Vendor and product
 * IDs default to "0000" when an instance comes from the no-arg constructor and they are never set.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class DeviceInfo implements Parcelable {
    public String devNum;
    String deviceClass;
    String deviceSubClass;
    public String product;
    /**
     * Kept as the text read from sysfs, not parsed into a number.
     */
    public String productId = "0000";
    public String manufacturer;
    public String vendorId = "0000";
    String sysPath;
    /**
     * The Parcelable contract requires this exact name; the static block below assigns it.
     */
    public static final Creator CREATOR;

    static {
        CREATOR = new DeviceInfoCreator();
    }

    public DeviceInfo() {
        super();
    }

    /**
     * The field order here must match writeToParcel exactly, or values shift silently into the
     * wrong fields.
     */
    public DeviceInfo(Parcel parcel) {
        super();
        vendorId = parcel.readString();
        productId = parcel.readString();
        deviceClass = parcel.readString();
        devNum = parcel.readString();
        deviceSubClass = parcel.readString();
        sysPath = parcel.readString();
        product = parcel.readString();
        manufacturer = parcel.readString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(vendorId);
        parcel.writeString(productId);
        parcel.writeString(deviceClass);
        parcel.writeString(devNum);
        parcel.writeString(deviceSubClass);
        parcel.writeString(sysPath);
        parcel.writeString(product);
        parcel.writeString(manufacturer);
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public final String getProductId() {
        return productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getVendorId() {
        return vendorId;
    }

    public final void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public final String getDeviceClass() {
        return deviceClass;
    }

    public final void setDeviceClass(String deviceClass) {
        this.deviceClass = deviceClass;
    }

    public final String getDevNum() {
        return devNum;
    }

    public final void setDevNum(String devNum) {
        this.devNum = devNum;
    }

    private String getDeviceSubClass() {
        return deviceSubClass;
    }

    public final String getProduct() {
        return product;
    }

    public final void setDeviceSubClass(String deviceSubClass) {
        this.deviceSubClass = deviceSubClass;
    }

    private String getSysPath() {
        return sysPath;
    }

    public final String getManufacturer() {
        return manufacturer;
    }

    public final void setProduct(String product) {
        this.product = product;
    }

    public final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public final void setSysPath(String sysPath) {
        this.sysPath = sysPath;
    }
}
