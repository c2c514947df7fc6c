/*
 * Placeholder class with no members, not referenced by the other shown code.
 */
package com.fenvabex.libcamera;

public class CameraXBehaviorImp {
}
