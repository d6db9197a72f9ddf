/*
 * Builds metaio tracking XML from marker records. One feature-based sensor holds a SensorCOS for
 * each record, and each record also gets a Connections COS that links its sensor COS to a
 * coordinate system named after the record's geometId. Both parts are collected in a single pass
 * and then wrapped in the TrackingData skeleton.
 */
package com.evreno.util;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: XmlMarkerlessUtils
 * @Description:由标记记录生成TrackingData_MarkerlessFast.xml，每条记录一个坐标系，名称为geometId
 */
public class XmlMarkerlessUtils {
	private static final String SENSOR_ID = "FeatureTracking1";

	public static String toXml(List<Map<String, Object>> list) {
		StringBuilder sensor = new StringBuilder();
		StringBuilder connections = new StringBuilder();
		for (Map<String, Object> map : list) {
			// Example: a record with id 7 gets SensorCosID Patch7, which is used both in the
			// sensor list and in its connection, keeping the two halves paired.
			String cosId = "Patch" + value(map, "id");
			sensor.append("<SensorCOS><SensorCosID>").append(cosId).append("</SensorCosID><Parameters>");
			sensor.append("<ReferenceImage WidthMM=\"").append(value(map, "widthMM"));
			sensor.append("\" HeightMM=\"").append(value(map, "heightMM")).append("\">");
			sensor.append(value(map, "naturalName")).append("</ReferenceImage>");
			sensor.append("<SimilarityThreshold>").append(value(map, "similarity")).append("</SimilarityThreshold>");
			sensor.append("</Parameters></SensorCOS>\n");

			connections.append("<COS><Name>").append(value(map, "geometId")).append("</Name>");
			connections.append("<Fuser Type=\"SmoothingFuser\"></Fuser>");
			connections.append("<SensorSource><SensorID>").append(SENSOR_ID).append("</SensorID>");
			connections.append("<SensorCosID>").append(cosId).append("</SensorCosID>");
			// The hand-eye calibration and the COS offset are read from different key prefixes of
			// the same record.
			connections.append("<HandEyeCalibration>").append(offset(map, "translationOffset", "rotationOffset")).append("</HandEyeCalibration>");
			connections.append("<COSOffset>").append(offset(map, "cosTranslationOffset", "cosRotationOffset")).append("</COSOffset>");
			connections.append("</SensorSource></COS>\n");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\"?>\n<TrackingData>\n<Sensors>\n");
		sb.append("<Sensor Type=\"FeatureBasedSensorSource\" Subtype=\"Fast\"><SensorID>").append(SENSOR_ID);
		sb.append("</SensorID><Parameters></Parameters>\n").append(sensor).append("</Sensor>\n</Sensors>\n");
		sb.append("<Connections>\n").append(connections).append("</Connections>\n</TrackingData>\n");
		return sb.toString();
	}

	/*
	 * 平移与旋转偏移，旋转W固定为1
	 */
	private static String offset(Map<String, Object> map, String translation, String rotation) {
		return "<TranslationOffset><X>" + value(map, translation + "X") + "</X><Y>" + value(map, translation + "Y")
				+ "</Y><Z>" + value(map, translation + "Z") + "</Z></TranslationOffset><RotationOffset><X>"
				+ value(map, rotation + "X") + "</X><Y>" + value(map, rotation + "Y") + "</Y><Z>"
				+ value(map, rotation + "Z") + "</Z><W>1</W></RotationOffset>";
	}

	private static String value(Map<String, Object> map, String key) {
		// Every value is XML-escaped, and a missing key becomes the text null, because
		// String.valueOf of a null object returns "null".
		return String.valueOf(map.get(key)).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
