/*
 * Lets a signed-in user rate and comment on a goods item from an order, attach photos from the
 * camera or the album, and post everything as one request. onCreate reads the goods and order ids
 * from the launching intent and binds the grid adapter to dataBitmaps. onActivityResult appends
 * each picked bitmap to that list, the adapter draws and deletes entries from the same list, and
 * saveComment reads it to build the upload. The list is the only state shared by picking, display
 * and sending, so its order decides how images are numbered in the request.
 */
package com.elrera.haguang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrera.frame.AppSession;
import com.elrera.frame.BaseActivity;
import com.elrera.frame.afinal.FinalHttp;
import com.elrera.frame.afinal.annotation.view.ViewInject;
import com.elrera.frame.afinal.http.AjaxCallBack;
import com.elrera.frame.afinal.http.AjaxParams;
import com.elrera.frame.entity.Result;
import com.elrera.haguang.Const.Const;
import com.elrera.haguang.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class P29CommentActivity extends BaseActivity {
	/**
	 * The click attribute routes taps on these views to clicks(View) by name, so renaming that
	 * method disconnects the back, save and add buttons.
	 */
	@ViewInject(id = R.id.iv_right, click = "clicks")
	TextView textView_save;
	@ViewInject(id = R.id.tv_title)
	TextView textView_title;
	@ViewInject(id = R.id.iv_left_layout, click = "clicks")
	LinearLayout imageView_toback;
	@ViewInject(click = "clicks", id = R.id.imageView_add)
	ImageView imageView_add;
	@ViewInject(id = R.id.gridView_image)
	GridView gridView_image;
	@ViewInject(id=R.id.ratingBar)
	RatingBar ratingBar;
	@ViewInject(id=R.id.editText_comment)
	EditText editText_comment;
	
	
	private myAdapter adapter; 

	/**
	 * Read once in onCreate and passed unchanged to the comment request, as is orderId.
	 */
	private String goodId;
	private String orderId;
	/**
	 * Images in the order they were picked; index i is sent as image(i+1), and the grid shows the
	 * same order.
	 */
	List<Bitmap> dataBitmaps;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p29_appraisal);
		goodId = getIntent().getStringExtra("goodId");
		orderId = getIntent().getStringExtra("orderId");
		// The right-hand header view is made visible here because it serves as the save button on
		// this screen.
		textView_save.setVisibility(View.VISIBLE);
		textView_title.setText("评价晒单");
		dataBitmaps = new ArrayList<Bitmap>();
		adapter = new myAdapter();
	    gridView_image.setAdapter(adapter);
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void clicks(View v) {
		switch (v.getId()) {
		case R.id.iv_left_layout:
			finish();
			break;
		case R.id.iv_right:// 保存
			
			// Only emptiness is checked here; the rating and the images are optional.
			if (editText_comment.getText().toString().length()>0) {
				saveComment();
			}
			else {
				Toast.makeText(getApplicationContext(), "请给出您的评论（限制50个字内）！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imageView_add:
			showPhotoDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the form to Const.COMMENT_URL asynchronously; the activity closes only when the
	 * reply's success field equals "yes".
	 */
	private void saveComment() {
		AjaxParams params = new AjaxParams();
		params.put("goodsid", goodId);
		params.put("ordersid", orderId);
		params.put("userid",AppSession.USER_ID);
		// The fractional rating is truncated, so 3.5 stars is sent as "3".
		params.put("score", String.valueOf((int) ratingBar.getRating()));
		params.put("comment", editText_comment.getText().toString());
		// imageNum tells the server how many numbered image fields follow; with two bitmaps they
		// are image1 and image2.
		params.put("imageNum", String.valueOf(dataBitmaps.size()));
		for (int i = 0; i < dataBitmaps.size(); i++) {
			params.put("image" + String.valueOf(i + 1), Bitmap2InputStream(dataBitmaps.get(i)));
		}
		// When no photos were picked, a bundled raw resource is sent under the plain key "image"
		// instead, while imageNum stays "0".
		if (dataBitmaps.size()<=0) {
			params.put("image", getResources().openRawResource(R.raw.icon01));
		}
		FinalHttp fh = new FinalHttp();
		fh.post(Const.COMMENT_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				String reString = t.toString();
				try {
					JSONObject jsonObject = new JSONObject(reString);
					// A reply that is not JSON or lacks success or message throws JSONException,
					// which is only logged, so the activity stays open with no message.
					if (jsonObject.getString("success").equals("yes")) {
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG)
								.show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Any network or HTTP failure shows one generic toast and leaves the form filled
				// in.
				Toast.makeText(getApplicationContext(), "失败！", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			protected Result parseResult(String str) {
				return super.parseResult(str);
			}

		});
	}

	/**
	 * Encodes the bitmap as JPEG at full quality in memory and wraps the bytes in a stream, so
	 * each image is held whole in memory until the upload reads it.
	 */
	public InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 第二个参数是压缩的程度，如果不压缩就填100
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}

	/**
	 * Kept as a field so the button listeners can dismiss the chooser after launching a picker.
	 */
	private AlertDialog myDialog = null;

	/**
	 * 选择照片
	 */
	private void showPhotoDialog() {
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		// findViewById below relies on this layout being installed in the dialog window.
		myDialog.getWindow().setContentView(R.layout.layout_prefile_photo);
		// 拍摄照片
		myDialog.getWindow().findViewById(R.id.button_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With no output URI given, the camera returns only a small bitmap in the "data"
				// extra, which onActivityResult reads.
				startActivityForResult(openCameraIntent, 11);

				myDialog.dismiss();
			}
		});
		// 从相册中选取
		myDialog.getWindow().findViewById(R.id.button_albums).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			    intent.addCategory(Intent.CATEGORY_OPENABLE);
			    intent.setType("image/*");
			    // These extras ask a picker that honours them for a square 80 by 80 crop returned
			    // inline; a picker that ignores them returns a URI instead.
			    intent.putExtra("crop", "true");
			    intent.putExtra("aspectX", 1);
			    intent.putExtra("aspectY", 1);
			    intent.putExtra("outputX", 80);
			    intent.putExtra("outputY", 80);
			    intent.putExtra("return-data", true);
			    startActivityForResult(intent, 11);
				
				myDialog.dismiss();
			}
		});
		// Stretches the dialog window to fill the screen once its content is set.
		myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera and album pickers share request code 11. The camera returns the picture as a
		// Bitmap in the "data" extra; an album may return only a content URI, which is read then.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
			if (bitmap == null && data.getData() != null) {
				try {
					InputStream in = getContentResolver().openInputStream(data.getData());
					// decodeStream yields null for data it cannot decode, which the check below
					// filters out.
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Adds only while fewer than 13 images are held, so the list tops out at 13.
			if (bitmap != null && dataBitmaps.size()<13) {
				dataBitmaps.add(bitmap);
				adapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * Reads dataBitmaps directly, so each change to the list must be followed by
	 * notifyDataSetChanged, as both adding and deleting do.
	 */
	class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataBitmaps.size();
		}

		@Override
		public Object getItem(int arg0) {
			return dataBitmaps.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_p29_comment, null);
				mHolder = new ViewHolder();
				mHolder.imageView_src = (ImageView) convertView.findViewById(R.id.imageView_src);
				mHolder.imageView_delete = (ImageView)convertView.findViewById(R.id.imageView_delete);
				
				// Storing the holder on the row lets a recycled row skip the findViewById lookups.
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// rebind on every call so a recycled view deletes its current position
			mHolder.imageView_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Removing an image shifts every later image down one index, which also
					// changes its upload field number.
					dataBitmaps.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			mHolder.imageView_src.setImageBitmap(dataBitmaps.get(position));
			return convertView;
		}

		class ViewHolder {
			ImageView imageView_src;
			ImageView imageView_delete;
		}
	}
}
