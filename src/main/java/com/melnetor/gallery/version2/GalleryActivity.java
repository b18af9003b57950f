/*
 * Lets the user browse device photos by bucket, view them full screen and pick, delete or share
 * one, with each action open to replacement through configuration. Configuration comes from
 * GalleryConfigCache under the "uniquekey" intent extra. loadConfig must run before setupViews,
 * and initGallery runs only once storage permission is held. GalleryManager reports loaded data
 * through onPhotosLoaded, which redraws GalleryLayoutEx as photos or as a bucket list, depending
 * on the shared showingPhotos flag. EventBus events open the ViewPager browser, change buckets and
 * delete files. A choice ends in onPhotoEvent, which either starts the configured IntentFactory
 * intent or returns the URI to an external caller.
 */
package com.melnetor.gallery.version2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.gallery.AlbumPopupWindow;
import com.melnetor.gallery.GalleryConfig;
import com.melnetor.gallery.GalleryConfigCache;
import com.melnetor.gallery.GalleryManager;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.IntentFactory;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.AlbumAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.imgbrowse.BrowseAdapter;
import com.melnetor.gallery.imgbrowse.TouchViewPager;
import com.melnetor.gallery.messageevent.EditStateEvent;
import com.melnetor.gallery.messageevent.EmptyStateEvent;
import com.melnetor.gallery.messageevent.PhotoClickEvent;
import com.melnetor.gallery.messageevent.SelectedPathsEvent;
import com.melnetor.gallery.messageevent.StyleChangeEvent;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.stat.EventStat;
import com.melnetor.gallery.util.LayoutUtil;
import com.melnetor.gallery.util.PermissionUtil;
import com.melnetor.gallery.util.Utils;
import com.cydelor.common.dialog.DialogUtil;
import com.cydelor.common.ui.utils.PermissionDialogs;
import com.cydelor.common.utils.ClickGuard;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main Activity to select image
 * 
 */
public class GalleryActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
                                                                  GalleryManager.Callback {
    // The default init style
    protected Style                                style               = Style.SINGLE;

    // Back button
    protected View                                 backButton          = null;

    // Folder button
    protected View                                 folderButton        = null;

    // Title view
    protected TextView                             titleView           = null;
    
    // Title text
    protected String                               title               = "";

    // Indicator to show photos, this value shouldn't be changed by the user
    protected boolean                              showingPhotos       = false;

    // Gallery manager, an instance is created in {@link #initGallery()}
    protected GalleryManager                       galleryManager      = null;

    // Photos layout
    protected GalleryLayoutEx                      galleryLayout       = null;

    // Layout to show the image in full screen
    protected TouchViewPager                       viewPager           = null;
    
    // Enter gallery from edit button or other button
    protected String enterMode = "edit";

    // Gallery request from the third party?
    protected boolean fromThirdParty = false;
    
    // Null data view
    protected View nullDataView = null;

    // The flag which is set to true when initGallery() completed
    protected boolean initialized = false;
    
    // Activity Configuration
    protected GalleryConfig config = null;

    // UniqueKey support multiple instance
    protected long uniqueKey = 0;

    // Root view
    protected RelativeLayout rootLayout = null;
    
    // Brower container
    protected ViewGroup browseContainer = null;
    
    // Page indexer
    protected TextView pageIndexView = null;
    
    // Browse view
    protected View browseView = null;
    
    // Extra button view
    protected View extraButton = null;
    
    // Delete button
    protected View deleteButton = null;

    // Share button
    protected View shareButton = null;

    // Confirm button
    protected View confirmButton = null;
    
    // Layout IDs
    protected GalleryConfig.LayoutConfig viewIds = null;
    
    // Photo list of current viewing folder
    protected List<PhotoInfo> photos = null;

    // Current viewing photo index
    protected int currentIndex = 0;

    /**
     * The ViewPager's last scroll state and last scrolled position, saved by the page listeners.
     * onPageScrollStateChanged uses them to spot a drag that ends at either end of the list; the
     * position is -1 until the first scroll.
     */
    protected int scrollState = 0;
    protected int scrollPosition = -1;

    //Current viewing bucket info
    protected BucketInfo bucketInfo = new BucketInfo();

    // All buckets info
    protected List<BucketInfo> buckets = null;
    
    // Picture browser adapter
    protected BrowseAdapter browseAdapter = null;
    
    /**
     * Passed unchanged to every showPhotos call in this class.
     */
    protected boolean showVideos = false;
    
    // Columns count
    protected int columnCount = 3;
    
    // Show the bucket list in a popup window instead of the gallery layout
    protected boolean popupMode = false;

    /**
     * Created on first use in showAlbumPopup and reused after that; albumPopupStyle is passed to
     * its constructor and stays 0 unless set elsewhere.
     */
    protected AlbumPopupWindow       albumPopup;
    protected int                    albumPopupStyle;

    /**
     * Built once in showAlbumPopup; later calls only swap its buckets through setBuckets.
     */
    private AlbumAdapter             albumAdapter   = null;

    /**
     * The confirm dialog that showDeleteDialog built last; both of its button listeners close it
     * through this field.
     */
    private Dialog dialog = null;
    
    /**
     * Switches to photo mode and shows the folder button, wiring it to onClick so it can toggle
     * the bucket list.
     */
    protected void showGalleryTitle() {
        showingPhotos = true;
        if (titleView != null)
            titleView.setText(title);
        if (folderButton != null) {
            folderButton.setVisibility(View.VISIBLE);
            folderButton.setOnClickListener(this);    
        }

    }
    
    /**
     * Reads uniqueKey from the intent and takes the matching cached config, or a default one when
     * the cache has none. Without a layoutConfig it inflates the built-in layout and binds its
     * view IDs. setupViews and onClick both read viewIds, so this has to run first.
     */
    @SuppressLint("InflateParams")
    protected void loadConfig(LayoutInflater inflater) {
        // Retrieve configuration from cache
        uniqueKey = getIntent().getLongExtra("uniquekey", 0);
        config = GalleryConfigCache.getConfig(uniqueKey);
        if (config == null) {
            config = new GalleryConfig();
        }

        // Layout config
        if (config.layoutConfig == null) {
            // Inflated with no parent so that setupViews can attach it to rootLayout with
            // match-parent params.
            View container = inflater.inflate(R.layout.gallery_single_content_layout, null);
            config.layoutConfig = GalleryConfig.LayoutConfig.create()
                .bind(container)
                .setTopIds(R.id.rl_top_layout_gallery, R.id.top_back, R.id.top_title, R.id.top_other_bucket, R.id.box_ad)
                .setGalleryLayoutId(R.id.fm_gallerylayout)
                .setBrowseIds(R.id.viewpage_li, R.id.fm_touchviewpager_parent, R.id.iv_extra, R.id.top_title, R.id.ibtn_delete, R.id.ibtn_share, R.id.ibtn_editor);
            // In the built-in layout, the share bar's visibility follows config.showShare, just as
            // the share button's does in setupViews.
            View shareLayout = container.findViewById(R.id.fm_sharelayout);
            shareLayout.setVisibility(config.showShare ? View.VISIBLE : View.GONE);
        }
        viewIds = config.layoutConfig;
    }
    
    /**
     * Attaches the configured container to the root, then finds or creates every view the activity
     * drives: the empty-state box, the browser and its buttons, the ViewPager, the grid layout and
     * the top bar. Every lookup uses the IDs in viewIds. Most buttons are null-checked, but
     * browseView and browseContainer are used directly.
     */
    protected void setupViews(LayoutInflater inflater) {
        rootLayout.addView(viewIds.container, new RelativeLayout.LayoutParams(-1, -1));

        // Below API 21, a 0.5 dp grey divider is placed under the top bar. From API 21 the back
        // and folder buttons get ripple backgrounds further down.
        if (Build.VERSION.SDK_INT < 21) {
            View line = new View(this);
            line.setBackgroundColor(Color.parseColor("#d4d4d4"));
            RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(-1,
                DensityUtil.dp2px(this, 0.5f));
            lineLp.addRule(RelativeLayout.BELOW, viewIds.topLayoutId);
            ((RelativeLayout)viewIds.container).addView(line, lineLp);
        }

        // The cutout tip is found in the whole content view and shown only when the config asks
        // for it.
        if(config.showCutoutTips) {
        	View view=findViewById(R.id.tv_gallery_cutout_tips);
        	view.setVisibility(View.VISIBLE);
        }
        
        // Inflate empty box
        nullDataView = inflater.inflate(R.layout.gallery_layout_null_data, null);
        // The empty-state view fills the area below the top bar. It stays hidden until an
        // EmptyStateEvent with empty set to true arrives.
        RelativeLayout.LayoutParams emptyLp = new RelativeLayout.LayoutParams(-1, -1);
        emptyLp.addRule(RelativeLayout.BELOW, viewIds.topLayoutId);
        emptyLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout)viewIds.container).addView(nullDataView, emptyLp);
        nullDataView.setVisibility(View.GONE);

        // Browse view
        browseView = findViewById(viewIds.browseId);
        pageIndexView = findViewById(viewIds.pageIndexId);
        browseContainer = findViewById(viewIds.browseContainerId);
        
        // Extra button
        extraButton = findViewById(viewIds.extraId);
        
        // Delete button
        deleteButton = findViewById(viewIds.deleteId);
        // Called before the null check because applyButtonStyle returns false by itself when the
        // button is null.
        applyButtonStyle(deleteButton, "browsedeletebtn");
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
        }
        // Share button
        shareButton = findViewById(viewIds.shareId);
        applyButtonStyle(shareButton, "browsesharebtn");
        if (shareButton != null) {
            shareButton.setVisibility(config.showShare ? View.VISIBLE : View.GONE);
            shareButton.setOnClickListener(this);
        }
        // Confirm button
        confirmButton = findViewById(viewIds.confirmId);
        applyButtonStyle(confirmButton, "browseconfirmbtn");
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
        
        // The pager is built in code with this activity as its page listener. setupBrowser later
        // adds each BrowseAdapter as an extra listener.
        viewPager = new TouchViewPager(this);
        viewPager.setOnPageChangeListener(this);
        
        browseContainer.addView(viewPager, new ViewGroup.LayoutParams(-1, -1));
        
        // The browser stays hidden until enterBrowse shows it and handleBack hides it again.
        browseView.setVisibility(View.GONE);
        // Create gallery layout
        galleryLayout = new GalleryLayoutEx(this, columnCount, popupMode);
        galleryLayout.setProperty(config);
        // Add gallery layout
        ViewGroup parent = findViewById(viewIds.galleryLayoutId);
        if (parent != null) {
            parent.addView(galleryLayout, new ViewGroup.LayoutParams(-1, -1));
        }
        
        // Set bitmap background
        Drawable bmpDrawable = getResources().getDrawable(R.drawable.gallery_image_loding_cover);
        BitmapDrawable bmpDrawable2 = (BitmapDrawable)bmpDrawable;
        // GalleryUtil is initialised with the application context, not the activity context.
        GalleryUtil.init(getApplicationContext());

        // Initialize views
        backButton = findViewById(viewIds.backId);
        applyButtonStyle(backButton, "gallerybackicon");
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        folderButton = findViewById(viewIds.folderId);
        applyButtonStyle(folderButton, "galleryfoldericon");
        // Ripple backgrounds are set only when both buttons exist.
        if (Build.VERSION.SDK_INT >= 21 && backButton != null && folderButton != null) {
            backButton.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            folderButton.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
        }
        
        titleView = findViewById(viewIds.titleId);
    }

    /**
     * Restyles a view from config.customItems[key].iconRes. It returns false when there is no
     * config, no entry for the key, no icon (0) or no view. An ImageView, ImageButton included,
     * gets the id as its image, a TextView gets it as a string resource, and any other view gets
     * it as a background. The result is true only when something was applied.
     */
    protected boolean applyButtonStyle(View button, String key) {
        if (config == null || config.customItems.get(key) == null)
            return false;
        int resId = config.customItems.get(key).iconRes;
        if (0 == resId || button == null) {
            return false;
        }

        if (button instanceof android.widget.ImageView) {
            ((ImageView)button).setImageResource(resId);
        } else if (button instanceof TextView) {
            ((TextView)button).setText(resId);
        } else {
            button.setBackgroundResource(resId);
        }
        return true;
    }


    /**
     * Prepares the singleton GalleryManager, runs the prepareData hook, and takes the optional
     * "enter_edit" extra as enterMode. When the intent has no data URI it shows the title and
     * registers for callbacks. initialized is set last so that onResume does not run this again.
     */
    protected void initGallery() {
        galleryManager = GalleryManager.getInstance(this);
        galleryManager.prepare();
        
        // Initialize data or something else, callbacks may be invoked here
        prepareData();

        // Process initial intent
        Intent intent = getIntent();
        Uri uri = intent.getData();
        try {
            String extra = getIntent().getStringExtra("enter_edit");
            if (extra != null)
                enterMode = extra;
        } catch (Exception e) {
            e.printStackTrace();
        }

        getSupportFragmentManager();
        // Show title if needed
        if (uri == null) {
            showGalleryTitle();
            if (galleryManager != null)
                galleryManager.addCallback(this);
        }
        initialized = true;
    }

    /**
     * A hook that runs after GalleryManager.prepare and before the intent is read; by default it
     * does nothing.
     */
    public void prepareData() {
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so that subscribers are active from the start;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Load config must be ahead of setContentView
        loadConfig(inflater);

        rootLayout = (RelativeLayout)inflater.inflate(R.layout.activity_gallery_snd, null);
        setContentView(rootLayout);
        
        // ACTION_GET_CONTENT and ACTION_PICK mark an external caller. The manager then gets mode 1
        // and onPhotoEvent returns the chosen URI as the result. Every other launch uses
        // config.mode.
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && 
        	(action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK))) {
        	fromThirdParty = true;
            config.thirdParty = true;
            GalleryManager.getInstance(this).setMode(1);
        } else {
        	GalleryManager.getInstance(this).setMode(config.mode);
        }

        // Initialize views
        setupViews(inflater);
        
        // Without permission, the missing ones are requested with code 10. On a grant,
        // onRequestPermissionsResult calls initGallery; on a later return, onResume can also do
        // so.
        if (hasPermissions()) {
            // Begin to initialize gallery
            initGallery();
        } else {
            requestMissingPermissions(getRequiredPermissions());
        }

        if (Build.VERSION.SDK_INT < 21) {
            View line = findViewById(R.id.view_topline);
            if (line != null)
                line.setVisibility(View.VISIBLE);
        }
    }

    
    @Override
    public void onBackPressed() {
        handleBack(false);
    }
    
    /**
     * Steps back one level, and the first state that applies decides the outcome. An open browser
     * closes back to the grid and restores the title and folder button. Otherwise the layout may
     * consume the event. Next, a layout of type 2 (which onPause counts as not showing photos) or
     * an open popup returns to the current bucket's photos. Failing all that, the activity
     * finishes with RESULT_OK. activeClick is true only for the on-screen back button, and only
     * then are the page statistic or onPopupBackPressed triggered.
     */
    private void handleBack(boolean activeClick) {
        if(null!=browseView&&browseView.getVisibility()==View.VISIBLE) {
        	if(null!=pageIndexView) {
        		pageIndexView.setVisibility(View.GONE);
        	}
        	galleryLayout.setVisibility(View.VISIBLE);
        	browseView.setVisibility(View.GONE);
            if (browseAdapter != null) {
                browseAdapter.pause();
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            if (extraButton != null) {
                extraButton.setVisibility(View.GONE);
            }
    		if (folderButton != null) {
    			folderButton.setVisibility(View.VISIBLE);
    		}
    		
            // This return also skips the closing "gallery_click_back" statistic.
            return;
        }

        // Logged before the layout has a chance to consume the event, so it is sent even when the
        // layout handles the back.
        if(!popupMode) {
            onEvent("gallery_backpressed");
        }
      
        // Layout intercept back pressed
        if (galleryLayout != null && galleryLayout.handleBackPressed()) {
            return;
        }

        if(!popupMode && galleryLayout!=null && galleryLayout.getType() == 2) {
            galleryLayout.showPhotos(style, bucketInfo, this, showVideos);
            if (titleView != null)
                titleView.setText(title);
            showingPhotos = true;
        } else if(popupMode && isPopupShowing()) {
            galleryLayout.showPhotos(style, bucketInfo, this, showVideos);
            if (titleView != null)
                titleView.setText(title);
            showingPhotos = true;
            albumPopup.dismiss();
        } else {
            if(activeClick) {                
                if(!popupMode) {
                    EventStat.onEvent(getApplicationContext(), "edit_selectpage_back_click");
                } else {
                    onPopupBackPressed();
                }
            }

            setResult(RESULT_OK);
            finish();
        }

        
        if(!popupMode) {
            EventStat.onEvent(this, "gallery_click_back");
        }
    }

    /**
     * A hook that runs only for an on-screen back click in popup mode, just before the activity
     * finishes; by default it does nothing.
     */
    protected void onPopupBackPressed() {
        
    }
    
    private boolean isPopupShowing() {
        if(null != albumPopup && albumPopup.isShowing()) {
            return true;
        }
        return false;
    }

    protected boolean hasPermissions() {
        return PermissionUtil.hasPermissions(this);
    }

    protected List<String> getRequiredPermissions() {
        return PermissionUtil.getMissingPermissions(this);
    }
    
    /**
     * Turns the list into an array and requests it with code 10 only when it is not empty. It
     * returns true when nothing was missing; onCreate ignores the result.
     */
    private boolean requestMissingPermissions(List<String> missing) {
        String[] permissions = new String[missing.size()];
        missing.toArray(permissions);

        if (missing.size() > 0) {
            PermissionUtil.requestPermissions(this, permissions, 10);
            return false;
        }
        return true;
    }
    
    /**
     * Releases the layout, the browse adapter and this instance's cached config, keyed by
     * uniqueKey. It also drops any pending refreshTask so that a delayed refresh cannot reach a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        
        if (null != galleryLayout) {
            galleryLayout.release();
        }

        if (null != browseAdapter) {
            browseAdapter.release();
        }
        
        GalleryConfigCache.release(uniqueKey);

        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }
    
    /**
     * Detaches from manager callbacks and records whether photos are showing, so that the next
     * onPhotosLoaded redraws the same mode. In popup mode an open popup means buckets are showing;
     * otherwise a layout of type 2 does.
     */
    @Override
    protected void onPause() {
        // Unregister when paused to avoid memory warnings
        if (galleryManager != null)
            galleryManager.removeCallback(this);
        
        if(popupMode) {
            showingPhotos = !isPopupShowing();
        } else {
            showingPhotos = galleryLayout==null || galleryLayout.getType()!=2;
        }

        super.onPause();
        
        if (null != browseAdapter) {
            browseAdapter.pause();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    	
        // Covers permission granted while the activity was in the background, for example from
        // system settings.
        if (hasPermissions() && !initialized) {
            initGallery();
        }

        // Enable gallery callback
        if (galleryManager != null) {
            // The callback is registered again on every resume because onPause removed it.
            galleryManager.addCallback(this);
            galleryManager.refresh();
        }
        
        if (null != browseAdapter) {
            browseAdapter.resume();
        }
    }

    /**
     * Stores the new buckets and re-resolves the current bucket against them. An empty photo list
     * falls back to the default bucket, and a non-empty one is fetched again by id so that it
     * reflects the reload. A missing result becomes an empty BucketInfo. The view then shows
     * either that bucket's photos or the bucket list, as showingPhotos says.
     */
    @Override
    public void onPhotosLoaded(GalleryManager sender) {
        buckets = sender.getBuckets();
        
        if(null != bucketInfo && null != bucketInfo.photos) {
            if(bucketInfo.photos.size() == 0) {
                bucketInfo = sender.getDefaultBucket();
            } else {
                bucketInfo = sender.getBucket(bucketInfo.id);
            }
        }
        
        if(null == bucketInfo) {
            bucketInfo = new BucketInfo();
        }

        if(showingPhotos) {
            Log.e("Layout", "isShow Photo update photo");
            if(null != galleryLayout) {
                galleryLayout.showPhotos(style, bucketInfo, this, showVideos);
            }
            
            title = bucketInfo.name;
            // While the browser is open the title view is left alone; handleBack writes the stored
            // title back when the browser closes.
            if(null != browseView && browseView.getVisibility() != View.VISIBLE) {
                if(null != titleView)
                    titleView.setText(title);
            }
        } else {
            if(!popupMode) {
                // The non-popup path assumes galleryLayout exists; setupViews always creates it
                // before any callback is registered.
                galleryLayout.showBuckets(buckets);
            } else {
                showAlbumPopup(buckets);
            }
        }
    }
    
    /**
     * Created on the thread that builds the activity. refreshTask re-registers and refreshes the
     * manager. showDeleteDialog posts it 400 ms after each delete, first removing any pending copy
     * so that quick deletes collapse into one refresh.
     */
    private Handler handler = new Handler();
    Runnable refreshTask =new Runnable() {
        @Override
        public void run() {
            if (galleryManager != null) {
                galleryManager.addCallback(GalleryActivity.this);
                galleryManager.refresh();
            }            
        }
    };
    
    /**
     * Shows the confirm button. When the browsed index is in range and has a path, it passes that
     * photo straight to onPhotoEvent as a SINGLE-style event without going through the bus.
     */
    protected void confirmSelection() {
        if(null != confirmButton)
            confirmButton.setVisibility(View.VISIBLE);
        
        if(null == photos || photos.size()<=0) {
            return;
        }
        if (currentIndex >=0 && currentIndex < photos.size() && !TextUtils.isEmpty(photos.get(currentIndex).path)) {
            onPhotoEvent(new StyleChangeEvent(Style.SINGLE, photos.get(currentIndex)));
        }

    }
    
    /**
     * Confirming deletes the browsed photo, but only while the browser is visible. The next path
     * is invalidated so that the adapter redraws neighbours. The index is clamped after removal:
     * with 5 photos at index 4, the list drops to 4 and currentIndex becomes 3. If the last photo
     * goes, the browser closes. The file is then deleted and scanned, a refresh is scheduled, and
     * a SelectedPathsEvent is posted, which this activity's onDeleteImageEvent also receives.
     */
    protected void showDeleteDialog() {
        EventStat.onEvent(getApplicationContext(), "browseImage_delete_click");
        String msg = getResources().getString(R.string.gallery_dialog_delete_alter_main_text2);
        dialog =  DialogUtil.createConfirmDialog(this, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != browseView
                        && browseView.getVisibility()==View.VISIBLE) {
                    if (photos == null || photos.size() <= 0) {
                        return;
                    }
                    if (currentIndex < 0 || currentIndex >= photos.size() || TextUtils.isEmpty(photos.get(currentIndex).path)) {
                        return;
                    }
                    String filePath = photos.get(currentIndex).path;
                    String followedPath = null;
                
                	// When currentIndex is 3 of 5, both branches select photos[4]. When it is the
                	// last index, followedPath stays null and only the deleted path is
                	// invalidated.
                	if(currentIndex == photos.size()-2) {
                		followedPath = photos.get(photos.size()-1).path;
                	} else if(currentIndex+1 < photos.size()) {
                		followedPath = photos.get(currentIndex+1).path;
                	}
                    
                    photos.remove(currentIndex);
                    if(followedPath!=null) {
                        browseAdapter.invalidatePath(followedPath);
                        browseAdapter.notifyDataSetChanged();
                    }
                    browseAdapter.invalidatePath(filePath);
                    browseAdapter.notifyDataSetChanged();

                    // With an empty list this gives -1; updateConfirmState then ignores it.
                    currentIndex = Math.min(currentIndex, photos.size() - 1);
                    viewPager.setCurrentItem(currentIndex);
                    
                    // Go back to gallery
                    if (photos.size() == 0) {
                        handleBack(false);
                    }
                    
                    
                    String[] delPaths = new String[1];
                    delPaths[0] = filePath;
                    Utils.deleteFiles(GalleryActivity.this, delPaths);

                    Utils.scanFiles(GalleryActivity.this, delPaths);
                    if (handler != null) {
                        handler.removeCallbacks(refreshTask);
                        handler.postDelayed(refreshTask, 400);
                    }
                    
                    updateConfirmState(currentIndex);
                    EventBus.getDefault().post(new SelectedPathsEvent(Arrays.asList(delPaths)));
                }

               
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // If show throws, the error is logged and no dialog appears.
        try{
        	 dialog.show();
        	}catch(Exception e){
        	e.printStackTrace();
        	}        
    }
    
    /**
     * Runs when the share button is pressed and no custom "browsesharebtn" action took over; by
     * default it does nothing.
     */
    protected void onShareClick() {
        
	}
	
	/**
	 * Disables confirm for a photo of type 2 and enables it for any other. An index outside the
	 * list, such as -1 after the last delete, leaves the button unchanged.
	 */
	public void updateConfirmState(int index) {
        if (photos == null || photos.size() <= index || index < 0) {
        	return;
        }
        PhotoInfo info = photos.get(index);
        // Items of type 2 cannot be confirmed
        if (null != info && info.getType() == 2) {
            if (confirmButton != null) {
                confirmButton.setEnabled(false);
            }
        } else {
        	if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        }       
    }

    /**
     * Returns the photo's position in the current bucket. The bucket is looked up by the photo's
     * bucketId only when no current bucket is set. The result is -1 when the manager, photo,
     * bucket or photo list is missing, or when indexOf finds no match.
     */
    public int indexOfPhoto(PhotoInfo photo) {
        if (galleryManager == null || photo == null)
            return -1;

        BucketInfo info = null;
        if (bucketInfo == null) {
            info = galleryManager.getBucket(photo.bucketId);
        } else {
            info = bucketInfo;
        }
        if (info != null && info.photos != null)
            return info.photos.indexOf(photo);
        else
            return -1;
    }
   
    /**
     * Hides the folder button and shows the browser. The empty click listener makes the browser
     * clickable, so it takes touches that would otherwise reach the grid below. The pager is
     * filled only after LayoutUtil reports a non-zero size, because BrowseAdapter needs the width
     * and height.
     */
    protected void enterBrowse(final PhotoInfo photo) {
        if(null!=folderButton) {
        	folderButton.setVisibility(View.GONE);
        }
        
        if (null != browseView) {  
            browseView.setVisibility(View.VISIBLE);
            browseView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
            });
        }
        
        if(null != extraButton && null != config && config.showExtra) {
            applyButtonStyle(extraButton, "browseextrabtn");
            extraButton.setVisibility(View.VISIBLE);
            extraButton.bringToFront();
            extraButton.setOnClickListener(this);
        }
        
        LayoutUtil.observeSize(viewPager, new LayoutUtil.SizeCallback() {
			@Override
			public void onSizeChanged(int w, int h) {
		        if (w != 0 && h != 0) {
		            setupBrowser(photo, w, h);
		        }
			}
		});
        
    }

    /**
     * Points photos at the current bucket's list, taken from the layout or else from the manager
     * by bucketId, and finds the tapped photo's index. A new BrowseAdapter is built for that list
     * and size. The old adapter is removed as a page listener before the swap and released only
     * after the pager holds the new one.
     */
    private void setupBrowser(PhotoInfo photo, int w, int h) {
        bucketInfo = galleryLayout.getBucketInfo();
        if(null == bucketInfo)
            bucketInfo = galleryManager.getBucket(photo.bucketId);

        if (bucketInfo == null) {
            return;
        }
        
        if (bucketInfo != null) {
            photos = bucketInfo.photos;
            currentIndex = indexOfPhoto(photo);
            if(null!=pageIndexView) {
            	pageIndexView.setVisibility(View.VISIBLE);
                pageIndexView.setText(currentIndex+"/"+bucketInfo.photos.size());
            }
            
            BrowseAdapter oldAdapter = browseAdapter;
            if (oldAdapter != null) {
                viewPager.removeOnPageChangeListener(oldAdapter);
            }
            browseAdapter = new BrowseAdapter(this, photos);
            browseAdapter.setSize(w, h);

            browseAdapter.setCurrentIndex(currentIndex);
            viewPager.setAdapter(browseAdapter);
            if (oldAdapter != null) {
                oldAdapter.release();
            }
            viewPager.addOnPageChangeListener(browseAdapter);
            viewPager.setCurrentItem(currentIndex);
            // Disable the buttons while the pager is handling touch events
            viewPager.setDispatchListener(new TouchViewPager.DispatchListener() {
                @Override
                public void onDispatch(boolean b) {
                    if (backButton != null)
                        backButton.setEnabled(!b);

                    if (extraButton != null) {
                        extraButton.setEnabled(!b);
                    }
                    
                    if (deleteButton != null) {
                        deleteButton.setEnabled(!b);
                    }
                    if (shareButton != null) {
                        shareButton.setEnabled(!b);
                    }
                    if (confirmButton != null) {
                        boolean enable = false;
                        if(!b && null != photos && currentIndex>=0 
                            && photos.size() > currentIndex 
                            && photos.get(currentIndex).isSelectable()) {
                            enable = true;
                        }
                        confirmButton.setEnabled(enable);
                    }
                }
            });
            
        } 
        updateConfirmState(currentIndex);
    }
    
    @Subscribe
    public void onToCameraEvent(ToCameraEvent event) {
    	// A configured "gallerycamerabtn" action replaces the built-in camera launch.
    	if (handleCustomAction("gallerycamerabtn", null)) {
    		return;
    	}
    	
        launchCamera();
    }
    
    
    @Subscribe
   	public void onBrowseEvent(PhotoClickEvent event) {
   		enterBrowse(event.getPhoto());
        onEvent("gallery_browsebtn_click");
   	}
    
    /**
     * Sends a statistic named eventName with a "from" value: "thirdpart" for external callers and
     * "homepage" for everything else.
     */
    protected void onEvent(String eventName) {
        if (!fromThirdParty) {
            EventStat.onEventWithParam(getApplicationContext(), eventName, "from", "homepage");
        } else {
            EventStat.onEventWithParam(getApplicationContext(), eventName, "from", "thirdpart");
        }
    }

    @Subscribe
    public void onEnsureDataValideEvent(EmptyStateEvent event) {
    	nullDataView.setVisibility(event.empty ? View.VISIBLE : View.GONE);
    }
    
    /**
     * MAIN_ORDERED queues delivery on the main thread even when the post comes from there, so this
     * runs after the poster returns. When the browser is hidden, a configured "gallerydeletebtn"
     * action replaces the delete. Otherwise every path is deleted and then scanned. A null event
     * or an empty path list does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteImageEvent(SelectedPathsEvent event) {
        if (null != browseView &&
                browseView.getVisibility() != View.VISIBLE) {
        	if (handleCustomAction("gallerydeletebtn", null)) {
        		return;
        	}
        }
        if (event == null) {
            return;
        }
        String[] filePaths = event.getPaths();
        if (filePaths != null && filePaths.length > 0) {
            Utils.deleteFiles(this, filePaths);
            Utils.scanFiles(this, filePaths);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard reports as too fast are dropped before any branch runs.
        if (ClickGuard.isFastClick()) return;

        int vid = v.getId();
        // Buttons are matched by ID in this order, and each first offers its customItems key to
        // handleCustomAction. Share, confirm and extra pass the browsed photo, or null when the
        // index is out of range or the path is empty. If no custom action starts an activity, the
        // built-in handler runs.
        if (vid == viewIds.backId) {
        	if (handleCustomAction("gallerybackicon", null)) {
        		return;
        	}
        	
            // Back
            handleBack(true);
        } else if(vid == viewIds.deleteId) {
            if (handleCustomAction("browsedeletebtn", null)) {
        		return;
        	}
            
            showDeleteDialog();
        } else if(vid == viewIds.shareId) {
        	PhotoInfo photo = null;
        	if (photos != null && photos.size() > 0) {
        		if (currentIndex >= 0 && currentIndex < photos.size() && !TextUtils.isEmpty(photos.get(currentIndex).path)) {
        			photo = photos.get(currentIndex);
        		}
        	}
            if (handleCustomAction("browsesharebtn", photo)) {
        		return;
        	}
        	
            onShareClick();
        } else if(vid == viewIds.confirmId) {
            PhotoInfo photo = null;
            if (photos != null && photos.size() > 0) {
                if (currentIndex >= 0 && currentIndex < photos.size() && !TextUtils.isEmpty(photos.get(currentIndex).path)) {
                    photo = photos.get(currentIndex);
                }
            }
            if (handleCustomAction("browseconfirmbtn", photo)) {
                return;
            }
            
            confirmSelection();
        } else if (vid == viewIds.folderId) {
        	if (handleCustomAction("galleryfoldericon", null)) {
        		return;
        	}
        	
        	// Folder list
        	toggleBucketList();
        } else if(vid == viewIds.extraId) {
        	PhotoInfo photo = null;
        	if (photos != null && photos.size() > 0) {
        		if (currentIndex >= 0 && currentIndex < photos.size() && !TextUtils.isEmpty(photos.get(currentIndex).path)) {
        			photo = photos.get(currentIndex);
        		}
        	}
        	if (handleCustomAction("browseextrabtn", photo)) {
        		return;
        	}
        	
            onExtraClick();
        }
    }
    
    /**
     * Runs when the extra button is pressed and no custom "browseextrabtn" action took over; by
     * default it does nothing.
     */
    protected void onExtraClick() {
        
    }
    
    /**
     * Switches between the current bucket's photos and the bucket list. The layout's back handling
     * runs first and its result is ignored. When buckets have not loaded yet, only the flag
     * changes to false, and the next onPhotosLoaded draws the list. Going back to photos restores
     * the stored title and closes an open popup.
     */
    protected void toggleBucketList() {
        EventStat.onEvent(getApplicationContext(), "edit_selectpage_file_click");
        galleryLayout.handleBackPressed();
        if(showingPhotos) {
            if(null != galleryManager) {
                galleryManager.refresh();
            }
            if (titleView != null) {
                if(!popupMode)
                    titleView.setText(R.string.gallery_selbucket);
            }
            
            showingPhotos = false;
            if (null != buckets) {
                if(!popupMode)
                    galleryLayout.showBuckets(buckets);
                else
                    showAlbumPopup(buckets);
            }
        } else {
            if (titleView != null)
                titleView.setText(title);
            showingPhotos = true;
            if (bucketInfo != null) {
                galleryLayout.showPhotos(style, bucketInfo, this, showVideos);
            }
            if(popupMode && isPopupShowing()) {
                albumPopup.dismiss();
            }
        }
    }
    
    /**
     * showAlbumPopup calls this when the popup is not showing. The default body does nothing, so
     * actually displaying the popup is left to an override.
     */
    protected void showAlbumWindow() {
        
    }
    
    /**
     * Remembers the EXTRA_OUTPUT URI as cameraUri and first limits the intent to this app's
     * package. If starting it throws, openCamera builds a fresh intent with no package limit. Both
     * use request code 258, which onActivityResult treats as a camera result.
     */
    protected void launchCamera() {
        onEvent("gallery_camerabtn_click");
        Intent intent = Utils.getCameraIntent(getApplicationContext(), Utils.TYPE.CAMERA);
        cameraUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        intent.setPackage(this.getPackageName());
        try {
            startActivityForResult(intent, 258);
        } catch (Exception e) {
            openCamera();
        }
    }
    
    private void openCamera() {
        Intent intent = Utils.getCameraIntent(getApplicationContext(), Utils.TYPE.CAMERA);
        cameraUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            startActivityForResult(intent, 258);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK is handled, and missing data is allowed only for a camera result that already
     * has cameraUri. A result matching the pending requestCode from startActivityWithCode is
     * passed on as this activity's own result, and the activity finishes. A camera result turns
     * cameraUri, or else the returned URI, into a PhotoInfo for onPhotoEvent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data == null && (requestCode != 258 || cameraUri == null)) {
                return;
            }
            if (requestCode == this.requestCode) {
                this.requestCode = -1;
                setResult(RESULT_OK, data);
                finish();
                return;
            }

            if (requestCode == 258) {
                // If data is null here, the earlier check guarantees cameraUri is set, so the
                // right-hand side is never evaluated on null.
                if (cameraUri != null || data.getData() != null) {
                    PhotoInfo photo = new PhotoInfo();
                    Uri uri = cameraUri != null ? cameraUri : data.getData();
                    photo.uri = uri;
                    photo.path = FileUtils.getPathFromUri(this, uri);
                    onPhotoEvent(new StyleChangeEvent(Style.SINGLE, photo));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A configured IntentFactory takes priority. A null intent simply finishes, and any other
     * intent is started so that its result comes back through onActivityResult. Without a factory,
     * an external caller or a "from_web" launch receives the event's URI as RESULT_OK and the
     * activity finishes; otherwise nothing happens.
     */
    @Subscribe
    public void onPhotoEvent(StyleChangeEvent event) {
        PhotoInfo photo = event.getPhoto();

        if (null != config) {
        	IntentFactory fact = config.intentFactory;
        	if (null != fact) {
        		Intent intent = fact.create(photo);
        		if (intent == null) {
				    finish();
				    return;
        		}
        		startActivityWithCode(intent);
				return;
        	}
        }
        
        if (fromThirdParty || getIntent().getBooleanExtra("from_web", false)) {
			Intent resultData = new Intent();
			resultData.setData(event.getUri());
			setResult(RESULT_OK, resultData);
			finish();
		}

    }
    int requestCode = -1;// request code of the activity started for the caller's result, -1 when none is pending
    protected Uri cameraUri = null;

    /**
     * Returns true only when customItems has an entry for eventName with an action, and that
     * action produced an intent that was then started. Any other case returns false, so the caller
     * falls back to its built-in behaviour.
     */
    protected boolean handleCustomAction(String eventName, PhotoInfo photo) {
    	if (null != config && config.customItems.get(eventName) != null) {
    		IntentFactory<PhotoInfo> custom = config.customItems.get(eventName).action;
    		if (null != custom) {
    			return startActivityWithCode(custom.create(photo));
    		}
    	}
    	
    	return false;
    }

    // start activity for returning by invoker
    protected boolean startActivityWithCode(Intent intent) {
        // A null intent from a factory is reported as not handled.
        if (null == intent) {
            return false;
        }
        // A new code in [0, 32768) is drawn only when none is pending, and never 258, which
        // belongs to the camera. A pending code is reused until onActivityResult resets it to -1.
        while (requestCode < 0 || requestCode == 258){
            requestCode=(new Random()).nextInt((int)Math.pow(2,15));
        }
        startActivityForResult(intent,requestCode);
        return true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = intent.getData();
            if (uri != null && "file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                try {
                    uri = FileProvider.getUriForFile(this.getApplicationContext(),
                            this.getPackageName() + ".provider", file);
                }catch (Exception e){
                    return;
                }
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null && "file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                uri = FileProvider.getUriForFile(
                        this.getApplicationContext(), this.getPackageName() + ".provider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first grant result is checked. Code 10 (storage) starts the gallery when
        // granted. On denial it picks dialog type 2 or 5, depending on whether the system would
        // still show a rationale, for READ_MEDIA_IMAGES on API 33 and above, or
        // WRITE_EXTERNAL_STORAGE below that. Code 1 opens the camera when granted, or picks type 1
        // or 4 for CAMERA in the same way.
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGallery();
                } else {
                    String targetPermission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    Log.e("GalleryLog", "GalleryActivity onRequestPermissionsResult permission = " + targetPermission);

                    boolean mayAsked = ActivityCompat.shouldShowRequestPermissionRationale(GalleryActivity.this, targetPermission);
                    int type = 5;
                    if (mayAsked) {
                        type = 2;
                    }
                    PermissionDialogs.showDialog(this, type, true);
                }
            }
            break;
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    boolean mayAsked = ActivityCompat.shouldShowRequestPermissionRationale(GalleryActivity.this, Manifest.permission.CAMERA);
                    int type = 1;
                    if (!mayAsked) {
                        type = 4;
                    }
                    PermissionDialogs.showDialog(this, type, true);
                }
            }
            break;
        }
    }

    /**
     * Pads the configured container's top by the given rectangle's height, but only when insets
     * were applied and a rectangle is present.
     */
    public void applyWindowInsets(boolean applied, Rect rootViewRect,
                                     Rect oldRootViewRect) {
        if (applied && rootViewRect != null) {
            config.layoutConfig.container.setPadding(0, rootViewRect.height(), 0, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is dragging and 0 is idle. A drag that settles without leaving the first or last
        // page shows the same toast at either end; with 10 photos, a drag at index 9 shows it.
        if(scrollState == 1 && state == 0) {
            if(scrollPosition == 0) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            } else if(scrollPosition == (photos.size()-1)) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            }
        }
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        if(null!=pageIndexView) {
        	// Shown one-based from currentIndex, so index 0 of 10 reads "1/10".
        	pageIndexView.setText(currentIndex +1+"/"+photos.size());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Delete, share, confirm and extra all act on this index.
        currentIndex = position;
        updateConfirmState(position);
    }
     
    /*********************相册选择*************************/
    protected void showAlbumPopup(List<BucketInfo> bucketInfos) {
        // A null list is ignored, which leaves the popup as it was.
        if(null == bucketInfos)
            return;
        if(null == albumAdapter) {
            // Album items are three quarters of the grid item width using integer math; for
            // example, itemWidth 241 gives 180.
            albumAdapter = new AlbumAdapter(this, bucketInfos, GalleryLayoutEx.itemWidth*3/4);
        } else {
            albumAdapter.setBuckets(bucketInfos);
        }
            
        if(null == albumPopup) {
            albumPopup = new AlbumPopupWindow(this, albumPopupStyle,R.style.album_popup_anim);
            albumPopup.setup(this, albumAdapter) ;
            
            albumPopup.setOutsideTouchable(true);
        }

        // The listener is set again on every call. Closing the popup always returns to photo mode
        // before the onAlbumDismissed hook runs.
        albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                showingPhotos = true;
                
                onAlbumDismissed();
            }
            
        });
            
        if(!albumPopup.isShowing()) {
            showAlbumWindow();
        }
    }
    
    protected void onAlbumDismissed() {
        
    }

    /**
     * A BucketInfo posted on the bus switches to that bucket. It updates the title, stored bucket
     * and grid, shows the folder button and closes an open popup. A null bucket is ignored.
     */
    @Subscribe
    public void onPhotoFolderClick(BucketInfo bucketInfo) {
        if (bucketInfo != null) {
            Log.d("GalleryActivity", "bucketInfo=" + bucketInfo.name + "," + bucketInfo.id);
            if (titleView != null)
                titleView.setText(bucketInfo.name);
            title = bucketInfo.name;
            this.bucketInfo = bucketInfo;
            galleryLayout.showPhotos(style, bucketInfo, this, showVideos);
            showingPhotos = true;
            if (folderButton != null) {
                folderButton.setVisibility(View.VISIBLE);
            }
            
            if(popupMode && null!= albumPopup && albumPopup.isShowing()) {
                albumPopup.dismiss();
            }
         }
    }
    
    /**
     * Passes the event's mode and data to the layout, on the main thread, after the poster
     * returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onModeEvent(EditStateEvent event) {
        if(galleryLayout != null) {
            galleryLayout.changeMode(event.getMode(), event.getData());
        }
    }

}
