/*
 * Shows one product's detail screen: onCreate reads the product id and type from the intent and
 * posts them to the detail URL, and setInfo fills the image pager, price, rating, collect count,
 * promotions and guess-like items from the JSON reply. Three tabs switch between this scroll view,
 * a web page for the same product and a paged comment list loaded by comment type through
 * initCommentData. The product bean built in setInfo is handed to the buy, ask, map and share
 * actions, so those carry full data only after a detail reply has arrived. Collect and share post
 * back to the server and update the view locally.
 */
package com.elrera.haguang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.AppSession;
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
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.frame.widget.viewpagerindicator.CirclePageIndicator;
import com.elrera.frame.widget.viewpagerindicator.PageIndicator;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P10Adapter;
import com.elrera.haguang.bean.P10Product;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.util.ArrayList;
import java.util.List;

public class P10Detail extends BaseActivity {
	@ViewInject(id = R.id.detailScroll)
	ScrollView scrollView;

	@ViewInject(id = R.id.p10_promo_img1)
	ImageView proImg1;

	@ViewInject(id = R.id.p10_promo_img2)
	ImageView proImg2;

	@ViewInject(id = R.id.p10_love_img1)
	ImageView loveImg1;

	@ViewInject(id = R.id.p10_love_img2)
	ImageView loveImg2;

	@ViewInject(id = R.id.p10_name_text)
	TextView nameText;
	@ViewInject(id = R.id.p10_ratingBar2)
	RatingBar ratinBar;
	@ViewInject(id = R.id.p10_rating_text)
	TextView ratinText;
	/**
	 * Both the heart image and the count text run doCollect, so tapping either toggles the collect
	 * state.
	 */
	@ViewInject(click = "doCollect", id = R.id.p10_love_img)
	ImageView collectImg;
	@ViewInject(click = "doCollect", id = R.id.p10_collect_count)
	TextView collectCountText;
	@ViewInject(id = R.id.p10_buy_count)
	TextView buyCountText;
	@ViewInject(id = R.id.p10_price_text)
	TextView priceText;
	@ViewInject(id = R.id.p10_fanli_title)
	TextView fanliTitle;
	@ViewInject(id = R.id.p10_fanli_price)
	TextView fanliText;
	@ViewInject(id = R.id.p10_stock_price)
	TextView stockText;
	@ViewInject(id = R.id.p10_pro_layout1)
	LinearLayout promoLayout1;
	@ViewInject(id = R.id.p10_pro_layout2)
	LinearLayout promoLayout2;
	@ViewInject(id = R.id.loveMainLayout)
	LinearLayout loveMainLayout;
	@ViewInject(id = R.id.promotionMainLayout)
	LinearLayout promoMainLayout;
	@ViewInject(id = R.id.p10_love_layout1)
	RelativeLayout loveLayout1;
	@ViewInject(id = R.id.p10_love_layout2)
	RelativeLayout loveLayout2;
	@ViewInject(id = R.id.love_pro_text1)
	TextView loveTxt1;
	@ViewInject(id = R.id.love_pro_text2)
	TextView loveTxt2;
	@ViewInject(click = "toSpecialPackage", id = R.id.textView_taozhuang)
	TextView textView_taozhuang;
	/**
	 * Each tab's layout and its label both route to clickOrder, which maps them to the same tab
	 * index.
	 */
	@ViewInject(click = "clickOrder", id = R.id.p09_layout_comment)
	RelativeLayout commentlayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_comment)
	TextView commentTv;
	@ViewInject(id = R.id.p09_bottom_comment)
	TextView commentLineTv;

	@ViewInject(click = "clickOrder", id = R.id.p09_layout_price)
	RelativeLayout pricelayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_price)
	TextView priceTv;
	@ViewInject(id = R.id.p09_bottom_price)
	TextView priceLineTv;

	@ViewInject(click = "clickOrder", id = R.id.p09_layout_sale)
	RelativeLayout salelayout;
	@ViewInject(click = "clickOrder", id = R.id.p09_sale)
	TextView saleTv;
	@ViewInject(id = R.id.p09_bottom_sale)
	TextView saleLineTv;

	/**
	 * The cart and map button layouts are made visible in onCreate only when the product type is
	 * "2".
	 */
	@ViewInject(id = R.id.p10_cart_btn_layout)
	LinearLayout cartBtnLayout;

	@ViewInject(id = R.id.p10_map_btn_layout)
	LinearLayout mapBtnLayout;

	@ViewInject(click = "toBuyNow",id = R.id.p10_buy_btn)
	Button buyBtn;
	@ViewInject(click = "toMap",id = R.id.p10_map_btn)
	Button mapBtn;

	@ViewInject(click = "toAddCart", id = R.id.p10_cart_btn)
	Button cartBtn;

	@ViewInject(click = "doShare", id = R.id.p10_share_btn)
	Button shareBtn;

	@ViewInject(id = R.id.webView)
	WebView webView;
	private FinalBitmap fb;
	/**
	 * Id of the product on screen; a guess-like click replaces it and reloads, so later collect,
	 * share, map and package calls use the new id.
	 */
	private String proId;
	private String proType;

	private String loveProId1;
	private String loveProId2;

	@ViewInject(id = R.id.bottomLayout)
	LinearLayout bottomLayout;
	
	/**
	 * Local copy of the collect count, set from collectNum in each detail reply and moved by one
	 * on each collect reply.
	 */
	private int zanCount;
	private PageIndicator mIndicator;
	/**
	 * Selected tab index: 0 main details, 1 web page, 2 comments; starting at 0 means the main tab
	 * counts as already shown.
	 */
	private int currentOrder = 0;

	@ViewInject(id = R.id.commentLayout)
	LinearLayout commentLayout;

	@ViewInject(click = "clickCommentTitle", id = R.id.goodComment)
	TextView goodComment;

	@ViewInject(id = R.id.listView)
	PullToRefreshListView commentList;

	@ViewInject(click = "clickCommentTitle", id = R.id.midComment)
	TextView midComment;

	@ViewInject(click = "clickCommentTitle", id = R.id.badComment)
	TextView badComment;

	/**
	 * Comment filter sent as commType: 0 good, 1 middle, 2 bad, matching the cases in
	 * clickCommentTitle.
	 */
	private int currentComment = 0;
	/**
	 * Backing list shared with the comment adapter; cleared on a first-page load and appended to
	 * on load-more.
	 */
	List<JSONObject> listData = new ArrayList<JSONObject>();
	/**
	 * Page number sent with each comment request, reset to 1 for every fresh load.
	 */
	private int page = 1;

	private P10Adapter adapter;

	/**
	 * One ImageView per entry in urls, built by initViewpager; the pager adapter takes its pages
	 * from here by position.
	 */
	private List<ImageView> imageList = new ArrayList<ImageView>();

	private List<String> urls = new ArrayList<String>();

	private boolean isFirst = true;

	/**
	 * Filled by setInfo and handed to the buy screens and the share content; its type is set from
	 * the intent before the first request.
	 */
	private P10Product product = new P10Product();
	
    /**
     * Share controller, created in onCreate before initData so that setInfo can attach share
     * content when the reply arrives.
     */
    private UMSocialService mController;

	private AutoScrollViewPager scrollPager;

	/**
	 * Opens the package list for the current product id.
	 */
	public void toSpecialPackage(View view) {
		startActivity(P19SpecialPackagesActivity.class, 
				new String[]{"productId"}, new Object[]{proId});		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p10_detail);
		fb = FinalBitmap.create(this);
		proId = getIntent().getStringExtra("proId");
		// An int extra named proType wins and is turned into text, so 2 becomes "2"; otherwise the
		// string extra named protype is used, which can be null.
		proType = getIntent().hasExtra("proType") ? getIntent().getIntExtra("proType", 1) + "" : getIntent().getStringExtra("protype");
		// Type "2" is the only value that shows the cart and map buttons.
		if (proType != null && proType.equals("2")) {
			cartBtnLayout.setVisibility(View.VISIBLE);
			mapBtnLayout.setVisibility(View.VISIBLE);
		}
		// The type is set before initData because the detail request sends product.getType().
		if (StringUtil.isNotEmpty(proType)) {
			product.setType(proType);
		}

		// The right-hand action opens the ask screen only when requestLogin returns false.
		initWithRight("商品详情", "咨询", new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!requestLogin()) {
					startActivity(P17Ask.class, new String[] { "proId",
							"proType" }, new Object[] { proId,
							product.getType() });
				}
			}
		});
		setWebView();
		setCommentList();
		
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		
		//参数1为当前Activity,参数2在微信中注册的appID，参数3为开发者密钥    
		String appID = getResources().getString(R.string.wx_appid); 
		String appSecret = getResources().getString(R.string.wx_appSecret); 
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appID,appSecret);    
		// setToCircle targets the WeChat moments channel, and the platform list is limited to that
		// single entry.
		wxCircleHandler.setToCircle(true);    
		wxCircleHandler.addToSocialSDK();    
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE);
		// initData runs after the web view, comment list and share controller are set up, since
		// its reply handler uses them.
		initData();
		
		showFanli(fanliTitle,fanliText);
		
	}
	
	 /**
	  * Passes results to the share SDK's SSO handler for this request code so a sign-in it started
	  * can finish; codes with no handler are ignored.
	  */
	 @Override    
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {     
			super.onActivityResult(requestCode, resultCode, data);     
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);     
			if(ssoHandler != null){        
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);    
		      }
	}

	/**
	 * Sets up the comment list for both pull directions with custom bottom labels; pull down
	 * reloads page 1 and pull up asks for the next page.
	 */
	private void setCommentList() {
		adapter = new P10Adapter(this, listData);
		commentList.setAdapter(adapter);
		commentList.setMode(PullToRefreshBase.Mode.BOTH);
		commentList.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		commentList.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		commentList.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));
		commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				initCommentData(false, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request, so after page 1 a pull up asks for page
				// 2 and appends its rows.
				page++;
				initCommentData(false, true);
			}
		});
	}

	/**
	 * Loads the detail for proId and hands a successful reply to setInfo; a reply flagged as
	 * failed only shows its message and keeps the screen, while an unparsable reply or a network
	 * failure closes it.
	 */
	private void initData() {
		// When offline, the screen closes and no request is sent.
		if (!HttpUtil.isNetworkConnected(this)) {
			DialogUtil.showToast(P10Detail.this,getString(R.string.common_internet_message));
			finish();
			return;
		}
		DialogUtil.showLoading(this);
		AjaxParams params = new AjaxParams();
		params.put("id", proId);
		params.put("userId", AppSession.USER_ID);
		params.put("type", product.getType());
		FinalHttp fh = new FinalHttp();
		fh.post(Const.PRODETAIL_URL, params, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				System.out.println(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						setInfo(obj);
					} else {
						DialogUtil.showToast(P10Detail.this, obj.getString("message"));
					}
				} else {
					DialogUtil.showToast(P10Detail.this, getString(R.string.common_jsonnull_message));
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P10Detail.this, getString(R.string.common_jsonnull_message));
				finish();
			}
		});
	}

	/**
	 * Loads one page of comments of type currentComment; showDialog is true for tab and filter
	 * switches, which check the network and show a loader, while pull gestures rely on the list's
	 * own indicator.
	 */
	private void initCommentData(boolean showDialog, final boolean isLoadMore) {
		// A fresh load starts from page 1 whatever page was reached before.
		if (!isLoadMore)
			page = 1;
		if (showDialog) {
			if (!HttpUtil.isNetworkConnected(this)) {
				DialogUtil.showToast(P10Detail.this,getString(R.string.common_internet_message));
				return;
			}
			DialogUtil.showLoading(this);
		}
		AjaxParams params = new AjaxParams();
		params.put("productId", proId);
		params.put("commType", currentComment + "");
		params.put("page", page + "");
		params.put("rows", Const.ROWS + "");
		FinalHttp fh = new FinalHttp();
		fh.post(Const.PROCOMMENT_URL, params, new AjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj = JSON.parseObject(t);
				System.out.println(t);
				if (obj != null) {
					if (StringUtil.isYes(obj.getString("success"))) {
						// The three filter labels take their counts from every successful reply,
						// whichever filter was asked for.
						goodComment.setText("好评(" + obj.getString("niceComNum") + ")");
						midComment.setText("中评(" + obj.getString("commonComNum") + ")");
						badComment.setText("差评(" + obj.getString("badComNum") + ")");
						JSONArray commentArr = obj.getJSONObject("commentList").getJSONArray("info");
						// Only a fresh load drops earlier rows; a load-more keeps them and appends
						// the new ones.
						if (!isLoadMore) {
							listData.clear();
						}

						if (commentArr != null && commentArr.size() > 0) {
							for (int i = 0; i < commentArr.size(); i++) {
								JSONObject commentObj = commentArr.getJSONObject(i);
								listData.add(commentObj);
							}
						}
						adapter.setData(listData);
						// onRefreshComplete is called on each reply path so the pull indicator
						// stops spinning whether the request worked or not.
						commentList.onRefreshComplete();
						// A page shorter than the Const.ROWS rows asked for is taken as the last
						// page, so pulling up is turned off until the next refresh.
						if (commentArr != null && commentArr.size() >= Const.ROWS) {
							commentList.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							// For instance, with ROWS at 10 a reply of 7 rows lands here, and so
							// does an empty or missing array.
							commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						if (StringUtil.isNotEmpty(obj.getString("message"))) {
							DialogUtil.showToast(P10Detail.this, obj.getString("message"));
						}
						commentList.onRefreshComplete();
					}
				} else {
					DialogUtil.showToast(P10Detail.this, getString(R.string.common_jsonnull_message));
					commentList.onRefreshComplete();
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P10Detail.this, getString(R.string.common_jsonnull_message));
				commentList.onRefreshComplete();
				finish();
			}
		});
	}

	/**
	 * Pager adapter over imageList: instantiateItem returns the ImageView itself as the page key,
	 * which is why isViewFromObject compares by identity.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// initViewpager can clear imageList while the pager still holds old pages, so removal
			// happens only for positions that still exist.
			if (imageList.size() > position) {
				container.removeView(imageList.get(position));
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = imageList.get(position);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(params);
			// Images load through FinalBitmap when a page is built; a position beyond urls keeps
			// only the white background.
			if (position < urls.size()) {
				fb.display(iv, urls.get(position));
			}
			iv.requestFocus();
			container.addView(iv);
			return iv;
		}
	};

	/**
	 * Applies a successful detail reply: refills the image urls and pager, copies fields into
	 * product, fills the labels, shows at most two promotion and two guess-like entries, then
	 * stores product and rebuilds the share content.
	 */
	private void setInfo(JSONObject obj) {
		// Urls are cleared first so a reload for another product does not keep the old images.
		urls.clear();
		JSONArray imgsArr = obj.getJSONArray("urlList");
		if (imgsArr != null && imgsArr.size() > 0) {
			for (int i = 0; i < imgsArr.size(); i++) {
				String url = imgsArr.getJSONObject(i).getString("url");
				urls.add(url);
			}
		}
		// The pager is rebuilt only after urls is filled because it creates one view per url.
		initViewpager();
		int collectflag = obj.getInteger("collectflag");
		if (collectflag == 0) {// 没有收藏
			collectImg.setImageResource(R.drawable.love);
		} else {
			collectImg.setImageResource(R.drawable.love_hover);
		}
		product.setId(obj.getString("id"));
		product.setBuyNum(obj.getString("buyNum"));
		product.setName(obj.getString("name"));
		// A price without a decimal point gets ".00" added, so "12" becomes "12.00", while "12.5"
		// is kept as sent.
		if(obj.getString("price").contains(".")){
			product.setPrice(obj.getString("price"));
		}else{
			product.setPrice(obj.getString("price").trim()+".00");
		}
		product.setRebatePrice(obj.getString("rebatePrice"));
		product.setExtend1year(obj.getString("extend1year"));
		product.setExtend2year(obj.getString("extend2year"));
		// The first image becomes the product's url, which the share image uses.
		if (urls.size() > 0) {
			product.setUrl(urls.get(0));
		}

		nameText.setText(obj.getString("name"));
		// The bar gets the whole-number part, so a score of 4.7 shows 4 stars while the text next
		// to it shows 4.7.
		ratinBar.setRating(obj.getDouble("score").intValue());
		ratinText.setText(obj.getString("score"));
		zanCount = obj.getIntValue("collectNum");
		collectCountText.setText(zanCount + "");
		priceText.setText(product.getPrice().toString());
		fanliText.setText(obj.getString("rebatePrice")
				.toString());
		stockText.setText(obj.getString("inventory"));

		JSONArray promotionArr = obj.getJSONArray("promotionList");

		if (promotionArr != null && promotionArr.size() > 0) {
			promoMainLayout.setVisibility(View.VISIBLE);
			// The package label shows the total promotion count, so 3 promotions give 共3款>, though
			// only the first two images are displayed.
			textView_taozhuang.setText("共"+promotionArr.size()
					+"款>");
			// With one promotion the second slot is hidden; entries past the second are not shown
			// at all.
			if (promotionArr.size() == 1) {
				promoLayout2.setVisibility(View.GONE);
			}
			for (int i = 0; i < promotionArr.size(); i++) {
				String url = promotionArr.getJSONObject(i).getString(
						"promotion_URL");
				if (i == 0) {
					fb.display(proImg1, url);
				} else if (i == 1) {
					fb.display(proImg2, url);
				}
			}
		} else {
			promoMainLayout.setVisibility(View.GONE);
		}

		JSONArray loveArr = obj.getJSONArray("guessLikeList");

		if (loveArr != null && loveArr.size() > 0) {
			loveMainLayout.setVisibility(View.VISIBLE);
			if (loveArr.size() == 1) {
				loveLayout2.setVisibility(View.GONE);
			}
			for (int i = 0; i < loveArr.size(); i++) {
				JSONObject loveObj = loveArr.getJSONObject(i);
				String url = loveObj.getString("product_imageURL");

				if (i == 0) {
					fb.display(loveImg1, url);
					loveTxt1.setText(loveObj.getString("product_title"));
					loveProId1 = loveObj.getString("product_id");
					// A click reuses this screen: proId is replaced and initData reloads it,
					// rather than opening a new activity; the listener reads loveProId1 at click
					// time.
					loveLayout1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							proId = loveProId1;
							initData();
						}
					});

				} else if (i == 1) {
					fb.display(loveImg2, url);
					loveTxt2.setText(loveObj.getString("product_title"));
					loveProId2 = loveObj.getString("product_id");
					loveLayout2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							proId = loveProId2;
							initData();
						}
					});
				}
			}
		} else {
			loveMainLayout.setVisibility(View.GONE);
		}

		// The product is stored in a static field on Const, so it stays reachable after this
		// screen is gone.
		Const.COMMON_PRODUCT = product;
		
		
		// Share content is rebuilt on each reply so it follows the product currently shown,
		// including after a guess-like reload.
		CircleShareContent weixinContent = new CircleShareContent();
		weixinContent.setShareContent(product.getName());
		weixinContent.setTitle(product.getName());
		weixinContent.setTargetUrl(getResources().getString(R.string.share_target_url));
		UMImage imge = new UMImage(this, product.getUrl());
		weixinContent.setShareImage(imge);
	    mController.setShareMedia(weixinContent);
	}

	/**
	 * Enables JavaScript, a wide viewport and zoom for the detail web page, and keeps the loading
	 * dialog up from page start to page finish.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				DialogUtil.showLoading(P10Detail.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				DialogUtil.dismissLoading();
			}
		});
	}

	/**
	 * Rebuilds the auto-scrolling image pager, advancing every 5000 ms: the adapter is set and
	 * scrolling started before the views are added, then notifyDataSetChanged tells the pager and
	 * the circle indicator about the new count.
	 */
	private void initViewpager() {
		imageList.clear();
		scrollPager = (AutoScrollViewPager) findViewById(R.id.p10_view_pager);
		scrollPager.setAdapter(pagerAdapter);
		scrollPager.setInterval(5000);
		scrollPager.startAutoScroll();
		for (int i = 0; i < urls.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundColor(getResources().getColor(R.color.white));
			imageList.add(iv);
		}
		pagerAdapter.notifyDataSetChanged();
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(scrollPager);
		mIndicator.notifyDataSetChanged();
		// 模拟一次按下和抬起的触摸事件
		long downTime = SystemClock.uptimeMillis();
		// Both events share one down time and the point x 100, y 250, and are fed straight to the
		// pager's onTouchEvent.
		MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100f, 250, 0);
		MotionEvent upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100f,	250, 0);
		scrollPager.onTouchEvent(downEvent);
		scrollPager.onTouchEvent(upEvent);
		// MotionEvent.obtain takes events from a pool, so both are recycled once used.
		downEvent.recycle();
		upEvent.recycle();
	}

	/**
	 * Comment ids map to index 0, price ids to 1 and sale ids to 2; any other id, or a null view,
	 * does nothing.
	 */
	public void clickOrder(View view) {

		if (view != null) {
			switch (view.getId()) {
			case R.id.p09_layout_comment:
				doClick(0);
				break;
			case R.id.p09_comment:
				doClick(0);
				break;
			case R.id.p09_layout_price:
				doClick(1);
				break;
			case R.id.p09_price:
				doClick(1);
				break;
			case R.id.p09_layout_sale:
				doClick(2);
				break;
			case R.id.p09_sale:
				doClick(2);
				break;
			}
		}

	}

	/**
	 * Selecting the current index returns early, so tapping the active tab neither reloads nor
	 * changes colors. Index 0 shows the main view and reloads details through initMain, 1 loads
	 * the web page, 2 loads comments; the bottom bar is shown only on 0.
	 */
	private void doClick(int i) {
		switch (i) {
		case 0:
			if (i == currentOrder) {
				return;
			}
			// setAllGray clears every tab before the chosen one is marked red, so one tab stays
			// highlighted.
			setAllGray();
			commentTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
			commentLineTv.setVisibility(View.VISIBLE);
			currentOrder = i;
			initMain();
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			if (i == currentOrder)
				return;
			setAllGray();
			priceTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
			priceLineTv.setVisibility(View.VISIBLE);
			currentOrder = i;
			initWeb();
			bottomLayout.setVisibility(View.GONE);
			break;
		case 2:
			if (i == currentOrder)
				return;
			setAllGray();
			saleTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
			saleLineTv.setVisibility(View.VISIBLE);
			currentOrder = i;
			initComment();
			bottomLayout.setVisibility(View.GONE);
			break;
		}
		
		
	}

	private void setAllGray() {
		commentTv.setTextColor(getResources().getColor(R.color.main_gray));
		priceTv.setTextColor(getResources().getColor(R.color.main_gray));
		saleTv.setTextColor(getResources().getColor(R.color.main_gray));
		commentLineTv.setVisibility(View.GONE);
		priceLineTv.setVisibility(View.GONE);
		saleLineTv.setVisibility(View.GONE);
	}
	
	
	
	/**
	 * Tapping the active filter does nothing; otherwise the index is stored, the chosen label
	 * turns green and page 1 of that type is loaded with a dialog.
	 */
	public void clickCommentTitle(View view) {
		switch (view.getId()) {
		case R.id.goodComment:
			if (currentComment == 0)
				return;
			currentComment = 0;
			goodComment.setTextColor(getResources().getColor(R.color.p10_text_green));
			midComment.setTextColor(getResources().getColor(R.color.main_gray));
			badComment.setTextColor(getResources().getColor(R.color.main_gray));
			initCommentData(true, false);
			break;
		case R.id.midComment:
			if (currentComment == 1)
				return;
			currentComment = 1;
			goodComment.setTextColor(getResources().getColor(R.color.main_gray));
			midComment.setTextColor(getResources().getColor(R.color.p10_text_green));
			badComment.setTextColor(getResources().getColor(R.color.main_gray));
			initCommentData(true, false);
			break;
		case R.id.badComment:
			if (currentComment == 2)
				return;
			currentComment = 2;
			goodComment.setTextColor(getResources().getColor(R.color.main_gray));
			midComment.setTextColor(getResources().getColor(R.color.main_gray));
			badComment.setTextColor(getResources().getColor(R.color.p10_text_green));
			initCommentData(true, false);
			break;
		}
	}
	
	
	/**
	 * Main tab: each switch back requests the product detail again, which also rebuilds the pager
	 * and the share content.
	 */
	private void initMain() {
		scrollView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		initData();
	}
	
	private void initWeb() {
		scrollView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		commentLayout.setVisibility(View.GONE);
		// The url carries the product id from the last detail reply and its type, so id 5 and type
		// 2 give ?id=5&type=2 after PROWEBVIEW_URL.
		webView.loadUrl(Const.PROWEBVIEW_URL + "?id=" + product.getId() + "&type=" + product.getType());
	}
	
	/**
	 * Comment tab: shows the list and loads page 1 of the current filter with a dialog.
	 */
	private void initComment() {
		commentLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		commentList.setVisibility(View.VISIBLE);
		initCommentData(true, false);
	}

	public void toMap(View view) {
		startActivity(P15Map.class, new String[]{"goodId","goodType"}, new Object[]{proId, product.getType()});
	}
	
	/**
	 * Buy now and add to cart open the same screen with the whole product bean; only the isBuyNow
	 * flag differs.
	 */
	public void toBuyNow(View view) {
		if (!requestLogin()) {
			startActivity(P11_14BuyActivity.class, new String[]{"isBuyNow","product"}, new Object[]{true,product});
		}
	}

	public void toAddCart(View view) {
		if (!requestLogin()) {
			startActivity(P11_14BuyActivity.class, new String[]{"isBuyNow","product"}, new Object[]{false,product});
		}
	}

	/**
	 * Toggles the collect state on the server: result 1 means now collected and -1 means removed,
	 * and the heart and local count follow; any other result leaves the view as it was.
	 */
	public void doCollect(View view) {
		if (!requestLogin()) {
			// As in initData, going offline closes the screen and sends no collect request.
			if(!HttpUtil.isNetworkConnected(P10Detail.this)) {
				DialogUtil.showToast(P10Detail.this,
						getString(R.string.common_internet_message));
				finish();
				return;
			}
			DialogUtil.showLoading(this);
			AjaxParams params = new AjaxParams();
			params.put("userId",AppSession.USER_ID);
			params.put("goodsid", proId);
			params.put("goodsType", product.getType());

			FinalHttp fh = new FinalHttp();
			fh.post(Const.COLLECT_URL, params, new AjaxCallBack<String>(
					P10Detail.this) {
				@Override
				public void onSuccess(String t) {
					DialogUtil.dismissLoading();
					JSONObject obj = JSON.parseObject(t);
					System.out.println(t);
					if (obj != null) {
						if (StringUtil.isYes(obj.getString("success"))) {
							int resultCode = obj.getInteger("result");
							if (resultCode == 1) {
								collectImg
										.setImageResource(R.drawable.love_hover);
								zanCount++;
								collectCountText.setText(zanCount + "");
							} else if (resultCode == -1) {
								collectImg.setImageResource(R.drawable.love);
								zanCount--;
								collectCountText.setText(zanCount + "");
							}
						} else {
							DialogUtil.showToast(P10Detail.this, obj.getString("message"));
						}
					} else {
						DialogUtil.showToast(P10Detail.this,
								getString(R.string.common_jsonnull_message));
						finish();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					DialogUtil.dismissLoading();
					DialogUtil.showToast(P10Detail.this,
							getString(R.string.common_jsonnull_message));
					finish();
				}
			});
		}
	}

	/**
	 * Opens the share panel after the login check; a finished share with status 200 is reported by
	 * afterShare, and other statuses are ignored.
	 */
	public void doShare(View view) {
		
		if (!requestLogin()) {
			// 参数2在分享完成时被告知，分享记录随后发给服务器
			mController.openShare(this, new SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int status) {
					if (status == 200) {
						afterShare();
					}
				}
			});
		}
	
	}

	/**
	 * Reports a finished share with the user, product id and type; no loading dialog is shown, and
	 * a toast appears only when the reply parses and is flagged as failed.
	 */
	private void afterShare() {
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("goodsid", proId);
		params.put("goodsType", product.getType());
		FinalHttp fh = new FinalHttp();
		fh.post(Const.AFTER_SHARE_URL, params, new AjaxCallBack<String>(P10Detail.this) {
			@Override
			public void onSuccess(String t) {
				JSONObject obj = JSON.parseObject(t);
				if (obj != null && !StringUtil.isYes(obj.getString("success"))) {
					DialogUtil.showToast(P10Detail.this, obj.getString("message"));
				}
			}
		});
	}

}
