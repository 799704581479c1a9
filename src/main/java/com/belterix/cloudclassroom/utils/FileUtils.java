package com.belterix.cloudclassroom.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.belterix.cloudclassroom.utils.bitmap.Closer;

/**
 * Files on the external storage ("SD card"). Directories passed as "dir" are relative to its
 * root, e.g. "cloudclassroom/courseelement/stu".
 */
public class FileUtils {

	/** Thrown when the external storage is not mounted. */
	public static class NoSdcardException extends Exception {
		private static final long serialVersionUID = 1L;

		public NoSdcardException() {
			super("no sdcard mounted");
		}
	}

	public interface OnFileDownloadListener {
		void onFileDownloading(long fileTotalLength);
	}

	public interface OnFileSaveListener {
		/** Called per chunk saved; returning true cancels the save. */
		boolean onFileSaving(long fileLength);
	}

	public FileUtils() throws NoSdcardException {
		if (!isCardExist()) {
			throw new NoSdcardException();
		}
	}

	public static boolean isCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The storage root, ending with "/". */
	public static String getRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public static String _getSDCardRoot() {
		return getRoot();
	}

	public String getSDCardRoot() throws NoSdcardException {
		if (!isCardExist()) {
			throw new NoSdcardException();
		}
		return getRoot();
	}

	public File creatSDDir(String dir) {
		File file = new File(getRoot() + dir);
		file.mkdirs();
		return file;
	}

	public File getFile(String fileName, String dir) {
		return new File(getRoot() + dir, fileName);
	}

	public boolean isFileExist(String fileName, String dir) {
		return getFile(fileName, dir).exists();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static boolean isfileExist(String dirPath, String fileName) {
		return new File(dirPath, fileName).exists();
	}

	public File createFileInSDCard(String fileName, String dir) throws IOException {
		File file = getFile(fileName, dir);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	public boolean deleteFile(String fileName, String dir) {
		return getFile(fileName, dir).delete();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** Deletes the partial download of path (path + ".tmp"). */
	public static boolean deleteTmpFile(String path) {
		return path != null && new File(path + ".tmp").delete();
	}

	/** Replaces the characters a file name cannot hold with "_". */
	public static String replaceChars(String fileName) {
		return fileName == null ? null : fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File target = new File(to);
			if (target.getParentFile() != null) target.getParentFile().mkdirs();
			in = new FileInputStream(from);
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			Closer.close(in);
			Closer.close(out);
		}
	}

	/** Writes the bytes to dir/fileName (dir is a full path). */
	public static boolean persistFileToSdcard(byte[] data, String dir, String fileName) {
		OutputStream out = null;
		try {
			new File(dir).mkdirs();
			out = new FileOutputStream(new File(dir, fileName));
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			Closer.close(out);
		}
	}

	/**
	 * Saves the stream to path/fileName, through path/fileName.tmp, renamed when the stream ends.
	 * The listener hears each chunk and may cancel, which leaves the .tmp file.
	 */
	public File persistFileToSdCard(String path, String fileName, InputStream is, OnFileSaveListener listener)
			throws IOException {
		File dir = new File(path);
		dir.mkdirs();
		File tmp = new File(dir, fileName + ".tmp");
		File file = new File(dir, fileName);
		OutputStream out;
		try {
			out = new FileOutputStream(tmp);
		} catch (IOException e) {
			Closer.close(is);
			throw e;
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
				if (listener != null && listener.onFileSaving(n)) {
					return null;
				}
			}
		} finally {
			out.close();
			is.close();
		}
		file.delete();
		tmp.renameTo(file);
		return file;
	}

	/** Opens the file in the app that views its type. */
	public static void openFile(String path, Context context) throws FileNotFoundException {
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}
		String name = file.getName();
		String type = MIMEDictionary.getInstance().getMIMEType(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}
}
