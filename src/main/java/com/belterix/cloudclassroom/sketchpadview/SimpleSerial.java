/*
 * Writes any object to a file with standard Java serialization and reads one back. The
 * two-argument save builds a file name from the current time and passes it to the three-argument
 * save. Every I/O or class-loading failure is printed and swallowed, so callers never see an
 * exception: a failed save leaves no file, and a failed read returns null.
 */
package com.belterix.cloudclassroom.sketchpadview;

import com.belterix.cloudclassroom.utils.Encry;
import com.belterix.cloudclassroom.utils.bitmap.Closer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SimpleSerial {
	/***
	 * 对象序列化到文件中，默认序列化文件名是当前时间，格式是月-日-时-分-秒(MM-dd-HH-mm-ss)
	 * */
	public static void saveObject(String dir, Object object) {
		String file_name = Encry.getCurrentTimeStamp("MM-dd-HH-mm-ss");
		saveObject(dir, file_name, object);
	}
	
	/***
	 * 对象序列化到文件中
	 * */
	public static void saveObject(String dir, String file_name, Object object) {
		FileOutputStream fileOutput = null;
		ObjectOutputStream objectOutput = null;
		try {
			//文件夹
			File dir_file = new File(dir);
			// Missing parent folders are created first, because FileOutputStream cannot create
			// them.
			if (!dir_file.exists()) {
				dir_file.mkdirs();
			}
			
			// Plain concatenation, so dir must end with a separator, e.g. "/sdcard/pad/" +
			// "03-14-09-26-53".
			fileOutput = new FileOutputStream(dir  + file_name);
			objectOutput = new ObjectOutputStream(fileOutput);  
			// The object and everything it references must be Serializable; otherwise the
			// resulting IOException is caught and only printed.
			objectOutput.writeObject(object);
			objectOutput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Closer.close(fileOutput);
			Closer.close(objectOutput);
		}  
	}


	/***
	 * 从文件中获取序列化的对象
	 * 
	 * @param path 路径，精确到full name。
	 * @return 可能是null
	 * */
	public static Object readObject(String path) {
		Object object = null;
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(path);  
			ObjectInputStream objectIn = new ObjectInputStream(fileInput);  
			// Only the first object in the stream is read, and the caller must cast it.
			object = objectIn.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			Closer.close(fileInput);
		}
		// Still null if any of the caught exceptions occurred.
		return object;
	}
	
	
	public static void main(String[] args) {
	}
}
