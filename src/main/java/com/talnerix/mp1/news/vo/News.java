/*
 * Data holder pairing banner image items with news entries, each entry a map from string keys to
 * values.
 */
package com.talnerix.mp1.news.vo;

import com.talnerix.mp1.viewpage.vo.ImageItem;

import java.util.ArrayList;
import java.util.Map;

public class News {
	public ArrayList<ImageItem> bannerList;//banner广告列表
	public ArrayList<Map<String, Object>> newsData;//新闻列表
}
