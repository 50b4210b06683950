/*
 * Shows a product list that the server sends a page at a time. The list is filtered by a type id
 * and an optional product name from the intent, and sorted by one of four tabs. Tab taps go
 * through clickOrder to doClick, which restyles the tabs, updates currentOrder, upOrDown and page,
 * and calls initData. Pull-down and pull-up gestures change page and also call initData. Each
 * request reads those three fields. On success it replaces or appends listData, passes it to the
 * adapter and turns pull-up on or off based on the row count.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase.Mode;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshBase.OnRefreshListener2;
import com.elrera.frame.widget.pullToRefresh.PullToRefreshListView;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P09Adapter;

import java.util.ArrayList;
import java.util.List;

public class P09Prolist extends BaseActivity {
	@ViewInject(id=R.id.p09_layout_comment,click="clickOrder")
	RelativeLayout commentlayout;
	@ViewInject(id=R.id.p09_layout_price,click="clickOrder")
	RelativeLayout pricelayout;
	@ViewInject(id=R.id.p09_layout_sale,click="clickOrder")
	RelativeLayout salelayout;
	@ViewInject(id=R.id.p09_layout_new,click="clickOrder")
	RelativeLayout newlayout;
	@ViewInject(id=R.id.p09_img_comment)
	ImageView commentImg;
	@ViewInject(id=R.id.p09_img_price)
	ImageView priceImg;
	@ViewInject(id=R.id.p09_img_sale)
	ImageView saleImg;
	@ViewInject(id=R.id.p09_img_new)
	ImageView newImg;
	@ViewInject(id=R.id.p09_bottom_comment)
	TextView commentLineTv;
	@ViewInject(id=R.id.p09_bottom_price)
	TextView priceLineTv;
	@ViewInject(id=R.id.p09_bottom_sale)
	TextView saleLineTv;
	@ViewInject(id=R.id.p09_bottom_new)
	TextView newLineTv;
	@ViewInject(id=R.id.p09_comment,click="clickOrder")
	TextView commentTv;
	@ViewInject(id=R.id.p09_price,click="clickOrder")
	TextView priceTv;
	@ViewInject(id=R.id.p09_sale,click="clickOrder")
	TextView saleTv;
	@ViewInject(id=R.id.p09_new,click="clickOrder")
	TextView newTv;
	@ViewInject(id=R.id.listView)
	PullToRefreshListView list;
	private P09Adapter adapter;
	/**
	 * Indexes sorts, so it must stay in 0..3. Starting at 0 makes the first load sort by comment,
	 * and it means a first tap on the comment tab does nothing.
	 */
	private int currentOrder=0;//0评论，1价格，2销量，3最新
	List<JSONObject> listData=new ArrayList<JSONObject>();
	private String typeId="";
	private String proName;
	/**
	 * The page number starts at 1. Pull-down, setAllGray and setUpOrDown set it back to 1, pull-up
	 * raises it, and onFailure lowers it again after a failed pull-up.
	 */
	private int page=1;
	/**
	 * The order must match the doClick cases: 0 comment, 1 price, 2 sales, 3 createtime.
	 */
	private String[] sorts={"comment","price","sales","createtime"};
	/**
	 * True sends "desc" and false sends "asc", but only for the price and createtime sorts.
	 */
	private boolean upOrDown=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_p09_prolist);
		this.initTitle("商品列表");

		// Both extras are read before the first request. A null or empty proName leaves the name
		// parameter out.
		typeId=this.getIntent().getStringExtra("id");
		proName=this.getIntent().getStringExtra("proName");
		adapter=new P09Adapter(this,listData);
		list.setAdapter(adapter);
		// The adapter is attached before this first load, so the results have somewhere to go.
		// This load shows the dialog, checks the network and replaces the list.
		this.initData(true,false);
		
		// This mode can be changed later by onSuccess, depending on how many rows each response
		// returns.
		list.setMode(Mode.BOTH);
		list.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_bottom_label));
		list.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_bottom_label));
		list.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_bottom_label));
		list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from page 1 with no dialog and replaces the current items.
				page=1;
				initData(false,false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request, and isLoadMore=true makes the results
				// append.
				page++;
				initData(false,true);
			}
			
		});
		
	}
	
	/**
	 * Each tab's layout and text view both route here and map to the same sort index.
	 */
	public void clickOrder(View v){
		if(v!=null){
			switch(v.getId()){
			case R.id.p09_layout_comment: doClick(0);break;
			case R.id.p09_comment: doClick(0);break;
			case R.id.p09_layout_price: doClick(1);break;
			case R.id.p09_price: doClick(1);break;
			case R.id.p09_layout_sale: doClick(2);break;
			case R.id.p09_sale: doClick(2);break;
			case R.id.p09_layout_new: doClick(3);break;
			case R.id.p09_new: doClick(3);break;
			default:break;
			}
		}
	}
	
	/**
	 * A tab that is not yet selected resets everything through setAllGray, then highlights itself
	 * and reloads. Tapping comment, sales or newest again does nothing. Tapping price again flips
	 * the direction through setUpOrDown. Only the price tab shows an arrow.
	 */
	private void doClick(int i){
		switch (i) {
		case 0:	
			if(i!=currentOrder){
				setAllGray();
				commentTv.setTextColor(this.getResources().getColor(R.color.bottom_select_red));
				commentLineTv.setVisibility(View.VISIBLE);
				currentOrder=i;
				initData(true,false);
			}
			break;
		case 1:
			if(i!=currentOrder){
				setAllGray();
				priceTv.setTextColor(this.getResources().getColor(R.color.bottom_select_red));
				priceLineTv.setVisibility(View.VISIBLE);
				priceImg.setVisibility(View.VISIBLE);
				currentOrder=i;
			}else{
				setUpOrDown(priceImg);
			}
			// This runs for a newly selected price tab and for a repeat tap alike. For example, a
			// second tap on price turns upOrDown from true to false, shows the up arrow and
			// requests page 1 with order=asc.
			initData(true,false);
			break;
		case 2:
			if(i!=currentOrder){
				setAllGray();
				saleTv.setTextColor(this.getResources().getColor(R.color.bottom_select_red));
				saleLineTv.setVisibility(View.VISIBLE);
				currentOrder=i;
				initData(true,false);
			}
			break;
		case 3:
			if(i!=currentOrder){
				setAllGray();
				newTv.setTextColor(this.getResources().getColor(R.color.bottom_select_red));
				newLineTv.setVisibility(View.VISIBLE);
				
				currentOrder=i;
				initData(true,false);
			}
			break;
		}
	}
	
	/**
	 * Clears every tab's highlight, underline and arrow. It also resets paging to page 1 and the
	 * direction, with the price arrow, to descending, so a new sort never continues an old page.
	 */
	private void setAllGray(){
		commentTv.setTextColor(this.getResources().getColor(R.color.main_gray));
		priceTv.setTextColor(this.getResources().getColor(R.color.main_gray));
		saleTv.setTextColor(this.getResources().getColor(R.color.main_gray));
		newTv.setTextColor(this.getResources().getColor(R.color.main_gray));
		commentLineTv.setVisibility(View.GONE);
		commentImg.setVisibility(View.GONE);
		priceLineTv.setVisibility(View.GONE);
		priceImg.setVisibility(View.GONE);
		priceImg.setImageResource(R.drawable.p09_jiantou);
		saleLineTv.setVisibility(View.GONE);
		saleImg.setVisibility(View.GONE);
		newLineTv.setVisibility(View.GONE);
		newImg.setVisibility(View.GONE);
		upOrDown=true;
		page=1;
	}
	
	/**
	 * Flipping the direction also resets the page, so the reversed order starts at its first page.
	 * p09_jiantou marks descending, the same image that setAllGray restores, and jiantouup marks
	 * ascending.
	 */
	private void setUpOrDown(ImageView img){
		page=1;
		this.upOrDown=!upOrDown;
		if(this.upOrDown){
			img.setImageResource(R.drawable.p09_jiantou);
		}else{
			img.setImageResource(R.drawable.jiantouup);
		}
	}
	
	/**
	 * With showDialog true, an offline device gets only a toast and no request is sent. Pull
	 * gestures pass false, so they skip the network check and send the request anyway. isLoadMore
	 * chooses between appending and replacing.
	 */
	private void initData(boolean showDialog,final boolean isLoadMore){
		if(showDialog){
			if(!HttpUtil.isNetworkConnected(this)){
				DialogUtil.showToast(this, getString(R.string.common_internet_message));
				return;
			}
			DialogUtil.showLoading(this);
		}
		AjaxParams params=new AjaxParams();
		params.put("type", typeId);
		params.put("sort", sorts[currentOrder]);
		// For example, price with upOrDown=false sends order=asc. Comment and sales always send
		// asc, whatever upOrDown holds.
		if("price".equals(sorts[currentOrder])||"createtime".equals(sorts[currentOrder])){
			params.put("order", upOrDown?"desc":"asc");
		}else{
			params.put("order", "asc");
		}
		params.put("page", page+"");
		// Const.ROWS is the page size asked for, and the same value is the threshold for keeping
		// pull-up below.
		params.put("rows", Const.ROWS+"");
		if(StringUtil.isNotEmpty(proName)){
			params.put("name", proName);
		}
		FinalHttp fh=new FinalHttp();
		fh.post(Const.PROLIST_URL, params, new AjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				DialogUtil.dismissLoading();
				JSONObject obj=JSON.parseObject(t);
				if(obj!=null){
					if(StringUtil.isYes(obj.getString("success"))){
						JSONArray productList=obj.getJSONArray("rows");
						// A missing or empty rows array leaves listData as it was, so the items
						// already shown stay on screen. A toast appears only when a name search is
						// active.
						if(productList!=null&&productList.size()>0){
							// A refresh or a new sort replaces the items, and a pull-up appends to
							// them.
							if(!isLoadMore){
								listData.clear();
							}
							for(int i=0;i<productList.size();i++){
								JSONObject proObj=productList.getJSONObject(i);
								listData.add(proObj);
							}
						}else if(StringUtil.isNotEmpty(proName)){
							DialogUtil.showToast(P09Prolist.this, "没有检索到商品");
						}
						adapter.setData(listData);
						list.onRefreshComplete();
						// A page of at least Const.ROWS rows is taken to mean more may follow, so pull-up
						// stays enabled. A shorter page is treated as the last one and leaves only
						// pull-down.
						if(productList!=null&&productList.size()>=Const.ROWS){
							list.setMode(Mode.BOTH);
						}else{
							list.setMode(Mode.PULL_FROM_START);
						}
					}else{
						// The server's own message is shown. listData, the mode and page all stay
						// as they were.
						DialogUtil.showToast(P09Prolist.this, obj.getString("message"));
						list.onRefreshComplete();
					}
				}else{
					DialogUtil.showToast(P09Prolist.this, getString(R.string.common_jsonnull_message));
					list.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The loading dialog is dismissed here as well, so a failed first load does not
				// leave it open.
				DialogUtil.dismissLoading();
				DialogUtil.showToast(P09Prolist.this, getString(R.string.common_jsonnull_message));
				list.onRefreshComplete();
				// A failed pull-up asks for the same page again next time.
				if(isLoadMore){
					page--;
				}
			}
		});
	}
}
