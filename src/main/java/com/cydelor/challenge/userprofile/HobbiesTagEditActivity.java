/*
 * Lets the user toggle which tags of one hobby category are selected, and on save hands the edited
 * Hobbies object back to the caller. onCreate reads the Hobbies extra and keeps the tags that have
 * a known display name or a true origin flag. It gives that list to a RecyclerView adapter, whose
 * first row is a header and whose other rows are tags. Tapping a tag flips its selected flag in
 * place, while tapping the header opens the add screen, whose result is inserted at the top. After
 * each change the save button is dimmed or lit depending on whether the state differs from the
 * origin state captured at start, and leaving with changes asks whether to save.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.user.Hobbies;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.HobbyTagHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HobbiesTagEditActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * The Hobbies object's own tag list, or a new empty list when it has none; newly added tags
     * are appended here.
     */
    private List<Hobbies.Tags> tags;
    /**
     * Subset of tags shown on screen; the same list object is the adapter's data, so inserts made
     * by the adapter show up here too.
     */
    private List<Hobbies.Tags> selectedTags;
    /**
     * Snapshot of hobbies.getOriginState() taken in onCreate, indexed like tags and compared later
     * to detect changes.
     */
    private List<Boolean> originState;
    private HobbyTagAdapter adapter;
    private Hobbies hobbies;
    private TextView titleView, saveButton;
    private HashMap<String, String> tagNames;

    // Whether the tag selection differs from the state the screen was opened with.
    private boolean resetScreenOrientation() {
        // True when the snapshot and a fresh getOriginState() result are unequal under
        // List.equals, which compares size and each element in order.
        return !originState.equals(hobbies.getOriginState());
    }

    // Dims the save button while there is nothing to save.
    private void isWindowTranslucent() {
        if (!resetScreenOrientation()) {
            saveButton.setAlpha(0.5f);
        } else {
            saveButton.setAlpha(1f);
        }
    }

    /**
     * Returns the same Hobbies instance, whose tag flags the adapter changed in place, under the
     * "hobbies" key with RESULT_OK.
     */
    private void saveAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("hobbies", hobbies);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // Opens the screen for adding a new tag.
    public void setupWindow() {
        Intent intent = new Intent(this, HobbiesTagAddActivity.class);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_hobbies_tag_edit);
    }

    @Override
    protected void initViews() {
        if (isMarshmallowOrLater()) {
            View llTitleBar = findViewById(R.id.ll_title_bar);
            applyStatusBarPadding(llTitleBar);
        }

        ImageView leftIcon = findViewById(R.id.iv_title_bar_left);
        leftIcon.setImageResource(R.drawable.sc_selector_title_bar_icon_close);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.tv_title_bar_center);
        // The category text is only a fallback, because a valid id overrides it with an entry from
        // the category string array.
        if (!TextUtils.isEmpty(hobbies.category)) {
            titleView.setText(hobbies.category);
        }
        String[] hobbies_category = getResources().getStringArray(R.array.sc_hobbies_category);
        int id = hobbies.id;
        // id is 1-based: id 3 selects array index 2, while 0 or anything past the array's length
        // keeps the fallback title.
        if (id - 1 >= 0 && id - 1 < hobbies_category.length) {
            titleView.setText(hobbies_category[id - 1]);
        }
        saveButton = findViewById(R.id.tv_title_bar_right);
        saveButton.setText(R.string.profile_edit_save);
        // Sets the starting alpha before any tap, so an unchanged screen opens with a dimmed
        // button.
        isWindowTranslucent();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A dimmed button still receives clicks but saves only when the state changed.
                if (resetScreenOrientation()) {
                    saveAndFinish();
                }
            }
        });
        recyclerView = findViewById(R.id.rv_hobbies_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setTagClickListener(new TagClickListener() {

            @Override
            public void onTagClicked(int position) {
                if (position < 0) {
                    setupWindow();
                } else {
                    isWindowTranslucent();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String hobbies = data.getStringExtra("hobbies");
                if (!TextUtils.isEmpty(hobbies)) {
                    // Checked before addTag, which would insert the tag and make it findable.
                    boolean isNewTag = adapter.indexOfTag(hobbies) == -1;
                    adapter.addTag(hobbies);
                    recyclerView.scrollToPosition(0);
                    if (isNewTag) {
                        // addTag put the new tag at index 0 of the shared selectedTags list, so
                        // that element is the one appended to tags; an existing tag is only
                        // re-selected and not added again.
                        tags.add(selectedTags.get(0));
                    }
                    isWindowTranslucent();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With changes, a dialog offers saving (confirm) or discarding (cancel, which finishes
        // with no result set); without changes the screen just closes.
        if (resetScreenOrientation()) {
            DialogHelper.showConfirmCallbackDialog(this,
                    getResources().getString(R.string.profile_interests_save_msg),
                    null, null, new DialogHelper.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            saveAndFinish();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    }).show();
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Fields used by initViews, namely hobbies and adapter, are set up here ahead of
        // super.onCreate.
        hobbies = (Hobbies) intent.getSerializableExtra("hobbies");
        tags = hobbies.mTagsList;
        originState = hobbies.getOriginState();
        if (tags == null) {
            tags = new ArrayList<>();
        }
        selectedTags = new ArrayList<>();
        tagNames = HobbyTagHelper.getInstance().getTagMap(this, hobbies.id - 1);
        // Keeps tags that map to a display name or whose origin flag is true; originState must
        // have at least as many entries as tags, or get(i) throws.
        for (int i = 0;i < tags.size(); i++) {
            Hobbies.Tags tag = tags.get(i);
            String name = tagNames.containsKey(tag.tag) ? tagNames.get(tag.tag) : "";
            boolean innateTag = originState.get(i);
            if (!TextUtils.isEmpty(name) || innateTag) {
                selectedTags.add(tag);
            }
        }
        String title = HobbyTagHelper.getInstance().getCategoryHint(this, hobbies.id - 1);
        // The adapter receives selectedTags itself, not a copy, so its inserts and toggles act on
        // that list.
        adapter = new HobbyTagAdapter(this, hobbies.id - 1, title, selectedTags);
        super.onCreate(savedInstanceState);
    }

    private interface TagClickListener {
        void onTagClicked(int position);
    }

    private class HobbyTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private static final int VIEW_TYPE_TAG = 2;
        private static final int VIEW_TYPE_HEADER = 1;
        private List<Hobbies.Tags> tags;
        private String category;
        private TagClickListener listener;

        /**
         * Only the hint text and the tag list are kept; the context and the category index are
         * ignored.
         */
        private HobbyTagAdapter(Context context, int category, String hint, List<Hobbies.Tags> tags) {
            this.category = hint;
            this.tags = tags;
        }

        /**
         * Adds a tag name as selected: a new name goes to the top of the list and an existing one
         * is just re-selected; empty names are ignored.
         */
        void addTag(String tag) {
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            int position = indexOfTag(tag);
            if (position == -1) {
                Hobbies.Tags t = new Hobbies.Tags();
                t.selected = true;
                t.tag = tag;
                tags.add(0, t);
            } else {
                Hobbies.Tags t = tags.get(position);
                t.selected = true;
            }
            notifyDataSetChanged();
        }

        /**
         * Linear search by exact name that returns the first match or -1; tag must not be null.
         */
        int indexOfTag(String tag) {
            for (int i = 0; i < tags.size(); i++) {
                Hobbies.Tags t = tags.get(i);
                if (tag.equals(t.tag)) {
                    return i;
                }
            }
            return -1;
        }


        @Override
        public int getItemCount() {
            // One extra row for the header at adapter position 0.
            return tags != null ? 1 + tags.size() : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Shifts to a list index, so the header gets -1 and adapter position 3 maps to tag
            // index 2.
            position--;
            if (holder instanceof HobbyHeaderViewHolder) {
                HobbyHeaderViewHolder header = (HobbyHeaderViewHolder) holder;
                header.categoryText.setText(category);
                // The header stores -1 as its view tag, which onClick turns into the add request.
                header.itemView.setTag(position);
                header.itemView.setOnClickListener(this);
            } else if (holder instanceof HobbyTagViewHolder) {
                HobbyTagViewHolder tagHolder = (HobbyTagViewHolder) holder;
                if (position >= 0 && position < tags.size()) {
                    Hobbies.Tags tag = tags.get(position);
                    // Shows the mapped display name when there is one, otherwise the raw tag
                    // string.
                    String name = tagNames.containsKey(tag.tag) ? tagNames.get(tag.tag) : "";
                    tagHolder.nameText.setText(TextUtils.isEmpty(name) ? tag.tag : name);
                    if (tag.selected) {
                        tagHolder.checkIcon.setVisibility(View.VISIBLE);
                        tagHolder.nameText.setTypeface(null, Typeface.BOLD);
                    } else {
                        tagHolder.checkIcon.setVisibility(View.GONE);
                        tagHolder.nameText.setTypeface(null, Typeface.NORMAL);
                    }
                }
                tagHolder.itemView.setTag(position);
                tagHolder.itemView.setOnClickListener(this);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else {
                return VIEW_TYPE_TAG;
            }
        }

        @Override
        public void onClick(View view) {
            // p is the list index stored at bind time; only a real index toggles a tag, but the
            // listener hears every click, including -1 from the header.
            int p = (int) view.getTag();
            if (p >= 0 && p < tags.size()) {
                Hobbies.Tags tag = tags.get(p);
                tag.selected = !tag.selected;
                // Adds 1 back to convert the list index to the adapter position behind the header.
                notifyItemChanged(p + 1);
            }
            if (listener != null) {
                listener.onTagClicked(p);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    holder = new HobbyHeaderViewHolder(View.inflate(viewGroup.getContext(), R.layout.hobbies_header_item, null));
                    break;
                case VIEW_TYPE_TAG:
                default:
                    holder = new HobbyTagViewHolder(View.inflate(viewGroup.getContext(), R.layout.hobbies_list_item, null));
                    break;
            }
            return holder;
        }

        public void setTagClickListener(TagClickListener listener) {
            this.listener = listener;
        }
    }

    private static class HobbyTagViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        View checkIcon;

        HobbyTagViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_hobbies);
            checkIcon = itemView.findViewById(R.id.iv_check);
        }
    }

    private static class HobbyHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView categoryText;

        HobbyHeaderViewHolder(View itemView) {
            super(itemView);
            categoryText = itemView.findViewById(R.id.tv_hobbies_category);
            itemView.findViewById(R.id.rl_create_new_tag);
        }
    }
}
