/*
 * Checks library and helper rules that run without an activity, each test feeding fixed input and
 * reading one result. USBMonitor.includeVaultDevice is static and reads the filter list given to
 * the most recently constructed monitor, so the order of constructions in the filter test decides
 * each outcome. Preference tests write raw strings first, then check that saving one key rewrites
 * only that entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.Watermark;
import com.dradalia.camerafinative.CameraFi_Native;
import com.dradalia.usb.USBMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The rules the camera jobs rest on that need no running screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceStringsParseAndRewriteOneKey() {
        // An empty preference string parses to an empty map.
        assertTrue(ResolutionPrefs.parseResolutions("").isEmpty());
        // Each entry is written as key:value followed by a slash, and resolution and sample rate
        // are kept under separate preference keys.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("resolution", "1234_0001_Cam:3/ABCD_0002_Other:0/")
                .putString("samplerate", "1234_0001_Cam:1/").commit();

        // Only the Cam entry changes from 3 to 2; ABCD_0002_Other keeps 0, so the map still holds
        // two keys.
        ResolutionPrefs.saveResolution(context, "1234_0001_Cam", 2);
        Map<String, Integer> resolutions = ResolutionPrefs.parseResolutions(ResolutionPrefs.loadResolutionString(context));
        assertEquals(2, resolutions.size());
        assertEquals(2, (int) resolutions.get("1234_0001_Cam"));
        assertEquals(0, (int) resolutions.get("ABCD_0002_Other"));
        // A key absent from the stored string yields 0.
        assertEquals(0, ResolutionPrefs.getResolution(context, "FFFF_0000_Missing"));

        SampleRatePrefs.saveSampleRate(context, "ABCD_0002_Other", 2);
        Map<String, Integer> rates = SampleRatePrefs.parseSampleRates(SampleRatePrefs.loadSampleRateString(context));
        // Saving a rate for Other leaves Cam's stored rate of 1 untouched.
        assertEquals(1, (int) rates.get("1234_0001_Cam"));
        assertEquals(2, (int) rates.get("ABCD_0002_Other"));
    }

    @Test
    public void catalogKeepsModesByFormatMaskAndWidthAndPicksTheRateClosestTo44100() {
        DeviceInfoCatalog catalog = new DeviceInfoCatalog();
        // The expected names keep only the 1280 and 1920 wide entries; the entry whose first code
        // is 3 and the 320 wide one are left out.
        catalog.loadVideoInfos(new int[] { 4, 9, 1280, 720, 30, 3, 640, 480, 30, 9, 320, 240, 30, 9, 1920, 1080, 15 }, 9);
        assertEquals(Arrays.asList("1280x720, MJPEG, 30fps", "1920x1080, MJPEG, 15fps"), Arrays.asList(catalog.getVideoFormatNames()));
        // curDeviceLocation indexes the kept list, so index 1 is the 1920x1080 mode, and -1
        // selects nothing.
        catalog.curDeviceLocation = 1;
        assertEquals(1920, catalog.getSelectedVideoInfo().getWidth());
        catalog.curDeviceLocation = -1;
        assertNull(catalog.getSelectedVideoInfo());
        catalog.clearVideoInfos();
        assertNull(catalog.getVideoFormatNames());

        // The first value 3 is the count. The distances to 44100 are 12100, 3900 and 100, so index
        // 2 (44000) is closest.
        catalog.loadAudioInfos(new int[] { 3, 32000, 48000, 44000 });
        assertEquals(2, catalog.indexClosestTo44100());
        assertEquals(Arrays.asList("32.0 kHZ", "48.0 kHZ", "44.0 kHZ"), Arrays.asList(catalog.getAudioRateNames()));
    }

    @Test
    public void maximumSampleValueReadsEverySampleOf8And16And24BitsWithTheirSign() {
        // 16 bit little endian: 0, 100, -300, 5
        byte[] pcm16 = { 0, 0, 100, 0, (byte) 0xD4, (byte) 0xFE, 5, 0 };
        // The result is the largest absolute sample, so the -300 sample gives 300.
        assertEquals(300, CameraFi.GetMaximumSampleValue(pcm16, pcm16.length, 16, 1));
        byte[] pcm8 = { 1, 3, (byte) 0x80 };
        // 0x80 read as a signed byte is -128, giving 128.
        assertEquals(128, CameraFi.GetMaximumSampleValue(pcm8, pcm8.length, 8, 1));
        // 24 bit: 16, then -256
        byte[] pcm24 = { 0x10, 0, 0, 0, (byte) 0xFF, (byte) 0xFF };
        assertEquals(256, CameraFi.GetMaximumSampleValue(pcm24, pcm24.length, 24, 1));
        // With 32 bits given, the result is 0.
        assertEquals(0, CameraFi.GetMaximumSampleValue(pcm16, pcm16.length, 32, 1));
    }

    @Test
    public void deviceFilterAcceptsAllWithoutAListNoneWithAnEmptyOneAndMatchesIdsAndName() {
        // A null filter list makes every device pass.
        new USBMonitor(context, null, null, null, null, false);
        assertTrue(USBMonitor.includeVaultDevice("1234", "0001", "Cam"));

        // An empty list makes every device fail.
        new USBMonitor(context, null, null, null, new ArrayList(), false);
        assertFalse(USBMonitor.includeVaultDevice("1234", "0001", "Cam"));

        List filters = new ArrayList();
        // Ids are stored as ints but matched against hex strings such as "1234".
        filters.add(new VolumeEntry(0x1234, 0x0001, "Cam"));
        filters.add(new VolumeEntry(0xabcd, 0x0002, ""));
        // an empty name read at run time, not the literal
        filters.add(new VolumeEntry(0xabcd, 0x0003, new String()));
        new USBMonitor(context, null, null, null, filters, false);
        assertTrue(USBMonitor.includeVaultDevice("1234", "0001", "Cam"));
        // The name "unknown" passes for matching ids, while a different real name ("Other") fails.
        assertTrue(USBMonitor.includeVaultDevice("1234", "0001", "unknown"));
        assertFalse(USBMonitor.includeVaultDevice("1234", "0001", "Other"));
        assertFalse(USBMonitor.includeVaultDevice("1234", "0002", "Cam"));
        // An entry with an empty name matches any name once vendor and product match.
        assertTrue(USBMonitor.includeVaultDevice("abcd", "0002", "Any"));
        assertTrue(USBMonitor.includeVaultDevice("abcd", "0003", "Any"));
    }

    @Test
    public void sysfsDeviceEntryComesBackFromAParcel() {
        DeviceInfo info = new DeviceInfo();
        info.setVendorId("1234");
        info.setProduct("Cam");
        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class name, so reading back needs a class loader that can
        // find DeviceInfo.
        parcel.writeParcelable(info, 0);
        parcel.setDataPosition(0);
        DeviceInfo back = parcel.readParcelable(DeviceInfo.class.getClassLoader());
        assertEquals("1234", back.getVendorId());
        assertEquals("Cam", back.getProduct());
        parcel.recycle();
    }

    @Test
    public void aMonitorSignalSentBeforeTheWaitIsNotLost() throws InterruptedException {
        FrameSync monitor = new FrameSync();
        // The signal comes before any thread waits, so waitSignal must return at once instead of
        // blocking.
        monitor.signal();
        Thread waiter = new Thread(monitor::waitSignal);
        // As a daemon, a waiter that never wakes cannot keep the test JVM alive; join waits at
        // most 2000 ms.
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void customWatermarkKeepsItsBitmapWhenTheNewImageCannotBeRead() {
        Watermark watermark = new Watermark();
        Bitmap mark = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        watermark.setWatermarkBitmap(mark);

        // A file that cannot be read gives null.
        assertNull(watermark.createWaterMark(new File(context.getCacheDir(), "missing.png"), 0.5));
        // The earlier bitmap stays set and is neither replaced nor recycled.
        assertSame(mark, watermark.getWatermarkBitmap());
        assertFalse(mark.isRecycled());
    }

    @Test
    public void modelCameraCountFollowsTheModelTable() {
        // The lookup is case-sensitive: "Nexus 6" gives 4, "nexus 6" falls to the default 2, and
        // null also gives 2 without throwing.
        assertEquals(4, UsbConnectionHandler.getModelCameraCount("Nexus 6"));
        assertEquals(1, UsbConnectionHandler.getModelCameraCount("SGP312"));
        assertEquals(2, UsbConnectionHandler.getModelCameraCount("nexus 6"));
        assertEquals(2, UsbConnectionHandler.getModelCameraCount(null));
    }

    @Test
    public void refusedLicenceIsNotValidHasNoDeviceListAndNoAudioRight() {
        // Native init runs first and must report success before a License is built.
        assertTrue(new CameraFi_Native().Init_CameraFi(context));
        // Any key here yields the expired licence, with no device entries and no audio right.
        License licence = new License("ANY-KEY");
        assertFalse(licence.isValid());
        assertEquals("License has expired.", licence.getMessage());
        assertEquals("Fixed Term / Expiration Date : 2000-01-01", licence.getLicenseType());
        assertFalse(licence.hasEntries());
        assertTrue(licence.getEntries().isEmpty());
        assertFalse(licence.isUseAudio());
    }
}
