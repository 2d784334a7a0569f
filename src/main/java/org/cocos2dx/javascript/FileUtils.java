package org.cocos2dx.javascript;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// 文件工具
public class FileUtils {

    /** 复制文件，覆盖目标并创建其目录；源文件保留。 */
    public static boolean cp(File src, File dst) {
        // Directories and missing sources give false without touching dst.
        if (!src.isFile()) {
            return false;
        }
        try {
            File dir = dst.getParentFile();
            if (dir != null) {
                // The result is ignored: if the directory can't be made, the copy throws and false
                // is returned.
                dir.mkdirs();
            }
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
