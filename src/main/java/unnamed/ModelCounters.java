package unnamed;

import android.os.Build;

public final class ModelCounters {
    public int frameCount;

    public final int getFrameCount() {
        return frameCount;
    }

    public final void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int errorCount;

    public final int getErrorCount() {
        return errorCount;
    }

    public final void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int modelId;

    public final int getModelId() {
        return modelId;
    }

    public final void setModelId(int modelCameraCount) {
        this.modelId = modelCameraCount;
    }

    public ModelCounters()
    {
        // modelId is derived from the device model string once, at construction; only setModelId
        // changes it later.
        modelId = UsbConnectionHandler.getModelCameraCount(Build.MODEL);
    }

    /**
     * Leaves modelId unchanged.
     */
    public final void resetCounts() {
        frameCount = 0;
        errorCount = 0;
    }

    /**
     * The counters only grow until resetCounts, and an int that passes its maximum wraps to a
     * negative value.
     */
    public final void incrementFrameCount() {
        frameCount++;
    }

    public final void incrementErrorCount() {
        errorCount++;
    }
}
