/*
 * Stand-in for the AR SDK's asset helper: copies the app's assets to its files folder, where the
 * SDK reads them as plain files.
 */
package com.metaio.tools.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager {

	public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
		extract(context.getAssets(), "", context.getFilesDir(), overwrite);
	}

	private static void extract(AssetManager assets, String path, File root, boolean overwrite) throws IOException {
		String[] children = assets.list(path);
		if (children != null && children.length > 0) {
			for (String child : children) {
				extract(assets, path.length() == 0 ? child : path + "/" + child, root, overwrite);
			}
			return;
		}
		File target = new File(root, path);
		if (path.length() == 0 || (target.exists() && !overwrite)) {
			return;
		}
		target.getParentFile().mkdirs();
		InputStream in = assets.open(path);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** The extracted file's path, or null when it was not extracted. */
	public static String getAssetPath(Context context, String assetPath) {
		File file = new File(context.getFilesDir(), assetPath);
		return file.isFile() ? file.getAbsolutePath() : null;
	}
}
