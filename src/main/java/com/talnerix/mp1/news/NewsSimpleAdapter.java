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

/**
 * A SimpleAdapter that resizes each row from fixed design pixel values times scale, so rows follow
 * the scaled game UI.
 */
public class NewsSimpleAdapter extends SimpleAdapter {
    private float scale = 1;

    public NewsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,float scale) {
        super(context, data, resource, from, to);

        this.scale = scale;
    }

    /**
     * Runs for every bound row, recycled ones included, so sizes are reapplied each time.
     * COMPLEX_UNIT_PX makes scale the only scaling; for example, scale 1.5 gives a 42 px title and
     * a 34.5 px time.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView txtView = (TextView)v.findViewById(R.id.title);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,28*scale);
        LinearLayout.LayoutParams txtLP = (LinearLayout.LayoutParams)txtView.getLayoutParams();
        txtLP.topMargin = (int)(28*scale);
        txtLP.leftMargin = (int)(21*scale);
        txtLP.rightMargin = (int)(28*scale);

        TextView txtView2 = (TextView)v.findViewById(R.id.time);
        txtView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,23*scale);
        LinearLayout.LayoutParams txtLP2 = (LinearLayout.LayoutParams)txtView2.getLayoutParams();
        txtLP2.leftMargin = (int)(21*scale);
        txtLP2.topMargin = (int)(10*scale);
        txtLP2.bottomMargin = (int)(5*scale);

        LinearLayout txtLayout =  (LinearLayout)v.findViewById(R.id.txtsView);
        RelativeLayout.LayoutParams txtsViewLP = (RelativeLayout.LayoutParams)txtLayout.getLayoutParams();
        // Offsets the text block by 60 design pixels, which is 90 px at scale 1.5.
        txtsViewLP.leftMargin = (int)(60*scale);

        ImageView imgView =  (ImageView)v.findViewById(R.id.img);
        RelativeLayout.LayoutParams imgViewLP = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
        // Fixes the icon at 83 by 84 design pixels. For example, at scale 0.5 this truncates to 41
        // by 42.
        imgViewLP.width = (int)(83*scale);
        imgViewLP.height = (int)(84*scale);
        imgViewLP.leftMargin = (int)(21*scale);
        imgViewLP.rightMargin = (int)(21*scale);

        return v;
    }
}
