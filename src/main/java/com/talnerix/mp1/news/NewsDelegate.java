/*
 * Builds a native news panel over the game view and refreshes it. createNewsView parses JSON into
 * banner items and list rows. It then nests a PullToRefresh holding a PullListView inside a widget
 * placed in the activity's extend view container, with a list header that stacks the banner pager
 * between two background images. A pull calls onUpdate, which fetches fresh JSON on a worker
 * thread and posts the parsed result to a main-looper handler that rebuilds the adapter and
 * header. Row clicks go to native newsLinkSkip on the GL thread, and the static clickItem and
 * scrollPosition restore the scroll position when the panel is next built.
 */
package com.talnerix.mp1.news;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.talnerix.core.R;
import com.talnerix.mp1.MainActivity;
import com.talnerix.mp1.news.vo.News;
import com.talnerix.mp1.util.TimeUtil;
import com.talnerix.mp1.viewpage.ExpadeViewPager;
import com.talnerix.mp1.viewpage.ImageItemView;
import com.talnerix.mp1.viewpage.vo.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDelegate implements PullToRefresh.UpdateHandle{
    private static Object newsDelegate = null;
    private ExpadeViewPager webViewPager = null;
    /**
     * Panel size and position in pixels, truncated from the float arguments of createNewsView.
     */
    private int  width,height,posX,posY;
    private News news = null;
    private ListView listView;
    private PullToRefresh refresh;
    /**
     * Kept so that header rebuilds in onEndUpdate can reuse it after createNewsView returns.
     */
    public float scale;
    private RelativeLayout listHeaderlayout;
    /**
     * Static so they outlast one panel. scrollPosition holds the first visible row from the last
     * time scrolling stopped. clickItem marks that a row was clicked, so the next createNewsView
     * scrolls back there once.
     */
    private static boolean clickItem;
    private static int scrollPosition;
    private NewsDelegate() {

    }

    /**
     * Runs on the UI thread, because createView posts it there. Any earlier news is dropped first,
     * so when newsData fails to parse, news stays null and no panel is built.
     */
    public void createNewsView(float width,float height,float posX ,float posY,float scale,String newsData){
        if(news != null){
            news = null;
        }
        news = praseNewsData(newsData);
        if(news != null){
            this.width = (int)width;
            this.height = (int)height;
            this.posX = (int)posX;
            this.posY = (int)posY;
            this.scale = scale;
            LinearLayout refeshWiget = new LinearLayout(MainActivity.getMainActivity());
            // The cast expects the container to give the widget AbsoluteLayout params; x and y
            // then place it at posX,posY, and setLayoutParams applies the change.
            MainActivity.getMainActivity().addViewToExtendViewContainer(refeshWiget,new ViewGroup.LayoutParams((int)width, (int)height));
            AbsoluteLayout.LayoutParams mLayoutParams = (AbsoluteLayout.LayoutParams)refeshWiget.getLayoutParams();
            if(mLayoutParams != null){
                mLayoutParams.x = (int)posX;
                mLayoutParams.y = (int)posY;
                refeshWiget.setLayoutParams(mLayoutParams);
            }
            refeshWiget.setBackgroundColor(0xFF262626);
            // The third argument is the scaled list-head height; at scale 0.5, 297*0.5 = 148.5
            // truncates to 148.
            refresh = new PullToRefresh(MainActivity.getContext(), null, (int)(LIST_HEAD_HEIGHT*scale));
            refresh.setBackgroundColor(Color.TRANSPARENT);
            refresh.setUpdateHandle(this);
            LinearLayout.LayoutParams refreshLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            refeshWiget.addView(refresh,refreshLP);
            // addView attached refreshLP, so reading it back and calling setLayoutParams applies
            // the scaled margins.
            refreshLP = (LinearLayout.LayoutParams)refresh.getLayoutParams();
            refreshLP.leftMargin = (int)(REFRESH_MARGIN_LEFT*scale);
            refreshLP.rightMargin = (int)(REFRESH_MARGIN_RIGHT*scale);
            refreshLP.topMargin = (int)(REFRESH_MARGIN_TOP*scale);
            refresh.setLayoutParams(refreshLP);
            listView = new PullListView(MainActivity.getContext(), null);
            listView.setCacheColorHint(Color.TRANSPARENT);
            LinearLayout.LayoutParams listLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            refresh.addView(listView,listLP);
            listHeaderlayout = (RelativeLayout) LayoutInflater.from(MainActivity.getMainActivity()).inflate(R.layout.list_view_head, null);
            addHeaderContent(listHeaderlayout);
            // The header must be added before setAdapter, which older ListView versions enforce;
            // it takes position 0, so data rows start at position 1.
            listView.addHeaderView(listHeaderlayout);
            // Only title, time and img are bound to views; each row map also carries href, which
            // the click listener reads back.
            NewsSimpleAdapter listItemAdapter = new NewsSimpleAdapter(MainActivity.getMainActivity(),
                    getData(),
                    R.layout.vlist,
                    new String[] {"title", "time","img"},
                    new int[] {R.id.title,R.id.time,R.id.img},
                    scale);
            listView.setAdapter(listItemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    // The header row has no item.
                    final String href = item == null ? null : (String)item.get("href");
                    if(href != null ){
                        // newsLinkSkip runs on the GL thread, and clickItem is set there only
                        // after that call, so the next panel build restores the saved scroll.
                        MainActivity.getMainActivity().mGLSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                newsLinkSkip(href);
                                clickItem = true;
                            }
                        });
                    }
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Only idle states are recorded, so the saved row is where the list came to
                    // rest, not a position in the middle of a fling.
                    if(scrollState==SCROLL_STATE_IDLE){
                        scrollPosition= listView.getFirstVisiblePosition();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // Applies the saved row once per click and then clears the flag, so later builds start
            // at the first row.
            if(clickItem){
                listView.setSelection(scrollPosition);
                clickItem = false;
            }

        }
    }

    private WebView creatDefaultView(){
        return null;
    }

    /**
     * Children are added without RelativeLayout rules, so all three sit at the top-left and
     * overlap, with later ones on top. The order is the banner background, then the pager when
     * banners exist, then the overlay image, each LIST_HEAD_HEIGHT*scale tall.
     */
    private void addHeaderContent(RelativeLayout layout){
        layout.addView(creatHeadBgView(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(LIST_HEAD_HEIGHT*scale)));
        ExpadeViewPager imageBgView = creatHeaderView();
        if(imageBgView != null) {
            // RelativeLayout converts the FrameLayout params it is given into its own type, which
            // is why the cast on the next line holds. The margins are then edited in place and
            // apply at the next layout.
            layout.addView(imageBgView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (LIST_HEAD_HEIGHT * scale)));
            RelativeLayout.LayoutParams pagerLP = (RelativeLayout.LayoutParams) imageBgView.getLayoutParams();
            pagerLP.leftMargin = (int) (BANNER_IMG_LEFT * scale);
            pagerLP.topMargin = (int) (BANNER_IMG_TOP * scale);
            pagerLP.rightMargin = (int) (BANNER_IMG_RIGHT * scale);
            pagerLP.bottomMargin = (int) (BANNER_IMG_BOTTOM * scale);
        }
        layout.addView(creatHeadUpBgView(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(LIST_HEAD_HEIGHT*scale)));
    }

    private ImageView creatHeadUpBgView(){
        ImageView  imageView = new ImageView(MainActivity.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.banner_up_bg);
        return imageView;
    }

    private ImageView creatHeadBgView(){
        ImageView  imageView = new ImageView(MainActivity.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.banner_bg);
        return imageView;
    }

    /**
     * Builds one ImageItemView per banner, so an empty list yields an empty pager. It returns null
     * only when there is no news or no banner list, which leaves the header with its two images.
     * The pager is also kept in webViewPager, which delNewsView checks.
     */
    private ExpadeViewPager creatHeaderView(){
        if(news != null && news.bannerList != null){
            ArrayList<  View>  pageViews = new ArrayList<View>();
            for(int i=0;i<news.bannerList.size(); i++){
                ImageItem item = news.bannerList.get(i);
                View view = new ImageItemView(MainActivity.getContext(),item);
                pageViews.add(view);
            }
            webViewPager = new ExpadeViewPager(MainActivity.getContext(),pageViews,ExpadeViewPager.PAGER_TYPE_IMAGE_VIEW,false,true,scale){
                @Override
                public void onLoadUrl(int position) {
                    super.onLoadUrl(position);
                }
            };
            // BANNER_DOTS_TOP_MARGIN is passed unscaled, unlike the other design sizes.
            webViewPager.setTopMargin(BANNER_DOTS_TOP_MARGIN);
            return webViewPager;
        }else{
            return null;
        }
    }

    /**
     * PullToRefresh callback; the fetch runs on a new thread and the result comes back through
     * handler.
     */
    public void onUpdate() {
        new MyThread(handler).start();
    }

    /**
     * Bound to the main looper, so endUpdate, the news swap and the adapter swap run on the UI
     * thread whichever thread sends the message. Without fresh news the current news stays.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // endUpdate receives the current time as formatted by TimeUtil.
            refresh.endUpdate(TimeUtil.getCurrentTime(System.currentTimeMillis()));
            if(msg.obj != null){
                news = (News) msg.obj;
                onEndUpdate();
            }
        }
    };

    /**
     * Replaces the adapter with one built from the new news. It also rebuilds the header from
     * scratch so the banner pager reflects the new banner list.
     */
    private void onEndUpdate(){
        if(listView != null) {
            NewsSimpleAdapter listItemAdapter = new NewsSimpleAdapter(MainActivity.getMainActivity(),
                    getData(),
                    R.layout.vlist,
                    new String[] {"title", "time","img","href"},
                    new int[] {R.id.title,R.id.time,R.id.img},
                    scale);
            listView.setAdapter(listItemAdapter);
        }
        listHeaderlayout.removeAllViews();
        addHeaderContent(listHeaderlayout);
    }

    /**
     * Holds the handler it reports to; each pull creates a new instance.
     */
    class MyThread extends Thread
    {
        private Handler handler = null;

        public MyThread(Handler handler)
        {
            this.handler = handler;
        }

        @Override
        public void run()
        {
            // The parsed news, null when it fails to parse, goes to the UI thread, which ends
            // the refresh either way.
            String news = getNewsData();
            Message msg = handler.obtainMessage();
            msg.obj = praseNewsData(news);
            handler.sendMessage(msg);
            super.run();
        }
    }

    /**
     * Returns the list that backs the adapter directly, or null when no news is held.
     */
    private ArrayList<Map<String, Object>> getData(){
        if(news != null){
            return news.newsData;
        }else{
            return null;
        }
    }



    /**
     * webViewPager serves as the sign that a panel exists, and clearing it makes a second call do
     * nothing. The whole extend view container is emptied, not only the news widget.
     */
    private void delNewsView(){
        if(webViewPager != null){
            MainActivity.getMainActivity().removeExtendViewContainerAllView();
            webViewPager = null;
        }
    }

    /**
     * Expects {"banner":[{href,imgUrl,type}],"news":[{title,href,time,status}]}. A missing key or
     * invalid JSON throws JSONException, which is logged and turns into null. time is in seconds,
     * so 60 becomes 60000 ms before formatting.
     */
    private News praseNewsData(String newsData){
        try {
            News si = new News();
            JSONObject jobj=new JSONObject(newsData);
            JSONArray bannerJsonArray = jobj.getJSONArray("banner");
            ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
            for(int i=0;i<bannerJsonArray.length();i++){
                JSONObject jitem = (JSONObject)bannerJsonArray.get(i);
                ImageItem banner = new ImageItem();
                banner.href = (String)jitem.get("href");
                banner.imgUrl = (String)jitem.get("imgUrl");
                banner.type = (Integer)jitem.get("type");
                imageItems.add(banner);
            }
            si.bannerList = imageItems;

            ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            JSONArray newsJsonArray = jobj.getJSONArray("news");
            for(int i=0;i<newsJsonArray.length();i++){
                JSONObject jitem = (JSONObject)newsJsonArray.get(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", (String)jitem.get("title"));
                map.put("href", (String)jitem.get("href"));
                Long time = Long.valueOf(jitem.get("time").toString())*1000;
                map.put("time",TimeUtil.getCurrentTime(time));
                // status "1" maps to news_new and "2" to news_hot, while any other value maps to
                // news_kb; without status the row map has no img key.
                if(jitem.has("status")) {
                    String status = (String) jitem.get("status");
                    if ("1".equals(status)) {
                        map.put("img", R.drawable.news_new);
                    } else if ("2".equals(status)) {
                        map.put("img", R.drawable.news_hot);
                    } else {
                        map.put("img", R.drawable.news_kb);
                    }
                }
                list.add(map);
            }
            si.newsData = list;
            return si;
        }catch (JSONException e){
            Log.i("NewsDelegate",e.getMessage());
            return null;
        }
    }

    public static Object getNewsDelegate(){
        if(newsDelegate==null){
            newsDelegate = new NewsDelegate();
        }
        return newsDelegate;
    }

    /**
     * Posts createNewsView to the UI thread, where views must be built, so the caller's thread
     * does not matter.
     */
    private void createView(final String newsData,final float width,final float height,final float posX ,final float posY,final float scale){
        MainActivity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createNewsView(width,height, posX, posY,scale,newsData);
            }
        });
    }

    /**
     * Posts delNewsView to the UI thread in the same way.
     */
    private void deleteView(){
        MainActivity.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delNewsView();
            }
        });
    }

    public static native String getNewsData();
    public static native void newsLinkSkip(String href);

    /**
     * Design sizes in pixels at scale 1. Every use multiplies by scale except
     * BANNER_DOTS_TOP_MARGIN.
     */
    private static final int REFRESH_MARGIN_LEFT = 0;
    private static final int REFRESH_MARGIN_RIGHT = 0;
    private static final int REFRESH_MARGIN_TOP = 0;
    private static final int BANNER_IMG_LEFT = 0;
    private static final int BANNER_IMG_RIGHT = 0;
    private static final int BANNER_IMG_TOP = 0;
    private static final int BANNER_IMG_BOTTOM = 0;
    private static final int BANNER_DOTS_TOP_MARGIN = 50;
    private static final int LIST_HEAD_HEIGHT = 297;
}
