/*
 * Lists cities for choosing the current province, with a header row first and an alphabet index
 * for fast scrolling. Row 0 shows AppSession.CUR_PROVINCE and sixteen hot-city labels; each later
 * row shows a data entry shifted back by one. Tapping a hot-city label writes its text to
 * AppSession.CUR_PROVINCE, updates the header and finishes the hosting Activity. The caller's
 * positions array maps each letter of mSections to a list position.
 */
package com.elrera.haguang.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elrera.frame.AppSession;
import com.elrera.haguang.R;

import java.util.List;

public class P06Adapter extends BaseAdapter implements SectionIndexer{
	private List data;
	/**
	 * Section letters in index order, "#" then A to Z, make 27 entries, so positions needs at
	 * least 27 entries in the same order.
	 */
	public static String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private int[] positions;
	private Context context;
	
	private int hotCityIds[] = new int[]{
			R.id.hot_city1,R.id.hot_city2,R.id.hot_city3,R.id.hot_city4,
			R.id.hot_city5,R.id.hot_city6,R.id.hot_city7,R.id.hot_city8,
			R.id.hot_city9,R.id.hot_city10,R.id.hot_city11,R.id.hot_city12,
			R.id.hot_city13,R.id.hot_city14,R.id.hot_city15,R.id.hot_city16
	};
	
	public P06Adapter (Context context,List list,int[] positions) {
		this.data = list;
		this.context = context;
		this.positions = positions;
	}
	
	private TextView cityText;
	
	/**
	 * This returns null until getView has built row 0, because only that branch assigns cityText.
	 */
	public TextView getCityText() {
		return cityText;
	}

	@Override
	public int getCount() {
		// The extra slot is the header: three cities give a count of 4, and a null list still
		// shows the header.
		return (data!=null)?data.size()+1:1;
	}

	@Override
	public Object getItem(int i) {
		return data.get(i-1);
	}
	
	@Override
	public long getItemId(int i){
		return i;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View retval;
		if (i==0) {
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			retval = inflater.inflate(R.layout.adapter_p06_city_title, null);
			cityText = (TextView)retval.findViewById(R.id.p06_cur_city);
			cityText.setText(AppSession.CUR_PROVINCE);
			for (int j=0;j<hotCityIds.length;j++) {
				TextView tv = (TextView)retval.findViewById(hotCityIds[j]);
				tv.setOnClickListener(listener);
			}
			return retval;
		}
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		retval = inflater.inflate(R.layout.adapter_p06_city, null);
		TextView tv = (TextView)retval.findViewById(R.id.textView);
		// Position i shows entry i-1, so position 2 shows the second city.
		String cityStr = data.get(i-1).toString();
		tv.setText(cityStr);
	    
	    return retval;
	  }
	
	/**
	 * One listener serves all sixteen hot-city labels. The context must be an Activity, because it
	 * is cast before finish is called.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			TextView tv = (TextView)v;
			AppSession.CUR_PROVINCE = tv.getText().toString();
			cityText.setText(AppSession.CUR_PROVINCE);
			((Activity)context).finish();
		}
	};
	
	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for(int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}
	

	@Override
	public int getPositionForSection(int section) {
		return positions[section];
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}
}
