/*
 * Background thread that keeps looking for a UVC device in the USB monitor's list and asks for
 * permission to use it, one request at a time. It first waits for the camera's vault monitor and
 * registers a fresh AtomicInteger in the monitor's handles. That integer is a flag: 0 means a
 * request may be made, 1 means one is outstanding. After each request the thread blocks in the
 * monitor's waitSignal. resetRequestState, called from outside or when the app is in the
 * background, sets the flag back to 0.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.vl;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class UsbPermissionThread extends Thread
{
    private CameraFi camera;
    public volatile boolean stopRequested;
	private int waitCount;
    private AtomicInteger requestState;
    
    public UsbPermissionThread(final CameraFi camera)
    {
        super();
        this.stopRequested = false;
        this.waitCount = 0;
        this.camera = camera;
    }
    
    /**
     * Polls every 100 ms for at most 20 tries, about two seconds in all; an interrupted sleep ends
     * the wait with false.
     */
    private boolean waitForCamera() {
        while (CameraFi.getVaultMonitor(camera) == null && waitCount++ < 20) {
            try {
                Thread.sleep(100L);
                continue;
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
                vl.l(vl.getMethodName(), "err : %s\n", ex.toString());
                vl.err(vl.getMethodName(), vl.getStackTraceToString((Exception)ex));
            }
            return false;
        }
        if (CameraFi.getVaultMonitor(camera) == null) {
            vl.l(vl.getMethodName(), "mWaitingCnt == 20\n");
            return false;
        }
        final FrameSync vaultMonitor2 = CameraFi.getVaultMonitor(camera);
        final AtomicInteger requestState = new AtomicInteger();
        requestState.set(0);
        vaultMonitor2.handles.add(requestState);
        this.requestState = requestState;
        return true;
    }
    
    private AtomicInteger getRequestState() {
        return requestState;
    }
    
    private void setRequestState(final AtomicInteger requestState) {
        this.requestState = requestState;
    }
    
    private boolean tryAcquireRequest() {
        CameraFi.getVaultMonitor(camera);
        // compareAndSet from 0 to 1 lets only one caller win until resetRequestState sets 0 again.
        return requestState.compareAndSet(0, 1);
    }
    
    public final void resetRequestState() {
        CameraFi.getVaultMonitor(camera);
        requestState.set(0);
    }
    
    public final void requestStop() {
        this.stopRequested = true;
    }
    
    /**
     * Returns the first UVC device in list order, or null when the list is empty or has none.
     */
    private static UsbDevice findUvcDevice() {
        final List<UsbDevice> deviceList = CameraFi.mUSBMonitor.getDeviceList();
        final int size = deviceList.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                final UsbDevice dev = deviceList.get(i);
                if (CameraFi.mUSBMonitor.IsUVCDevice(dev)) {
                    return dev;
                }
            }
        }
        return null;
    }
    
    @Override
    public final void run() {
        super.run();
        vl.s(vl.getMethodName());
        try {
            if (!waitForCamera()) {
                return;
            }
            // stopRequested is checked only between 500 ms sleeps, not while blocked in
            // waitSignal; any exception, including an interrupted sleep, ends the thread.
            while (!this.stopRequested) {
                Thread.sleep(500L);
                vl.l(vl.getMethodName(), "looping\n");
                UsbDevice dev = findUvcDevice();
                if (dev != null) {
                    if (tryAcquireRequest()) {
                        if (CameraFi.isAppForeground(CameraFi.getAppContext())) {
                            vl.l(vl.getMethodName(), "ConnMgrThread=>requestPermission\n");
                            CameraFi.mUSBMonitor.requestPermission(dev, 5);
                            CameraFi.getVaultMonitor(camera).waitSignal();
                            vl.l(vl.getMethodName(), "Waitting start\n");
                            continue;
                        }
                        // In the background no permission is requested, and the flag is reset so
                        // the next pass can try again.
                        this.resetRequestState();
                    }
                    else {
                        vl.l(vl.getMethodName(), "Wait() == false\n");
                    }
                }
                else {
                    vl.l(vl.getMethodName(), "dev != null\n");
                }
            }
        }
        catch (Exception ex) {
            vl.l(vl.getMethodName(), "catch : %s\n", ex.toString());
            vl.err(vl.getMethodName(), vl.getStackTraceToString(ex));
        }
        vl.e(vl.getMethodName());
    }
}
