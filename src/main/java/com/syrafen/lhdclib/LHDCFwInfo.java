package com.syrafen.lhdclib;

/**
 * Information about a firmware image, built by the native library in
 * LHDCJNILib.getFirmwareInformation. The app reads none of its fields.
 */
public final class LHDCFwInfo {
}
