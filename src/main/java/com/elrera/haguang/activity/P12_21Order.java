/*
 * Shows an order confirmation screen for a serialized order map passed in the intent. It lets the
 * user pick a delivery address, cancel the orders, or pay through PayDemoActivity or WeChat.
 * onCreate reads the map's "fOrders" list and "fOrderSubinfo" address, and onResume rebuilds the
 * list adapter and, when enabled, the rebate total. Paying runs doPayDialog, then generTrade
 * (which fills orderNo, subject, body and fee from listData), then showPayDialog, whose options
 * lead to doPay or getWxOrder. Both payment paths depend on addLayout being visible, which is
 * decided by setSubInfo and later by onActivityResult.
 */
package com.elrera.haguang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.PreferencesUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.frame.widget.ListviewInScroll;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;
import com.elrera.haguang.adapter.P12Adapter;
import com.elrera.haguang.utils.Common;
import com.elrera.haguang.utils.dialogplus.DialogPlus;
import com.elrera.haguang.utils.dialogplus.ViewHolder;
import com.elrera.haguang.utils.pay.wx.PayActivity;

import demo.PayDemoActivity;

import java.util.List;
import java.util.Map;

public class P12_21Order extends BaseActivity
{
    private P12Adapter adapter;
    @ViewInject(id = R.id.listView)
    ListviewInScroll listview;
    @ViewInject(id = R.id.scrollView)
    ScrollView scrollView;
    @ViewInject(click = "toAddressSelect", id = R.id.p12_address_layout)
    RelativeLayout addLayout;
    @ViewInject(click = "toAddressSelect", id = R.id.p12_address_layout2)
    RelativeLayout addLayout2;
    @ViewInject(id = R.id.p12_address_city)
    TextView tvCity;
    @ViewInject(id = R.id.p12_address_detail)
    TextView tvDetail;
    @ViewInject(id = R.id.p12_address_code)
    TextView tvCode;
    @ViewInject(id = R.id.p12_address_name)
    TextView tvName;
    @ViewInject(id = R.id.p12_address_phone)
    TextView tvPhone;
    private TextView tvFpDetail;
    /**
     * Order map taken from the "obj" intent extra; its "fOrders" and "fOrderSubinfo" entries feed
     * the list and the address, and the whole map is handed to the adapter.
     */
    private Map obj;
    /**
     * Sub-order maps from "fOrders"; the code reads "id", "price", "goodsinfo" and "rebatePrice"
     * from each one.
     */
    private List<Map> listData;
    @ViewInject(id = R.id.tv_title)
    TextView textView_title;
    @ViewInject(click = "backClick", id = R.id.iv_left_layout)
    LinearLayout iv_left_layout;
    @ViewInject(id = R.id.iv_right)
    TextView iv_right;
    @ViewInject(click = "cancelOrderClick", id = R.id.iv_right_layout)
    LinearLayout iv_right_layout;
    @ViewInject(id = R.id.textView37)
    TextView textView_total;
    @ViewInject(id = R.id.p12_total_price)
    TextView totalPrice;
    @ViewInject(id = R.id.p12_fanli_price)
    TextView rebate_price;
    @ViewInject(id = R.id.textView41)
    TextView textView_rebate;

    
    @ViewInject(click = "doPayDialog", id = R.id.p12_pay_button)
    Button payBtn;
    /**
     * orderNo, subject, body and fee hold the last result of generTrade and are empty or zero
     * until it runs.
     */
    private String orderNo = "";

    private String subject = "";
    private double fee;
    private String body = "";
    
    @SuppressLint("NewApi")
    protected void onResume()
    {
        // The adapter is rebuilt on every resume from the listData and obj loaded in onCreate.
        adapter = new P12Adapter(this, listData, obj);
        listview.setAdapter(adapter);
        // The rebate row is shown only for user type "2" with the "rebate" preference set;
        // otherwise it is hidden and the total is re-centred.
        if(AppSession.USER_TYPE.trim().equals("2")&&PreferencesUtil.getBooleanPreferences(this, "rebate", false))
        {
        	float rebatePrice1=0.0f;
        	for(Map map:listData)
        	{
        		// Each "rebatePrice" must be stored as an Integer for this cast; for example,
        		// values 3 and 5 add up to 8.0f and display as "8.0".
        		rebatePrice1 = rebatePrice1 + (Integer)map.get("rebatePrice");
        	}
        	textView_rebate.setVisibility(View.VISIBLE);
        	rebate_price.setText(rebatePrice1+"");
        	rebate_price.setVisibility(View.VISIBLE);
        	
        }else
        {
        	textView_rebate.setVisibility(View.GONE);
        	rebate_price.setVisibility(View.GONE);
        	totalPrice.setGravity(Gravity.CENTER_VERTICAL);
        }
        super.onResume();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_p12_p21_order);
        textView_title.setText("确认订单");
        iv_right.setText("取消订单");
        
        
        
        // The intent must carry "obj" with an "fOrders" entry, because the next lines dereference
        // it without a null check.
        obj = (Map) getIntent().getSerializableExtra("obj");
        // The total is shown exactly as passed in "allPrice" and is not recomputed from listData.
        totalPrice.setText(getIntent().getStringExtra("allPrice"));
        listData = (List<Map>) obj.get("fOrders");
        setSubInfo();
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Joins all sub-order ids with commas (ids "A1" and "B2" give "A1,B2"), posts them as
     * "orderid", and on success opens MainActivity and closes this screen.
     */
    private void cancelOrder()
    {
        String orders = "";
        if (listData != null && listData.size() > 0)
        {
            for (int i = 0; i < listData.size(); i++)
            {
                orders += (String) listData.get(i).get("id")+",";
            }
            // Drops the trailing comma; the list is known to be non-empty here, so there is at
            // least one comma to remove.
            orders = orders.substring(0, orders.length() - 1);
        }
        else
        {
            // With no sub-orders, the user gets a toast and no request is sent.
            DialogUtil.showToast(this, "订单信息出错，请返回重新进入页面");
            return;
        }
        if (!HttpUtil.isNetworkConnected(this))
        {
            DialogUtil.showToast(this, getString(R.string.common_internet_message));
        }
        else
        {
            DialogUtil.showLoading(this);
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("orderid", orders);
            fh.post(Const.CANCELORDER_URL, params, new AjaxCallBack<String>(this)
            {
                @Override
                public void onSuccess(String t)
                {
                    DialogUtil.dismissLoading();
                    JSONObject obj = JSON.parseObject(t);
                    System.out.println(t);
                    if (obj != null)
                    {
                        // A parsed response that is not flagged as "success" shows the server's
                        // "message" and keeps the screen open.
                        if (StringUtil.isYes(obj.getString("success")))
                        {
                        	startActivity(MainActivity.class);
                            finish();
                        }
                        else
                        {
                            DialogUtil.showToast(P12_21Order.this, obj.getString("message"));
                        }
                    }
                    else
                    {
                        DialogUtil.showToast(P12_21Order.this, getString(R.string.common_jsonnull_message));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    DialogUtil.dismissLoading();
                    // A network failure shows the same message as an empty response.
                    DialogUtil.showToast(P12_21Order.this, getString(R.string.common_jsonnull_message));
                }
            });
        }
    }

    private void setSubInfo()
    {
        // "fOrderSubinfo" must be present. A null "prov" counts as no address and hides addLayout,
        // which leaves canPay false until an address comes back.
        Map subInfo = (Map) obj.get("fOrderSubinfo");
        if (subInfo.get("prov") == null)
        {
            addLayout.setVisibility(View.GONE);
        }
        else
        {
            addLayout2.setVisibility(View.GONE);
            // The leading "" forces string concatenation, so a missing part such as city appears
            // as "null" in the text.
            tvCity.setText(""+subInfo.get("prov") + subInfo.get("city"));
            tvDetail.setText(""+subInfo.get("area") + subInfo.get("address"));
            tvCode.setText(""+subInfo.get("recvPost"));
            tvName.setText(""+subInfo.get("recvName"));
            tvPhone.setText(""+subInfo.get("recvPhone"));
        }
    }

    /**
     * Opens the address manager with "flag" true and the comma-joined order ids under request code
     * 100. Unlike cancelOrder, an empty list simply sends "".
     */
    public void toAddressSelect(View view)
    {
        Intent intent = new Intent(this, P32AddressManageActivity.class);
        intent.putExtra("flag", true);
        String orders = "";
        if (listData != null && listData.size() > 0)
        {
            for (int i = 0; i < listData.size(); i++)
            {
                orders += (String) listData.get(i).get("id")+",";
            }
            orders = orders.substring(0, orders.length() - 1);
        }
        intent.putExtra("orderid", orders);
        startActivityForResult(intent, 100);
        Common.setTransition(this);
    }

    public void cancelOrderClick(View view)
    {
        // The confirmation is shown only when requestLogin() returns false; its first button just
        // closes the dialog and the second runs cancelOrder.
        if (!requestLogin())
        {
            DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "是否确定取消订单?", new String[] { "取消", "确定" }, new View.OnClickListener[] { new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    DialogUtil.alert_pro.dismiss();
                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    cancelOrder();
                    DialogUtil.alert_pro.dismiss();
                }
            } });
        }
    }

    public void backClick(View view)
    {
        this.finish();
    }

    /**
     * Only the result code is checked, not the request code. A result of 100 must carry the five
     * "tv..." extras, and it makes addLayout visible, which is what enables payment.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (100 == resultCode)
        {
            addLayout.setVisibility(View.VISIBLE);
            addLayout2.setVisibility(View.GONE);
            tvCity.setText(data.getExtras().getString("tvCity"));
            tvDetail.setText(data.getExtras().getString("tvDetail"));
            tvCode.setText(data.getExtras().getString("tvCode"));
            tvName.setText(data.getExtras().getString("tvName"));
            tvPhone.setText(data.getExtras().getString("tvPhone"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a bottom sheet with three options; ids is the comma-joined id list built by
     * generTrade.
     */
    public void showPayDialog(Activity context, final String ids, String price)
    {
        final DialogPlus dialog = new DialogPlus.Builder(context).setContentHolder(new ViewHolder(R.layout.view_pay)).setCancelable(true).setGravity(DialogPlus.Gravity.BOTTOM).create();
        dialog.show();

        View view = dialog.getHolderView();
        view.findViewById(R.id.tv_zfb).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // doPay checks the address itself, so closing the sheet first still leaves the
                // address rule in force.
                doPay(view);
            }
        });
        view.findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // The WeChat path, like doPay, refuses to pay until an address has been chosen, and
                // then requests a prepay id from the server for the given ids.
                if (!canPay())
                {
                    DialogUtil.showToast(P12_21Order.this, "请先选择地址");
                    return;
                }
                getWxOrder(ids);
            }
            
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Needs a network connection and a positive Common.isAvilible result for the second
     * ';'-separated field of Const.zhifu. If either check fails, the user is told why and no
     * prepay request is made.
     */
    private void getWxOrder(String ids)
    {
        if (!HttpUtil.isNetworkConnected(this))
        {
            DialogUtil.showToast(this, getString(R.string.common_internet_message));
        }
        else
        {
            String weChat = Const.zhifu;
            final String[] str = weChat.split(";");
            if (!Common.isAvilible(this, new String[] { str[1] }))
            {
                DialogUtil.AlertMsg(this, getResources().getString(R.string.app_name), "您尚未安装微信，不能使用微信支付！", new String[] { "OK" }, new View.OnClickListener[] { new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DialogUtil.alert_pro.dismiss();
                    }
                } });
                return;
            }
            DialogUtil.showLoading(this);
            AjaxParams params = new AjaxParams();
            // Sends the session user id and the joined order ids to the weChatPrepay.do endpoint
            // under BASE_URL.
            params.put("userid", AppSession.USER_ID);
            params.put("orderids", ids + "");
            FinalHttp fh = new FinalHttp();
            String url_info = Const.BASE_URL + "/weChatPrepay.do";
            fh.post(url_info, params, new AjaxCallBack<String>(this)
            {
                public void onSuccess(String t)
                {
                    DialogUtil.dismissLoading();
                    JSONObject obj = JSON.parseObject(t);
                    System.out.println(t);
                    if (obj != null)
                    {
                        if (StringUtil.isYes(obj.getString("success")))
                        {                 
                            // Payment starts only when both "success" and return_code "SUCCESS"
                            // hold; the returned "prepay_id" is passed to PayActivity.genPayReq.
                            if (obj.getString("return_code").equals("SUCCESS"))
                            {
                                PayActivity payActivity = new PayActivity(P12_21Order.this);
                                payActivity.genPayReq(obj.getString("prepay_id"));
                            }
                            else
                            {
                                DialogUtil.showToast(P12_21Order.this, "微信支付服务异常");
                            }
                        }
                        else
                        {
                            DialogUtil.showToast(P12_21Order.this, obj.getString("message"));
                        }
                    }
                    else
                    {
                        DialogUtil.showToast(P12_21Order.this, getString(R.string.common_jsonnull_message));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    DialogUtil.dismissLoading();
                    DialogUtil.showToast(P12_21Order.this, getString(R.string.common_jsonnull_message));
                }
            });
        }
    }
    /**
     * generTrade must run before the sheet opens so that body holds the current id list passed as
     * ids.
     */
    public void doPayDialog(View view)
    {
        generTrade();
        showPayDialog(this, body, totalPrice.getText().toString());
    }
    public void doPay(View view)
    {
        if (!canPay())
        {
            DialogUtil.showToast(this, "请先选择地址");
        }
        else
        {
            PayDemoActivity pay = new PayDemoActivity(this, true);
            // Rounds fee to cents before converting it to text; for example, 150.456 becomes
            // 15045.6, rounds to 15046, and is sent as "150.46", while 150.0 is sent as "150.0".
            pay.doPay(orderNo, subject, body, Math.round(fee * 100) / 100.0 + "");
        }
    }

    
    /**
     * With an empty or null listData the fields are left as they were; otherwise they are reset
     * and rebuilt, with orderNo taken as the first sub-order id.
     */
    public void generTrade()
    {
       if (listData != null && listData.size() > 0)
       {
           fee = 0.0;
           orderNo = "";
           subject = "";
           body = "";
           for(int i=0; i<listData.size(); i++)
           {
               Map map = listData.get(i);
               body += map.get("id")+",";
               if (i == 0)
               {
                   orderNo = (String) map.get("id");
               }
               // Reading through toString accepts either a numeric value or a numeric string; any
               // other text throws NumberFormatException.
               double price = Double.parseDouble(map.get("price").toString());
               // fee adds up each order's "price" (the order's total, warranty included). For
               // example, orders of 100 and 50 give 150.0; doPay sends it rounded to cents.
               fee = fee + price;
               List goodList = (List<Map>)map.get("goodsinfo");
               if(goodList!=null&&goodList.size()>0)
               {
                   for(int j=0; j<goodList.size(); j++)
                   {
                       Map map2 = (Map) goodList.get(j);
                       subject += map2.get("goodsName")+",";
                   }
                   // Removes the comma left after this sub-order's last goods name; sub-orders
                   // without goods add nothing to subject.
                   subject = subject.substring(0, subject.length()-1);
               }
               
           }
           // Removes the last comma from the id list; for example, "A1,B2," becomes "A1,B2".
           body = body.substring(0, body.length()-1);
           
       }
    }
    /**
     * Whether an address is set is read purely from addLayout's visibility, which setSubInfo and
     * onActivityResult control.
     */
    private boolean canPay()
    {
        return addLayout.getVisibility() == View.VISIBLE;
    }

}
