/*
 * Shows a list of interest names, each selected or not, lets the user flip them and add new ones
 * at the top, and returns the lists to the caller. Statuses use 0 for selected and 1 for
 * unselected, at the same index as each interest. onCreate keeps the incoming lists as the
 * baseline and gives copies to the adapter, whose first row is a header that opens the add screen.
 * After every change the save button is lit only when the set of selected names differs from the
 * baseline. Leaving with changes asks whether to keep the edits.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class InterestsTagEditActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private final InterestAdapter adapter = new InterestAdapter();
    /**
     * Baseline lists from the intent, not changed after onCreate; statuses is padded with 0 so it
     * is at least as long as interests.
     */
    private ArrayList<String> interests;
    private ArrayList<Integer> statuses;
    private TextView saveButton;

    // Whether the set of selected interests differs from the one passed in.
    private boolean resetScreenOrientation() {
        // Collects the selected (status 0) names from the baseline and then from the adapter,
        // skipping any status with no matching name.
        List<String> joinInterests = new ArrayList<>();
        for (int i = 0;i < statuses.size(); i++) {
            if (statuses.get(i) == 0 && i < interests.size()) {
                joinInterests.add(interests.get(i));
            }
        }
        List<String> mine = new ArrayList<>();
        for (int i = 0;i < adapter.statuses.size(); i++) {
            if (adapter.statuses.get(i) == 0 && i < adapter.interests.size()) {
                mine.add(adapter.interests.get(i));
            }
        }
        // Order does not matter: baseline [a, b] and adapter [b, a] give equal sizes and mutual
        // containment, so false; selecting c as well gives sizes 2 and 3, so true.
        return joinInterests.size() != mine.size() || !joinInterests.containsAll(mine)
                || !mine.containsAll(joinInterests);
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
     * Returns the adapter's lists, including added interests and flipped statuses.
     */
    private void saveAndFinish() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("interest_list", adapter.interests);
        intent.putIntegerArrayListExtra("interest_status_list", adapter.statuses);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // Opens the screen for adding a new interest.
    public void setupWindow() {
        Intent intent = new Intent(this, InterestsTagAddActivity.class);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_interests_tag_edit);
    }

    @Override
    protected void initViews() {
        RelativeLayout mRlTitleBar = findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams ltp = (LinearLayout.LayoutParams) mRlTitleBar.getLayoutParams();
        // Same title bar sizing as the add screen: 50dp, plus the status bar height on Lollipop
        // and later unless isCamSelfie is true.
        if (PackageInfo.isCamSelfie(InterestsTagEditActivity.this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ltp.height = DisplayUtils.dpToPx(this, 50f);
        } else {
            ltp.height = DisplayUtils.dpToPx(this, 50f) + getStatusBarHeight();
        }
        mRlTitleBar.setLayoutParams(ltp);
        saveButton = findViewById(R.id.tv_save);
        // Sets the starting alpha, so an unchanged list opens with a dimmed button.
        isWindowTranslucent();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A dimmed button still receives clicks but saves only when the selection changed.
                if (resetScreenOrientation()) {
                    saveAndFinish();
                }
            }
        });
        recyclerView = findViewById(R.id.rv_interests_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 1dp gap below every row, including the header.
                outRect.set(0,0,0, DisplayUtils.dpToPx(getApplicationContext(), 1f));
            }
        });
        adapter.setItemClickListener(new InterestItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // -1 comes from the header and opens the add screen; a row click has already
                // flipped its status.
                if (position < 0) {
                    setupWindow();
                } else {
                    isWindowTranslucent();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String interest = data.getStringExtra("interest");
                if (!TextUtils.isEmpty(interest)) {
                    // addInterest inserts at the top as selected, even when the same name is
                    // already listed.
                    adapter.addInterest(interest);
                    recyclerView.scrollToPosition(0);
                    isWindowTranslucent();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Without changes this still returns RESULT_OK with the adapter's lists through
        // saveAndFinish.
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
                            // Discarding keeps the adapter's names, added ones included, but
                            // restores baseline statuses; since new names were inserted at the
                            // front, 1s are prepended until the lengths match. Baseline [0, 1]
                            // with one added name gives [1, 0, 1], so the new name is unselected
                            // and the others keep their old state.
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("interest_list", adapter.interests);
                            ArrayList<Integer> result = new ArrayList<>();
                            if (statuses != null) {
                                result.addAll(statuses);
                            }
                            while (result.size() < adapter.interests.size()) {
                                result.add(0, 1);
                            }
                            intent.putIntegerArrayListExtra("interest_status_list", result);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }).show();
        } else {
            saveAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing interest or status list is treated as empty.
        interests = getIntent().getStringArrayListExtra("interest_list");
        if (interests == null) {
            interests = new ArrayList<>();
        }
        statuses = getIntent().getIntegerArrayListExtra("interest_status_list");
        if (statuses == null) {
            statuses = new ArrayList<>();
        }
        // Any interest without a status counts as selected (0).
        while (statuses.size() < interests.size()) {
            statuses.add(0);
        }
        // setData copies both lists, so the baseline fields stay unchanged while the user edits;
        // the adapter is filled before super.onCreate.
        adapter.setData(interests, statuses);
        super.onCreate(savedInstanceState);
    }

    private interface InterestItemClickListener {
        void onItemClicked(int position);
    }

    private static class InterestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private static final int VIEW_TYPE_TAG = 2;
        private static final int VIEW_TYPE_HEADER = 1;
        /**
         * The adapter's own copies of the data, edited in place by taps and additions and read
         * directly by the activity.
         */
        private final ArrayList<String> interests = new ArrayList<>();
        private final ArrayList<Integer> statuses = new ArrayList<>();
        private InterestItemClickListener listener;

        void setData(List<String> interests, List<Integer> status) {
            this.interests.clear();
            this.statuses.clear();
            // Only lists of equal length are copied; otherwise, for example when statuses is
            // longer than interests, both stay empty.
            if (interests != null && status != null && interests.size() == status.size()) {
                this.interests.addAll(interests);
                this.statuses.addAll(status);
            }
            notifyDataSetChanged();
        }

        void addInterest(String tag) {
            if (!TextUtils.isEmpty(tag)) {
                // Both lists get the new entry at index 0 so they stay aligned; an empty name
                // changes nothing but still triggers a refresh.
                interests.add(0, tag);
                statuses.add(0, 0);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra row for the header at adapter position 0.
            return 1 + interests.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Converts to a list index, so the header maps to -1 and adapter position 1 to index
            // 0.
            position -= 1;
            if (position == -1 && holder instanceof InterestHeaderViewHolder) {
                InterestHeaderViewHolder headerViewHolder = (InterestHeaderViewHolder) holder;
                // The add view carries -1, which onClick passes to the listener without toggling
                // anything.
                headerViewHolder.addNewView.setTag(position);
                headerViewHolder.addNewView.setOnClickListener(this);
            }
            if (position >= 0 && holder instanceof InterestItemViewHolder) {
                InterestItemViewHolder itemViewHolder = (InterestItemViewHolder) holder;
                if (position < interests.size() && position < statuses.size()) {
                    itemViewHolder.nameText.setText(interests.get(position));
                    // Status 0 means selected, which shows the check icon and bold text.
                    if (statuses.get(position) == 0) {
                        itemViewHolder.checkIcon.setVisibility(View.VISIBLE);
                        itemViewHolder.nameText.setTypeface(null, Typeface.BOLD);
                    } else {
                        itemViewHolder.checkIcon.setVisibility(View.GONE);
                        itemViewHolder.nameText.setTypeface(null, Typeface.NORMAL);
                    }
                }
                // Only the name text carries the index and the click handler, not the whole row.
                itemViewHolder.nameText.setTag(position);
                itemViewHolder.nameText.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // For a real index, flips 0 to 1 or 1 to 0 and refreshes that row at p + 1 to skip the
            // header; the listener is told of every click.
            int p = (int) v.getTag();
            if (p >= 0 && p < statuses.size()) {
                int status = statuses.get(p);
                statuses.set(p, status == 0 ? 1 : 0);
                notifyItemChanged(p + 1);
            }
            if (listener != null) {
                listener.onItemClicked(p);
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
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    viewHolder = new InterestHeaderViewHolder(View.inflate(
                            parent.getContext(), R.layout.interests_header_item, null));
                    break;
                case VIEW_TYPE_TAG:
                default:
                    viewHolder = new InterestItemViewHolder(View.inflate(
                            parent.getContext(), R.layout.interests_list_item, null));
                    break;
            }
            return viewHolder;
        }

        public void setItemClickListener(InterestItemClickListener listener) {
            this.listener = listener;
        }
    }

    private static class InterestItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        View checkIcon;

        InterestItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_hobbies);
            checkIcon = itemView.findViewById(R.id.iv_check);
        }
    }

    private static class InterestHeaderViewHolder extends RecyclerView.ViewHolder {
        View addNewView;

        InterestHeaderViewHolder(View itemView) {
            super(itemView);
            addNewView = itemView.findViewById(R.id.rl_create_new_tag);
        }
    }
}
