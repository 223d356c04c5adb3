/*
 * Shows a grid of pictures from a list of path strings, choosing the source by the from flag given
 * to the constructor. With from equal to 0, each path is a local file that getView decodes to a
 * Bitmap on the calling thread. Any other value treats the path as relative to the server base and
 * loads it asynchronously through the Universal Image Loader with caching.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.utils.PictureUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class GridPictureAdapter extends BaseAdapter {

	private ArrayList<String> picturePaths;
	/**
	 * 0 selects local files; any other value selects server paths.
	 */
	private int from;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Remote images are cached in memory and on disk, and a failed load shows empty_photo.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.empty_photo)
			.build();

	public GridPictureAdapter(Context context, ArrayList<String> data, int from) {
		mContext = context;
		picturePaths = data;
		this.from = from;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		if (picturePaths == null) {
			// A null list becomes an empty one, so the grid shows nothing.
			picturePaths = new ArrayList<String>();
		}
		return picturePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return picturePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_picture_item, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String path = picturePaths.get(position);

		if (from == 0) {
			// The file is decoded again on every bind, including for recycled views, with no cache
			// between calls.
			Bitmap imageBmp = PictureUtil.decodeUriAsBitmap(mContext, Uri.fromFile(new File(path)));
			holder.picture.setImageBitmap(imageBmp);
		} else {
			// The base address is read from API on each bind, and the path is appended as it
			// stands.
			String photoUrl = API.getMainName() + path;
			ImageLoader.getInstance().displayImage(photoUrl, holder.picture, options);
		}

		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.grid_picture)
		private ImageView picture;

	}
}
