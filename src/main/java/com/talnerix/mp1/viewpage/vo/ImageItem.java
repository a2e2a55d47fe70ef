/*
 * Data holder pairing an image URL with a type and link.
 */
package com.talnerix.mp1.viewpage.vo;

public class ImageItem{
	
	public String imgUrl;
	
	public Integer type;

	public String href;
}
