package com.eldevel.yuntooapk.bean.parser;

/**
 * One page of the image popup: the image and the two lines of text shown under it.
 */
public class ImagePopwInfoBean {
	public String image_url;
	public String name;
	public String info;

	public ImagePopwInfoBean(String image_url, String name, String info) {
		this.image_url = image_url;
		this.name = name;
		this.info = info;
	}
}
