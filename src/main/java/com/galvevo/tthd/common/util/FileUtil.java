/*
 * Stores an object with Java serialization in an app-private file, replacing any earlier content.
 * The object must be Serializable.
 */
package com.galvevo.tthd.common.util;

import android.content.Context;

import java.io.ObjectOutputStream;

/**
 * @Description: 文件工具
 */
public class FileUtil {
    /**
     * 把对象序列化保存到应用私有文件 fileName
     */
    public static void saveFile(Context context, String fileName, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName,
                Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            // Errors are only printed, so the caller cannot tell that the save failed.
            e.printStackTrace();
        }
    }
}
