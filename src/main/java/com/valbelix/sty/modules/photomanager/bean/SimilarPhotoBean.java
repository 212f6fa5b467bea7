/*
 * Groups similar photos under a time label and works out their combined size. The list starts
 * empty; getSimilarPhotoSize sums it on each call, and afterRemovedPhoto prunes items flagged
 * toDelete from it in place.
 */
package com.valbelix.sty.modules.photomanager.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimilarPhotoBean implements Serializable {
    private String photoTime;
    // 相似照片的文件总大小
    private long similarPhotoSize;
    // 本组内的相似照片
    private List<MediaStoreData> similarPhotos;
    private boolean modified = false;

    public SimilarPhotoBean() {
        this.similarPhotos = new ArrayList<>();
    }

    /**
     * Removes through the iterator so the list can shrink during the walk, and returns the same
     * list object, not a copy; with a null list it returns null.
     */
    public List<MediaStoreData> afterRemovedPhoto(){
        if(similarPhotos != null){
            Iterator<MediaStoreData> iter = similarPhotos.iterator();
            while (iter.hasNext()){
                if(iter.next().isToDelete()){
                    iter.remove();
                }
            }
        }
        return similarPhotos;
    }

    public String getPhotoTime() {
        return photoTime;
    }

    /**
     * Recomputes the sum on every call, overwriting any value from setSimilarPhotoSize: sizes 100
     * and 250 give 350. A null list set through setSimilarPhotos throws NullPointerException here.
     */
    public long getSimilarPhotoSize() {
        similarPhotoSize = 0 ;
        for(MediaStoreData photo : similarPhotos){
            similarPhotoSize += photo.getSize();
        }
        return similarPhotoSize;
    }

    public List<MediaStoreData> getSimilarPhotos() {
        return similarPhotos;
    }

    public void setPhotoTime(String photoTime) {
        this.photoTime = photoTime;
    }
    public void setSimilarPhotoSize(long similarPhotoSize) {
        this.similarPhotoSize = similarPhotoSize;
    }

    public void setSimilarPhotos(List<MediaStoreData> similarPhotos) {
        this.similarPhotos = similarPhotos;
    }

}
