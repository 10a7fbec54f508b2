package com.talverel.dev.xrayscanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

/**
 * Grid adapter of the gallery: one cell a picture of the file at the same index of the paths, in
 * the order given. The pictures are decoded small with FolderActivity.decodeFile.
 */
public class MyWorkAdapter extends BaseAdapter {
	private final FolderActivity activity;
	private final String[] filePaths;

	public MyWorkAdapter(Context context, String[] filePaths, String[] fileNames) {
		this.activity = (FolderActivity) context;
		this.filePaths = filePaths;
	}

	@Override
	public int getCount() {
		return filePaths.length;
	}

	@Override
	public Object getItem(int position) {
		return filePaths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 300));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageBitmap(activity.decodeFile(new File(filePaths[position])));
		return imageView;
	}
}
