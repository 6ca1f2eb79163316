package com.lorrelix.apkmanager.task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 下载目标文件的输出流: 追加写入 (断点续传接在已下载部分之后).
 */
class TargetFileStream extends FileOutputStream {
    TargetFileStream(File file) throws FileNotFoundException {
        super(file, true);
    }
}
