// Stand-in for HMS Scan Kit (com.huawei.hms:scan, served only by Huawei's repository): the exception
// ScanUtil.buildBitmap throws when a code cannot be built.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }
}
