/*
 * Stand-in for MuPDF's MuPDFPageAdapter: written from the app's calls, not the real library. One plain
 * view a page of the core's document: a TextView naming the page ("Page 2/5"), with no rendering.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {

	private final Context context;
	private final MuPDFCore core;

	/** The app passes null as the second argument; the stand-in has no use for it. */
	public MuPDFPageAdapter(Context context, Object unused, MuPDFCore core) {
		this.context = context;
		this.core = core;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView page = new TextView(context);
		page.setText("Page " + (position + 1) + "/" + core.countPages());
		return page;
	}
}
