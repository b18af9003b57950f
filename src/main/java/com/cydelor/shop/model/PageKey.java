/*
 * Key pairing a resource id with a page number (default 0). Two keys are equal only when both
 * fields match and both objects are exactly PageKey.
 */
package com.cydelor.shop.model;

public class PageKey {
    public int resourceId;
    public int page = 0;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null
                || PageKey.class != object.getClass()) {
            return false;
        }
        final PageKey other = (PageKey) object;
        if ((page != other.page)) {
            return false;
        }
        if ((resourceId != other.resourceId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Computes 31 * page + resourceId, so page 2 with resourceId 7 gives 69.
        int result = 0;
        result = 31 * result + page;
        result = 31 * result + resourceId;
        return result;
    }
}
