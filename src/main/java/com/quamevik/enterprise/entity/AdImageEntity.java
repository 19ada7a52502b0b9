/*
 * Holds splash-screen ad data as read-only fields: a status number and a nested image object
 * carrying the picture URL. Nothing in the class sets these fields.
 */
package com.quamevik.enterprise.entity;

/**
 * 功能：启动页广告实体类
 */
public class AdImageEntity {

    /**
     * 广告状态，1 为显示
     */
    private int status;
    /**
     * 广告图片
     */
    private ActivityImage activityImage;

    public int getStatus() {
        return status;
    }

    public ActivityImage getActivityImage() {
        return activityImage;
    }

    public static class ActivityImage {
        /**
         * 图片地址
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
