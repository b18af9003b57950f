/*
 * Base PagerAdapter for a ViewPager that builds pages through subclass hooks and keeps removed
 * pages in a per-type scrap cache. instantiateItem asks getViewType, calls createView and then
 * bindView, tags the view with its type under R.id.type, and adds it to the container. destroyItem
 * detaches the page and, when the tag holds an Integer, files it into ViewCache under that type.
 * logStep is an empty hook that subclasses can override to trace these steps.
 */
package com.melnetor.gallery.adapter;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.gallery.R;

import java.util.ArrayList;

public abstract class RecyclePagerAdapter extends PagerAdapter {
	public RecyclePagerAdapter() {
		this(null);
	}

	/**
	 * The ViewPager argument is not stored. Both constructors leave all state to the field
	 * initializers.
	 */
	public RecyclePagerAdapter(ViewPager viewPager){
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int type = getViewType(position);
		View v = viewCache.obtainView(type);
		logStep("onCreateView");
		v = createView(container, type);
		// destroyItem reads this tag back to pick the cache list. A view without an Integer tag is
		// dropped rather than cached.
		v.setTag(R.id.type, type);
		logStep("onBindView");
		bindView(position, v);
		container.addView(v);
		return v;
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching first means a cached view has no parent and can be added to a container again.
		container.removeView((View) object);
		try {
			View view = (View) object;
			if (view == null) return;
			if (view.getTag(R.id.type) != null && view.getTag(R.id.type) instanceof Integer){
				int type = (int) view.getTag(R.id.type);
				viewCache.recycleView(type, (View) object);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public abstract View createView(ViewGroup container, int viewType);

	public abstract void bindView(int position, View v);

	public abstract int getViewType(int position);

	/**
	 * One cache per adapter. ViewCache is an inner class so its logging goes through this
	 * adapter's logStep.
	 */
	protected ViewCache viewCache = new ViewCache();

	public void logStep(String step) {

	}

	public final class ViewCache {
		/**
		 * Maps a view type to its detached views. Lists are created on first store and never
		 * removed, so a drained type keeps an empty list.
		 */
		SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

		ViewCache() {
		}

		private void storeView(int viewType, View view) {
			ArrayList<View> viewList = scrapViews.get(viewType);
			if (viewList == null) {
				viewList = new ArrayList<View>();
				scrapViews.put(viewType, viewList);
			}
			viewList.add(view);
			logCacheState();
		}

		void recycleView(int viewType, View view) {
			storeView(viewType, view);
		}

		public View obtainView(int viewType) {
			return pollView(viewType);
		}

		void logCacheState(){
			StringBuilder sb = new StringBuilder();
			for (int i = 0 ; i< scrapViews.size(); i++){
				ArrayList<View> list = scrapViews.valueAt(i);
				sb.append("key = " + scrapViews.keyAt(i) + "list = " + (list == null ? 0 : list.size()));
			}
			logStep(sb.toString());
		}

		/**
		 * Returns null when the type was never stored or its list is empty. Otherwise it takes the
		 * newest entry: after storing A and then B for type 1, it returns B.
		 */
		private View pollView(int viewType) {
			ArrayList<View> viewList = scrapViews.get(viewType);
			View view = null;
			if (viewList == null) return view;

			if (!viewList.isEmpty()){
				logStep("recycle View success mCacheViews ");
				logCacheState();
				view = viewList.remove(viewList.size() - 1);
			}
			return view;
		}
	}
}
