package com.study.library.model;

/**
 * 朋友圈分类方式
 *
 */
public enum CircleSortType {
    /**
     * Order of the constants gives their ordinals; keep it if ordinals are stored.
     */
    NEW_PUBLISH, // 最新发布
    NEW_COMMENT, // 最新回复
    HOT; // 最热

}
