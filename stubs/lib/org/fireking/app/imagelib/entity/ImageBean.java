/*
 * Stand-in for the image picker library org.fireking.app.imagelib, which no package registry
 * serves. One chosen image: the path of its file.
 */
package org.fireking.app.imagelib.entity;

import java.io.Serializable;

public class ImageBean implements Serializable {

	public String path;

	public ImageBean(String path) {
		this.path = path;
	}
}
