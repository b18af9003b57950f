/*
 * Lets the user pick one entry from a list of tags or type a custom one, and returns that choice
 * to the caller. The caller's ActivityBundleInfo supplies the rows and the current selection.
 * pendingTag holds the working choice. List clicks, text edits and initData all lead to
 * syncSelection, which re-flags every row against pendingTag and redraws the list. hasChanges
 * compares pendingTag with the original selection; that result dims the save button, gates saving
 * and decides whether leaving asks for confirmation.
 */
package com.cydelor.challenge.userprofile;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.util.AndroidUtils;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EditAndListSelectorActivity
        extends BaseActivity<EditAndListSelectorActivity.ActivityBundleInfo> {

    private TextView titleText;
    private TextView saveButton;
    private RecyclerView tagList;
    private EditText tagEditText;
    private TagAdapter tagAdapter;
    /**
     * The working choice; null means nothing is chosen. Every assignment creates a fresh
     * BaseTagItem holding only a name, never one of the list rows, so toggling a row's isSelected
     * flag does not change it.
     */
    private BaseTagItem pendingTag;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_tag_edit_and_selecte);
    }

    @Override
    protected void initViews() {
        // title bar
        ImageView backButton = findViewById(R.id.iv_title_bar_left);
        backButton.setImageResource(R.drawable.sc_selector_title_bar_icon_close);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleText = findViewById(R.id.tv_title_bar_center);
        titleText.setText(R.string.profile_edit_work);
        // Flags the rows equal to the incoming selection and seeds pendingTag with a copy of its
        // name. With no incoming selection, pendingTag stays null.
        if (activityInfo.selectedTag != null) {
            for (BaseTagItem item : activityInfo.dataList) {
                if (item.equals(activityInfo.selectedTag)) {
                    item.isSelected = true;
                }
            }
            pendingTag = new BaseTagItem();
            pendingTag.name = activityInfo.selectedTag.name;
        }

        // save text
        saveButton = findViewById(R.id.tv_title_bar_right);
        saveButton.setText(R.string.profile_edit_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The button is only dimmed, not disabled, so an unchanged choice makes a tap do
                // nothing.
                if (hasChanges()) {
                    finishWithResult();
                }
            }
        });

        // tag text edit
        tagEditText = findViewById(R.id.et_add_tag);

        // list view
        tagList = findViewById(R.id.rv_select_list);
        // hide the keyboard while the list scrolls
        tagList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any vertical movement (dy not 0) hides the keyboard; scrolls with only a
                // horizontal part are ignored.
                if (Math.abs(dy) > 0) {
                    AndroidUtils.hideKeyboard(EditAndListSelectorActivity.this, getCurrentFocus());
                }
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        tagList.setLayoutManager(llm);

        tagAdapter = new TagAdapter(activityInfo.dataList);
        tagAdapter.setListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // The adapter has already toggled the tapped row. Here the row's name becomes
                // pendingTag, and initData rewrites the text field and re-syncs every row,
                // overwriting that toggle so only rows equal to the new choice stay flagged.
                if (position >= 0 && position < activityInfo.dataList.size()) {
                    pendingTag = new BaseTagItem();
                    pendingTag.name = activityInfo.dataList.get(position).name;
                    initData();
                }
            }
        });
        tagList.setAdapter(tagAdapter);

        tagEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change lands here, including the setText calls made by bindInputField. An
                // empty field clears the choice; otherwise the text becomes the pending name, and
                // matching rows are then flagged.
                String value = s.toString();
                if (StringUtils.isEmpty(value)) {
                    pendingTag = null;
                } else {
                    pendingTag = new BaseTagItem();
                    pendingTag.name = value;
                }
                // Places the cursor after the last character, so text filled in by code can be
                // typed onto directly.
                tagEditText.setSelection(value.length());
                syncSelection();
            }
        });
    }

    private void bindInputField() {
        // A null or empty choice shows the hint instead. Either setText call fires the
        // TextWatcher, which recomputes pendingTag from the field's content.
        if (pendingTag == null || StringUtils.isEmpty(pendingTag.name)) {
            tagEditText.setText("");
            tagEditText.setHint(R.string.hint_add_work);
        } else {
            tagEditText.setText(pendingTag.name);
        }
        updateSaveButton();
    }

    @Override
    protected void initData() {
        bindInputField();
        syncSelection();
    }

    /**
     * The save button is refreshed from pendingTag as it is on entry. The loop then clears every
     * flag and sets it again only on rows equal to pendingTag, replacing pendingTag with a fresh
     * copy of the matching row's name.
     */
    private void syncSelection() {
        updateSaveButton();
        for (BaseTagItem item : activityInfo.dataList) {
            item.isSelected = false;
            if (item.equals(pendingTag)) {
                item.isSelected = true;
                pendingTag = new BaseTagItem();
                pendingTag.name = item.name;
            }
        }
        // A full refresh is used because any number of rows may have changed their flag.
        tagAdapter.notifyDataSetChanged();
    }

    private void updateSaveButton() {
        if (hasChanges()) {
            saveButton.setAlpha(1f);
        } else {
            saveButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onBackPressed() {
        // With an unsaved choice, the dialog's onJoin returns the choice and onRules closes
        // without a result. With no change, the screen simply closes.
        if (hasChanges()) {
            Dialogs.createConformMsgDialog(this, getResources().getString(R.string.profile_interests_save_msg),
                    null, null, new Dialogs.GuidanceListener() {

                        @Override public void onJoin() {
                            finishWithResult();
                        }

                        @Override public void onRules() {
                            finish();
                        }
                    }).show();
        } else {
            finish();
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // pendingTag may be null when the field was cleared. FreeVipProfileActivity treats a null
        // or empty-named result as removing its first work entry.
        intent.putExtra("RESULT", pendingTag);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A non-empty choice counts as a change when it is not equal to the original. An empty one
     * counts only if there was an original to clear. Example: original null and field empty gives
     * false; original set and field cleared gives true.
     */
    private boolean hasChanges() {
        if (pendingTag != null && !StringUtils.isEmpty(pendingTag.name)) {
            return !pendingTag.equals(activityInfo.selectedTag);
        }
        return activityInfo.selectedTag != null;
    }


    /**
     * Holds the activity's dataList by reference, so flags set by the activity appear after
     * notifyDataSetChanged. Each row's text view carries its position as its view tag, which
     * onClick reads.
     */
    private static class TagAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<BaseTagItem> items;
        private ItemSelectListener listener;

        private TagAdapter(List<BaseTagItem> items) {
            this.items = items;
        }

        public TagViewHolder inflateHolder(ViewGroup parent, int type) {
            View v = View.inflate(parent.getContext(), R.layout.hobbies_list_item, null);
            return new TagViewHolder(v);
        }

        public void bindHolder(TagViewHolder holder, int position) {
            if (position >= 0 && position < items.size()) {
                BaseTagItem item = items.get(position);
                holder.tagText.setText(item.name);
                if (item.isSelected) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.tagText.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.tagText.setTypeface(null, Typeface.NORMAL);
                }
            }
            // The tag and listener are set even for an out-of-range position; onClick checks the
            // range again.
            holder.tagText.setTag(position);
            holder.tagText.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onClick(View view) {
            // Flips the tapped row at once, then reports the position to the listener even when it
            // is out of range. The activity's listener ignores such positions.
            int position = (Integer) view.getTag();
            if (position >= 0 && position < items.size()) {
                BaseTagItem item = items.get(position);
                item.isSelected = !item.isSelected;
                notifyItemChanged(position);
            }

            if (this.listener != null) {
                this.listener.onItemSelected(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return inflateHolder(parent, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TagViewHolder) holder, position);
        }

        public void setListener(ItemSelectListener listener) {
            this.listener = listener;
        }
    }

    private static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;
        View checkIcon;

        TagViewHolder(View view) {
            super(view);
            tagText = view.findViewById(R.id.tv_hobbies);
            checkIcon = view.findViewById(R.id.iv_check);
        }
    }

    /**
     * TagAdapter click listener
     */
    private interface ItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * The payload this screen receives. dataList holds the rows to choose from, and selectedTag
     * holds the current choice or null.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public String tagName;
        public List<BaseTagItem> dataList = new ArrayList<>();
        public BaseTagItem selectedTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records lifecycle timing for Firebase Performance app-start tracing under this class
        // name, before the base class runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.EditAndListSelectorActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.EditAndListSelectorActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.EditAndListSelectorActivity");
        super.onResume();
    }
}
