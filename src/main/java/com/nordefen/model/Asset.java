/*
 * A downloadable content item with titles, filename pattern, frame count, price and cover images.
 * Its download status is worked out from which files exist on disk. Bitmaps are loaded by index,
 * first from downloaded data and then from bundled assets.
 */
package com.nordefen.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordefen.BaseApp;
import com.nordefen.util.Util;
import com.munkee.nordefen.R;

import java.io.File;

public class Asset {
    private String mTitle;
    private String mFilename;
    private int mCount;
    private String mThumbnail;
    private String trayCover;
    private String mName;
    private String mDLCPackageName;
    private int mPrice;
    /**
     * BorderManager.getDLCData leaves out items with this flag set.
     */
    private boolean ship = false;
    private String storeCover;
    /**
     * Null until CheckDownLoadStatus or setDownloadStatus assigns it.
     */
    private DownloadStatus downloadStatus = null;

    /**
     * Each status carries the string resource for its user message; Downloaded and NoThumbs share
     * the same message.
     */
    public enum DownloadStatus {
        Downloading(R.string.status_downloading),
        NotDownloaded(R.string.status_cannot_download),
        Downloaded(R.string.status_downloaded),
        NoThumbs(R.string.status_downloaded),
        TimeOut(R.string.status_timeout),
        Cancelled(R.string.status_download_cancelled),
        NoConnection(R.string.status_no_connection);

        Integer msgId;

        DownloadStatus(Integer _msgId) {
            this.msgId = _msgId;
        }

        public Integer getMsgId() {
            return msgId;
        }
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Checks filesDir/group/title and the thumb folder's group/title. Missing content gives
     * NotDownloaded whatever the thumbs; content plus thumbs gives Downloaded; content alone gives
     * NoThumbs. The other statuses are set only through the setter.
     */
    public void CheckDownLoadStatus(Context context, String group) {
        final File downLoadPath = new File(context.getFilesDir().getAbsolutePath() + "/" + group + "/" + mTitle);
        final File thumbPath = new File(Util.getSaveFolderPath(Util.SaveFileType.Thumb) + "/" + group + "/" + mTitle);

        if (!downLoadPath.exists()) {
            downloadStatus = DownloadStatus.NotDownloaded;
        } else if (downLoadPath.exists() && thumbPath.exists()) {
            downloadStatus = DownloadStatus.Downloaded;
        } else if (downLoadPath.exists() && !thumbPath.exists()) {
            downloadStatus = DownloadStatus.NoThumbs;
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        this.mFilename = filename;
    }

    /**
     * The filename is used as a format pattern with pos; for example, "frame_%d.png" with 2 gives
     * "frame_2.png". When the data lookup returns null it falls back to the asset lookup, whose
     * result may also be null.
     */
    public Bitmap getBitmap(int pos) {
        Bitmap data = Util.getBitmapFromData(BaseApp.getInstance(), String.format(getFilename(), pos));

        if (data == null)
            data = Util.getBitmapFromAsset(BaseApp.getInstance(), String.format(getFilename(), pos));

        return data;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    public String getTrayCover() {
        return trayCover;
    }

    public void setTrayCover(String trayCover) {
        this.trayCover = trayCover;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int mPrice) {
        this.mPrice = mPrice;
    }

    public boolean isShip() {
        return ship;
    }

    public void setShip(boolean ship) {
        this.ship = ship;
    }

    public String getDLCPackageName() {
        return mDLCPackageName;
    }

    public void setDLCPackageName(String mDLCPackageName) {
        this.mDLCPackageName = mDLCPackageName;
    }

    public String getStoreCover() {
        return storeCover;
    }

    public void setStoreCover(String storeCover) {
        this.storeCover = storeCover;
    }
}
