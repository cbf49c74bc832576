/*
 * Holds one location fix, built from an Android Location, an AMapLocation or an object of type a,
 * with locationFrom set to 0, 1 or 2 to record which. The Location and AMapLocation constructors
 * share updateFromLocation for coordinates, accuracy, speed and the provider name, which it maps
 * to providerInt, while the third constructor copies its values itself. Instances cross component
 * boundaries as a Parcelable, where the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. They can also be serialized or shallow-copied with clone.
 */
package com.velvafen.mobile.android.module.locate.bean;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;

import i.p.a.a.a;

import java.io.Serializable;

public class LocationInfo implements Parcelable, Serializable, Cloneable {

    private float accuracy;
    private String address;
    private double altitude;
    private float bearing;
    private String city;
    private String cityCode;
    private String adCode;
    private double direction;
    private int errorCode;
    private String errorMsg;
    private boolean hasAccuracy;
    private boolean hasSpeed;
    private boolean isMock;
    private double latitude;
    private int locationFrom;
    private int locationType;
    /**
     * Stays -1 unless built from an AMapLocation, which copies the SDK's own location type here.
     */
    private int locationTypeFromSdk = -1;
    private long locationTime;
    private double longitude;
    private String motion;
    private int providerInt;
    private String providerStr;
    private float speed;
    private long time;
    /**
     * Milliseconds from SystemClock.elapsedRealtime, which counts from boot and is not moved by
     * wall-clock changes; the no-arg and Location constructors set it, the Parcel constructor
     * restores it, and the other two leave it 0.
     */
    private long ctimetag;
    private String poiName;
    /**
     * Stays -1 unless a Parcel carries another value.
     */
    private int isForeGround=-1;
    private String deviceId;

    public LocationInfo() {
        ctimetag = SystemClock.elapsedRealtime();
    }

    /**
     * updateFromLocation sets time from the fix, but a later line replaces it with the current
     * wall-clock time, and locationTime is left at 0.
     */
    public LocationInfo(Location location, int locationType) {
        updateFromLocation(location);
        this.locationType = locationType;
        locationTypeFromSdk = -1;
        locationFrom = 0;
        time = System.currentTimeMillis();
        ctimetag = SystemClock.elapsedRealtime();
    }

    public LocationInfo(Parcel in) {
        this.accuracy = in.readFloat();
        this.address = in.readString();
        this.altitude = in.readDouble();
        this.bearing = in.readFloat();
        this.city = in.readString();
        this.cityCode = in.readString();
        this.adCode = in.readString();
        this.direction = in.readDouble();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        // Booleans travel as one byte each, and any non-zero byte is read as true.
        this.hasAccuracy = in.readByte() != 0;
        this.hasSpeed = in.readByte() != 0;
        this.isMock = in.readByte() != 0;
        this.latitude = in.readDouble();
        this.locationFrom = in.readInt();
        this.locationType = in.readInt();
        this.locationTypeFromSdk = in.readInt();
        this.locationTime = in.readLong();
        this.longitude = in.readDouble();
        this.motion = in.readString();
        this.providerInt = in.readInt();
        this.providerStr = in.readString();
        this.speed = in.readFloat();
        this.time = in.readLong();
        this.ctimetag = in.readLong();
        this.poiName = in.readString();
        this.isForeGround = in.readInt();
        this.deviceId = in.readString();
    }

    /**
     * AMapLocation is passed to updateFromLocation as a Location; the fix time survives only in
     * locationTime, because time is overwritten with the current time further down.
     */
    public LocationInfo(AMapLocation aMapLocation, int locationType,String deviceId) {
        updateFromLocation(aMapLocation);
        locationTime = aMapLocation.getTime();
        this.locationType = locationType;
        locationTypeFromSdk = aMapLocation.getLocationType();
        locationFrom = 1;
        address = aMapLocation.getAddress();
        poiName=aMapLocation.getPoiName();
        errorCode = aMapLocation.getErrorCode();
        errorMsg = aMapLocation.getErrorInfo();
        city = aMapLocation.getCity();
        cityCode = aMapLocation.getCityCode();
        adCode = aMapLocation.getAdCode();
        time = System.currentTimeMillis();
        this.deviceId=deviceId;
    }

    /**
     * Does not call updateFromLocation, so hasAccuracy and hasSpeed stay false and ctimetag stays
     * 0; isMock is true only when sdkLocation.m() returns exactly 1.
     */
    public LocationInfo(a sdkLocation, int locationType,int errorCode,String errorMsg,String deviceId) {
        address = sdkLocation.c();

        poiName=sdkLocation.getName();

        this.errorCode=errorCode;
        this.errorMsg=errorMsg;

        longitude = sdkLocation.a();
        latitude = sdkLocation.d();
        speed = sdkLocation.g();
        accuracy = sdkLocation.r();

        city = sdkLocation.k();
        cityCode = sdkLocation.s();

        time = System.currentTimeMillis();
        locationTime = sdkLocation.i();
        locationFrom = 2;

        this.locationType = locationType;
        locationTypeFromSdk = -1;

        altitude = sdkLocation.h();
        direction = sdkLocation.b();

        isMock = sdkLocation.m()==1;
        bearing=sdkLocation.q();

        providerStr=sdkLocation.f();
        // Unlike updateFromLocation, this switch has no lbs case, so gps gives 3 and network gives
        // 1, and any other name, lbs included, gives 0.
        switch (sdkLocation.f().toLowerCase()){
            case "gps": {
                setProviderInt(3);
                break;
            }
            case "network": {
                setProviderInt(1);
                break;
            }
            default: {
                setProviderInt(0);
                break;
            }
        }
        this.deviceId=deviceId;
    }

    @Override
    @NonNull
    public LocationInfo clone() throws CloneNotSupportedException {
        // Object.clone copies each field as is, so strings are shared with the original; since the
        // class is Cloneable, the declared exception is never thrown here.
        return (LocationInfo) super.clone();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: adding, removing or reordering a field here needs the
        // same change in the Parcel constructor, or later fields are read from the wrong bytes.
        dest.writeFloat(this.accuracy);
        dest.writeString(this.address);
        dest.writeDouble(this.altitude);
        dest.writeFloat(this.bearing);
        dest.writeString(this.city);
        dest.writeString(this.cityCode);
        dest.writeString(this.adCode);
        dest.writeDouble(this.direction);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeByte((byte) (this.hasAccuracy ? 1 : 0));
        dest.writeByte((byte) (this.hasSpeed ? 1 : 0));
        dest.writeByte((byte) (this.isMock ? 1 : 0));
        dest.writeDouble(this.latitude);
        dest.writeInt(this.locationFrom);
        dest.writeInt(this.locationType);
        dest.writeInt(this.locationTypeFromSdk);
        dest.writeLong(this.locationTime);
        dest.writeDouble(this.longitude);
        dest.writeString(this.motion);
        dest.writeInt(this.providerInt);
        dest.writeString(this.providerStr);
        dest.writeFloat(this.speed);
        dest.writeLong(this.time);
        dest.writeLong(this.ctimetag);
        dest.writeString(this.poiName);
        dest.writeInt(this.isForeGround);
        dest.writeString(this.deviceId);
    }

    // Copies the fix data and maps the provider name to providerInt
    public final void updateFromLocation(Location l) {
        // The method is final, so constructors calling it never run a subclass override on a
        // half-built object; Location.getTime is UTC milliseconds since the epoch.
        time = l.getTime();
        latitude = l.getLatitude();
        longitude = l.getLongitude();
        hasAccuracy = l.hasAccuracy();
        accuracy = l.getAccuracy();
        hasSpeed = l.hasSpeed();
        speed = l.getSpeed();
        bearing = l.getBearing();
        altitude = l.getAltitude();
        isMock = l.isFromMockProvider();
        providerStr=l.getProvider();
        // Matching ignores case: GPS becomes gps and gives 3, network gives 1, lbs gives 2, and
        // any other provider, such as fused, gives 0.
        switch (l.getProvider().toLowerCase()) {
            case "gps": {
                providerInt = 3;
                break;
            }
            case "network": {
                providerInt = 1;
                break;
            }
            case "lbs": {
                providerInt = 2;
                break;
            }
            default: {
                providerInt = 0;
                break;
            }
        }
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setProviderInt(int providerInt) {
        this.providerInt = providerInt;
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "accuracy=" + accuracy +
                ", address='" + address + '\'' +
                ", altitude=" + altitude +
                ", bearing=" + bearing +
                ", city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", adCode='" + adCode + '\'' +
                ", direction=" + direction +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", hasAccuracy=" + hasAccuracy +
                ", hasSpeed=" + hasSpeed +
                ", isMock=" + isMock +
                ", latitude=" + latitude +
                ", locationFrom=" + locationFrom +
                ", locationType=" + locationType +
                ", locationTypeFromSdk=" + locationTypeFromSdk +
                ", locationTime=" + locationTime +
                ", longitude=" + longitude +
                ", motion='" + motion + '\'' +
                ", providerInt=" + providerInt +
                ", providerStr='" + providerStr + '\'' +
                ", speed=" + speed +
                ", time=" + time +
                ", ctimetag=" + ctimetag +
                ", poiName='" + poiName + '\'' +
                ", isForeGround=" + isForeGround +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor, and allocate
     * typed arrays for them.
     */
    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
