package com.cydelor.challenge.userprofile;

import java.io.Serializable;

public class BaseTagItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public boolean isSelected;

    /**
     * Equality is the name compared case-insensitively; id and isSelected are ignored. null gives
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            if (name.toLowerCase().equals(((BaseTagItem)obj).name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
