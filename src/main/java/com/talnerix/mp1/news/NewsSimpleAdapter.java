/*
 * SimpleAdapter that binds the news rows as usual and then rescales each row's fonts, margins and
 * image size by the scale passed in.
 */
package com.talnerix.mp1.news;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talnerix.core.R;

import java.util.List;
import java.util.Map;

public class NewsSimpleAdapter extends SimpleAdapter {
    private float scale = 1;

    public NewsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,float scale) {
        super(context, data, resource, from, to);

        this.scale = scale;
    }

    /**
     * Runs on every call, recycled rows included, so sizes stay consistent. Text sizes are raw
     * pixels, so at scale 0.5 the title is 14 px and the image 41 by 42 px, the width truncated
     * from 41.5. The casts expect the vlist layout to keep title and time inside a LinearLayout,
     * and txtsView and img inside a RelativeLayout; layout params are changed in place.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView titleView = (TextView)v.findViewById(R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,28*scale);
        LinearLayout.LayoutParams titleLP = (LinearLayout.LayoutParams)titleView.getLayoutParams();
        titleLP.topMargin = (int)(28*scale);
        titleLP.leftMargin = (int)(21*scale);
        titleLP.rightMargin = (int)(28*scale);

        TextView timeView = (TextView)v.findViewById(R.id.time);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,23*scale);
        LinearLayout.LayoutParams timeLP = (LinearLayout.LayoutParams)timeView.getLayoutParams();
        timeLP.leftMargin = (int)(21*scale);
        timeLP.topMargin = (int)(10*scale);
        timeLP.bottomMargin = (int)(5*scale);

        LinearLayout txtLayout =  (LinearLayout)v.findViewById(R.id.txtsView);
        RelativeLayout.LayoutParams txtsViewLP = (RelativeLayout.LayoutParams)txtLayout.getLayoutParams();
        txtsViewLP.leftMargin = (int)(60*scale);

        ImageView imgView =  (ImageView)v.findViewById(R.id.img);
        RelativeLayout.LayoutParams imgViewLP = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
        imgViewLP.width = (int)(83*scale);
        imgViewLP.height = (int)(84*scale);
        imgViewLP.leftMargin = (int)(21*scale);
        imgViewLP.rightMargin = (int)(21*scale);

        return v;
    }
}
