/*
 * Shows particle effects first and shop offers after them in one list. Positions below
 * particles.size() are effects; the rest index into shopResources. The constructor copies the
 * given effects and starts ParticleResourceManager. Its callback converts the infos and, on the
 * main thread, appends those whose name is not already held. Tapping an effect that has images
 * moves the selection, records its name and informs the click listener. Tapping an offer asks the
 * download listener to fetch it, and success reloads the list through onResourceEvent, the same
 * handler that EventBus events reach.
 */
package com.cydelor.advanceditor.photoedit.particle;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.ItemClickListener;
import com.cydelor.advanceditor.editbase.base.ResourceCounter;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.resource.ParticleResourceManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The particle effects of the panel: those held on the device and those of ParticleResourceManager
 * (bundled, cached, the server's), then those the shop offers. An effect with images is picked with a
 * tap; one of the server's not on the device yet shows dimmed; a shop one asks for its download.
 */
public class ParticleAdapter extends RecyclerView.Adapter<ParticleAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    private final Context context;
    /**
     * The given effects come first, followed by the manager's effects whose names were not already
     * present.
     */
    private final List<ParticleImageEditInfo> particles = new ArrayList<>();
    /**
     * The last batch from the manager is kept so it can be merged again after onResourceEvent
     * rebuilds particles.
     */
    private final List<ParticleImageEditInfo> loaded = new ArrayList<>();
    private final List<ResourceInfo> shopResources = new ArrayList<>();
    private final ParticleUnlockView unlockView;
    /**
     * Gets the name of every effect picked; repeated picks append again.
     */
    private List<String> resourceRecorder;
    private ItemClickListener<ParticleImageEditInfo> itemClickListener;
    private ResourceDownloadListener resourceListener;
    /**
     * It starts at 0, so the first row shows as selected before any tap.
     */
    private int selectedPosition;

    public ParticleAdapter(Context context, List<ParticleImageEditInfo> particles) {
        this.context = context;
        this.particles.addAll(particles);
        unlockView = new ParticleUnlockView(context);
        // The conversion runs on whatever thread calls back. The lists change only on the main
        // thread, where RecyclerView reads them.
        new ParticleResourceManager().init(context, (infos, names) -> {
            List<ParticleImageEditInfo> list = ParticleInfoLoader.fromResources(context, new ArrayList<>(infos));
            new Handler(Looper.getMainLooper()).post(() -> {
                // Clearing first makes a repeated callback replace the previous batch instead of
                // adding to it.
                loaded.clear();
                loaded.addAll(list);
                addLoaded();
                notifyDataSetChanged();
            });
        });
    }

    /** The resource manager's effects that are not held already. */
    private void addLoaded() {
        // Held effects keep their positions, and new ones are appended in loaded order. Each
        // appended one joins particles, so a later loaded entry with the same name is skipped.
        for (ParticleImageEditInfo info : loaded) {
            boolean held = false;
            for (ParticleImageEditInfo particle : particles) {
                held |= particle.getName().equals(info.getName());
            }
            if (!held) {
                particles.add(info);
            }
        }
    }

    public void setResourceRecorder(List<String> resourceRecorder) {
        this.resourceRecorder = resourceRecorder;
    }

    public void setItemClickListener(ItemClickListener<ParticleImageEditInfo> listener) {
        itemClickListener = listener;
    }

    public void setResourceListener(ResourceDownloadListener listener) {
        resourceListener = listener;
    }

    public ParticleUnlockView getUnlockView() {
        return unlockView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The shop's offers of this category; their shop types are kept for the unlock check. */
    public void addShopResources(List<ResourceInfo> resources, int category) {
        // Each call replaces the earlier offers, so only one category's offers are listed at a
        // time.
        shopResources.clear();
        for (ResourceInfo info : resources) {
            // The shop type is recorded per category and resource name before the offer is listed.
            ResourceCounter.putShopType(category, info.getResourceName(), info.getShoptype());
            shopResources.add(info);
        }
        notifyDataSetChanged();
    }

    /** A particle package finished downloading: the held effects are read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourceEvent(ResourceInfo info) {
        // Only an event with category 17 and action 1 triggers a reload; all others are ignored.
        if (info.getCategory() != 17 || info.getAction() != 1) {
            return;
        }
        // The held effects are read again from the device, replacing the constructor's list, and
        // then the manager's batch is merged back in.
        particles.clear();
        particles.addAll(ParticleInfoLoader.loadParticles(context));
        addLoaded();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Each row is a 64 dp square text cell.
        int size = DensityUtil.dp2px(context, 64f);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        if (position < particles.size()) {
            view.setText(particles.get(position).getName());
            // Effects without images show at half alpha, and onItemClick ignores taps on them.
            view.setAlpha(particles.get(position).getImagePaths().isEmpty() ? 0.5f : 1f);
        } else {
            ResourceInfo info = shopResources.get(position - particles.size());
            // Shop rows fall back to the resource name when there is no title, and they are always
            // dimmed.
            view.setText(info.getTitle() != null ? info.getTitle() : info.getResourceName());
            view.setAlpha(0.5f);
        }
        view.setSelected(position == selectedPosition);
        // The selected row gets a translucent white background.
        view.setBackgroundColor(position == selectedPosition ? 0x66FFFFFF : Color.TRANSPARENT);
        // The position is read at click time, because rows can shift after binding. An unbound
        // holder gives -1, which onItemClick drops.
        view.setOnClickListener(v -> onItemClick(v, holder.getBindingAdapterPosition()));
    }

    private void onItemClick(View view, int position) {
        if (position < 0) {
            return;
        }
        if (position >= particles.size()) {
            if (resourceListener != null) {
                // Only success has an effect; start, progress and failure are ignored here.
                resourceListener.downloadResourcePage(shopResources.get(position - particles.size()), new ResourceDownloadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess() {
                        // Builds an event with category 17 and action 1 so it passes the check in
                        // onResourceEvent and reloads the list.
                        onResourceEvent(new ResourceInfo(17, null).setAction(1));
                    }

                    @Override
                    public void onFailed(String errmsg) {
                    }
                });
            }
            return;
        }
        // Effects without images are neither selected nor reported.
        if (particles.get(position).getImagePaths().isEmpty()) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        // Both the old and the new row are redrawn so the highlight moves. Tapping the selected
        // row redraws it twice, which is harmless.
        notifyItemChanged(old);
        notifyItemChanged(position);
        ParticleImageEditInfo particle = particles.get(position);
        if (resourceRecorder != null) {
            resourceRecorder.add(particle.getName());
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position, particle);
        }
    }

    @Override
    public int getItemCount() {
        // The count covers effects plus offers, matching the split used in onBindViewHolder and
        // onItemClick.
        return particles.size() + shopResources.size();
    }
}
