/*
 * A Parcelable holder for a token string and a package-private persisted flag, which default to an
 * empty string and false.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Parcel;
import android.os.Parcelable;

public class FragmentArguments implements Parcelable {
    private String token = "";
    private boolean persisted = false;

    FragmentArguments() {
    }

    public void setToken(String token){
        this.token = token;
    }

    public String getToken(){
        return this.token;
    }

    void setPersisted(boolean persisted){
        this.persisted = persisted;
    }

    boolean isPersisted() {
        return persisted;
    }
    /**
     * Fields are read in the same order writeToParcel writes them, token first and then persisted;
     * persisted travels as an int, where 1 means true and any other value false.
     */
    private FragmentArguments(Parcel in) {
        setToken(in.readString());
        setPersisted(in.readInt() == 1);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getToken());
        out.writeInt(isPersisted() ? 1 : 0);
    }


    public static Parcelable.Creator<FragmentArguments> CREATOR = new Parcelable.Creator<FragmentArguments>() {

        @Override
        public FragmentArguments createFromParcel(Parcel source) {
            return new FragmentArguments(source);
        }


        @Override
        public FragmentArguments[] newArray(int size) {
            return new FragmentArguments[size];
        }
    };

}
