/*
 * Rebuilds DeviceInfo objects from parcels for the CREATOR field, and allocates typed arrays for
 * parcelled lists.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceInfoCreator implements Parcelable.Creator {
    DeviceInfoCreator() {
        super();
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new DeviceInfo(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a DeviceInfo array for the framework to fill; its elements start as null.
        return new DeviceInfo[size];
    }
}
