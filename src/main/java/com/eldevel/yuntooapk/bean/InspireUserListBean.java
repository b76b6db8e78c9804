/*
 * Carries a page of users typed as DetailInfoBean's entity so the page can pass between Android
 * components as a Parcelable. writeToParcel flattens the counters, then the error message, then
 * the list, in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order. getImageList just returns the held list.
 */
package com.eldevel.yuntooapk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InspireUserListBean implements Parcelable{
    public List<DetailInfoBean.DataEntity.InspiredUserListEntity> data;
    public int success;
    public int start;
    public int limit;
    public int total;
    public int error_code;
    public String error_message;

    /**
     * Sets only the list, so the counters stay 0 and error_message stays null.
     */
    public InspireUserListBean(List<DetailInfoBean.DataEntity.InspiredUserListEntity> data) {
        this.data = data;
    }

    /**
     * Reads must mirror writeToParcel field for field; reordering any two would load values into
     * the wrong fields without an error.
     */
    protected InspireUserListBean(Parcel in)
    {
        success = in.readInt();
        start = in.readInt();
        limit = in.readInt();
        total = in.readInt();
        error_code = in.readInt();
        error_message = in.readString();
        data = in.createTypedArrayList(DetailInfoBean.DataEntity.InspiredUserListEntity.CREATOR);
    }

    public List<DetailInfoBean.DataEntity.InspiredUserListEntity> getImageList() {
        return data;
    }


    public static final Creator<InspireUserListBean> CREATOR = new Creator<InspireUserListBean>() {
        public InspireUserListBean createFromParcel(Parcel source) {
            return new InspireUserListBean(source);
        }

        public InspireUserListBean[] newArray(int size) {
            return new InspireUserListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success);
        dest.writeInt(start);
        dest.writeInt(limit);
        dest.writeInt(total);
        dest.writeInt(error_code);
        dest.writeString(error_message);
        dest.writeTypedList(data);
    }
}
