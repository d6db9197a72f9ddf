/*
 * Stand-in for the AR SDK itself (no renderer, no image recognition). It reads a tracking
 * configuration file and checks it, makes geometries from files that exist, and reports what the
 * camera sees: the caller hands that in with track(), which keeps the values per coordinate system
 * and delivers them to the registered callback as a tracking event.
 */
package com.metaio.sdk.jni;

import android.app.Activity;
import android.hardware.Camera;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class IMetaioSDKAndroid {
	private static Camera camera;
	private IMetaioSDKCallback callback;
	private List<String> cosNames = new ArrayList<String>();
	private Map<Integer, TrackingValues> trackingValues = new HashMap<Integer, TrackingValues>();
	private List<IGeometry> geometries = new ArrayList<IGeometry>();

	/** The device's camera, opened once. */
	public static synchronized Camera getCamera(Activity activity) {
		if (camera == null) {
			camera = Camera.open();
		}
		return camera;
	}

	public void registerCallback(IMetaioSDKCallback callback) {
		this.callback = callback;
	}

	/**
	 * Loads a tracking configuration: every COS must name a SensorCOS of the file, whose reference
	 * image exists beside the file. COS ids are 1, 2, 3 … in the order of the COS elements.
	 */
	public boolean setTrackingConfiguration(String path) {
		try {
			File file = new File(path);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			Element root = doc.getDocumentElement();
			if (!"TrackingData".equals(root.getNodeName())) {
				return false;
			}
			Map<String, String> images = new HashMap<String, String>();
			NodeList sensorCos = root.getElementsByTagName("SensorCOS");
			for (int i = 0; i < sensorCos.getLength(); i++) {
				Element cos = (Element) sensorCos.item(i);
				images.put(text(cos, "SensorCosID"), text(cos, "ReferenceImage"));
			}
			List<String> names = new ArrayList<String>();
			NodeList connections = root.getElementsByTagName("COS");
			for (int i = 0; i < connections.getLength(); i++) {
				Element cos = (Element) connections.item(i);
				String image = images.get(text(cos, "SensorCosID"));
				if (image == null || !new File(file.getParentFile(), image).isFile()) {
					return false;
				}
				names.add(text(cos, "Name"));
			}
			if (names.isEmpty()) {
				return false;
			}
			cosNames = names;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String text(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	/** The id of the loaded configuration's COS of that name, 0 when there is none. */
	public int getCoordinateSystemID(String cosName) {
		return cosNames.indexOf(cosName) + 1;
	}

	public IGeometry createGeometryFromImage(String path) {
		return createGeometry(path);
	}

	public IGeometry createGeometryFromMovie(String path) {
		IGeometry geometry = createGeometry(path);
		if (geometry != null) {
			geometry.setMovieTexture(path);
		}
		return geometry;
	}

	/** A geometry from a model, image or movie file; null when the file is missing. */
	public IGeometry createGeometry(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		IGeometry geometry = new IGeometry();
		geometries.add(geometry);
		return geometry;
	}

	/** The geometries made so far, in the order they were made (what is in the scene). */
	public List<IGeometry> getGeometries() {
		return geometries;
	}

	public TrackingValues getTrackingValues(int coordinateSystemID) {
		TrackingValues values = trackingValues.get(coordinateSystemID);
		return values != null ? values : new TrackingValues(coordinateSystemID, "", false, new Vector3d(0f, 0f, 0f));
	}

	/** What the camera sees: kept per coordinate system and reported to the callback. */
	public void track(TrackingValues... values) {
		TrackingValuesVector vector = new TrackingValuesVector();
		for (TrackingValues v : values) {
			trackingValues.put(v.getCoordinateSystemID(), v);
			vector.add(v);
		}
		if (callback != null) {
			callback.onTrackingEvent(vector);
		}
	}
}
