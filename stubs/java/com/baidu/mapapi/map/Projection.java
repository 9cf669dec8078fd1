// Stand-in for the Baidu map SDK, a renderer that no registry serves: it keeps what the app sets so that it can be read back, and draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Linear projection around the map centre: 256 * 2^zoom pixels for 360 degrees.
 */
public class Projection {
	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	/**
	 * Latitude uses the same scale as longitude, unlike Baidu's Mercator map.
	 */
	private double pixelsPerDegree() {
		return 256 * Math.pow(2, status.zoom) / 360;
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(width / 2.0 + (ll.longitude - status.target.longitude) * pixelsPerDegree()),
				(int) Math.round(height / 2.0 - (ll.latitude - status.target.latitude) * pixelsPerDegree()));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(status.target.latitude - (p.y - height / 2.0) / pixelsPerDegree(),
				status.target.longitude + (p.x - width / 2.0) / pixelsPerDegree());
	}
}
