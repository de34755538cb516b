package com.normezo.sdk;

/**
 * Holds only the nested NormeZoAppType; it declares no constants or methods.
 */
public interface NormeZoGeneralCons {
    /**
     * Messaging and social apps, each with an id and its default package name.
     */
    enum NormeZoAppType {

        /**
         * Ids must stay unique because fromId returns the first match in its own check order, not the
         * declaration order.
         */
        TWITTER(1, "com.twitter.android"), FACEBOOK(2, "com.facebook.katana"), WHATSAPP(3, "com.whatsapp"), WECHAT(4,
                "com.tencent.mm"), KAKAO(5, "com.kakao.talk"), VK(6, "com.vkontakte.android"), KIK(7,
                "kik.android"), LINE(8, "jp.naver.line.android"), VIBER(9, "com.viber.voip"), SMS(10,
                "com.android.mms");


        private int id;
        private String defaultPackage;

        private NormeZoAppType(int id, String defaultPackage) {
            this.id = id;
            this.defaultPackage = defaultPackage;
        }

        public int getId() {
            return id;
        }

        public String getDefaultPackage() {
            return defaultPackage;
        }

        /**
         * Returns the app type with the given id.
         *
         * @param id the id
         * @return the matching app type, or null if no type has this id
         */
        public static NormeZoAppType fromId(int id) {
            // Stays null for any id outside 1 to 10, such as 0 or a negative value. A new constant is
            // only found once a branch is added here.
            NormeZoAppType ret = null;
            if (id == TWITTER.getId()) {
                ret = TWITTER;
            } else if (id == FACEBOOK.getId()) {
                ret = FACEBOOK;
            } else if (id == WHATSAPP.getId()) {
                ret = WHATSAPP;
            } else if (id == KAKAO.getId()) {
                ret = KAKAO;
            } else if (id == VK.getId()) {
                ret = VK;
            }else if (id == WECHAT.getId()) {
                ret = WECHAT;
            }else if (id == KIK.getId()) {
                ret = KIK;
            }else if (id == LINE.getId()) {
                ret = LINE;
            }else if (id == VIBER.getId()) {
                ret = VIBER;
            }else if (id == SMS.getId()) {
                ret = SMS;
            }
            return ret;
        }

    }
}
