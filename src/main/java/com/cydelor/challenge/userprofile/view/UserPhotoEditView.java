/*
 * Shows a user's photos as a three-column grid of at least six slots, each either a loaded photo
 * or an empty slot with an add button. setPhotoList rewrites the one list that this view and its
 * inner adapter share, then refreshes the grid, and getPhotoSize counts only slots that have a
 * URL. Taps go to the registered OnItemClickListener as a position plus ACTION_SELECT or
 * ACTION_REMOVE, chosen by whether that slot holds a URL, so setOnItemClickListener must be called
 * before any tap reaches the grid. Photos flagged illegal get a cover whose text and icon depend
 * on the image state.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.R;
import com.cydelor.challenge.user.HeadImage;
import com.cydelor.challenge.widget.recyclerview.GridSpacingItemDecoration;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoEditView extends RelativeLayout {

    /**
     * Action codes passed to onItemClick: select comes from the photo image or an empty slot's
     * button, remove from a filled slot's button.
     */
    public static int ACTION_SELECT = 0;
    public static int ACTION_REMOVE = 1;

    /**
     * Shared by reference with the adapter, so it is only changed in place and never reassigned;
     * the capacity of 6 matches the slot count that setPhotoList pads to.
     */
    private List<HeadImage> photoList = new ArrayList<>(6);

    private PhotoAdapter adapter;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {

        void onItemClick(int position, int action);
    }

    /**
     * Counts only slots whose mUrl is non-empty, so padding slots are left out; for example, three
     * photos plus three padding slots gives 3.
     */
    public int getPhotoSize() {
        int count = 0;
        for (HeadImage image : photoList) {
            if (!TextUtils.isEmpty(image.mUrl)) {
                count++;
            }
        }
        return count;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies only images with a non-empty URL, packing them at the front, then pads with new
     * HeadImage objects up to six slots. A null list yields six padding slots, and more than six
     * photos makes remainSize negative, so nothing is padded and all photos are kept.
     */
    public void setPhotoList(List<HeadImage> photoList) {
        this.photoList.clear();

        if (photoList != null) {
            for (HeadImage image : photoList) {
                if (!TextUtils.isEmpty(image.mUrl)) {
                    this.photoList.add(image);
                }
            }
        }
        int remainSize = 6 - this.photoList.size();
        for (int i = 0; i < remainSize; i++) {
            this.photoList.add(new HeadImage());
        }

        // The adapter holds this same list, so a full refresh is enough for it to see the new
        // contents.
        adapter.notifyDataSetChanged();
    }


    public UserPhotoEditView(Context context) {
        this(context, null);
    }

    public UserPhotoEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * photoList is already built by its field initializer when this body runs, so the adapter
     * receives the live list.
     */
    public UserPhotoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        RecyclerView recyclerView = new RecyclerView(context);
        adapter = new PhotoAdapter(context, photoList);
        // Turns off nested scrolling so the grid does not take part in a parent's nested scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(3, DisplayUtils.dpToPx(context, 8.0F), false, false));
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
    }

    /**
     * Binds the shared HeadImage list to cells that all share one size, computed once from the
     * screen width.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        private LayoutInflater inflater;
        private Context context;
        private List<HeadImage> items;
        private int itemWidth;
        private int itemHeight;

        PhotoAdapter(Context context, List<HeadImage> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);

            // Width is the screen width minus 2 × 8dp and 30dp, split over three columns. For
            // example, at 1080px with 8dp = 24px and 30dp = 90px, (1080 − 48 − 90) / 3 = 314.
            // Height keeps a 105:140 ratio: 314 × 140 / 105 = 418.67, truncated to 418.
            itemWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 8.0F) * 2
                    - DisplayUtils.dpToPx(context, 30.0F)) / 3;
            itemHeight = (int) ((float) itemWidth * 140 / 105);
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.user_photo_edit_item, parent, false);
            PhotoViewHolder holder = new PhotoViewHolder(view);
            // Inflating with the parent and attachToRoot false gives the view layout params, which
            // are overwritten here with the precomputed cell size.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            holder.itemView.setLayoutParams(layoutParams);
            return holder;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, final int position) {
            final HeadImage headImage = items.get(position);

            // Tapping the photo always reports ACTION_SELECT, while the button reports SELECT for
            // an empty slot and REMOVE for a filled one; both use the position captured at bind
            // time.
            holder.photoImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position, ACTION_SELECT);
                }
            });
            holder.addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position, TextUtils.isEmpty(headImage.mUrl)
                            ? ACTION_SELECT : ACTION_REMOVE);
                }
            });

            // The first slot's button is hidden when slot 1 has no URL. Because setPhotoList packs
            // photos at the front, that means at most one photo exists, and the empty branch below
            // shows the button again if slot 0 is empty too.
            boolean ippVisible = position == 0 && TextUtils.isEmpty(items.get(1).mUrl);
            holder.addButton.setVisibility(ippVisible ? View.GONE : View.VISIBLE);

            if (TextUtils.isEmpty(headImage.mUrl)) {
                // Clearing Glide first cancels any load still pending for this recycled view, so
                // an old photo cannot land after the slot is blanked.
                Glide.with(context).clear(holder.photoImage);
                holder.photoImage.setImageBitmap(null);
                holder.addButton.setSelected(false);
                holder.illegalCover.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
            } else {
                String picUrl = BitmapServerUtil.convertUrl(headImage.mUrl, context);
                Glide.with(context)
                        .load(picUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.sc_image_default_place_hold_432)
                                .error(R.drawable.sc_image_default_place_hold_432))
                        .into(holder.photoImage);
                // The button's selected state mirrors whether the slot holds a photo; empty slots
                // set it false.
                holder.addButton.setSelected(true);
                if (!headImage.isIllegal()) {
                    holder.illegalCover.setVisibility(View.GONE);
                } else {
                    holder.illegalCover.setVisibility(View.VISIBLE);
                    // A state of 4 switches the cover to the processed text, selected text and
                    // waiting icon; any other illegal state shows the generic tip and icon.
                    if (headImage.mState == 4) {
                        holder.illegalTipsText.setText(R.string.illegal_pic_report_processed);
                        holder.illegalTipsText.setSelected(true);
                        holder.illegalTipsIcon.setImageResource(
                                R.drawable.sc_icon_appeal_state_waiting);
                    } else {
                        holder.illegalTipsText.setText(R.string.illegal_pic_msg);
                        holder.illegalTipsText.setSelected(false);
                        holder.illegalTipsIcon.setImageResource(R.drawable.sc_icon_tips_illegal_photo);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

    }


    /**
     * Looks up the cell's subviews once, so binding only reads fields.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoImage;
        ImageView addButton;
        View illegalCover;
        ImageView illegalTipsIcon;
        TextView illegalTipsText;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.giv_photo);
            addButton = itemView.findViewById(R.id.tv_headimage_add);
            illegalCover = itemView.findViewById(R.id.ll_cover_illegal_pic);
            illegalTipsIcon = itemView.findViewById(R.id.iv_illegal_state_tips);
            illegalTipsText = itemView.findViewById(R.id.tv_illegal_state_tips);
        }
    }


}
