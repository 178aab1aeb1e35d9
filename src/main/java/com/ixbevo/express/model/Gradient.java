/*
 * Holds a gradient's angle, locations and colour strings read from a map. create returns null for
 * a null map; otherwise update fills all three fields.
 */
package com.ixbevo.express.model;

import com.ixbevo.util.MapUtil;

import java.util.Map;

public class Gradient {

	private String angle;
	private String locations;
	private String[] colors;
	
	public static Gradient create(Map<String, Object> map) {
		Gradient ret = null;
		if(map != null) {
			ret = new Gradient();
			ret.update(map);
		}
		
		return ret;
	}
	
	/**
	 * Overwrites all three fields; a missing key sets its field to null, and a null map leaves the
	 * fields unchanged.
	 */
	public void update(Map<String, Object> map) {
		if(map != null) {
			this.angle = MapUtil.getString(map, "angle", null);
			this.locations = MapUtil.getString(map, "locations", null);
			this.colors = MapUtil.getStringArray(map, "colors", null);
		}
	}
}
