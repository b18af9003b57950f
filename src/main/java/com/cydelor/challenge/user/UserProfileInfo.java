/*
 * Holds a user's profile fields as Gson maps them from JSON, with value equality over all of them
 * and a copy that gives each list its own backing list. Education and Work compare by their single
 * field, which lets the profile's equals compare its lists element by element.
 */
package com.cydelor.challenge.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The profile part of a user: about text, hometown, schools, jobs, interests and hobbies. */
public class UserProfileInfo implements Serializable {
    public String uid;
    public String description;
    public String hometown;
    /**
     * Gson reads and writes this list under the key "education"; the same holds for "work" and
     * "hobbies" below.
     */
    @SerializedName("education")
    public List<Education> educations;
    @SerializedName("work")
    public List<Work> works;
    public ArrayList<String> likes;
    public ArrayList<Integer> likeTagStatus;
    @SerializedName("hobbies")
    public List<Hobbies> mHobbies;
    public int receiveRewards;

    public static class Education implements Serializable {
        public String school;

        /**
         * Two entries with the same school are equal, including two whose school is null.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Education && Objects.equals(school, ((Education) o).school);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(school);
        }
    }

    public static class Work implements Serializable {
        public String employer;

        @Override
        public boolean equals(Object o) {
            return o instanceof Work && Objects.equals(employer, ((Work) o).employer);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(employer);
        }
    }

    /** A copy whose lists can be changed without touching this profile's lists. */
    public UserProfileInfo copy() {
        // Elements are not copied: each new list holds the same Education, Work and other objects,
        // so editing an element's field shows in both profiles, while adding or removing elements
        // does not.
        UserProfileInfo info = new UserProfileInfo();
        info.uid = uid;
        info.description = description;
        info.hometown = hometown;
        info.educations = educations == null ? null : new ArrayList<>(educations);
        info.works = works == null ? null : new ArrayList<>(works);
        info.likes = likes == null ? null : new ArrayList<>(likes);
        info.likeTagStatus = likeTagStatus == null ? null : new ArrayList<>(likeTagStatus);
        info.mHobbies = mHobbies == null ? null : new ArrayList<>(mHobbies);
        info.receiveRewards = receiveRewards;
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserProfileInfo)) {
            return false;
        }
        UserProfileInfo p = (UserProfileInfo) o;
        // Lists compare by List.equals, in order and element by element; a null list never equals
        // an empty one.
        return Objects.equals(uid, p.uid) && Objects.equals(description, p.description)
                && Objects.equals(hometown, p.hometown) && Objects.equals(educations, p.educations)
                && Objects.equals(works, p.works) && Objects.equals(likes, p.likes)
                && Objects.equals(likeTagStatus, p.likeTagStatus) && Objects.equals(mHobbies, p.mHobbies)
                && receiveRewards == p.receiveRewards;
    }

    @Override
    public int hashCode() {
        // mHobbies is left out; equal profiles still get equal hashes, and profiles that differ
        // only in hobbies simply share a hash.
        return Objects.hash(uid, description, hometown, educations, works, likes, likeTagStatus, receiveRewards);
    }
}
