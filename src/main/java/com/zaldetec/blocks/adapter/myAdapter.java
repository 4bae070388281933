/*
 * Turns a list of strings into TextView rows for a list widget, with one shared style and optional
 * per-row overrides. Each constructor sets the same defaults, including a 30 dp row height
 * converted to pixels, and then copies or adopts the strings. getView builds a new TextView on
 * every call, applies the shared style, chooses selected or normal colours by comparing the
 * position with sel, then applies any per-row colour, bold or height. The per-row lists are
 * created lazily, sized to dataList at first use, and kept aligned by delItem.
 */
package com.zaldetec.blocks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.viewUtil;

import java.util.ArrayList;
import java.util.List;

public class myAdapter extends BaseAdapter {
	protected List<String> dataList;

	/**
	 * Extra per-row data that nothing here draws; it is only handed back by GetHideDataList.
	 */
	protected List<Object> objList = new ArrayList<Object>();
	/**
	 * Per-row overrides, null until their setter first runs: an empty colour or a 0 height means
	 * no override, but bold entries are always applied.
	 */
	protected List<String> lineTextColor = null;
	protected List<Boolean> lineTextBold = null;
	protected List<Integer> lineHeight = null;

	protected int ItemBackColor;
	protected int ItemSelColor;
	protected int ItemTextColor;
	protected int ItemSelTextColor;

	protected int ItemTextSize;
	protected boolean ItemTextBold;
	protected boolean ItemTextUnderLine;
	/**
	 * Kept in pixels: SetItemHeight converts from dp, SetItemHeightPx stores the value as given,
	 * and GetItemHeight converts back to dp.
	 */
	protected int ItemHeight;
	protected int sel;

	protected Context mContext;

	protected int gravity;
	protected int paddingLeft;
	protected int paddingTop;
	protected int paddingRight;
	protected int paddingBottom;

	protected int mStyle;

	public myAdapter(Context context)
	{
		dataList=new ArrayList<String>();
		ItemBackColor = Color.rgb(0xe3, 0xe3, 0xe3);
		ItemSelColor = Color.rgb(150, 150, 255);
		ItemTextColor = Color.rgb(0, 0, 0);
		ItemSelTextColor = Color.rgb(0, 0, 0);

		ItemTextSize = 14;
		ItemTextBold = false;
		ItemTextUnderLine = false;
		ItemHeight = 30;
		sel = 0;
		mContext = context;
		ItemHeight = viewUtil.dp2px(mContext,ItemHeight);

		gravity = android.view.Gravity.CENTER;

		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = 0;

		mStyle = 0;
	}

	// 构造函数
	public myAdapter(Context context, List<String> a) {
		dataList=new ArrayList<String>();
		ItemBackColor = Color.rgb(0xe3, 0xe3, 0xe3);
		ItemSelColor = Color.rgb(150, 150, 255);
		ItemTextColor = Color.rgb(0, 0, 0);
		ItemSelTextColor = Color.rgb(0, 0, 0);

		ItemTextSize = 14;
		ItemTextBold = false;
		ItemTextUnderLine = false;
		ItemHeight = 30;
		sel = 0;
		mContext = context;
		ItemHeight = viewUtil.dp2px(mContext,ItemHeight);

		gravity = android.view.Gravity.CENTER;

		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = 0;
		mStyle = 0;

		if(a!=null)
		for (int i = 0; i < a.size(); i++) {
			dataList.add(a.get(i));
		}
	}

	public myAdapter(Context c, List<String> a,List<Object> b) {
		dataList=new ArrayList<String>();
		ItemBackColor = Color.rgb(0xe3, 0xe3, 0xe3);
		ItemSelColor = Color.rgb(150, 150, 255);
		ItemTextColor = Color.rgb(0, 0, 0);
		ItemSelTextColor = Color.rgb(0, 0, 0);

		ItemTextSize = 14;
		ItemTextBold = false;
		ItemTextUnderLine = false;
		ItemHeight = 30;
		sel = 0;
		mContext = c;
		ItemHeight = viewUtil.dp2px(mContext,ItemHeight);

		gravity = android.view.Gravity.CENTER;

		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = 0;
		mStyle = 0;

		// Adopts a and b themselves rather than copying them, so the caller's later edits show
		// through; a null a leaves dataList null, which getCount reports as 0.
		dataList = a;
		objList=b;
	}

	public myAdapter(Context context, String[] a) {
		dataList=new ArrayList<String>();
		ItemBackColor = Color.rgb(0xe3, 0xe3, 0xe3);
		ItemSelColor = Color.rgb(150, 150, 255);
		ItemTextColor = Color.rgb(0, 0, 0);
		ItemSelTextColor = Color.rgb(0, 0, 0);

		ItemTextSize = 14;
		ItemTextBold = false;
		ItemTextUnderLine = false;
		ItemHeight = 30;
		sel = 0;
		mContext = context;
		ItemHeight = viewUtil.dp2px(mContext,ItemHeight);

		gravity = android.view.Gravity.CENTER;

		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = 0;
		mStyle = 0;

		if(a!=null)
		for (int i = 0; i < a.length; i++) {
			dataList.add(a[i]);
		}
	}

	public void setStyle(int mode) {
		mStyle = mode;
	}

	public int getStyle() {
		return mStyle;
	}

	public void setGravity(int g){
		gravity = g;
	}

	/**
	 * Each dp value is scaled by the size of 1 dp and truncated; if that size is 3, a left of 4
	 * becomes 12 px.
	 */
	public void setPadding(int left,int top,int right,int bottom){
		float a=viewUtil.dp2px(mContext,1.0F);
		paddingLeft = (int) (left*a);
		paddingTop = (int) (top*a);
		paddingRight = (int) (right*a);
		paddingBottom = (int) (bottom*a);
	}

	public void removeLineTextColor(){
		lineTextColor = null;
	}

	/**
	 * On first use fills a list of empty strings as long as dataList is at that moment; an index
	 * at or past that length does nothing, so with 5 rows setLineTextColor(7, c) is ignored, and
	 * rows added later stay uncoloured.
	 */
	public void setLineTextColor(int index,String color){
		if(lineTextColor==null || lineTextColor.size()==0){
			lineTextColor = new ArrayList<String>();
			for(int i =0;i< dataList.size();i++){
				lineTextColor.add("");
			}
		}
		if(index<lineTextColor.size()){
			lineTextColor.set(index,color);
		}
	}

	public void removeLineTextBold(){
		lineTextBold = null;
	}

	/**
	 * Entries default to false and getView applies every covered one, so after making any row bold
	 * the other rows are drawn plain even when ItemTextBold is true.
	 */
	public void setLineTextBold(int index,boolean v){
		if(lineTextBold==null || lineTextBold.size()==0){
			lineTextBold = new ArrayList<Boolean>();
			for(int i =0;i< dataList.size();i++){
				lineTextBold.add(false);
			}
		}
		if(index<lineTextBold.size()){
			lineTextBold.set(index,v);
		}
	}

	public void setLineHeight(int index,int h){
		if(lineHeight==null || lineHeight.size()==0){
			lineHeight = new ArrayList<Integer>();
			for(int i =0;i< dataList.size();i++){
				lineHeight.add(0);
			}
		}
		if(index<lineHeight.size()){
			lineHeight.set(index,viewUtil.dp2px(mContext,h));
		}
	}

	public List<Object> GetHideDataList(){
		return objList;
	}

	public int GetItemBackColor() {
		return ItemBackColor;
	}
	public int GetItemSelColor() {
		return ItemSelColor;
	}
	public int GetItemTextColor() {
		return ItemTextColor;
	}
	public int GetSelItemTextColor() {
		return ItemSelTextColor;
	}
	public int GetItemTextSize() {
		return ItemTextSize;
	}

	public boolean GetItemTextBold() {
		return ItemTextBold;
	}

	public boolean GetItemTextUnderLine() {
		return ItemTextUnderLine;
	}

	public int GetItemHeight() {
		// Divides the stored pixels by the size of 1 dp and truncates, so a height set with
		// SetItemHeightPx may not round-trip: 100 px at 3 px per dp reads back as 33.
		return (int) ((float) ItemHeight/viewUtil.dp2px(mContext,1.0F));
	}

	public int GetSelItem() {
		return sel;
	}

	/**
	 * null sets 0, which getView treats as no background; a string that Util.getColor maps to 0
	 * gets the default grey instead.
	 */
	public void SetItemBackColor(String v) {
		if(v==null){
			ItemBackColor=0;
			return;
		}
		ItemBackColor = Util.getColor(v);
		if(ItemBackColor==0) ItemBackColor = Color.rgb(0xe3, 0xe3, 0xe3);
	}

	public void SetItemSelColor(String v) {
		if(v==null){
			ItemSelColor=0;
			return;
		}
		ItemSelColor = Util.getColor(v);
		if(ItemSelColor==0) ItemSelColor = Color.rgb(150, 150, 255);
	}

	/**
	 * There is no null branch here; a 0 result from Util.getColor becomes opaque black, the
	 * default.
	 */
	public void SetItemTextColor(String v) {
		ItemTextColor = Util.getColor(v);
		if(ItemTextColor==0) ItemTextColor = Color.rgb(0, 0, 0);
	}

	public void SetItemSelTextColor(String v) {
		ItemSelTextColor = Util.getColor(v);
		if(ItemSelTextColor==0) ItemSelTextColor = Color.rgb(0, 0, 0);
	}
	public void SetItemTextSize(int v) {
		ItemTextSize = v;
	}

	public void SetItemTextBold(boolean v) {
		ItemTextBold = v;
	}

	public void SetItemTextUnderLine(boolean v) {
		ItemTextUnderLine = v;
	}

	public void SetItemHeight(int v) {
		ItemHeight = viewUtil.dp2px(mContext,v);
	}

	public void SetItemHeightPx(int v) {
		ItemHeight = v;
	}

	public void SetSelItem(int v) {
		sel = v;
	}

	/**
	 * Selects the first row equal to v; with no match, sel is left as it was and 0 is returned,
	 * the same value as a match on row 0.
	 */
	public int SetSelItem(String v) {
		for(int i=0;i<dataList.size();i++)
			if(dataList.get(i).equals(v))
			{
				sel=i;
				return i;
			}
		return 0;
	}

	/**
	 * Refills the current list in place, so a list adopted by the three-argument constructor
	 * changes for its caller too; the per-row lists keep their old lengths.
	 */
	public void setdataList(String[] a) {
		dataList.clear();
		for (int i = 0; i < a.length; i++) {
			dataList.add(a[i]);
		}
	}

	public void setdataList(List<String> a) {
		dataList =  new ArrayList<String>(a);
	}

	public List<String> getDataList(){
		return dataList;
	}

	public String getSelItemText() {
		if(sel>=dataList.size()) return "";
		return dataList.get(sel);
	}

	public String getItemText(int pos){
		if(pos<0 || pos>=dataList.size()) return "";
		return dataList.get(pos);
	}

	public void setItemText(int pos,String text){
		if(pos<0 || pos>=dataList.size()) return;
		dataList.set(pos,text);
	}

	/**
	 * pos must be a valid index. Removing the matching per-row entries keeps later rows' styling
	 * with them, and sel moves down when it was after pos: with sel 4, deleting 2 leaves sel 3 on
	 * the same text. Deleting the selected row leaves sel on the row that moved up.
	 */
	public void delItem(int pos) {
		dataList.remove(pos);
		if(lineTextColor!=null && pos<lineTextColor.size()) lineTextColor.remove(pos);
		if(lineTextBold!=null && pos<lineTextBold.size()) lineTextBold.remove(pos);
		if(lineHeight!=null && pos<lineHeight.size()) lineHeight.remove(pos);
		if(sel>pos) sel--;
	}

	@Override
	// 获取数量
	public int getCount() {
		if (dataList == null)
			return 0;
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored; every call builds a new TextView.
		TextView dd = new TextView(mContext);
		dd.setText(dataList.get(position));
		dd.setTextSize(ItemTextSize);
		dd.getPaint().setFakeBoldText(ItemTextBold);
		dd.getPaint().setUnderlineText(ItemTextUnderLine);
		dd.setHeight(ItemHeight);
		dd.setGravity(gravity);
		dd.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);

		if (position == sel) {
			dd.setTextColor(ItemSelTextColor);
			if (ItemSelColor != 0)
				dd.setBackgroundColor(ItemSelColor);
		} else {
			dd.setTextColor(ItemTextColor);
			if (ItemBackColor != 0)
				dd.setBackgroundColor(ItemBackColor);
		}

		// Per-row overrides come after the shared style so they win; a list shorter than dataList
		// simply does not cover the later rows.
		if(lineTextColor!=null){
			if(lineTextColor.size()>position) {
				if (!lineTextColor.get(position).equals("")) {
					dd.setTextColor(Util.getColor(lineTextColor.get(position)));
				}
			}
		}

		if(lineTextBold!=null){
			if(lineTextBold.size()>position) {
				dd.getPaint().setFakeBoldText(lineTextBold.get(position));
			}
		}

		if(lineHeight!=null){
			if(lineHeight.size()>position) {
				if(lineHeight.get(position)!=0) dd.setHeight(lineHeight.get(position));
			}
		}

		return dd;
	}
}
