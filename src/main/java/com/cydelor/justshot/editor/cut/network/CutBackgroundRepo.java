/*
 * Models the shop list answer for cut-out backgrounds: a data object wrapping a list of package
 * entries. The classes offer only getters, so every field keeps null or 0 unless whatever reads
 * the answer fills it; callers must allow for null at each level.
 */
package com.cydelor.justshot.editor.cut.network;

import java.util.List;

/** The shop list answer for cut-out backgrounds, as the server's JSON names it. */
public class CutBackgroundRepo {
    /**
     * Null when the answer carried no data object, so getData can return null.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * May be null, not just empty, when the answer has no list.
         */
        private List<ShoplistBean> shoplist;

        public List<ShoplistBean> getShoplist() {
            return shoplist;
        }

        /**
         * One package of the list; its several URL fields are returned exactly as received, with
         * no check that any of them is set.
         */
        public static class ShoplistBean {
            private int id;
            private int shoptype;
            private String productId;
            private String eventname;
            private String title;
            private String description;
            private int shopTipType;
            private int tipType;
            private String indexImgUrl;
            private String imgurl;
            private String thumburl;
            private String packageurl;
            private String detailImgUrl;
            /**
             * Kept as the number the server sends and turned into a boolean only by
             * getIsRecommended.
             */
            private int isRecommended;

            public int getId() {
                return id;
            }

            public int getShoptype() {
                return shoptype;
            }

            public String getProductId() {
                return productId;
            }

            public String getEventname() {
                return eventname;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public int getShopTipType() {
                return shopTipType;
            }

            public int getTipType() {
                return tipType;
            }

            public String getIndexImgUrl() {
                return indexImgUrl;
            }

            public String getImgurl() {
                return imgurl;
            }

            public String getThumburl() {
                return thumburl;
            }

            public String getPackageurl() {
                return packageurl;
            }

            public String getDetailImgUrl() {
                return detailImgUrl;
            }

            /** The server sends 1 for a recommended package. */
            public boolean getIsRecommended() {
                // Any value other than 1, including a missing field left at 0, reads as false.
                return isRecommended == 1;
            }
        }
    }
}
