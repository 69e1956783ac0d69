/*
 * Compresses and decompresses whole byte arrays with GZIP in memory, logging I/O errors rather
 * than throwing them. decompress calls decompressStream and copies out its buffer.
 */
package com.zalderia.blueprint.net.message.core;

import com.zalderia.blueprint.util.IoUtils;
import com.zalderia.blueprint.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MessageGZIP {

	/**
	 * GZIP compress 
	 * @param pByte
	 * @return compressed bytes
	 */
	
	public static byte[] compress(byte[] pByte) {
		// Null or empty input gives an empty array, not a header-only GZIP stream.
		if(pByte == null || pByte.length == 0)
        {
            return new byte[0];
        }

        ByteArrayOutputStream byArrayOs = new ByteArrayOutputStream();
        GZIPOutputStream gZipOS = null;
        try
        {
        	gZipOS = new GZIPOutputStream(byArrayOs);
            gZipOS.write(pByte);
        }
        catch (IOException e)
        {
        	LogUtil.error( e);
        }
        finally
        {
        	// Closing the GZIP stream writes its trailer into byArrayOs, so the array must be read
        	// only after this close.
        	IoUtils.closeStream(gZipOS);
        }

		return byArrayOs.toByteArray();
	}
	
	
	
	/**
	 * GZIP decompress 
	 * @param pByte compressed bytes
	 * @return decompressed bytes
	 */
	public static byte[] decompress(byte[] pByte) {
		ByteArrayOutputStream ret = decompressStream(pByte);
		if (ret == null) {
			return null;
		}
		return ret.toByteArray();
	}

	public static ByteArrayOutputStream decompressStream(byte[] pByte) {
		if(pByte == null || pByte.length == 0)
        {
            // Null or empty input gives null, which decompress passes on unchanged.
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(pByte);
        GZIPInputStream ginzip = null;
        byte[] buffer = new byte[256];
        int offset;
        try
        {
        	ginzip = new GZIPInputStream(in);
            // read returns -1 at end of stream; each pass copies up to 256 bytes.
            while ((offset = ginzip.read(buffer)) >= 0)
            {
            	out.write(buffer, 0, offset);
            }
        }
        catch (IOException e)
        {
        	// A corrupt or truncated stream is logged, and the bytes decoded before the error are
        	// still returned.
        	LogUtil.error( e);
        }
        finally
        {
        	// Closing a ByteArrayOutputStream has no effect, so out stays readable after it is
        	// returned.
        	IoUtils.closeStream(out);
        	IoUtils.closeStream(ginzip);
        }
        return out;
	}
}
