/*
 * Image view that turns its URL into a local file path through native resload and shows that file,
 * but only when loadImage is called.
 */
package com.talnerix.mp1.viewpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class CacheImageView extends ImageView{
	
	private String imgUrl;

	public CacheImageView(Context context,String imgUrl) {
		super(context);
		this.imgUrl = imgUrl;
	}
	
	public void loadImage()
	{
	    String resPath = resload(imgUrl);
	    // resload returns -1 on failure, which leaves the view without an image.
	    if(!"-1".equals(resPath))
	    {
		Bitmap bm = BitmapFactory.decodeFile(resPath);
		this.setImageBitmap(bm);
	    }
	}
	
	/**
	 * @param url 资源加载
	 * @return 成功 返回文件的路径 ，失败返回-1
	 */
	public native static String resload(String url);

}
