/*
 * Holds one media entry for the photo manager: its uri, size, rotation, duration and the times it
 * was taken, added and modified, together with values filled in later (similarity, blur score,
 * feature array, thumbnail, index) and two UI flags, checked and toDelete. Instances are built by
 * either constructor and then changed through setters by the grouping and deletion code.
 * SimilarPhotoBean and the deletion screen read toDelete and size to decide what to remove and how
 * much space that frees. Natural order is by timestamp.
 */
package com.valbelix.sty.modules.photomanager.bean;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

public class MediaStoreData implements Comparable{

    /**
     * Sorts by timestamp, oldest first: a later timestamp than o gives 1, the same one 0. o must
     * be a MediaStoreData, or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return Long.valueOf(this.timestamp).compareTo(Long.valueOf(((MediaStoreData)o).timestamp));
    }

    public enum Type {
        VIDEO, IMAGE
    }
    // 照片间的相似度
    private double similarity;

    // uri
    private Uri uri;
    // 索引值
    private int index;
    // 照片旋转角度
    private int rotation;
    // 照片大小
    private long size = 0;
    // 照片模糊值
    private double blurScore;
    // 文件标题
    private String title;
    // 缩略图
    private Bitmap thumbnail;
  
    // 文件时长
    private long duration = -1;
    // 选中
    private boolean checked;
    /**
     * Stored and handed back by reference in setFeatures and getFeatures, so a caller that changes
     * the array changes what this item holds; null until set.
     */
    private int[] features;
    // 判断是否要删除
    private boolean toDelete;

    public double getSimilarity() {
        return similarity;
    }

    // 某张照片与另一张的相似度值
    public final void setSimilarity(double similarity) {
        this.similarity = similarity;
    }

    // 时间戳
    private long timestamp;
    // 添加到系统媒体库中的时间
    private long dateAdded;
    // 文件修改时间
    private long dateModified;
    // 时间分组字符串
    private String dateGroup;

    /**
     * Leaves every field at its default: uri null (so getName gives null), size 0, duration -1 and
     * all timestamps 0.
     */
    public MediaStoreData(){}

    /**
     * Sets only the nine passed values; similarity, blur score, features, index, title, thumbnail
     * and checked keep their defaults. Duration comes first and rotation last in the argument
     * list.
     */
    public MediaStoreData(long duration,Uri uri, boolean toDelete, String dateGroup, long size,
                          long timestamp, long dateModified, long dateAdded, int rotation) {
        this.uri = uri;
        this.toDelete = toDelete;
        this.dateGroup = dateGroup;
        this.size = size;
        this.duration = duration;
        this.timestamp = timestamp;
        this.dateModified = dateModified;
        this.dateAdded = dateAdded;
        this.rotation = rotation;
    }

    public final void setRotation(int rotation){
        this.rotation = rotation;
    }

    public final void setSize(long size){
        this.size = size;
    }


    public final void setThumbnail(Bitmap thumb) {
        this.thumbnail = thumb;
    }

    public final void setDateGroup(String dateGroup){
        this.dateGroup = dateGroup;
    }

    public final void setToDelete(boolean toDelete){
        this.toDelete = toDelete;
    }

    public int[] getFeatures() {
        return features;
    }

    public final void setFeatures(int[] features){
        this.features = features;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Read by SimilarPhotoBean.afterRemovedPhoto to drop items and by the deletion screen to sum
     * the selected sizes.
     */
    public final boolean isToDelete(){
        return toDelete;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getDuration() {
        return duration;
    }

    public Uri getUri() {
        return uri;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public double getBlurScore() {
        return blurScore;
    }

    public void setBlurScore(double blurScore) {
        this.blurScore = blurScore;
    }

    public String getDateGroup() {
        return dateGroup;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The file name, the last part of the uri's path; null without a uri.
     */
    public String getName() {
        return uri == null ? null : uri.getLastPathSegment();
    }


    public final void setChecked(boolean checked) {
        this.checked = checked;
    }



}
