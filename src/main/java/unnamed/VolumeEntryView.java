/*
 * Holds a volume's index, flags and path. Only flags can change after construction, because the
 * other setters are private and called only from the constructor.
 */
package unnamed;

public final class VolumeEntryView {    
	private int index;
	public final int getIndex() {
		return this.index;
	}
	private void setIndex(int index) {
		this.index = index;
	}
	private int flags;
	public final int getFlags() {
		return this.flags;
	}
	public final void setFlags(int flags) {
		this.flags = flags;
	}
	
	private String path;
	public final String getPath() {
		return this.path;
	}
	private void setPath(String path) {
		this.path = path;
	}
	
	public VolumeEntryView(int index, int flags, String path) {
		this.setIndex(index);
		this.setFlags(flags);
		this.setPath(path);
	}
	
}
