/*
 * Empty FileProvider subclass that gives camera output files this library's own provider class.
 */
package com.fenvabex.libcamera;

import androidx.core.content.FileProvider;

/**
 * 相机拍照的文件路径
 * 7.0以上需要自己定义并在manifest中配置
 */
public class CameraFileProvider extends FileProvider {
    public CameraFileProvider() {
    }
}
