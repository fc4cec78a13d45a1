/*
 * Represents a Bluetooth device for the LHDC library, identified by a UUID derived from its
 * Bluetooth address. It also carries the strings the device reports, its session state and a
 * Messenger, all in protected fields that package code fills in. Equality and hashing use only
 * that UUID, so two instances for the same address are equal whatever their other fields hold.
 * Instances are passed through Parcels in a fixed field order.
 */
package com.syrafen.lhdclib;

import android.bluetooth.BluetoothDevice;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.io.IOException;
import java.util.UUID;

public final class LHDCDevice implements Parcelable {

    /**
     * When non-null this name overrides the name the Bluetooth stack reports, see getDeviceName.
     */
    protected String deviceName = null;
    private final ParcelUuid id;
    protected final BluetoothDevice btdev;
    protected String FWVer = null;
    protected String Manufacturer = null;
    protected String ModelName = null;
    protected String VendorSpecific = null;

    protected boolean sessionConnected = false;

    protected Messenger svcMessenger = null;

    /**
     * nameUUIDFromBytes yields a name-based MD5 UUID, so the same address string always maps to
     * the same id across instances and processes.
     */
    protected LHDCDevice(BluetoothDevice dev) throws IOException {
        btdev = dev;
        byte data[] = dev.getAddress().getBytes();
        UUID uuid = UUID.nameUUIDFromBytes(data);
        id = new ParcelUuid(uuid);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LHDCDevice) {
            LHDCDevice comp = (LHDCDevice) obj;
            // compareTo returning 0 means the two UUIDs have identical bits; no other field takes
            // part in the comparison.
            if (this.id.getUuid().compareTo(comp.id.getUuid()) == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same UUID that equals compares, keeping the two consistent for use in hash
        // sets and maps.
        return this.id.getUuid().hashCode();
    }

    public String getBTAddr() { return this.btdev.getAddress(); }
    public String getDeviceName() {
        // Falls back to the Bluetooth device's own name only while no name has been stored here.
        return this.deviceName == null ? this.btdev.getName() : this.deviceName;
    }
    public String getFWVer() {
        return this.FWVer;
    }
    public String getManufacturer() {
        return this.Manufacturer;
    }
    public String getModelName() {
        return this.ModelName;
    }
    public String getVendorSpecific() {
        return this.VendorSpecific;
    }
    public boolean isSessionOpened() {
        return this.sessionConnected;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//#region Parcel
    protected LHDCDevice(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: id, the five strings, the
        // Bluetooth device, the session flag, then the Messenger.
        this.id = in.readParcelable(ParcelUuid.class.getClassLoader());
        this.deviceName = in.readString();
        this.FWVer = in.readString();
        this.Manufacturer = in.readString();
        this.ModelName = in.readString();
        this.VendorSpecific = in.readString();
        this.btdev = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // The boolean travels as one byte: 1 for true, 0 for false, and any non-zero byte reads
        // back as true.
        this.sessionConnected = in.readByte() != 0;
        // A Messenger is parcelled through its binder, so the copy on the receiving side still
        // targets the same handler.
        this.svcMessenger = in.readParcelable(Messenger.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.id, flags);
        dest.writeString(this.deviceName);
        dest.writeString(this.FWVer);
        dest.writeString(this.Manufacturer);
        dest.writeString(this.ModelName);
        dest.writeString(this.VendorSpecific);
        dest.writeParcelable(this.btdev, flags);
        // Written as a byte because the reading constructor expects one byte here, not an int.
        dest.writeByte((byte) (this.sessionConnected ? 1 : 0));
        dest.writeParcelable(this.svcMessenger, flags);
    }

    public static final Parcelable.Creator<LHDCDevice> CREATOR = new Parcelable.Creator<LHDCDevice>() {
        @Override
        public LHDCDevice createFromParcel(Parcel in) {
            return new LHDCDevice(in);
        }

        @Override
        public LHDCDevice[] newArray(int size) {
            return new LHDCDevice[size];
        }
    };
//#endregion

}
