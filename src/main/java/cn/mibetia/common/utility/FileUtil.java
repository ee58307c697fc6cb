/*
 * File helpers for copying asset and raw resources to a path, measuring and formatting sizes, and
 * trimming a cache directory. cleanPhotoCache ties the pieces together. getFileSize totals the
 * directory recursively; once the total reaches DIR_MAX_SIZE, deleteFileBasedModified removes
 * files oldest first until enough bytes are gone. Copy failures are printed and swallowed, so
 * callers get no signal that a copy failed.
 */
package cn.mibetia.common.utility;

import android.content.Context;
import android.content.res.AssetManager;

import com.cw.download.manager.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import com.cw.gamebox.common.DeviceUtils;

public class FileUtil {
	/** 缓存目录最大容量 */
	private static long DIR_MAX_SIZE = 50 * 1024 * 1024;
	/** 缓存目录清理后保留容量 */
	private static long DIR_KEEP_SIZE = 30 * 1024 * 1024;

	/**
	 * 将输入流写入目标文件，文件已存在时覆盖
	 * 
	 * @param target
	 *            目标文件路径
	 */
	private static void CopyFile(Context context, InputStream ins, String target) {
		// The caller opens and closes the input stream; this method owns and closes only the
		// output.
		OutputStream out = null;
		try {
			System.out.println("filePath: " + target);
			java.io.File file = new java.io.File(target);
			// 不存在，创建
			if (!file.exists()) {
				file.createNewFile();
			}
			out = new FileOutputStream(file);
			int length = -1;
			byte buf[] = new byte[1024];
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((length = ins.read(buf)) > 0) {
				out.write(buf, 0, length);
			}
			// Closed again in finally, which also covers the path where a write throws.
			out.close();
		} catch (IOException ex) {
			System.out.println("copy " + target + " error !");
			ex.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从assets复制文件到sd卡
	 * 
	 * @param source_name
	 *            assets下的文件名
	 * @param target_file
	 *            sd卡路径
	 */
	public static void CopyFileFromAssets(Context context, String source_name,
			String target_file) {
		AssetManager assetManage = context.getAssets();
		InputStream ins = null;
		try {
			ins = assetManage.open(source_name);
			CopyFile(context, ins, target_file);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The asset stream is closed here because CopyFile leaves its input open.
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void CopyFileFromRaw(Context context, int raw_source,
			String target) {
		try {
			InputStream is = context.getResources().openRawResource(raw_source);
			CopyFile(context, is, target);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static float Kbtyes2Mbytes(float kBytes) {
		return kBytes / 1024;
	}

	public static float bytes2Kbytes(long bytes) {
		return bytes / 1024f;
	}

	public static float bytes2Mbytes(long bytes) {
		// Divides by 1024 twice in float; for example, 3145728 bytes becomes 3072.0 KB and then
		// 3.0 MB.
		return Kbtyes2Mbytes(bytes2Kbytes(bytes));
	}

	/**
	 * 清理缓存文件
	 */
	public static void cleanPhotoCache(File photoDir) {
		long cacheSize = getFileSize(photoDir);
		// With a 50 MB ceiling and 30 MB kept, a 55 MB cache asks for 25 MB of the oldest files to
		// be removed.
		if (cacheSize >= DIR_MAX_SIZE) {
			deleteFileBasedModified(photoDir, cacheSize - DIR_KEEP_SIZE);
		}
	}

	/**
	 * Deletes only files directly inside dir; subdirectories and their contents are left alone.
	 */
	public static void deleteDirFile(File dir) {
		if (!dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		if (files == null || files.length == 0)
			return;
		for (File file2Delete : files) {
			if (file2Delete.isFile())
				file2Delete.delete();
		}
	}

	/**
	 * 基于文件修改时间的删除方法，从最早修改的文件开始删除
	 * 
	 * @param deleteSize
	 *            需要删除的文件总大小
	 */
	public static void deleteFileBasedModified(File dir, long deleteSize) {
		if (!dir.isDirectory())
			return;
		int deletedSize = 0;
		File[] files = dir.listFiles();
		List<File> fileList = new ArrayList<File>();
		for (File file : files) {
			fileList.add(file);
		}
		// Sorts ascending by lastModified, so iteration starts at the oldest file.
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				long lhsModified = lhs.lastModified();
				long rhsModified = rhs.lastModified();
				if (lhsModified > rhsModified) {
					return 1;
				} else if (lhsModified < rhsModified) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		Iterator<File> iterator = fileList.iterator();
		while (iterator.hasNext()) {
			File file2Delete = iterator.next();
			deletedSize = (int) (deletedSize + file2Delete.length());
			// Deletes before checking the total. In a non-empty directory at least one file goes
			// even when deleteSize is zero or negative, and the total can overshoot by the last
			// file's size.
			file2Delete.delete();
			if (deletedSize >= deleteSize) {
				break;
			}
		}
	}

	/**
	 * 删除目录下指定天数之前修改的文件
	 */
	public static void deleteFileDaysAgo(File abFile, int days) {
		if (abFile.isDirectory()) {
			File[] files = abFile.listFiles();
			java.util.Date date = new java.util.Date();
			// The 24L forces long arithmetic: days = 7 gives a cutoff 604,800,000 ms before now,
			// and only files modified strictly earlier are deleted.
			long time = date.getTime() - days * 24L * 60 * 60 * 1000;
			if (files == null || files.length == 0) {
				return;
			}
			for (File file : files) {
				if (file.isFile()) {
					if (file.lastModified() < time) {
						file.delete();
					}
				}
			}
		}

	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileIsExist(java.io.File file) {
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 转换文件大小
	 */
	public static String formetFileSize(long fileLength) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Thresholds are 1024, 1024² and 1024³. The "#.00" pattern always shows two decimals, so
		// 1536 gives "1.50KB" and 500 gives "500.00B".
		if (fileLength == 0) {
			return "0B";
		}else if (fileLength < 1024) {
			fileSizeString = df.format((double) fileLength) + "B";
		} else if (fileLength < 1048576) {
			fileSizeString = df.format((double) fileLength / 1024) + "KB";
		} else if (fileLength < 1073741824) {
			fileSizeString = df.format((double) fileLength / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileLength / 1073741824) + "GB";
		}

		return fileSizeString;
	}
	
	/**
	 * 将文件大小转换为对应的单位(b,kb,M,G,T)
	 * 
	 * @param appsize
	 *            文件大小
	 * @return 自动匹配大小的单位
	 */
	public static String getAppsizeString(long appsize) {
		String str = "";
		// Below 1024 the raw count is returned, so 500 gives "500b". Each nested level divides by
		// 1024 once more, so 1048576 gives "1.00M".
		if (appsize >= 1024) {
			// Every step divides as a float, so 1536 gives "1.50kb".
			float size = appsize / 1024f;
			if (size >= 1024) {
				size /= 1024;
				if (size >= 1024) {

					size /= 1024;
					if (size >= 1024) {
						size /= 1024;
						DecimalFormat df = new DecimalFormat("##0.00");
						str = df.format((double) size);
						str += "T";
						return str;
					} else {
						DecimalFormat df = new DecimalFormat("##0.00");
						str = df.format((double) size);

						str += "G";
						return str;
					}

				} else {
					DecimalFormat df = new DecimalFormat("##0.00");
					str = df.format((double) size);

					str += "M";
					return str;
				}

			} else {
				DecimalFormat df = new DecimalFormat("##0.00");
				str = df.format((double) size);

				str += "kb";
				return str;
			}

		} else {

			str = String.valueOf(appsize);
			str += "b";
			return str;
		}

	}

	/**
	 * 获取当前日期
	 */
	public static int getCurrentDay() {
		// Date.getDate is the day of the month, 1 to 31, in the default time zone, not a full
		// date.
		return new java.util.Date().getDate();
	}

	/**
	 * 获取文件夹或文件的大小
	 */
	public static long getFileSize(File file) {
		long totalSize = 0;

		// Directories are summed recursively from file lengths, and an empty or unlistable
		// directory gives 0. Anything that is not a directory returns File.length().
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				return totalSize;
			}
			for (File singleFile : files) {
				if (singleFile.isFile()) {
					totalSize = totalSize + singleFile.length();
				} else if (singleFile.isDirectory()) {
					totalSize += getFileSize(singleFile);
				}

			}
			return totalSize;
		} else {
			return file.length();
		}

	}

	/**
	 * 获取图片名。标准为md5编码的url+.png
	 */
	public static String getImageFileNameWithUrl(Context context, String imageUrl) {
		String m9ImageNameString;
		// The name depends only on the URL's bytes and the storage dir. The same URL therefore
		// maps to the same .png path.
		final String md5 = DownloadUtils.toHex(DownloadUtils.md5(imageUrl.getBytes()));
		m9ImageNameString = DeviceUtils.getStorageDir(context) + "/" + md5
				+ ".png";
		return m9ImageNameString;

	}

}
