/*
 * Shows photo folders (buckets) in a RecyclerView, each row with a cover thumbnail, a name and an
 * item count, and posts the tapped bucket to the default EventBus. The list, the thumbnail size
 * and the placeholder are set at construction, and updateBuckets swaps the list and rebinds every
 * row. Each bind loads the cover file through Glide and falls back to decoding the file directly
 * if Glide fails. selectedPosition is shared by bind and click handlers: binding draws that row
 * pressed, and a click only records a new position, so the highlight moves when rows are next
 * bound.
 */
package com.melnetor.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnetor.gallery.GalleryUtil;
import com.cydelor.common.utils.bitmap.BitmapUtil;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder>{
	
	private Context context = null;

	private List<GalleryUtil.BucketInfo> buckets = new ArrayList<GalleryUtil.BucketInfo>();
	
	private int thumbnailSize = 0;
	
	private Drawable placeholder = null;
	
	private int selectedPosition = 0;
	
	public FolderAdapter (Context context, List<GalleryUtil.BucketInfo> buckets, int thumbnailSize) {
		this.context = context;
		this.buckets = buckets;
		this.thumbnailSize = thumbnailSize;
		// Loaded once and reused as the placeholder for every row's Glide request.
		this.placeholder = context.getResources().getDrawable(R.drawable.gallery_image_loding_cover2);
	}
	
	@Override
	public int getItemCount () {
		return buckets.size();
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, and notifyDataSetChanged makes every
	 * visible row rebind.
	 */
	public void updateBuckets (List<GalleryUtil.BucketInfo> buckets) {
		this.buckets = buckets;
		notifyDataSetChanged();
	}
	
	@Override
	public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.gallery_photofolder_item_view, parent, false);
		return new FolderViewHolder(view, thumbnailSize);
	}

	@Override
	public void onBindViewHolder(FolderViewHolder holder, final int position) {
		Log.v("onBindViewHolder", "" + position);
		holder.thumbnail.setVisibility(View.VISIBLE);
		GalleryUtil.BucketInfo bi = buckets.get(position);
		// selectedPosition starts at 0, so the first row is drawn pressed until a click records
		// another position.
		holder.itemView.setPressed(position == selectedPosition);
		final String path = bi.coverPath;
		holder.name.setText(bi.name);
		holder.count.setText("" + bi.count);
		// Glide decodes at 120x120 pixels and center-crops, whatever thumbnailSize is, because the
		// view's size is set separately in the holder. dontAnimate makes the placeholder swap to
		// the image with no fade.
		Glide.with(context)
				.load(Uri.fromFile(new File(path)))
				.apply(
						new RequestOptions()
						.override(120, 120)
						.centerCrop()
						.placeholder(placeholder)
						.dontAnimate())
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// Fallback decode at the same 120x120 bound. Returning true tells Glide
						// the failure is handled, so Glide does not set an error drawable itself.
						Bitmap bitmap = BitmapUtil.decodeBitmap(path, 120, 120);
						holder.thumbnail.setImageBitmap(bitmap);
						return true;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						// False lets Glide put the loaded drawable into the thumbnail as usual.
						return false;
					}
				})
				.into(holder.thumbnail);
		// The listener captures the position and bucket from this bind, so a click reports the
		// bucket that was shown when the row was bound.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				EventBus.getDefault().post(bi);//库格式的文件夹选定完成
			}
		});
			
	}
	
	/**
	 * Every position is its own view type, so RecyclerView reuses a holder only for the same
	 * position and never shares one between positions.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}
	
	public static class FolderViewHolder extends RecyclerView.ViewHolder {
		
		public ImageView thumbnail = null;
		
		public TextView name = null;
		
		public TextView count = null;
		
		/**
		 * Sizes the thumbnail as a square of thumbnailSize pixels, so the layout must contain
		 * iv_data, tv_foldername and tv_photonum.
		 */
		public FolderViewHolder(View itemView, int thumbnailSize) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.iv_data);
			name = itemView.findViewById(R.id.tv_foldername);
			count = itemView.findViewById(R.id.tv_photonum);
			
			ViewGroup.LayoutParams lps=thumbnail.getLayoutParams();
			lps.height=thumbnailSize;
			lps.width=thumbnailSize;
			thumbnail.setLayoutParams(lps);
			
		}
	}

}
