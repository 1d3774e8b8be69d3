/*
 * Wraps one audio sample rate value read from the device's rate list.
 */
package unnamed;

/**
 * @see {@link DeviceInfoCatalog#getAudioRateNames()}
 */
public final class SampleRateInfo {
	public int rate;
	public final int getRate() {
		return rate;
	}
	public final void setRate(int rate) {
		this.rate = rate;
	}
	
}
