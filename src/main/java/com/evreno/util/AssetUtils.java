/*
 * Manages a tree of per-group folders under a cyranor/group root, placed on external storage when
 * it is mounted and in app-internal storage otherwise. Each group folder holds a
 * TrackingData_MarkerlessFast.xml config, downloaded images and a geometry subfolder for
 * downloaded videos. getFilePath resolves and creates the root on each call, and the other methods
 * build their paths from it. isWithin is used to refuse group ids or file names whose canonical
 * path falls outside the expected folder. Downloads go through AjaxCon.downFile, with the base URL
 * prefixed to the given relative address.
 */
package com.evreno.util;

import android.content.Context;
import android.os.Environment;

import com.evreno.util.http.AjaxCon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AssetsUtils
 * @Description:管理分组目录下的追踪配置、图片和视频文件
 */
public class AssetUtils {
	/**
	 * A relative path, appended under whichever storage root getFilePath picks.
	 */
	private static String PROPFILEPATH="cyranor/group";

	/*
	 * 判断目标路径是否位于指定目录之内
	 */
	private static boolean isWithin(File base, File target) {
		// Compares canonical paths, so ".." segments and links are resolved first; for example,
		// root/../x resolves outside root and fails. Appending the separator stops a sibling such
		// as "group2" from matching the base "group". An IOException counts as outside.
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}


	/*
	 * 获得配置文件的根目录
	 */
	public static String getFilePath(Context context) {
		String path="";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + PROPFILEPATH;
		}else{
			path = context.getFilesDir().getAbsolutePath()+File.separator+PROPFILEPATH;
		}
		File f = new File(path);
		// mkdirs also creates missing parent folders; its result is not checked.
		if (!f.exists()) {
			f.mkdirs();
		}
		return path;
	}

	/*
	 * 文件夹名字
	 */
	public static List<String> getGroupName(Context context){
		List<String> fileNameList = new ArrayList<String>();
		File dir = new File(getFilePath(context));
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			// Only subfolders count as groups; plain files in the root are skipped.
			for(File sdfile: files){
				if(sdfile.isDirectory()){
					fileNameList.add(sdfile.getName());
				}
			}
		}
		return fileNameList;
	}

	/*
	 * 递归删除文件或目录
	 */
	public static void delete(File file) {
		// Depth-first: children are removed before their folder, because File.delete fails on a
		// non-empty folder. A failed delete or an exception is ignored.
		try {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (null == files || files.length == 0) {
					file.delete();
				} else {
					for (int i = 0; i < files.length; i++) {
						delete(files[i]);
					}
					file.delete();
				}
			}
		} catch (Exception e) {

		}
	}


	/*
	 * 删除所有分组目录
	 */
	public static void delGroupDIR(Context context){
		String fPath = getFilePath(context);
		File file = new File(fPath);
		if(file.exists()){
			// Removes the root itself as well; the next getFilePath call recreates it.
			delete(file);
		}
	}


	/*
	 * 根据分组编号获得视频文件路径，不存在时返回null
	 */
	public static String getFilePathByGroup(String movieName,String groupId,Context context) {
		String fPath = null;
		String root = getFilePath(context);
		// Two containment checks follow: the group folder must lie inside the root, and the file
		// must lie inside that group's geometry folder.
		File groupDir = new File(root+"/"+groupId);
		File file = new File(root+"/"+groupId+"/geometry/"+movieName);
		if (isWithin(new File(root), groupDir) && isWithin(new File(groupDir, "geometry"), file) && file.exists()) {
			fPath = file.getAbsolutePath();
		}
		return fPath;
	}

	/*
	 * 创建分组根目录
	 */
	public static void addGroupByFile(Context context) {
		File file = new File(getFilePath(context));
		if (!file.exists()) {
			// getFilePath has already tried to create this folder, so this only acts if that
			// attempt failed.
			file.mkdir();
		}
	}

	/*
	 * 保存分组的TrackingData_MarkerlessFast.xml配置文件
	 */
	public static void addTrackingData_markerlessFastFile(String strFile,String groupId,Context context) {
		FileOutputStream output=null;
		try {
			String filePath = getFilePath(context)+ "/" +groupId;
			File file = new File(filePath);
			// A group id that resolves outside the root returns early without writing anything.
			if (!isWithin(new File(getFilePath(context)), file)) {
				return;
			}
			if(!file.exists()){
				file.mkdir();
			}
			filePath = filePath + "/TrackingData_MarkerlessFast.xml";
			file = new File(filePath );
			if (!file.exists()) {
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
			// Opening without append truncates the file, so any existing config is replaced.
			output = new FileOutputStream(file);
			// getBytes() uses the platform default charset.
			output.write(strFile.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(output!=null){
				try{
					output.close();
				}catch(Exception ex){}
			}
		}
	}
	/*
	 * 获得分组的TrackingData_MarkerlessFast.xml路径，不存在时返回null
	 */
	public static String getTrackingData_MarkerlessFastXmlPath(String groupId,Context context) {
		String path=null;
		String filePath = getFilePath(context)+ "/" +groupId;
		File file = new File(filePath);
		if (!isWithin(new File(getFilePath(context)), file)) {
			return null;
		}
		if(!file.exists()){
			// Even a lookup that returns null creates the group folder as a side effect.
			file.mkdir();
		}
		filePath = filePath + "/TrackingData_MarkerlessFast.xml";
		file = new File(filePath);
		if (file.exists()) {
			path=filePath;
		}
		return path;
	}

	/*
	 * 下载分组的追踪图片，已存在时不再下载
	 */
	public static void addTrackingData_Image(String fileAds,String imagePath,String groupId,Context context) {
		try {
			String filePath = getFilePath(context)+ "/" +groupId;
			File file = new File(filePath);
			File groupDir = file;
			if (!isWithin(new File(getFilePath(context)), groupDir)) {
				return;
			}
			if(!file.exists()){
				file.mkdir();
			}
			// imagePath becomes a path relative to the group folder; the second isWithin check
			// confirms that it still resolves inside that folder.
			String fileName = imagePath;
			String fileType = "jpg";
			filePath =filePath+"/"+fileName;
			file = new File(filePath);
			if (!isWithin(groupDir, file)) {
				return;
			}
			// An image that is already present is not downloaded again.
			if(!file.exists()){

				fileAds = MyProperties.getValue("http.url")+fileAds;
				AjaxCon.downFile(fileAds, fileName, fileType, getFilePath(context)+ "/" +groupId, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 下载分组的视频文件
	 */
	public static void addGeometryFile(String fileAds,String movieName,String groupId,Context context) {
		try {
			// The trailing slash lets the movie name be appended directly.
			String filePath = getFilePath(context)+ "/" +groupId +"/geometry/";
			File file = new File(filePath);
			File geometryDir = file;
			if (!isWithin(new File(getFilePath(context)), new File(getFilePath(context)+ "/" +groupId))
					|| !isWithin(new File(getFilePath(context)+ "/" +groupId), geometryDir)) {
				return;
			}
			if(!file.exists()){
				// mkdir creates only the geometry level, so it relies on the group folder already
				// existing.
				file.mkdir();
			}
			String fileName = movieName;
			String fileType = "3g2";
			filePath = filePath+fileName;
			if (!isWithin(geometryDir, new File(filePath))) {
				return;
			}
			// Unlike images, the video is downloaded on every call, with no check for an existing
			// file.
			fileAds = MyProperties.getValue("http.url")+fileAds;
			AjaxCon.downFile(fileAds, fileName, fileType, getFilePath(context)+ "/" +groupId+"/geometry/", context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
