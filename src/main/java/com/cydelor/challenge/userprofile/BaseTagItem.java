/*
 * A serializable selectable tag whose equality and hash depend only on its name, compared
 * case-insensitively. Tags that differ in id, selection or letter case count as the same in sets
 * and lists.
 */
package com.cydelor.challenge.userprofile;

import java.io.Serializable;

public class BaseTagItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public boolean isSelected;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            String otherName = ((BaseTagItem)obj).name;
            if (name == null ? otherName == null
                    : otherName != null && name.toLowerCase().equals(otherName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lowercases the same way as equals, so equal tags share a hash; a null name hashes to 0.
        return name == null ? 0 : name.toLowerCase().hashCode();
    }
}
