/*
 * Holds the video modes and audio sample rates reported for the current device, builds them from
 * flat integer arrays, and reports the selected entry and display labels. loadVideoInfos and
 * loadAudioInfos replace their lists. The selected-entry getters and the name arrays then read
 * those lists, and return null when a list is absent or empty. The clear methods empty and drop
 * the lists, so reads give null until the next load. curDeviceLocation, not selectedIndex, picks
 * the entry getSelectedVideoInfo returns.
 */
package unnamed;

import com.dradalia.camerafi.VaultDeviceInfo;
import com.dradalia.camerafi.vl;

import java.util.ArrayList;
import java.util.List;

public final class DeviceInfoCatalog {
	
	public List<VaultDeviceInfo> vaultDeviceInfos;
	public int selectedIndex;
	public int curDeviceLocation;
	public List<SampleRateInfo> audioInfos;
	public int selectedAudioIndex = -1;
	
	/**
	 * inInfoList[0] is the entry count, and each entry takes four ints starting at index 1, so
	 * entry i sits at i*4+1 through i*4+4. A count of 2 needs at least 9 ints, and a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public final void loadVideoInfos(int[] inInfoList, int format) {
		this.vaultDeviceInfos = new ArrayList<VaultDeviceInfo>();
		int iCount = inInfoList[0];
		vl.l(vl.getMethodName(), "iCount : %d", iCount);	
		for (int i = 0; i < iCount; i++) {
			vl.l(vl.getMethodName(), "devinfo(%d) = [%4d, %4d, %4d, %4d]",
				i, inInfoList[i*4+1], inInfoList[i*4+2], inInfoList[i*4+3],inInfoList[i*4 + 4]);
			// An entry is kept only when its first value has no bits outside format. For example,
			// with format 12, value 4 passes (4 & 12 == 4) but value 2 does not.
			if(( inInfoList[i*4+1] & format )	==	inInfoList[i*4+1]) {
				VaultDeviceInfo tmp = new VaultDeviceInfo();
				tmp.setAll( inInfoList[i*4+1], 
							inInfoList[i*4+2],
							inInfoList[i*4+3],
							inInfoList[i*4+4]
							);
				// Entries whose width is below 640 are dropped even when the format matches.
				if (tmp.getWidth() >= 640) {
					this.vaultDeviceInfos.add(tmp);
				}
			}
		}
		vl.l(vl.getMethodName(), "listVaultDeviceInfo.size() : %d",
							this.vaultDeviceInfos.size());	
	}
	public final VaultDeviceInfo getSelectedVideoInfo() {
		vl.s(vl.getMethodName());
		vl.l(vl.getMethodName(), "curDeviceLocation:%d", curDeviceLocation)  ;      
		if (this.vaultDeviceInfos == null) {
			vl.l(vl.getMethodName(), "listVaultDeviceInfo == null");
		}
		else {
			vl.l(vl.getMethodName(), "listVaultDeviceInfo.size():%d",
							this.vaultDeviceInfos.size());
			for (int i = 0; i < this.vaultDeviceInfos.size(); i++) {
				VaultDeviceInfo tmp = this.vaultDeviceInfos.get(i);
				// Format code 9 is labelled MJPEG and every other code YUYV, giving lines such as
				// 1280x720, MJPEG, 30fps.
				String messge = String.format("%dx%d, %s, %dfps",
							tmp.getWidth(),
							tmp.getHeight(),
							(tmp.getFormat() == 9)?"MJPEG":"YUYV",
							tmp.getFrame() 
							);
				vl.l( vl.getMethodName(), messge);
			}
		}
		// Gives null when the list is null or empty or curDeviceLocation is negative. Otherwise
		// curDeviceLocation indexes the list directly.
		VaultDeviceInfo di = ((this.vaultDeviceInfos != null) && (this.vaultDeviceInfos.size() > 0 )
							&& (curDeviceLocation >= 0))
							? this.vaultDeviceInfos.get(curDeviceLocation)
							: null;
		vl.e(vl.getMethodName());
		return di;
	}
	public final int getSelectedIndex() {
		return selectedIndex;
	}
	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	public final int getCurDeviceLocation() {
		return curDeviceLocation;
	}
	public final void setCurDeviceLocation(int curDeviceLocation) {
		this.curDeviceLocation = curDeviceLocation;
	}
	public final String[] getVideoFormatNames() {
		String[] videoFormatNames = null;
		int iCount = (this.vaultDeviceInfos == null) ? 0 : this.vaultDeviceInfos.size();
		if (iCount > 0)
		{
			videoFormatNames = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				VaultDeviceInfo tmp = this.vaultDeviceInfos.get(i);
				String messge = String.format("%dx%d, %s, %dfps",
							tmp.getWidth(),
							tmp.getHeight(),
							(tmp.getFormat() == 9)?"MJPEG":"YUYV",
							tmp.getFrame() 
							);
				videoFormatNames[i] = messge;
			}
		}
		return videoFormatNames;
	}
	public final void clearVideoInfos() {
		if (this.vaultDeviceInfos != null) {
			/* Clear VaultDeviceInfo list */
			this.vaultDeviceInfos.clear();
			this.vaultDeviceInfos = null;
		}
	}
	public final void loadAudioInfos(int[] sampleRateList) {
		audioInfos = new ArrayList<SampleRateInfo>();
		// sampleRateList[0] is the count and the rates follow at indexes 1 to count. Every rate is
		// kept, with no filtering.
		int iCount = sampleRateList[0];
		vl.l(vl.getMethodName(), "iCount : %d", iCount);	
		for (int i = 0; i < iCount; i++) {
			vl.l(vl.getMethodName(), "sampleRateList(%d) = [%d]",
				 i+1, sampleRateList[i + 1]);
			SampleRateInfo tmp = new SampleRateInfo();
			tmp.setRate(sampleRateList[i+1]);
			audioInfos.add(tmp);
		}
		vl.l(vl.getMethodName(), "listVaultAudioInfo.size() : %d",
							audioInfos.size());	
	}
	/**
	 * Uses the same null, empty and negative guard as the video lookup. selectedAudioIndex starts
	 * at -1, so this gives null until an index is set.
	 */
	private SampleRateInfo getSelectedAudioInfo() {
		SampleRateInfo sri = null;
		if( (audioInfos != null) &&
					(audioInfos.size() > 0 ) &&
					(selectedAudioIndex >= 0)) {
			sri = audioInfos.get(selectedAudioIndex);
		}
		return sri;
	}

	public final int getSelectedAudioIndex() {
		return selectedAudioIndex;
	}

	public final void setSelectedAudioIndex(int selectedAudioIndex) {
		this.selectedAudioIndex = selectedAudioIndex;
	}
	public final String[] getAudioRateNames() {
		String[] formatNames = null;
		int iCount = (audioInfos == null) ? 0 : audioInfos.size();
		if (iCount > 0)
		{
			formatNames = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				SampleRateInfo tmp = audioInfos.get(i);
				// Float division turns hertz into kHz text, so 44100 becomes 44.1 kHZ.
				String message = String.format("%s kHZ",
					(float) tmp.getRate() / 1000);
				formatNames[i] = message;
			}
		}
		return formatNames;
	}
	/**Returns the index of audio sample rate closest to 44100.
	 */
	public final int indexClosestTo44100() {
		// k starts at 0, so a null or empty list gives index 0. For rates 32000, 48000 and 44100
		// the differences are 12100, 3900 and 0, giving index 2. The strict less-than keeps the
		// earlier index on a tie.
		int k = 0;
		int val = 0x00FFFFFF;
		int cur = 44100;
		int iCount = (audioInfos == null) ? 0 : audioInfos.size();

		if(iCount > 0) {
			for (int i = 0; i < iCount; i++) {
				SampleRateInfo tmp = audioInfos.get(i);
				int diff = Math.abs(tmp.getRate() - cur);
				if( diff < val ) {
					k = i;
					val = diff;
				}
			}
		}
		return k;
	}
	public final void clearAudioInfos() {
		if (audioInfos != null) {
			/* Clear audio info list */
			audioInfos.clear();
			audioInfos = null;
		}
	}
}
