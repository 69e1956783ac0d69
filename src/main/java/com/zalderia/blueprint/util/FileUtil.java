package com.zalderia.blueprint.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalderia.blueprint.remoteresource.model.ResourceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@WithoutProguard
public class FileUtil {
  public static final String HTTP_LOCALHOST_APP_FILE = "http://localhost/_app_file_";

  public static boolean copyFile(File oldFile, File newFile) {
    boolean isCopied = false;
    // Copies only when the target does not exist yet, so an existing file is never overwritten and
    // the method returns false instead.
    if (oldFile != null && oldFile.exists() && newFile != null && !newFile.exists()) {
      FileInputStream fis = null;
      FileOutputStream fos = null;
      FileChannel inChannel = null;
      FileChannel outChannel = null;
      try {
        fis = new FileInputStream(oldFile);
        fos = new FileOutputStream(newFile);
        inChannel = fis.getChannel();
        outChannel = fos.getChannel();
        // The copy runs as one channel transfer from position 0 over the source's whole size;
        // isCopied is set only if it returns without an IOException.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        isCopied = true;
      } catch (IOException e) {
        LogUtil.errorTaggedWithThrowable("BLUEPRINT", "copyFile", e);
      } finally {
        // Each channel and stream is closed in its own try, so a failure closing one is logged and
        // the rest are still closed.
        try {
          if (inChannel != null) {
            inChannel.close();
          }
        } catch (IOException e) {
          LogUtil.errorTaggedWithThrowable("BLUEPRINT", "copyFile", e);
        }
        try {
          if (fis != null) {
            fis.close();
          }
        } catch (IOException e) {
          LogUtil.errorTaggedWithThrowable("BLUEPRINT", "copyFile", e);
        }
        try {
          if (outChannel != null) {
            outChannel.close();
          }
        } catch (IOException e) {
          LogUtil.errorTaggedWithThrowable("BLUEPRINT", "copyFile", e);
        }
        try {
          if (fos != null) {
            fos.close();
          }
        } catch (IOException e) {
          LogUtil.errorTaggedWithThrowable("BLUEPRINT", "copyFile", e);
        }
      }
    }
    return isCopied;
  }

  /**
   * 删除指定目录以及子目录下所有的文件.
   */
  public static boolean deleteDirectory(File directory) {
    File[] files = directory.listFiles();
    boolean result = true;
    // Recurses into subdirectories and AND-s every delete result, so one failed child makes result
    // false for the whole tree; entries that are neither file nor directory are skipped.
    if (!CollectionUtil.isEmpty(files)) {
      for (File f : files) {
        if (f.isFile()) {
          result &= f.delete();
        } else {
          if (f.isDirectory()) {
            result &= deleteDirectory(f);
          }
        }
      }
    }
    // The directory itself is removed only when all its contents went, since a non-empty directory
    // cannot be deleted.
    if (result) {
      return directory.delete();
    } else {
      return result;
    }
  }

  public static boolean deleteFile(File f) {
    // A null or already missing file counts as deleted and gives true.
    if (f != null && f.exists()) {
      boolean result = false;
      // 先重命名，再删除
      Random random = new Random();
      File temp = f;
      try {
        int idx = 0;
        do {
          // Tries random names in the same parent directory up to 10001 times; if every candidate
          // exists, the method gives up with false.
          if (idx++ <= 10000) {
            temp = new File(f.getParent(), "tmp" + random.nextInt());
          } else {
            break;
          }
        } while (temp.exists());
        if (temp.exists()) {
          return result;
        }
        // After the rename the original path is already free, even when deleting the renamed file
        // or tree later fails.
        result = f.renameTo(temp);
        if (result) {
          if (temp.isFile()) {
            return temp.delete();
          } else {
            result = deleteDirectory(temp);
          }
        }
      } catch (Throwable e) {
        ExceptionHandler.getInstance().handleException(e);
      }
      return result;
    }
    return true;
  }

  public static String fileUrl2HttpUrl(String fileUrl) {
    if (fileUrl == null) {
      return null;
    }
    return fileUrl.replace("file://", HTTP_LOCALHOST_APP_FILE);
  }

  public static String[] fileUrls2HttpUrls(String[] fileUrls) {
    if (fileUrls == null) {
      return null;
    }

    String[] urls = new String[fileUrls.length];
    for (int i = 0; i < fileUrls.length; i++) {
      urls[i] = fileUrl2HttpUrl(fileUrls[i]);
    }

    return urls;
  }

  /**
   * 解析文件名，获取文件的扩展名
   */
  public static String getExtentionFromFileName(String fileName) {
    if (TextUtils.isEmpty(fileName))
      return "";
    // 取最后一个.之后的部分
    int dotIndex = fileName.lastIndexOf(".");
    // A dot at index 0 gives no extension, so ".bashrc" returns "", "a." returns "" and "a.tar.gz"
    // returns "gz".
    if (dotIndex > 0)
      return fileName.substring(dotIndex + 1);
    return "";
  }

  public static String getFileExtention(Context ctx, Uri uri) {
    String fileName = getFileName(ctx, uri);
    String extension = getExtentionFromFileName(fileName);
    return extension;
  }

  public static String getFileName(Context ctx, Uri uri) {
    String result = "";
    // Only "content" URIs are queried. The "media" authority is read through the MediaStore
    // display-name column, and any other provider through OpenableColumns; both take column 0 of
    // the first row.
    if ("content".equals(uri.getScheme())) {
      Cursor cursor = null;
      if ("media".equals(uri.getAuthority())) {
        try {
          cursor =
              ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DISPLAY_NAME }, null,
                  null, null);
          if (cursor != null) {
            if (cursor.moveToFirst()) {
              result = cursor.getString(0);
            }
          }
        } catch (Exception e) {
          ExceptionHandler.getInstance().handleException(e);
        } finally {
          IoUtils.closeCursor(cursor);
        }
      } else {
        try {
          cursor = ctx.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
          if (cursor != null) {
            if (cursor.moveToFirst()) {
              result = cursor.getString(0);
            }
          }
        } catch (Exception e) {
          ExceptionHandler.getInstance().handleException(e);
        } finally {
          IoUtils.closeCursor(cursor);
        }
      }
    }
    // When the resolver gives nothing, the document-ID lookup is tried, and if that also returns
    // null the last path segment of the URI is used.
    if (TextUtils.isEmpty(result)) {
      result = uri.getLastPathSegment();
      result = getFileNameGreaterKitKat(ctx, uri);
    }
    if (TextUtils.isEmpty(result)) {
      result = uri.getLastPathSegment();
    }
    return result;
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static String getFileNameGreaterKitKat(Context ctx, Uri uri) {
    boolean isKitKat = OsVersionUtils.isKitKatOrLater();
    // Works only on document URIs from KitKat on, and returns null in every other case.
    if (isKitKat && DocumentsContract.isDocumentUri(ctx, uri)) {
      String docId = DocumentsContract.getDocumentId(uri);
      // For an ID like "primary:Download/a.txt" the part after the colon is cut to its last path
      // segment, "a.txt". With any other prefix that part is read as a file path and used only if
      // the file exists.
      String[] split = docId.split(":");
      if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
        String path = split[1];
        int idx = path.lastIndexOf(File.separator);
        if (idx >= 0) {
          path = path.substring(idx + 1);
        }
        return path;
      } else if (split.length > 1) {
        String path = split[1];
        File f = new File(path);
        if (f.exists()) {
          return f.getName();
        }
      }
    }
    return null;
  }

  public static long getLengthByUrlString(String uriString) {
    long size = 0;
    try {
      Uri uri = Uri.parse(uriString);
      // A missing file gives 0 from File.length; a URI with no path or a parse failure is caught
      // and also yields 0.
      File file = new File(uri.getPath());
      size = file.length();
    } catch (Exception e) {
      LogUtil.error(e);
    }
    return size;
  }

  public static String getNameOfPath(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    int index = path.lastIndexOf(File.separator);
    // Only a separator after index 0 is cut, so "dir/a.txt" gives "a.txt" while "/a.txt" comes
    // back unchanged.
    if (index > 0) {
      return path.substring(index + 1);
    }
    return path;
  }

  public static String httpUrl2FileUrl(String httpUrl) {
    if (httpUrl == null) {
      return null;
    }
    return httpUrl.replace(HTTP_LOCALHOST_APP_FILE, "file://");
  }

  public static List<String> httpUrls2FileUrls(List<String> httpUrls) {
    if (httpUrls == null) {
      return null;
    }
    List<String> urls = new ArrayList<String>(httpUrls.size());
    for (int i = 0; i < httpUrls.size(); i++) {
      urls.add(httpUrl2FileUrl(httpUrls.get(i)));
    }
    return urls;
  }

  public static boolean isImage(String filePath) {
    // The path is URI-encoded before its extension is taken, and the extension's MIME type must
    // start with "image", such as "image/png"; an unknown extension gives no type and so false.
    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(filePath));
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isInDir(File dir, File targetFile) {
    if (dir != null && dir.exists() && targetFile != null && targetFile.exists()) {
      File parentFile = targetFile;
      while (true) {
        // Walks up from targetFile to the root and compares each ancestor with dir. That makes it
        // true when targetFile is dir itself or lies inside it. Both must exist; the
        // comparison uses File.equals, which compares paths, not canonical locations.
        if (dir.equals(parentFile)) {
          return true;
        }
        if ((parentFile = parentFile.getParentFile()) == null) {
          break;
        }
      }
    }
    return false;
  }

  public static String path2HttpUri(File file) {
    if (file == null) {
      return null;
    }
    return HTTP_LOCALHOST_APP_FILE + file.getAbsolutePath();
  }

  public static Uri path2Uri(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    if (path.startsWith("file://")) {
      return Uri.parse(path);
    } else if (path.startsWith("/")) {
      return Uri.fromFile(new File(path));
    }
    return null;
  }

  public static String path2UriString(File file) {
    if (file == null) {
      return null;
    }
    return path2UriString(file.getAbsolutePath());
  }

  public static String readFile(String path) {
    String result = "";
    File file = new File(path);
    // Returns "" for a directory, a missing file or a read error; an error partway through keeps
    // the lines read so far.
    if (file.isDirectory()) {
      LogUtil.debugTagged("BLUEPRINT_APPLICATION", "The File isDirectory.");
    } else {
      FileInputStream inputStream = null;
      InputStreamReader inputStreamReader = null;
      BufferedReader reader = null;
      try {
        inputStream = new FileInputStream(file);
        inputStreamReader = new InputStreamReader(inputStream);
        reader = new BufferedReader(inputStreamReader);
        String line = "";
        while ((line = reader.readLine()) != null) {
          // Each line gets "\n" appended, so "\r\n" endings become "\n" and the result always ends
          // with a newline when the file has text; bytes are decoded with the platform default
          // charset.
          result += line + "\n";
        }
      } catch (FileNotFoundException e) {
        LogUtil.debugTagged("BLUEPRINT_APPLICATION", "The File doesn't not exist.");
      } catch (IOException e) {
        LogUtil.debugTagged("BLUEPRINT_APPLICATION", e.getMessage());
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            ExceptionHandler.getInstance().handleException(e);
          }
        }
        if (inputStreamReader != null) {
          try {
            inputStreamReader.close();
          } catch (IOException e) {
            ExceptionHandler.getInstance().handleException(e);
          }
        }
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            ExceptionHandler.getInstance().handleException(e);
          }
        }
      }
    }
    return result;
  }

  public static byte[] readFileBytes(File file) {
    BufferedInputStream bufferedInputStream = null;
    byte[] bytes = null;
    try {
      bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buf = new byte[8096];
      int length = 0;
      while (-1 != (length = bufferedInputStream.read(buf, 0, buf.length))) {
        baos.write(buf, 0, length);
      }
      bytes = baos.toByteArray();
    } catch (Exception e) {
      LogUtil.debugTagged("BLUEPRINT_APPLICATION", e.getMessage());
    } finally {
      if (bufferedInputStream != null) {
        try {
          bufferedInputStream.close();
        } catch (IOException e) {
          LogUtil.debugTagged("BLUEPRINT_APPLICATION", e.getMessage());
        }
      }
    }
    return bytes;
  }

  /**
   * 保存bitmap到指定的图片位置
   *
   * @param bitmap Bitmap
   * @param imageUri 指定的图片位置
   * @return 成功保存，返回Uri；失败，返回Uri.EMPTY.
   */
  public static Uri saveBitmapTo(Bitmap bitmap, Uri imageUri) {
    Uri result = Uri.EMPTY;
    FileOutputStream stream = null;
    try {
      // Only the URI path is used, so the URI must point at a local file; the bitmap is written as
      // JPEG at quality 100.
      stream = new FileOutputStream(imageUri.getPath());
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      result = imageUri;
    } catch (FileNotFoundException e) {
      ExceptionHandler.getInstance().handleException(e);
    } finally {
      IoUtils.closeStream(stream);
    }

    return result;
  }

  /**
   * return uri path without "file://"
   */
  public static String toPath(String uriString) {
    if (TextUtils.isEmpty(uriString)) {
      return "";
    }
    if (!uriString.startsWith("file://")) {
      return uriString;
    }
    return uriString.substring(7);
  }

  public static String uriToPath(String uriString) {
    if (TextUtils.isEmpty(uriString)) {
      return "";
    }
    if (!uriString.startsWith("file://")) {
      return "";
    }
    return uriString.substring(7);
  }

  public static boolean verifyFile(File file, ResourceInfo resourceInfo) {
    boolean result = true;
    // A resource whose status is not 0 never passes, whatever the file holds.
    if (file == null || !file.isFile() || resourceInfo == null || resourceInfo.getStatus() != 0) {
      result = false;
    } else if (resourceInfo.getSize() == 0 && file.length() == 0) {
      // 空文件视为有效
    } else if (resourceInfo.getSize() > 0 && file.length() != resourceInfo.getSize()) {
      // 检查出该文件已经损坏
      result = false;
    } else if (!TextUtils.isEmpty(resourceInfo.getMd5())) {
      // 检查文件真实MD5与保存的MD5信息是否一致
      String md5 = MD5Util.md5OfFile(file);
      // The hex digests are compared ignoring case, so upper- and lower-case MD5 strings both
      // match.
      result = resourceInfo.getMd5().equalsIgnoreCase(md5);
    }

    return result;
  }

  public static String path2HttpUri(String path) {
    if (path == null) {
      return null;
    }
    return HTTP_LOCALHOST_APP_FILE + path;
  }

  public static String path2UriString(String path) {
    if (TextUtils.isEmpty(path)) {
      return "";
    }
    if (path.startsWith("/")) {
      return "file://" + path;
    }
    return path;
  }

  public static Uri path2Uri(File file) {
    if (file == null) {
      return null;
    }
    return Uri.fromFile(file);
  }

  public static boolean deleteFile(String filepath) {
    // A null path counts as deleted and returns true, matching the File overload.
    return filepath == null ? true : deleteFile(new File(filepath));
  }

  public static void copyFile(InputStream inputStream, OutputStream outputStream, boolean closeStreams)
      throws IOException {
    try {
      byte[] buf = new byte[1024];
      int len;
      // read returns -1 only at end of stream, so a zero-length read keeps the loop going rather
      // than ending it.
      while ((len = inputStream.read(buf)) >= 0) {
        outputStream.write(buf, 0, len);
      }
      outputStream.flush();
    } finally {
      // Read and write IOExceptions still reach the caller after the streams are closed, but
      // exceptions thrown while closing are handed to the handler and not rethrown.
      if (closeStreams && inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception e) {
          ExceptionHandler.getInstance().handleException(e);
        }
      }
      if (closeStreams && outputStream != null) {
        try {
          outputStream.close();
        } catch (Exception e) {
          ExceptionHandler.getInstance().handleException(e);
        }
      }
    }
  }

  public static void copyFile(Context context, Uri source, File dest) throws IOException {
    InputStream in = context.getContentResolver().openInputStream(source);
    File parentFile = dest.getParentFile();
    // Creates any missing parent directories first; both streams are then closed by the stream
    // copy, since closeStreams is true.
    parentFile.mkdirs();
    OutputStream out = new FileOutputStream(dest);
    copyFile(in, out, true);
  }

}
