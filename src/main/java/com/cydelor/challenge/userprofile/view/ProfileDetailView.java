/*
 * A profile view that extends the base binding with the interests and hobbies sections. Their
 * visibility depends on whether the profile belongs to the signed-in user. isSelf is recomputed
 * whenever profile data is set, so bindData must run after setUserProfileInfo or setUserInfo.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.Hobbies;
import com.cydelor.challenge.user.UserProfileInfo;

public class ProfileDetailView extends BaseProfileView {
    private boolean isSelf;

    public ProfileDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUserProfileInfo(UserProfileInfo userProfileInfo) {
        super.setUserProfileInfo(userProfileInfo);
        // Compares with the current user's uid, so userProfileInfo.uid must be non-null.
        isSelf = userProfileInfo.uid.equals(UserManager.getInstance().getCurrentUser().uid);
    }

    @Override
    protected void findViews() {
        super.findViews();
    }

    @Override
    public void bindData() {
        super.bindData();

        // On the user's own profile, interests show only when at least one chip passes the filter,
        // and hobbies only when some category has a valid tag.
        if (isSelf) {
            interestsLayout
                .setTextList(userProfileInfo.likes, userProfileInfo.likeTagStatus);
            if (interestsLayout.getTagCount() > 0) {
                interestsTitle.setVisibility(View.VISIBLE);
                interestsLayout.setVisibility(View.VISIBLE);
            } else {
                interestsTitle.setVisibility(View.GONE);
                interestsLayout.setVisibility(View.GONE);
            }

            if (userProfileInfo.mHobbies != null && userProfileInfo.mHobbies.size() > 0) {
                boolean hasValidHobby = false;
                for (Hobbies hobby : userProfileInfo.mHobbies) {
                    if (hobby.hasValidTag()) {
                        hasValidHobby = true;
                        break;
                    }
                }
                if (hasValidHobby) {
                    hobbiesTitle.setVisibility(View.VISIBLE);
                    hobbiesLayout.setVisibility(View.VISIBLE);

                    // Hobbies are shown without dividers or edit arrows, reversed, with tag-less
                    // categories hidden. The setters come first because bindHobbies reads them.
                    hobbiesLayout.setDividerHeight(0);
                    hobbiesLayout.setHideInvalidTag(true);
                    hobbiesLayout.setEditable(false);
                    hobbiesLayout.setReverse(true);
                    hobbiesLayout.bindHobbies(userProfileInfo.mHobbies);
                } else {
                    hobbiesTitle.setVisibility(View.GONE);
                    hobbiesLayout.setVisibility(View.GONE);
                }
            } else {
                hobbiesTitle.setVisibility(View.GONE);
                hobbiesLayout.setVisibility(View.GONE);
            }
        } else {
            // On another user's profile, hobbies show for any non-empty list without a valid-tag
            // check, and the interests section is left untouched.
            if (userProfileInfo.mHobbies != null && userProfileInfo.mHobbies.size() > 0) {
                hobbiesTitle.setVisibility(View.VISIBLE);
                hobbiesLayout.setVisibility(View.VISIBLE);

                hobbiesLayout.setDividerHeight(0);
                hobbiesLayout.setHideInvalidTag(true);
                hobbiesLayout.setEditable(false);
                hobbiesLayout.setReverse(true);
                hobbiesLayout.bindHobbies(userProfileInfo.mHobbies);
            } else {
                hobbiesTitle.setVisibility(View.GONE);
                hobbiesLayout.setVisibility(View.GONE);
            }
        }
    }
}
