/*
 * Creates metaio geometries from files extracted from assets: each asset path is mapped to its
 * file path through AssetsManager, and the SDK then builds either an image plane or a model from
 * that file.
 */
package com.evreno.util;

import android.content.Context;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.tools.io.AssetsManager;

/**
 * @ClassName: GeometryUtils
 * @Description:由已解压的资源文件创建图片平面或3D模型
 */
public class GeometryUtils {

	public static IGeometry getImageGeometry(Context context, String assetPath, IMetaioSDKAndroid metaioSDK) {
		String path = AssetsManager.getAssetPath(context, assetPath);
		return metaioSDK.createGeometryFromImage(path);
	}

	public static IGeometry get3DGeometry(Context context, String assetPath, IMetaioSDKAndroid metaioSDK) {
		String path = AssetsManager.getAssetPath(context, assetPath);
		return metaioSDK.createGeometry(path);
	}
}
