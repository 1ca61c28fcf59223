/*
 * Carries the peer's profile between screens as a Parcelable: writeToParcel writes the seven
 * fields in declaration order, and the private Parcel constructor reads them back in that same
 * order through the public constructor, so CREATOR rebuilds an equal object.
 */
package com.calvidor.goe.ui.videochat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The other side of a call, as the call screen gets it: id, name, avatar, gender (1 when the
 * local user is not a baby, so the peer is one), country, online status (0 offline, 1 online, -1
 * unknown), and vip, with which RechargeLauncher picks the wallet page over the VIP page.
 */
public class PeerUser implements Parcelable {
    public long userId;
    public String nickName;
    public String avatar;
    public int gender;
    public String country;
    public int onlineStatus;
    public boolean vip;

    public PeerUser(long userId, String nickName, String avatar, int gender, String country, int onlineStatus, boolean vip) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.gender = gender;
        this.country = country;
        this.onlineStatus = onlineStatus;
        this.vip = vip;
    }

    private PeerUser(Parcel in) {
        // The reads must mirror writeToParcel exactly; adding or reordering a field in one place
        // without the other shifts every later value. vip travels as an int, 1 for true and 0 for
        // false.
        this(in.readLong(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt(), in.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(userId);
        out.writeString(nickName);
        out.writeString(avatar);
        out.writeInt(gender);
        out.writeString(country);
        out.writeInt(onlineStatus);
        out.writeInt(vip ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PeerUser> CREATOR = new Creator<PeerUser>() {
        @Override
        public PeerUser createFromParcel(Parcel in) {
            return new PeerUser(in);
        }

        @Override
        public PeerUser[] newArray(int size) {
            return new PeerUser[size];
        }
    };
}
