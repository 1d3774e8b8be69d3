/*
 * Decodes a license string into feature flags and a validity verdict, all inside the constructor.
 * The decoded text is split on '|' into an expiry part and a '/'-separated condition list whose
 * positions carry fixed meanings: online flag, watermark, device id, intro, build date, volume
 * entries, audio, and three optional later flags. An offline license is checked against the local
 * clock; otherwise the date is fetched over HTTP, so construction makes a blocking network
 * request. Getters expose the results, with the watermark and intro flags forced off when key
 * authentication is turned on in shared preferences.
 */
package unnamed;

import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.VLicense;
import com.dradalia.camerafi.vl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class License {
    /**
     * Held as yyyy-MM-dd text so that string comparison follows date order; permanent licenses use
     * 9999-12-31.
     */
    private String expiryDate;
    private boolean offline = false;
    private boolean valid = false;
    public String message;
    public String licenseType;
    public String deviceId;
    public boolean watermark = false;
    public boolean addIntro = false;
    public String buildDate;
    public boolean entriesLoaded = false;
    public List entries = new ArrayList();
    public boolean useAudio = false;
    public boolean useOtherTextureView = false;
    public boolean useAddIntro = false;
    public boolean useAddWatermark = false;

    public License(String licenseString){
        vl.s(vl.getMethodName());
        String decode = decrypt(licenseString);
        // Expects at least two '|' parts, and the second needs at least seven '/' conditions;
        // fewer throw ArrayIndexOutOfBoundsException.
        String[] decrypted = decode.split("\\|");

        // Expiry Date
        String ED = decrypted[0].substring(0,8);
        // The first eight characters select the term kind; for a fixed term, the rest of the first
        // part is taken as the expiry date.
        if (ED.equals("00010201")) {
            expiryDate = "9999-12-31";
            licenseType = "Permanent";
        } else if (ED.equals("00010202")) {
            expiryDate = decrypted[0].substring(8);
            licenseType = String.format("Fixed Term / Expiration Date : %s", expiryDate);
        }

        String[] condition = decrypted[1].split("/");
        offline = condition[0].equals("online=false");
        watermark = condition[1].equals("watermark=true");
        deviceId = condition[2];
        addIntro = condition[3].equals("intro=true");
        buildDate = condition[4];
        parseEntries(condition[5]);
        useAudio = condition[6].equals("use_audio=true");
        // Conditions from the eighth on are optional so shorter strings still parse; a missing one
        // reads as false.
        useOtherTextureView = condition.length < 8 ? false : condition[7].equals("use_other_texture_view=true");
        useAddIntro = condition.length < 9 ? false : condition[8].equals("use_add_intro=true");
        useAddWatermark = condition.length < 10 ? false : condition[9].equals("use_add_watermark=true");

        // Validity is decided once, here. isAvailable always returns true, so every online license
        // goes through the remote check.
        if(offline){
            checkExpiry();
        } else if (isAvailable()) {
            checkRemoteExpiry(true);
        }
        vl.e(vl.getMethodName());
    }

    private void checkExpiry(){
        vl.s(vl.getMethodName());

        // Permanent licenses are valid without any date check.
        if (licenseType.equals("Permanent")) {
            valid = true;
        } else {
            String currentDateString = formatCurrentDate("yyyy-MM-dd");

            // Valid only while the expiry date sorts strictly after today, so the license stops
            // working on the expiry day itself.
            if (expiryDate.compareTo(currentDateString) > 0) {
                valid = true;
            } else {
                message = "License has expired.";
            }
        }
        vl.e(vl.getMethodName());
    }

    private void checkRemoteExpiry(boolean licensed){
        vl.s(vl.getMethodName());
        String currentDateString = fetchServerDate();

        // Only an empty response counts as having no network.
        if (currentDateString.isEmpty()) {
            message = "Unable to connect to the network. Please check the network connection status.";
        } else {
            if (licensed) {
                // Compares the first ten characters of the server response as yyyy-MM-dd text.
                if (expiryDate.compareTo(currentDateString) > 0) {
                    valid = true;
                } else {
                    message = "License has expired.";
                }
            } else {
                message = "Unregistered user.";
            }
        }

        vl.e(vl.getMethodName());
    }

    public final boolean isValid(){
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return valid;
    }

    public final String getMessage(){
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return message;
    }

    public final String getDeviceId(){
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return deviceId;
    }

    public final String getLicenseType(){
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return licenseType;
    }

    public final boolean isWatermark(){
        vl.s(vl.getMethodName());
        // Key authentication overrides the stored flag, and the override is written back into the
        // field.
        if(isKeyAuthEnabled())
            watermark = false;
        vl.e(vl.getMethodName());
        return watermark;
    }

    public final boolean isAddIntro(){
        vl.s(vl.getMethodName());
        vl.l(vl.getMethodName(), "mAddIntro : " + addIntro);
        if(isKeyAuthEnabled())
            addIntro = false;
        vl.e(vl.getMethodName());
        return addIntro;
    }

    public final boolean isUseAudio(){
        vl.s(vl.getMethodName());
        vl.l(vl.getMethodName(), "mUseAudio : " + useAudio);
        vl.e(vl.getMethodName());
        return useAudio;
    }

    public final boolean isUseOtherTextureView() {
        vl.s(vl.getMethodName());
        vl.l(vl.getMethodName(), "mUseOtherTextureView : " + useOtherTextureView);
        vl.e(vl.getMethodName());
        return useOtherTextureView;
    }

    /**
     * Treats buildDate as yyMMdd text, so the lexical comparison matches date order; it counts as
     * released from that day on.
     */
    public final boolean isReleased(){
        vl.s(vl.getMethodName());
        boolean released = false;
        String currentDateString = formatCurrentDate("yyMMdd");
        if(buildDate.compareTo(currentDateString) <= 0)
            released = true;

        vl.e(vl.getMethodName());
        return released;
    }

    private static String decrypt(String licenseString){
        vl.s(vl.getMethodName());
        VLicense vLicense = new VLicense();
        // The decoded output must have the '|' and '/' layout the constructor splits.
        String decryptString = vLicense.a(licenseString.toCharArray(), licenseString.length());
        Log.d("camerafi-lib", "decrypt : done");
        vl.e(vl.getMethodName());
        return decryptString;
    }

    public static String formatCurrentDate(String format){
        vl.s(vl.getMethodName());
        // Get Current Date
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREA);
        Date currentDate = new Date(System.currentTimeMillis());
        String currentDateString = dateFormat.format(currentDate);
        vl.e(vl.getMethodName());
        return currentDateString;
    }

    private String fetchServerDate(){
        vl.s(vl.getMethodName());
        String currentDateString = fetchUrl("http://support.vendor.example/datetime/date.php");
        // Keeps only the first ten characters, the length of yyyy-MM-dd; this also drops the
        // newline fetchUrl appends.
        if (currentDateString.length() > 10) {
            currentDateString = currentDateString.substring(0, 10);
        }
        vl.e(vl.getMethodName());
        return currentDateString;
    }

    private static String fetchUrl(String strUrl){
        vl.s(vl.getMethodName());
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The body is read only for a 200 response; any other code yields an empty string.
            if (conn != null) {
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    for (; ;) {
                        String line = br.readLine();
                        if (line == null)
                            break;
                        sb.append(line).append('\n');
                    }
                    br.close();
                }
                conn.disconnect();
            }
        } catch (NetworkOnMainThreadException e) {
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            // Failures come back as a message string instead of an exception, so callers get a
            // non-empty result.
            return "Error : NetworkOnMainThreadException - " + e.getMessage();
        } catch (Exception e) {
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            return "Error : Exception - " + e.getMessage();
        }
        vl.e(vl.getMethodName());
        return sb.toString();
    }

    /**
     * Always reports the network as available.
     */
    private static boolean isAvailable(){
        vl.s(vl.getMethodName());
        boolean flag = true;

        vl.s(vl.getMethodName());
        return flag;
    }

    public final boolean hasEntries(){
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return entriesLoaded;
    }

    private void parseEntries(String entries){
        vl.s(vl.getMethodName());

        int i = 0, index, type;
        String name;

        // Entries are separated by '^', and each is index:type or index:type:name with index and
        // type in hex: "1A:2:Mic" gives index 26, type 2, name "Mic". An entry whose first field
        // is "null" is skipped.
        String[] entryStrings = entries.split("\\^");

        for(i = 0; i < entryStrings.length; i++ ){
            String[] entryString = entryStrings[i].split(":");
            if (!entryString[0].equals("null")) {
                index = Integer.parseInt(entryString[0], 16);
                type = Integer.parseInt(entryString[1], 16);
                if (entryString.length == 3) {
                    name = entryString[2];
                } else {
                    name = "";
                }

                VolumeEntry volumeEntry = new VolumeEntry(index, type, name);
                this.entries.add(volumeEntry);
                // Set only once at least one entry has actually been parsed.
                entriesLoaded = true;
            }
        }
        vl.e(vl.getMethodName());
    }

    public final List getEntries(){
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return entries;
    }

    /**
     * Reads the shared preference on every call; the static activity must already be set.
     */
    public static boolean isKeyAuthEnabled()
    {
        return PreferenceManager.getDefaultSharedPreferences(CameraFi.activity.getApplicationContext()).getBoolean("isKeyAuth", false);
    }

    /**
     * Only licenses whose conditions allow adding an intro can change the flag; on others the call
     * is ignored.
     */
    public final void setAddIntro(boolean addIntro) {
        if (useAddIntro) {
            this.addIntro = addIntro;
        }
    }

    public final void setWatermark(boolean watermark) {
        if (useAddWatermark)
            this.watermark = watermark;
    }
}
