/*
 * Concatenates the given input files, in array order, into a single output file, replacing any
 * existing file.
 */
package com.evreno.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 
* @ClassName: FileUtils
* @Description: 下载文件合并
 */
public class FileUtils {


		/**
		 * Each input is copied in 8 KB chunks and closed before the next one opens. The finally
		 * block closes ra and fos again, which has no further effect once they are closed. On
		 * failure the exception is printed and rethrown, which can leave a partly written output
		 * file.
		 */
		public static  void mergeFiles(String outFile,String[] files) throws IOException {
				FileOutputStream fos = null;
				RandomAccessFile ra = null;
				try {
					File realFile = new File(outFile);
					fos = new FileOutputStream(realFile);
					for (int i = 0; i < files.length; i++) {
						ra = new RandomAccessFile(new File(files[i]), "r");
						byte[] buffer = new byte[1024*8];
						int len = 0;
						while ((len = ra.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						ra.close();
					}
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					if (ra != null) ra.close();
					if (fos != null) fos.close();
				}
		}
}
