package cn.obdevik.common.util.file;

import java.io.File;

public class FileUtils {

    /**
     * 用户缓存目录：用户主目录下的 .cache
     */
    public static String getUserCacheDir() {
        // For a home of /home/a this gives /home/a/.cache.
        return System.getProperty("user.home") + File.separator + ".cache";
    }
}
