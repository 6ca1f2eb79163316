/*
 * Download description for one APK that implements AppModel and can be sent through a Parcel. Its
 * package-private fields are filled directly, by AdFragment from preferences and by ApkCreator
 * from database rows.
 */
package com.lorrelix.pay.sdk.publish;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lorrelix.apkmanager.db.AppModel;

class ApkModel implements AppModel {

    protected int appid, versionCode;
    protected long size;
    String appName, pkgName, downloadUrl, md5;

    ApkModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: appid, size, versionCode, md5,
     * appName, pkgName, downloadUrl. Changing one order without the other shifts every later
     * value.
     */
    private ApkModel(Parcel in) {
        appid = in.readInt();
        size = in.readLong();
        versionCode = in.readInt();
        md5 = in.readString();
        appName = in.readString();
        pkgName = in.readString();
        downloadUrl = in.readString();
    }

    public static Parcelable.Creator<ApkModel> CREATOR = new Parcelable.Creator<ApkModel>() {
        @Override
        public ApkModel createFromParcel(Parcel source) {
            return new ApkModel(source);
        }

        @Override
        public ApkModel[] newArray(int size) {
            return new ApkModel[size];
        }
    };

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appid);
        dest.writeLong(size);
        dest.writeInt(versionCode);
        dest.writeString(md5);
        dest.writeString(appName);
        dest.writeString(pkgName);
        dest.writeString(downloadUrl);
    }

    @Override
    public int getAppId() {
        return appid;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getPackageName() {
        return pkgName;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public boolean requestUpdateDb(AppModel model) {
        return TextUtils.equals(model.getPackageName(), pkgName) &&
                versionCode == model.getVersionCode();
    }
}
