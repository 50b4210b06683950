/*
 * Edits the invoice settings for one order: the header type (personal or other, chosen with two
 * tab views), the content kind from a radio group, and the header text. The screen starts from the
 * shared Const.TEMPFQ object and writes the choices back into it on submit. It then posts them
 * with the "orderId" intent extra to MODIFYFQ_URL and closes on success. A touch-down that reaches
 * the activity hides the soft keyboard.
 */
package com.elrera.haguang.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.HttpUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;

public class P13Activity extends BaseActivity
{
    @ViewInject(id = R.id.radioGroup)
    RadioGroup group;
    @ViewInject(id = R.id.p13_fqTaitou)
    EditText fpTaitou;
    @ViewInject(id = R.id.p13_check1)
    RadioButton check1;
    @ViewInject(id = R.id.p13_check2)
    RadioButton check2;
    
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
    @ViewInject(id = R.id.fapiaoEdit)
    RelativeLayout editLayout;
    @ViewInject(click = "doSubmit", id = R.id.p13_submit)
    Button submit;
    private String orderId;
    /**
     * curType starts at 0, so doClick(0) in onCreate changes nothing, and the layout's own initial
     * styling stands for the personal tab.
     */
    private int curType = 0; // 0：个人 1：其他
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_p13);
        initTitle("发票信息");
        orderId = getIntent().getStringExtra("orderId");
        // Restores the saved tab, content kind and header text; a type other than 0 or 1 leaves
        // the radio group as laid out.
        doClick(Const.TEMPFQ.getTitleType());
        fpTaitou.setText(Const.TEMPFQ.getMessage());
        if(Const.TEMPFQ.getType()==0)
        {
            check1.setChecked(true);
        }
        else if(Const.TEMPFQ.getType()==1)
        {
            check2.setChecked(true);
        }
    }

    public void doSubmit(View view)
    {
        // Assumes one radio button is checked, because rb is dereferenced without a null check.
        RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
        // TEMPFQ is updated before any network check, so it keeps the new choices even when there
        // is no connection or the request fails.
        Const.TEMPFQ.setTitleType(curType);
        if(curType==0)
            Const.TEMPFQ.setTitleName("个人");
        else if(curType==1)
            Const.TEMPFQ.setTitleName("其他");
        Const.TEMPFQ.setTypeName(rb.getText().toString().trim());
        switch (rb.getId())
        {
        case R.id.p13_check1:
            Const.TEMPFQ.setType(0);
            break;
        case R.id.p13_check2:
            Const.TEMPFQ.setType(1);
            break;
        default:
            break;
        }
        // The typed header replaces the default name only on the "other" tab and only when the
        // trimmed text is non-empty.
        if (!(fpTaitou.getText().toString().trim()).equals("") && fpTaitou.getText().toString() != null && curType!=0)
        {
            Const.TEMPFQ.setTitleName(fpTaitou.getText().toString().trim());
        }
        // The message keeps the untrimmed text and is saved on both tabs.
        Const.TEMPFQ.setMessage(fpTaitou.getText().toString());

        if (!HttpUtil.isNetworkConnected(this))
        {
            DialogUtil.showToast(this, getString(R.string.common_internet_message));
        }
        else
        {
            DialogUtil.showLoading(this);
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("orderid", orderId);
            // The server's titleType is one-based: tab 0 is sent as "1" and tab 1 as "2".
            params.put("titleType", Const.TEMPFQ.getTitleType()+1+"");
            // A header title is sent only for the "other" tab, taken from the untrimmed message.
            if (Const.TEMPFQ.getTitleType() == 1)
            {
                params.put("title",  Const.TEMPFQ.getMessage());
            }
            // detail carries the checked radio button's trimmed label, not its 0 or 1 type.
            params.put("detail", Const.TEMPFQ.getTypeName());
            fh.post(Const.MODIFYFQ_URL, params, new AjaxCallBack<String>(this)
            {
                @Override
                public void onSuccess(String t)
                {
                    DialogUtil.dismissLoading();
                    JSONObject obj = JSON.parseObject(t);
                    System.out.println(t);
                    if (obj != null)
                    {
                        if (StringUtil.isYes(obj.getString("success")))
                        {
                            finish();
                        }
                        else
                        {
                            DialogUtil.showToast(P13Activity.this, obj.getString("message"));
                        }
                    }
                    else
                    {
                        DialogUtil.showToast(P13Activity.this, getString(R.string.common_jsonnull_message));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    DialogUtil.dismissLoading();
                    DialogUtil.showToast(P13Activity.this, getString(R.string.common_jsonnull_message));
                }
            });
        }
    }
    
    /**
     * The whole row and its text view map to the same tab, so either tap behaves the same way.
     */
    public void clickOrder(View view)
    {
        if (null != view)
        {
            switch (view.getId())
            {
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
            default:
                break;
            }
        }
    }

    /**
     * Restyles only when the selection changes: it greys both tabs, then marks the chosen one red
     * with its underline. The header edit box is shown only for the "other" tab.
     */
    private void doClick(int i)
    {
        switch (i)
        {
        case 0:
            if (curType != 0)
            {
                curType = 0;
                setAllGray();
                commentTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
                commentLineTv.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
            }
            break;
        case 1:
            if (curType != 1)
            {
                curType = 1;
                setAllGray();
                priceTv.setTextColor(getResources().getColor(R.color.bottom_select_red));
                priceLineTv.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 默认状态
     */
    private void setAllGray()
    {
        commentTv.setTextColor(getResources().getColor(R.color.main_gray));
        priceTv.setTextColor(getResources().getColor(R.color.main_gray));
        commentLineTv.setVisibility(View.GONE);
        priceLineTv.setVisibility(View.GONE);
    }
    
    @Override  
    public boolean onTouchEvent(MotionEvent event)  
    { 
    	// Only touches not consumed by child views reach this method. On a press it hides the
    	// keyboard for the focused view and still passes the event on.
    	if (event.getAction() == MotionEvent.ACTION_DOWN)
    	{
    		System.out.println("down");
    		// 隐藏软键盘  
    		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
    			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
    		}
    	}
        return super.onTouchEvent(event);  
    }  

}
