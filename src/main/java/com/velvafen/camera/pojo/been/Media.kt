/*
 * Parcelable description of one chosen media item: its Uri, whether it is a video, a size
 * threshold and two compression flags. Being Parcelable lets it travel in a Bundle, as
 * AlbumActivity does when it hands it to PreviewFragment under the key "item".
 */
package com.velvafen.camera.pojo.been

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class Media(
    var uri: Uri?,
    var isVideo: Boolean,
    var ignoreSize: Double,
    var compressionFailUpload: Boolean,
    var needCompression: Boolean
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. The three booleans travel
     * as single bytes, and any nonzero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readByte() != 0.toByte(),
        parcel.readDouble(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeByte(if (isVideo) 1 else 0)
        parcel.writeDouble(ignoreSize)
        parcel.writeByte(if (compressionFailUpload) 1 else 0)
        parcel.writeByte(if (needCompression) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Media> {
        override fun createFromParcel(parcel: Parcel): Media {
            return Media(parcel)
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }
}
