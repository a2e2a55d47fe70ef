/*
 * Pager page that shows one ImageItem picture, decoded the first time the page is loaded; a tap
 * sends the item's href to NewsDelegate on the GL thread.
 */
package com.talnerix.mp1.viewpage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.news.NewsDelegate;
import com.talnerix.mp1.viewpage.vo.ImageItem;

public class ImageItemView extends ViewPageItem {
	
	private CacheImageView imageView = null;
	private ImageItem imageItem = null;
	private boolean loaded=false;
    
    public ImageItemView(Context context ,ImageItem item) {
    	super(context);
    	this.imageItem = item;
    	imageView = creatImageView();
		this.addView(imageView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
    }
    
    private CacheImageView creatImageView(){
    	CacheImageView cimageView= new CacheImageView(getContext(),imageItem.imgUrl);
    	cimageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	cimageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// newsLinkSkip is queued on the GLSurfaceView's render thread instead of being
				// called from this UI click handler.
				MainActivity.getMainActivity().mGLSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						NewsDelegate.newsLinkSkip(imageItem.href);
					}
				});    					
			}
		});
    	
    	return cimageView;
    }
    @Override
    public void load() {
	// The loaded flag makes repeat selections of this page skip the native lookup and the file
	// decode.
	if(!loaded){
	    if(imageView!=null){
		imageView.loadImage();
		loaded=true;
	    }
	}
	
    }
    

}
