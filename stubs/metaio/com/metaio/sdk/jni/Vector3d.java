/* Stand-in for the AR SDK's 3D vector. */
package com.metaio.sdk.jni;

public class Vector3d {
	private final float x, y, z;

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	/** Length of the vector. */
	public float norm() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
}
