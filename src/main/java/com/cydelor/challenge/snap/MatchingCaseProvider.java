/*
 * Builds the sample matching cases for the case grid from three static arrays read in parallel,
 * pairing an avatar drawable, a match rate and a story string.
 */
package com.cydelor.challenge.snap;

import android.content.Context;

import com.cydelor.challenge.R;
import com.cydelor.challenge.bean.MatchingCase;

import java.util.ArrayList;
import java.util.List;

public class MatchingCaseProvider {
    /**
     * Index i of each array describes one case; the loop runs over this array's length, so the
     * other two arrays must be at least as long.
     */
    private static int[] avatarResIds = new int[]{
            R.drawable.sc_match_avatar_0,
            R.drawable.sc_match_avatar_1,
            R.drawable.sc_match_avatar_2,
            R.drawable.sc_match_avatar_3,
            R.drawable.sc_match_avatar_4,
            R.drawable.sc_match_avatar_5
    };

    private static int[] matchingRates = new int[]{
            95,
            98,
            92,
            95,
            97,
            90,
    };

    private static int[] storyResIds = new int[]{
            R.string.snap_chat_soulmate_connection_everyday_activity,
            R.string.snap_chat_soulmate_connection_i_met_activity,
            R.string.snap_chat_soulmate_connection_we_started_activity,
            R.string.snap_chat_soulmate_connection_she_makes_activity,
            R.string.snap_chat_soulmate_connection_we_have_a_tacit_activity,
            R.string.snap_chat_soulmate_connection_so_lucky_activity
    };

    public static List<MatchingCase> buildMatchingCases(Context context) {
        List<MatchingCase> matchingCases = new ArrayList<>();
        // Each call returns a new list of six cases; index 1, for example, yields rate 98,
        // sc_match_avatar_1 and the i_met story.
        for (int i = 0; i < avatarResIds.length; i++) {
            MatchingCase matchingCase = new MatchingCase();
            matchingCase.mMatchingRate = matchingRates[i];
            matchingCase.mUserImageRsc = avatarResIds[i];
            // The story id is resolved through the given context, so the text follows that
            // context's locale.
            matchingCase.mUserStory = context.getString(storyResIds[i]);
            matchingCases.add(matchingCase);
        }
        return matchingCases;
    }
}
