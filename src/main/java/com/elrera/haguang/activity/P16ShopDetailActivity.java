/*
 * Displays one store's details, an auto-scrolling photo carousel and a reservation entry point.
 * onCreate reads the store id, goodId and goodType from the intent and posts them in initData. A
 * successful reply goes to setInfo, which rebuilds urls, builds the carousel on the first call
 * only, and fills the text views. The reserve button opens a date-time dialog pinned to the bottom
 * at full screen width. The phone icon places a call to the number shown in textView_photo.
 */
package com.elrera.haguang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalBitmap;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.autoViewpager.AutoScrollViewPager;
import com.elrera.frame.widget.viewpagerindicator.CirclePageIndicator;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P16Adapter;
import com.elrera.haguang.timeData.DateTimePickerDialog;
import com.elrera.haguang.timeData.SelectBirthday;

import java.util.ArrayList;
import java.util.List;

public class P16ShopDetailActivity extends BaseActivity {
    @ViewInject(id = R.id.textView_shapname)
    TextView textView_shapname;
    @ViewInject(id = R.id.textView_time)
    TextView textView_time;
    @ViewInject(id = R.id.textView_distance)
    TextView textView_distance;
    @ViewInject(id = R.id.textView_stock)
    TextView textView_stock;
    @ViewInject(id = R.id.textView_address)
    TextView textView_address;
    /**
     * The click attribute names doCall as a string, so renaming that method means updating this
     * annotation too.
     */
    @ViewInject(id = R.id.imageView_phone, click = "doCall")
    ImageView imageView_phone;
    @ViewInject(id = R.id.textView_photo)
    TextView textView_photo;
    @ViewInject(id = R.id.viewFlipper_image)
    ViewPager viewFlipper_image;
    /**
     * Routed by name to clicks, which dispatches on the view id.
     */
    @ViewInject(id = R.id.button_reserve, click = "clicks")
    Button button_reserve;
    @ViewInject(id = R.id.layout_page)
    LinearLayout layout_page;

    List<String> imagesBeans;
    P16Adapter adapter;
    private FinalBitmap fb;
    private SelectBirthday birth;
    private String id, goodId, goodType;

    private AutoScrollViewPager scrollPager;
    private CirclePageIndicator mIndicator;

    /**
     * One ImageView per URL, index-aligned with urls. pagerAdapter reports its size as the page
     * count.
     */
    private List<ImageView> imageList = new ArrayList<ImageView>();
    // 图片的url
    private List<String> urls = new ArrayList<String>();
    private List<String> adids = new ArrayList<String>();
    /**
     * Lets only the first setInfo call build the pager. imageList is never resized afterwards, so
     * the page count follows the first image list received.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p16_shop_detail);

        initTitle("门店详情");

        id = getIntent().getStringExtra("id");
        goodId = getIntent().getStringExtra("goodId");
        goodType = getIntent().getStringExtra("goodType");
        // Loads each carousel URL into its ImageView when the page is instantiated.
        fb = FinalBitmap.create(this);
        initData();
    }


    public void clicks(View view) {
        switch (view.getId()) {
            case R.id.button_reserve:
                showDialog();
                break;
            default:
                break;
        }
    }

    public void showDialog() {// 日期弹框
        // The current time is the dialog's starting value. The store id, goodId and goodType are
        // handed over with it. The listener registered below has an empty body.
        final DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis(), id, goodId, goodType);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            public void OnDateTimeSet(AlertDialog dialog, long date) {

            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Width and position are applied after show(), once the dialog's window is set up, so the
        // full-width override is set on the shown window.
        dialog.show();
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Full display width with x at 0 makes the bottom-gravity dialog span edge to edge.
        params.width = display.getWidth();
        params.x = 0;
        dialog.getWindow().setAttributes(params);
    }


    private void initData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            DialogUtil.showToast(this, getString(R.string.common_internet_message));
            return;
        }
        DialogUtil.showLoading(this);
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("goodsid", goodId);
        // The goods id and type go with the store id. The stock value that setInfo shows comes
        // from this same response.
        params.put("goodstype", goodType);

        fh.post(Const.STORE_INFO_URL, params, new AjaxCallBack<String>(this) {
            @Override
            public void onSuccess(String t) {
                DialogUtil.dismissLoading();
                JSONObject obj = JSON.parseObject(t);
                System.out.println(t);
                if (obj != null) {
                    if (StringUtil.isYes(obj.getString("success"))) {
                        setInfo(obj);
                    } else {
                        DialogUtil.showToast(P16ShopDetailActivity.this, obj.getString("message"));
                    }
                } else {
                    DialogUtil.showToast(P16ShopDetailActivity.this, P16ShopDetailActivity.this.getString(R.string.common_jsonnull_message));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                DialogUtil.dismissLoading();
                DialogUtil.showToast(P16ShopDetailActivity.this, P16ShopDetailActivity.this.getString(R.string.common_jsonnull_message));
            }
        });
    }

    /**
     * Reads the url field of each imgList entry into urls. A missing or empty imgList leaves urls
     * empty, so the first call builds a carousel with zero pages.
     */
    private void setInfo(JSONObject obj) {
        urls.clear();
        JSONArray imgsArr = obj.getJSONArray("imgList");
        if (imgsArr != null && imgsArr.size() > 0) {
            for (int i = 0; i< imgsArr.size(); i++){
                String url = imgsArr.getJSONObject(i).getString("url");
                urls.add(url);
            }
        }

        if (isFirst) {
            initViewpager();
            isFirst = false;
        }

        textView_shapname.setText(obj.getString("name"));
        textView_time.setText(obj.getString("openTime"));
        // Distance is a fixed text, not computed from any location.
        textView_distance.setText("110米");
        textView_stock.setText("剩余库存：" + obj.getString("store"));
        textView_address.setText(obj.getString("address"));
        // This view holds the phone number that doCall reads back to dial.
        textView_photo.setText(obj.getString("tel"));
    }

    /**
     * Builds a tel: URI from whatever text textView_photo currently shows. ACTION_CALL places the
     * call directly rather than opening the dialer, which needs the CALL_PHONE permission.
     */
    public void doCall(View view) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + textView_photo.getText()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Must run after setInfo has filled urls, because it creates exactly one ImageView per URL.
     * notifyDataSetChanged then lets the adapter see the new count.
     */
    private void initViewpager() {
        scrollPager = (AutoScrollViewPager) findViewById(R.id.timeScroll);
        scrollPager.setAdapter(pagerAdapter);
        // 自动播放图片滚动
        scrollPager.setInterval(5 * 1000);
        scrollPager.startAutoScroll();

        for (int i = 0; i < urls.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            imageList.add(iv);
        }
        pagerAdapter.notifyDataSetChanged();
        // 下面的小圆点
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));
        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setPageColor(getResources().getColor(R.color.transparent));
        mIndicator.setViewPager(scrollPager);

        // A synthetic down/up pair at (100, 200) is passed straight to the pager's onTouchEvent
        // right after setup. Both events come from MotionEvent.obtain and are returned with
        // recycle once used.
        long downTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
                MotionEvent.ACTION_DOWN, 100, 200, 0);
        long upTime = SystemClock.uptimeMillis();
        MotionEvent upEvent = MotionEvent.obtain(downTime, upTime,
                MotionEvent.ACTION_UP, 100, 200, 0);

        scrollPager.onTouchEvent(downEvent);
        scrollPager.onTouchEvent(upEvent);

        downEvent.recycle();
        upEvent.recycle();
    }

    /**
     * Pages are the prebuilt views in imageList. instantiateItem attaches the view at that
     * position and starts its image load; destroyItem detaches the same view. Because the view
     * itself is returned as the page key, isViewFromObject is an identity check.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = imageList.get(position);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(params);
            fb.display(iv, urls.get(position));
            iv.requestFocus();
            container.addView(iv);
            return iv;
        }
    };

}
