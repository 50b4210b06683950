/*
 * Provides a form screen for adding a new shipping address or editing an existing one, and picks
 * its province, city and district through a full-screen dialog. In edit mode, onCreate fills the
 * form and the shared region fields from intent extras. The dialog's three buttons each call
 * selectArea, which posts a level 1, 2 or 3 request to the city-list endpoint, using the code of
 * the level above as parentid. A list selection writes the name and code into the shared fields
 * and clears the levels below it, so the province must be chosen before the city and the city
 * before the district. The save button posts the form with those codes to the insert or edit
 * endpoint and finishes the activity.
 */
package com.elrera.haguang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.frame.util.DialogUtil;
import com.elrera.frame.util.StringUtil;
import com.elrera.haguang.DB.DBManager;
import com.elrera.haguang.R;
import com.elrera.haguang.bean.P32Bean;
import com.elrera.haguang.bean.P33ListItem;
import com.elrera.haguang.config.InterfaceConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click attribute on the back layout names cicks as its handler; the other annotated fields
 * only bind views by id.
 */
public class P33EditeAddressActivity extends BaseActivity {

	/**
	 * Title-bar item used as the save button; onCreate makes it visible and attaches the add or
	 * edit request.
	 */
	@ViewInject(id = R.id.iv_right)
	TextView textView_save;
	/**
	 * Read-only display of the chosen region as the concatenation province + city + area; touching
	 * it opens the picker dialog.
	 */
	@ViewInject(id = R.id.textView_select)
	EditText textView_select;
	@ViewInject(click = "cicks", id = R.id.iv_left_layout)
	LinearLayout imageView_toback;
	@ViewInject(id = R.id.tv_title)
	TextView textView_title;

	@ViewInject(id = R.id.editText_name)
	EditText editText_name;

	@ViewInject(id = R.id.editText_address)
	EditText editText_address;

	@ViewInject(id = R.id.editText_phone)
	EditText editText_phone;

	@ViewInject(id = R.id.editText_zipcode)
	EditText editText_zipcode;

	/** 数据库对象 */
	private SQLiteDatabase db;
	/** 数据库管理对象 */
	private DBManager dbm;

	private P32Bean bean;

	/** 收货地址 */
	private String province;
	/**
	 * Null means the level has not been chosen; the dialog's ok handler turns a null city or area
	 * into "" before concatenating.
	 */
	private String city;
	private String area;

	/** 省、市、地区编码 */
	private String pcode;
	/**
	 * Sent as proArea, cityArea and area on save, and pcode or cityCode is also sent as parentid
	 * when the next level's list is fetched.
	 */
	private String cityCode;
	private String areaCode;

	/** 自定义对话框 */
	private AlertDialog myDialog = null;
	private AlertDialog areaDialog = null;
	/**
	 * A new adapter replaces this on every selectArea call. Network callbacks and item clicks read
	 * the field when they run, so they act on whichever adapter is current at that moment.
	 */
	MyAdapter adapter;

	/** 是否为编辑模式 */
	private Boolean flag;

	/** 地址ID */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p33_add_address);

		Intent intent = getIntent();

		// Bundle.getBoolean returns false when the key is absent, so add mode is the default.
		flag = intent.getExtras().getBoolean("flag");

		if (flag == true) {
			textView_title.setText("编辑收货地址");
			
			// Only set in edit mode; editAddress sends it so the server knows which address to
			// update.
			id = intent.getExtras().getString("id");

			editText_name.setText(intent.getExtras().getString("name"));

			editText_phone.setText(intent.getExtras().getString("phone"));

			editText_zipcode.setText(intent.getExtras().getString("zipcode"));

			editText_address.setText(intent.getExtras().getString("address"));

			// Restoring both names and codes lets an edit be saved without reopening the picker,
			// because the save request reads these same fields.
			province = intent.getExtras().getString("provice");
			pcode = intent.getExtras().getString("proviceId");
			city = intent.getExtras().getString("city");
			cityCode = intent.getExtras().getString("cityId");
			area = intent.getExtras().getString("area");
			areaCode = intent.getExtras().getString("areaCode");
			
			// Left-aligns the field only once it holds a region; in add mode this happens when the
			// dialog's ok handler runs.
			textView_select.setGravity(Gravity.LEFT | Gravity.CENTER);
			textView_select.setText(province + city + area);
			
		} else {
			textView_title.setText("添加收货地址");
		}

		textView_save.setVisibility(View.VISIBLE);
		textView_save.setText("确定");
		// One listener serves both modes; flag decides whether editAddress or addAddress posts the
		// form.
		textView_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (flag == true) {
					// 编辑地址
					editAddress();
				} else {
					// 添加地址
					addAddress();
				}
			}
		});

		limitInputLength();

		/**
		 * 选择区域
		 */
		textView_select.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on ACTION_UP opens one dialog per tap. Any dialog still referenced
				// is dismissed first so repeated taps do not stack windows. Returning false leaves
				// normal EditText touch handling intact.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (myDialog != null) {
						myDialog.dismiss();
						myDialog = null;
					}
					showDialog();
				}
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 限制电话号码和邮编长度
	 */
	private void limitInputLength() {
		editText_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Text longer than 11 characters is replaced by StringUtil.setText(text, 11). That
				// setText fires this watcher again, so the cycle ends once the replacement is no
				// longer than 11 characters.
				if (editText_phone.getText().toString().length() > 11) {
					editText_phone.setText(StringUtil.setText(editText_phone
							.getText().toString(), 11));
				}
			}
		});
		editText_zipcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Same pattern with a limit of 6 characters for the postal code.
				if (editText_zipcode.getText().toString().length() > 6) {
					editText_zipcode.setText(StringUtil.setText(editText_zipcode
							.getText().toString(), 6));
				}
			}
		});
	}

	/**
	 * 获取省的选择码
	 * 
	 * @param province
	 */
	private void getPcode(String province) {
		dbm = new DBManager(P33EditeAddressActivity.this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		String name = null;

		try {
			name = new String(province.getBytes(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			String sql = "select * from province where name = " + "北京市";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				pcode = cursor
						.getString(cursor.getColumnIndex("code"));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbm.closeDatabase();
		db.close();
	}

	/**
	 * 获取市的选择码
	 * 
	 * @param city
	 *            市
	 */
	private void getCityCode(String city) throws UnsupportedEncodingException {
		// Opens a new DBManager for each lookup and closes it after the query, so db and dbm hold
		// a live handle only during this call.
		dbm = new DBManager(P33EditeAddressActivity.this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		String name = new String(city.getBytes(), "utf-8");
		try {
			// The city name is bound as a query argument rather than concatenated into the SQL.
			String sql = "select * from city where name = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { name });
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				cityCode = cursor.getString(cursor
						.getColumnIndex("code"));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbm.closeDatabase();
		db.close();
	}

	/**
	 * 添加收货地址
	 */
	private void addAddress() {
		// Region codes come from the shared fields, so the request carries whatever the picker or
		// the edit extras last set. The text fields are sent exactly as typed, with no checks
		// here.
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("proArea", pcode);
		params.put("cityArea", cityCode);
		params.put("area", areaCode);
		params.put("address", editText_address.getText().toString());
		params.put("name", editText_name.getText().toString());
		params.put("zipCode", editText_zipcode.getText().toString());
		params.put("phone", editText_phone.getText().toString());
		params.put("defaultflag", "0");

		FinalHttp fh = new FinalHttp();
		// The request runs asynchronously. The activity finishes when success is "yes", when it
		// has any other value, and on network failure. It stays open only if the body is not JSON
		// or lacks a success key, because getString then throws JSONException.
		fh.post(InterfaceConfig.getInsertAddress(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object response) {
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							if (jsonObject.getString("success").equals("yes")) {
								Toast.makeText(getApplicationContext(),
										"地址增加成功！", Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										"地址增加失败！请把地址填写完整！", Toast.LENGTH_LONG)
										.show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						Toast.makeText(getApplicationContext(), "地址增加失败！",
								Toast.LENGTH_LONG).show();
						finish();
						super.onFailure(throwable, errorNo, strMsg);
					}

					// Only delegates to the base parser; kept as an explicit override.
					@Override
					protected Result parseResult(String content) {
						return super.parseResult(content);
					}

				});
	}

	/**
	 * 编辑地址
	 */
	private void editAddress() {
		// Builds the same parameters as addAddress, plus the id received in edit mode, and posts
		// them to the edit endpoint.
		AjaxParams params = new AjaxParams();
		params.put("userId", AppSession.USER_ID);
		params.put("id", id);
		params.put("proArea", pcode);
		params.put("cityArea", cityCode);
		params.put("area", areaCode);
		params.put("address", editText_address.getText().toString());
		params.put("name", editText_name.getText().toString());
		params.put("zipCode", editText_zipcode.getText().toString());
		params.put("phone", editText_phone.getText().toString());
		params.put("defaultflag", "0");

		FinalHttp fh = new FinalHttp();
		// Same outcome handling as addAddress: the activity finishes on any parsed reply and on
		// failure, and a JSONException leaves it open.
		fh.post(InterfaceConfig.getEditAddress(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object response) {
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							if (jsonObject.getString("success").equals("yes")) {
								Toast.makeText(getApplicationContext(),
										"地址编辑成功！", Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										"地址编辑失败！", Toast.LENGTH_LONG).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						Toast.makeText(getApplicationContext(), "地址编辑失败！",
								Toast.LENGTH_LONG).show();
						finish();
						super.onFailure(throwable, errorNo, strMsg);
					}

					@Override
					protected Result parseResult(String content) {
						return super.parseResult(content);
					}

				});
	}

	/**
	 * Target of the ViewInject click binding for the back layout; it simply closes the screen.
	 */
	public void cicks(View view) {

		switch (view.getId()) {

		case R.id.iv_left_layout:
			finish();
			break;
		}
	}

	/**
	 * 显示地址选择对话框
	 */
	private void showDialog() {
		// show() runs before the window's content is replaced, because an AlertDialog installs its
		// own content when first shown; setting the layout earlier would be overwritten.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		// 使用window.setContentView,替换整个对话框窗口的布局
		myDialog.getWindow().setContentView(R.layout.layout_p33_area_dialog);

		View area_ok_layout = myDialog.getWindow().findViewById(
				R.id.area_ok_layout);
		final ProgressBar probar = (ProgressBar) myDialog.getWindow()
				.findViewById(R.id.area_progressBar);
		final ListView list = (ListView) myDialog.getWindow().findViewById(
				R.id.list);

		final Button button_shen = (Button) myDialog.getWindow().findViewById(
				R.id.button_shen);
		final Button button_city = (Button) myDialog.getWindow().findViewById(
				R.id.button_city);
		final Button button_area = (Button) myDialog.getWindow().findViewById(
				R.id.button_area);
		// Enabling follows the chain: the city button becomes usable once a province exists, and
		// the district button once a city exists.
		if (province != null && !province.equals("")) {
			button_shen.setText(province);
			button_city.setEnabled(true);
		}
		if (city != null && !city.equals("")) {
			button_city.setText(city);
			button_area.setEnabled(true);
		}
		if (area != null && !area.equals("")) {
			button_area.setText(area);
		}
		// Replacing null city or area with "" keeps the literal "null" out of the text. For
		// example, with province "A" and no city, the field shows "A". Clearing myDialog lets the
		// next touch build a fresh dialog.
		area_ok_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (province != null) {
					if (city == null) {
						city = "";
					}
					if (area == null) {
						area = "";
					}
					textView_select.setGravity(Gravity.LEFT | Gravity.CENTER);
					textView_select.setText(province + city + area);
				}
				myDialog.dismiss();
				myDialog = null;
			}
		});

		// Each level button shows the progress bar, reloads the list for its level through
		// selectArea, and reveals the list.
		button_shen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				probar.setVisibility(View.VISIBLE);
				selectArea(0, button_shen);
				list.setVisibility(View.VISIBLE);
			}
		});

		button_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				probar.setVisibility(View.VISIBLE);
				selectArea(1, button_city);
				list.setVisibility(View.VISIBLE);
			}
		});

		button_area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				probar.setVisibility(View.VISIBLE);
				selectArea(2, button_area);
				list.setVisibility(View.VISIBLE);
			}
		});

		/**
		 * 确认
		 */
		Button button_selete = (Button) myDialog.getWindow().findViewById(
				R.id.button_selete);
		// Writes the current names into the field and dismisses the dialog but leaves myDialog
		// set; the next touch then dismisses and clears it before building a new one.
		button_selete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				textView_select.setText(province + city + area);
				myDialog.dismiss();
			}
		});

		// In edit mode the labels are set straight from the fields, overriding the emptiness
		// checks above; the enabled state still comes only from those checks.
		if (flag == true) {
			button_shen.setText(province);
			button_city.setText(city);
			button_area.setText(area);
		}

		// 设置窗口的大小为全屏
		myDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Item 点击事件
	 * 
	 * @param type
	 * @param view
	 */
	private void selectArea(final int type, final Button view) {
		// Looks its views up again in myDialog's window, so it requires the picker dialog to be
		// open.
		final ListView list = (ListView) myDialog.getWindow().findViewById(
				R.id.list);
		final ProgressBar probar = (ProgressBar) myDialog.getWindow()
				.findViewById(R.id.area_progressBar);
		final Button button_city = (Button) myDialog.getWindow().findViewById(
				R.id.button_city);
		final Button button_area = (Button) myDialog.getWindow().findViewById(
				R.id.button_area);

		// Installing an empty list and adapter clears the old rows immediately. The fetch then
		// appends to this same list and calls notifyDataSetChanged when its reply arrives.
		List<P33ListItem> listStrings = new ArrayList<P33ListItem>();
		adapter = new MyAdapter(getApplicationContext(), listStrings);
		list.setAdapter(adapter);
		// Type 0, 1 and 2 map to province, city and district, matching request levels 1, 2 and 3.
		// The progress bar is hidden as soon as the request is started; DialogUtil's loading
		// indicator covers the wait.
		switch (type) {
		case 0:
			getProvince(listStrings);
			probar.setVisibility(View.GONE);
			break;
		case 1:
			getCity(listStrings);
			probar.setVisibility(View.GONE);
			break;
		case 2:
			getArea(listStrings);
			probar.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// The type is captured per call, so a click is read as the level the list was last loaded
		// for.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				switch (type) {
				case 0:
					province = adapter.getData(position).getName();
					pcode = adapter.getData(position).getPcode();
					// A new province drops the city and area chosen under the old one.
					city = cityCode = area = areaCode = null;

					view.setText(province);
					button_city.setText("城市");
					button_area.setText("区县");
					// The district stays disabled until a city is picked, because getArea needs
					// cityCode as its parentid.
					button_city.setEnabled(true);
					button_area.setEnabled(false);
					break;
				case 1:
					city = adapter.getData(position).getName();
					cityCode = adapter.getData(position).getPcode();
					// A new city drops the area chosen under the old one.
					area = areaCode = null;
					view.setText(city);
					button_area.setText("区县");
					button_area.setEnabled(true);
					break;
				case 2:
					// District is the last level, so nothing below it is reset.
					area = adapter.getData(position).getName();
					areaCode = adapter.getData(position).getPcode();
					view.setText(area);
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * 获取省信息
	 * 
	 * @param list
	 */
	private void getProvince(final List<P33ListItem> list) {
		// A province request carries only level 1 and no parent. Each returned row's locationname
		// and locationid become an item's name and code.
		DialogUtil.showLoading(P33EditeAddressActivity.this);
		AjaxParams params = new AjaxParams();
		params.put("level", "1");

		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getCityList(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object response) {

						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());

							// Rows are appended to the list the adapter already holds; setList
							// passes the same reference, and notifyDataSetChanged redraws the
							// rows.
							if (jsonObject.getString("success").equals("yes")) {
								JSONArray rowsArray = jsonObject
										.getJSONArray("rows");
								for (int i = 0; i < rowsArray.length(); i++) {
									JSONObject object = rowsArray
											.getJSONObject(i);

									P33ListItem listItem = new P33ListItem();
									listItem.setName(object
											.getString("locationname"));
									listItem.setPcode(object
											.getString("locationid"));

									list.add(listItem);
								}
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(),
										"数据获取失败！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
						DialogUtil.dismissLoading();
					}

					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						DialogUtil.dismissLoading();
						Toast.makeText(getApplicationContext(), "数据获取失败！",
								Toast.LENGTH_LONG).show();
						super.onFailure(throwable, errorNo, strMsg);
					}

					// Also dismisses the loading indicator when the content is parsed, in addition
					// to onSuccess and onFailure.
					@Override
					protected Result parseResult(String content) {
						DialogUtil.dismissLoading();
						return super.parseResult(content);
					}

				});
	}

	/**
	 * 获取市信息
	 * 
	 * @param list
	 */
	private void getCity(final List<P33ListItem> list) {
		// Requests level 2 with pcode as parentid. For example, after choosing a province whose
		// code is X, the body is level=2, parentid=X.
		DialogUtil.showLoading(P33EditeAddressActivity.this);
		AjaxParams params = new AjaxParams();
		params.put("level", "2");
		params.put("parentid", pcode);

		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getCityList(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object response) {

						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());

							if (jsonObject.getString("success").equals("yes")) {
								JSONArray rowsArray = jsonObject
										.getJSONArray("rows");
								for (int i = 0; i < rowsArray.length(); i++) {
									JSONObject object = rowsArray
											.getJSONObject(i);

									P33ListItem listItem = new P33ListItem();
									listItem.setName(object
											.getString("locationname"));
									listItem.setPcode(object
											.getString("locationid"));

									list.add(listItem);
								}
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(),
										"数据获取失败！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
						DialogUtil.dismissLoading();
					}

					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						DialogUtil.dismissLoading();
						Toast.makeText(getApplicationContext(), "数据获取失败！",
								Toast.LENGTH_LONG).show();
						super.onFailure(throwable, errorNo, strMsg);
					}

					@Override
					protected Result parseResult(String content) {
						DialogUtil.dismissLoading();
						return super.parseResult(content);
					}

				});
	}

	/**
	 * 获取地区信息
	 * 
	 * @param list
	 */
	private void getArea(final List<P33ListItem> list) {
		// Requests level 3 with cityCode as parentid, so a city must have been chosen first.
		DialogUtil.showLoading(P33EditeAddressActivity.this);
		AjaxParams params = new AjaxParams();
		params.put("level", "3");
		params.put("parentid", cityCode);

		FinalHttp fh = new FinalHttp();
		fh.post(InterfaceConfig.getCityList(), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object response) {

						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());

							if (jsonObject.getString("success").equals("yes")) {
								JSONArray rowsArray = jsonObject
										.getJSONArray("rows");
								for (int i = 0; i < rowsArray.length(); i++) {
									JSONObject object = rowsArray
											.getJSONObject(i);

									P33ListItem listItem = new P33ListItem();
									listItem.setName(object
											.getString("locationname"));
									listItem.setPcode(object
											.getString("locationid"));

									list.add(listItem);
								}
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(),
										"数据获取失败！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
						DialogUtil.dismissLoading();
					}

					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						DialogUtil.dismissLoading();
						Toast.makeText(getApplicationContext(), "数据获取失败！",
								Toast.LENGTH_LONG).show();
						super.onFailure(throwable, errorNo, strMsg);
					}

					@Override
					protected Result parseResult(String content) {
						DialogUtil.dismissLoading();
						return super.parseResult(content);
					}

				});
	}

	/**
	 * listItem 适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Holds a reference to the caller's list rather than a copy, so rows added by the network
		 * callbacks appear after notifyDataSetChanged.
		 */
		private Context context;
		private List<P33ListItem> myList;

		/**
		 * Swaps the backing list without notifying; callers follow it with notifyDataSetChanged.
		 */
		public void setList(List<P33ListItem> list) {
			this.myList = list;
		}

		public MyAdapter(Context context, List<P33ListItem> list) {
			this.context = context;
			this.myList = list;
		}

		@Override
		public int getCount() {
			// Grows from zero as the asynchronous fetch fills the shared list.
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		/**
		 * Typed accessor used by the item click handler to read name and code.
		 */
		public P33ListItem getData(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, since items have no separate key here.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// 第一次初始化优化
			if (convertView == null) {
				// Inflating with a null parent ignores the root layout params of R.layout.item,
				// which is what the InflateParams suppression acknowledges.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item, null);
				mHolder = new ViewHolder();
				mHolder.textView_name = (TextView) convertView
						.findViewById(R.id.textViewName);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.textView_name.setText(myList.get(position).getName());
			return convertView;
		}

		/**
		 * Caches the row's text view for reuse across recycled rows.
		 */
		class ViewHolder {
			TextView textView_name;
		}
	}
}
