/*
 * Lets the user pick one job tag from a list or type a custom one, and returns the choice to the
 * caller. The bundle's selectedTag is the original value and currentTag is the working value. List
 * taps and typing both replace currentTag; isWindowTranslucent then marks the matching rows, and
 * refreshSaveState dims the save button unless setupWindow reports a change. Saving, or confirming
 * the back dialog, checks the typed text with DialogHelper.isValidText before returnResult hands
 * currentTag back.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class JobEditorActivity extends BaseActivity<JobEditorActivity.ActivityBundleInfo> {

    /**
     * Launch arguments: selectedTag is the value being edited and dataList holds the choices. The
     * adapter draws straight from dataList, so flag changes made here show after a notify call.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {

        private static final long serialVersionUID = 1L;

        public String tagName;

        public BaseTagItem selectedTag;

        public List<BaseTagItem> dataList = new ArrayList<>();
    }

    private EditText tagInput;
    private TextView invalidTipsView;
    private RecyclerView selectList;
    private TagAdapter adapter;
    /**
     * Working choice, where null or an empty name means no job. Every change assigns a fresh
     * BaseTagItem rather than mutating one, so the bundle's selectedTag is never edited through
     * this field.
     */
    private BaseTagItem currentTag;
    private TextView titleView;
    private TextView saveButton;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_tag_edit_and_selecte);
    }

    @Override
    protected void initViews() {
        final ImageView closeBtn = findViewById(R.id.iv_title_bar_left);
        closeBtn.setImageResource(R.drawable.sc_selector_title_bar_icon_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleView = findViewById(R.id.tv_title_bar_center);
        titleView.setText(R.string.profile_edit_work);
        // Checks the rows equal to the original selection and starts currentTag as a copy holding
        // only its name, so later comparisons start from the original value.
        if (activityInfo.selectedTag != null) {
            for (BaseTagItem item : activityInfo.dataList) {
                if (item.equals(activityInfo.selectedTag)) {
                    item.isSelected = true;
                }
            }
            currentTag = new BaseTagItem();
            currentTag.name = activityInfo.selectedTag.name;
        }

        saveButton = findViewById(R.id.tv_title_bar_right);
        saveButton.setText(R.string.profile_edit_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a changed value is saved, and refreshSaveState also makes the button
                // unclickable when nothing changed. Non-empty text that fails isValidText keeps
                // the screen open with a toast; empty text skips that check.
                if (setupWindow()) {
                    String inputString = tagInput.getText().toString();
                    if (!TextUtils.isEmpty(inputString) && !DialogHelper.isValidText(inputString)) {
                        showLongToast(R.string.snap_chat_toast_personal_center_profile_edit_error);
                        return;
                    }
                    returnResult();
                }
            }
        });

        tagInput = findViewById(R.id.et_add_tag);
        invalidTipsView = findViewById(R.id.tv_invalid_input_tips);

        selectList = findViewById(R.id.rv_select_list);
        selectList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any vertical movement, such as a dy of -3, hides the keyboard while the user
                // browses the list.
                if (Math.abs(dy) > 0) {
                    ActivityUtils.hideKeyboard(JobEditorActivity.this, getCurrentFocus());
                }
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        selectList.setLayoutManager(llm);
        adapter = new TagAdapter(activityInfo.dataList);
        // By the time this runs, the adapter has already toggled the tapped row's flag. currentTag
        // becomes a copy of that row's name, and initData writes it into the input and redraws
        // every flag, overriding the toggle. For example, tapping a row named Teacher puts Teacher
        // in the input and leaves only rows equal to it checked.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter forwards the position even when it is out of range, so the range is
                // checked again here.
                if (position < 0 || position >= activityInfo.dataList.size()) {
                    return;
                }
                currentTag = new BaseTagItem();
                currentTag.name = activityInfo.dataList.get(position).name;
                initData();
            }
        });
        selectList.setAdapter(adapter);

        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing is the other way to change the choice: any non-empty text becomes
                // currentTag, so a typed name equal to a list entry checks that row. Text failing
                // isValidText shows the tip and puts the input in its selected state, and clearing
                // the field sets currentTag to null.
                final String inputRawText = s.toString();
                if (StringUtils.isEmpty(inputRawText)) {
                    currentTag = null;
                    invalidTipsView.setVisibility(View.GONE);
                    tagInput.setSelected(false);
                } else {
                    currentTag = new BaseTagItem();
                    currentTag.name = inputRawText;
                    boolean isInValid = !DialogHelper.isValidText(inputRawText);
                    invalidTipsView.setVisibility(isInValid ? View.VISIBLE : View.GONE);
                    tagInput.setSelected(isInValid);
                }
                // Keeps the cursor at the end, which matters after setText in
                // resetScreenOrientation fires this watcher.
                tagInput.setSelection(inputRawText.length());
                // Runs after every edit, so the save button and the checked rows follow the text.
                JobEditorActivity.this.isWindowTranslucent();
            }
        });
    }

    @Override
    protected void initData() {
        // 重置输入框文本
        resetScreenOrientation();
        // 重置save Button状态
        isWindowTranslucent();
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    // 判断当前输入与原始输入是否一致
    private boolean setupWindow() {
        // True means the choice changed. A named currentTag counts as changed when it does not
        // equal selectedTag; no name counts as changed only when there was an original, which
        // means the user cleared it. For example, a null original with an empty input gives false,
        // so save stays disabled.
        if (currentTag != null && !StringUtils.isEmpty(currentTag.name)) {
            return !currentTag.equals(activityInfo.selectedTag);
        } else {
            return activityInfo.selectedTag != null;
        }
    }

    /**
     * Copies currentTag into the input, or clears it and shows the hint. setText triggers the
     * TextWatcher, which rebuilds currentTag from the text and refreshes the list.
     */
    private void resetScreenOrientation() {
        if (currentTag != null && !StringUtils.isEmpty(currentTag.name)) {
            tagInput.setText(currentTag.name);
        } else {
            tagInput.setText("");
            tagInput.setHint(R.string.hint_add_work);
        }
        refreshSaveState();
    }

    /**
     * Refreshes the save button first. It then clears every row's flag, sets it on rows equal to
     * currentTag, and swaps currentTag for a copy of that row's name; duplicate entries equal to
     * it are all checked. A full notifyDataSetChanged follows because any row may have changed.
     */
    private void isWindowTranslucent() {
        refreshSaveState();

        for (BaseTagItem item : activityInfo.dataList) {
            item.isSelected = false;
            if (item.equals(currentTag)) {
                item.isSelected = true;
                currentTag = new BaseTagItem();
                currentTag.name = item.name;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * An unchanged choice shows the button at half opacity and ignores taps; a change restores
     * full opacity and clicks.
     */
    private void refreshSaveState() {
        if (!setupWindow()) {
            saveButton.setAlpha(0.5f);
            saveButton.setClickable(false);
        } else {
            saveButton.setAlpha(1f);
            saveButton.setClickable(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with a change asks whether to save. Confirm applies the same validity check as
        // the save button, and invalid text only shows the toast; cancel closes without setting a
        // result. With no change, the screen simply closes.
        final boolean restData = setupWindow();
        if (restData) {
            DialogHelper
                    .showConfirmCallbackDialog(
                            this,
                            getResources().getString(R.string.profile_interests_save_msg),
                            null,
                            null,
                            new DialogHelper.ConfirmCancelListener() {
                                @Override
                                public void onConfirm() {
                                    String inputString = tagInput.getText().toString();
                                    if (!TextUtils.isEmpty(inputString) && !DialogHelper.isValidText(inputString)) {
                                        showLongToast(R.string.snap_chat_toast_personal_center_profile_edit_error);
                                        return;
                                    }
                                    returnResult();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Returns currentTag under "RESULT" with RESULT_OK. After the input was cleared this value is
     * null.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("RESULT", currentTag);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the activity's dataList by reference. Each row's position is stored as its view tag,
     * so one click listener serves every row.
     */
    private static class TagAdapter extends RecyclerView.Adapter<HobbyViewHolder>
            implements View.OnClickListener {

        private List<BaseTagItem> items;
        private OnItemClickListener itemClickListener;

        private TagAdapter(List<BaseTagItem> hobbies) {
            this.items = hobbies;
        }

        @Override
        public HobbyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HobbyViewHolder(
                    View.inflate(parent.getContext(), R.layout.hobbies_list_item, null));
        }

        @Override
        public void onBindViewHolder(HobbyViewHolder holder, int position) {
            if (position >= 0 && position < items.size()) {
                BaseTagItem item = items.get(position);
                holder.nameText.setText(item.name);
                // Checked rows show the tick and bold text. Unchecked rows reset both, because
                // recycled holders keep the previous row's styling.
                if (item.isSelected) {
                    holder.checkView.setVisibility(View.VISIBLE);
                    holder.nameText.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                    holder.nameText.setTypeface(null, Typeface.NORMAL);
                }
            }
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Toggles the tapped row's flag and redraws that row, then reports the position. An
            // out-of-range tag skips the toggle but is still passed on.
            int position = (int) view.getTag();
            if (position >= 0 && position < items.size()) {
                items.get(position).isSelected = !items.get(position).isSelected;
                notifyItemChanged(position);
            }

            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * Looks up the name label and check icon once per holder, so binding does not search the row
     * again.
     */
    private static class HobbyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        View checkView;

        HobbyViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_hobbies);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard while the window and focused view still exist, before the base
        // teardown runs.
        ActivityUtils.hideKeyboard(this, getCurrentFocus());
        super.onDestroy();
    }

    private interface OnItemClickListener {
        void onItemClick(int position);
    }
}
