/*
 * Empty subclass of FileProvider; all behaviour comes from the parent and the provider's manifest
 * entry.
 */
package com.fenvabex.libpromo.provider;

import androidx.core.content.FileProvider;

/**
 * 安装下载的apk的文件路径
 * 7.0以上需要自己定义并在manifest中配置
 */
public class ApkFileProvider extends FileProvider {
    public ApkFileProvider() {
    }
}
