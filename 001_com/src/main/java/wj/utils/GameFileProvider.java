package wj.utils;

import androidx.core.content.FileProvider;

/**
 * ${applicationId}.base.gamefileprovider: 邮件和分享交出去的文件 (一个组件名只能声明一个provider, 所以单独一个类)
 */
public class GameFileProvider extends FileProvider {
}
