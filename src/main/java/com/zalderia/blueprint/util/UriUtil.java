/*
 * Turns content URIs that wrap another location into that location and returns all other input
 * unchanged.
 */
package com.zalderia.blueprint.util;

import android.net.Uri;
import android.text.TextUtils;

public final class UriUtil {

    public static String normalizeUri(String uri){

        if(TextUtils.isEmpty(uri)){
            return "";
        }

        String decodedUri = null;

        // Only content URIs are rewritten; any other scheme is returned as given.
        if(!uri.startsWith("content://")){
            return uri;
        }

        // 取出内嵌的已编码content uri，或把内嵌的存储路径转换为file uri
        int idx = uri.indexOf("content%3A%2F%2F");
        if(idx > 0) {
            String firstContentUri = uri.substring(idx);
            int secondSlash = firstContentUri.indexOf("/");
            if (secondSlash > 0) {
                firstContentUri = firstContentUri.substring(0, secondSlash);
                decodedUri = Uri.decode(firstContentUri);
            } else {
                decodedUri = Uri.decode(firstContentUri);
            }
        }else{
            int storageIdx = uri.indexOf("%2Fstorage");
            // With no nested content URI, an encoded storage path is decoded and turned into a URI
            // string by FileUtil.
            if(storageIdx > 0){
                String fileUriStr = Uri.decode(uri.substring(storageIdx));
                uri = FileUtil.path2UriString(fileUriStr);
            }
        }

        return decodedUri != null ? decodedUri : uri;
    }
}
