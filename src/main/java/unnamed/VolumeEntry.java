/*
 * Finds a removable storage volume. It keeps the vold block-device mount points in /proc/mounts
 * that are also declared as dev_mount paths in /system/etc/vold.fstab. It then drops paths that
 * are not directories, that contain system locations, or that equal the primary external storage
 * directory. Each VolumeEntry instance separately holds an index, flags and a path.
 */
package unnamed;

import android.os.Environment;

import com.dradalia.camerafi.vl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class VolumeEntry {    
	int index;
	public int getIndex() {
		return index;
	}
	void setIndex(int index) {
		this.index = index;
	}
	int flags;
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	String path;
	public String getPath() {
		return path;
	}
	void setPath(String path) {
		this.path = path;
	}
	
	public VolumeEntry(int index, int flags, String path) {
		setIndex(index);
		setFlags(flags);
		setPath(path);		
	}
	
	VolumeEntry() {}
	
	public static boolean isUsableVolume(String mountPoint) {
		boolean usable = false;
		
		String[] unusableVolumes = { "/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs", "/firmware"};
		boolean unusableVolumDetected = false;
		
		for (int i = 0; i < unusableVolumes.length; i++) {
			// Matching uses contains, so a path holding one of these fragments anywhere, such as
			// /mnt/data_sd, is rejected.
			if (mountPoint.contains(unusableVolumes[i]))
			{
				unusableVolumDetected = true;
				break;
			}
		}
		if(!unusableVolumDetected) {
			// The primary external storage directory is also rejected, so only a secondary volume
			// can count as usable.
			File canMedia = Environment.getExternalStorageDirectory();
			unusableVolumDetected = (canMedia.getAbsolutePath().equals(mountPoint) );
			if(!unusableVolumDetected) {
				usable = true;
			}
		}	
		return usable;
	} 
	    
	/** Returns the path of the external volume.
	 *
	  * @return path of the single usable external volume, or an empty string if there is not exactly one.
	 */
	public static String findExternalVolume()
	{
		List<String> possibleVolumes = readMountPoints();
		List<String> intVolumes = readFstabVolumes();
		
		for (int i = 0; i < possibleVolumes.size(); i++) {
			String volume = possibleVolumes.get(i);

			if (!intVolumes.contains(volume))		// Do not accept any volume which is not in /system/etc/vold.fstab
			{
				// Removing an item shifts later items left, so i is decremented before continue to
				// recheck the same index.
				possibleVolumes.remove(i);
				i--;
				continue;
			}
			
			File dir = new File(volume);
			if (dir.exists() && dir.isDirectory()); // ok. do nothing.
			else
			{
				possibleVolumes.remove(i--);
				continue;
			}

			if (!isUsableVolume(volume)) {
				possibleVolumes.remove(i--);
				continue;
			}  
		}

		// More than one surviving volume is treated like none and gives an empty string.
		return possibleVolumes.size()==1?possibleVolumes.get(0):"";
	}

	public static List<String> readMountPoints() {
		List<String> mPoints = new ArrayList<String>();
		
		try
		{
			Scanner scanner = new Scanner(new File("/proc/mounts"));
			while(scanner.hasNext()) {
				String line = scanner.nextLine();
				if (line.startsWith("/dev/block/vold/")) {
					// Fields are split on runs of spaces or tabs, and the second field is the
					// mount point. For example, /dev/block/vold/X /mnt/extsd vfat gives
					// /mnt/extsd.
					String[] lineElements = line.split("[ \t]+");
					mPoints.add(lineElements[1]);
				}
			}
			scanner.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}
	
		return mPoints;
	}

	/* Reads the mount points declared in "/system/etc/vold.fstab".
	*/
	public static List<String> readFstabVolumes() {
		List<String> mPoints = new ArrayList<String>();
		String line, path;
		String[] lineElements;
		
		try
		{
			Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while(scanner.hasNext()) {
				line = scanner.nextLine();
				if (line.startsWith("dev_mount")) {
					lineElements = line.split("[ \t]+");
					// The third field is the mount path, and anything from its first colon onward
					// is cut, so /mnt/sdcard:auto becomes /mnt/sdcard.
					path = lineElements[2];
					if(path.contains(":"))
						path = path.substring(0, path.indexOf(":"));
					mPoints.add(path);
				}
			}
			scanner.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}
		
		return mPoints;
	} 
	
	/** 
	 * @return always true.
	 */
	private static boolean isSupported()
	{
		return true;
	}
	
}
