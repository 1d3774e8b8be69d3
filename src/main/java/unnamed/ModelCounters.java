/*
 * Tracks running hub and camera counts alongside a baseline hub count taken from the device model.
 * Callers clear the two running counts with resetCounts and raise them one step at a time. The
 * baseline is set in the constructor and changes only through its setter.
 */
package unnamed;

import android.os.Build;

public final class ModelCounters {
    public int hubCount;

    public final int getHubCount() {
        return hubCount;
    }

    public final void setHubCount(int hubCount) {
        this.hubCount = hubCount;
    }

    public int cameraCount;

    public final int getCameraCount() {
        return cameraCount;
    }

    public final void setCameraCount(int cameraCount) {
        this.cameraCount = cameraCount;
    }

    public int baseHubCount;

    public final int getBaseHubCount() {
        return baseHubCount;
    }

    public final void setBaseHubCount(int baseHubCount) {
        this.baseHubCount = baseHubCount;
    }

    public ModelCounters()
    {
        // baseHubCount is derived from the device model string once, at construction; only
        // setBaseHubCount changes it later.
        baseHubCount = UsbConnectionHandler.getModelCameraCount(Build.MODEL);
    }

    /**
     * Leaves baseHubCount unchanged.
     */
    public final void resetCounts() {
        hubCount = 0;
        cameraCount = 0;
    }

    public final void incrementHubCount() {
        hubCount++;
    }

    public final void incrementCameraCount() {
        cameraCount++;
    }
}
