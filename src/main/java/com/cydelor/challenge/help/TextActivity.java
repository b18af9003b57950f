/*
 * Shows a help screen made of an optional question, an optional answer and a list of title/content
 * entries, all read from the ActivityBundleInfo held in activityInfo. initViews sets up the title
 * bar and binds the three views, and it attaches a HelpInfoAdapter only when entries exist.
 * initData then fills the question and answer and sets each view's visibility. initData reads the
 * view fields bound in initViews, so it must run after initViews or it would hit null views.
 */
package com.cydelor.challenge.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class TextActivity extends BaseActivity<TextActivity.ActivityBundleInfo> {
    
    private TextView answerView;
    
    private ListView infoListView;
    
    private TextView questionView;
    
    @Override
    protected void initViews() {
        // On Marshmallow and later the title bar is padded so it clears the status bar.
        if (isMarshmallowOrLater()) {
            applyStatusBarPadding(findViewById(R.id.ll_title_bar));
        }
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText(R.string.sc_text_personal_help);
        // The left title icon acts as back and the right one is hidden.
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
        questionView = ((TextView) findViewById(R.id.tv_question_info));
        answerView = ((TextView) findViewById(R.id.tv_answer_info));
        infoListView = ((ListView) findViewById(R.id.lv_help_info));
        
        // With no activityInfo or an empty list, no adapter is set and the list stays empty.
        if (activityInfo != null && !CollectionUtils.isEmpty(activityInfo.infoList)) {
            HelpInfoAdapter adapter = new HelpInfoAdapter(activityInfo.infoList);
            infoListView.setAdapter(adapter);
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_info);
    }
    
    @Override
    protected void initData() {
        
        if (activityInfo != null && !StringUtils.isEmpty(activityInfo.question)) {
            questionView.setText(activityInfo.question);
            questionView.setVisibility(View.VISIBLE);
        } else {
            questionView.setVisibility(View.GONE);
        }
        
        if (activityInfo != null && !StringUtils.isEmpty(activityInfo.answer)) {
            answerView.setText(activityInfo.answer);
            answerView.setVisibility(View.VISIBLE);
        } else {
            answerView.setVisibility(View.GONE);
        }
        
        // The list is hidden only when activityInfo exists and its list is empty; a null
        // activityInfo leaves the list visible.
        if (activityInfo != null && CollectionUtils.isEmpty(activityInfo.infoList)) {
            infoListView.setVisibility(View.GONE);
        } else {
            infoListView.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Screen contents passed to the activity. question and answer default to empty strings, so an
     * unset one is hidden in initData. infoList defaults to null, which both checks pass to
     * CollectionUtils.isEmpty.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        
        private static final long serialVersionUID = 1L;
        
        public String answer = "";
        
        public List<ActivityBundleInfo.InfoItem> infoList = null;
        
        public String question = "";
        
        /**
         * A single help entry. It implements Serializable so a list of them can be serialized
         * along with the bundle info that holds it.
         */
        public static class InfoItem implements Serializable {
            
            private static final long serialVersionUID = 1L;
            
            public String content = "";
            
            public String title = "";
            
            /**
             * An empty title or content makes the adapter hide that text view for this row.
             */
            public InfoItem(String title, String content) {
                this.title = title;
                this.content = content;
            }
        }
    }
}
