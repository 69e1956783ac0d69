/*
 * Sets up the framework at startup. init builds an instance, registers the default drivers and a
 * fixed list of named drivers with the shared DriverHolder, and configures the image loader; only
 * then does it publish the instance in the static field. The image loader gets two custom parts
 * that understand the framework's own image addresses. BpImageDownloader resolves a JSON parameter
 * string carrying a resourceId, a file expression parsed as FExpression, or a bare id with no
 * slash, and downloads the file synchronously when it is not on disk. BpDiskCache maps file
 * expressions to local image files, and other addresses fall back to the library defaults.
 */
package com.zalderia.blueprint.framework;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.capture.driver.base.DriverHolder;
import com.zalderia.blueprint.capture.driver.impl.AjaxDriver;
import com.zalderia.blueprint.capture.driver.impl.ChooseReceiverDriver;
import com.zalderia.blueprint.capture.driver.impl.CloseWindowDriver;
import com.zalderia.blueprint.capture.driver.impl.ExecuteTaskDriver;
import com.zalderia.blueprint.capture.driver.impl.GetAppSettingDriver;
import com.zalderia.blueprint.capture.driver.impl.GetUserInfoDriver;
import com.zalderia.blueprint.capture.driver.impl.NotifyEventDriver;
import com.zalderia.blueprint.capture.driver.impl.OpenCardDriver;
import com.zalderia.blueprint.capture.driver.impl.PickDateDriver;
import com.zalderia.blueprint.capture.driver.impl.TransferMessageDriver;
import com.zalderia.blueprint.capture.driver.impl.TransferOrderDriver;
import com.zalderia.blueprint.capture.driver.impl.UpdateNativeDriver;
import com.zalderia.blueprint.capture.driver.impl.UploadBehaviorDataDriver;
import com.zalderia.blueprint.framework.contract.IExpression;
import com.zalderia.blueprint.framework.core.ExpressionFactory;
import com.zalderia.blueprint.framework.driver.AutoDataDriver;
import com.zalderia.blueprint.framework.driver.DatabaseDriver;
import com.zalderia.blueprint.framework.driver.DbDriver;
import com.zalderia.blueprint.framework.driver.DownloadFileDriver;
import com.zalderia.blueprint.framework.driver.GetExpressionValueDriver;
import com.zalderia.blueprint.framework.driver.OpenWindowDriver;
import com.zalderia.blueprint.framework.driver.QueryStatisticsDataDriver;
import com.zalderia.blueprint.framework.driver.RemoteDataDriver;
import com.zalderia.blueprint.framework.driver.SetExpressionValueDriver;
import com.zalderia.blueprint.framework.driver.SqlQueryDriver;
import com.zalderia.blueprint.framework.driver.StatusBarColorDriver;
import com.zalderia.blueprint.framework.driver.SyncDataDriver;
import com.zalderia.blueprint.framework.expression.FExpression;
import com.zalderia.blueprint.remoteresource.download.ResourceDownloadTask;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.core.BpImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class FrameworkInstance {

	public static void init(){
		// The steps run in order and the instance is assigned last, so the static field does not
		// point at this object until registration and image loader setup have finished.
		FrameworkInstance fi = new FrameworkInstance();
		fi.prepare();
		fi.registerDrivers();
		fi.configureImageLoader();
		// realize singleton
		instance = fi;
	}

	public final void prepare(){
		// 目前无需准备
	}

	public final void registerDrivers(){
		DriverHolder.getInstance().registerDefaults();
		DriverHolder.getInstance().register(new UploadBehaviorDataDriver());
		DriverHolder.getInstance().register(new ExecuteTaskDriver());
		DriverHolder.getInstance().register(new DownloadFileDriver());
		DriverHolder.getInstance().register(new StatusBarColorDriver());
		DriverHolder.getInstance().register(new AjaxDriver());
		DriverHolder.getInstance().register(new ChooseReceiverDriver());
		DriverHolder.getInstance().register(new CloseWindowDriver());
		DriverHolder.getInstance().register(new OpenWindowDriver());
		DriverHolder.getInstance().register(new GetAppSettingDriver());
		DriverHolder.getInstance().register(new GetUserInfoDriver());
		DriverHolder.getInstance().register(new NotifyEventDriver());
		DriverHolder.getInstance().register(new OpenCardDriver());
		DriverHolder.getInstance().register(new PickDateDriver());
		DriverHolder.getInstance().register(new TransferMessageDriver());
		DriverHolder.getInstance().register(new TransferOrderDriver());
		DriverHolder.getInstance().register(new UpdateNativeDriver());
		DriverHolder.getInstance().register(new DatabaseDriver());
		DriverHolder.getInstance().register(new AutoDataDriver());
		DriverHolder.getInstance().register(new RemoteDataDriver());
		DriverHolder.getInstance().register(new SqlQueryDriver());
		DriverHolder.getInstance().register(new DbDriver());
		DriverHolder.getInstance().register(new SyncDataDriver());
		DriverHolder.getInstance().register(new QueryStatisticsDataDriver());
		DriverHolder.getInstance().register(new GetExpressionValueDriver());
		DriverHolder.getInstance().register(new SetExpressionValueDriver());
	}

	public final void configureImageLoader(){
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(ContextUtil.getContext());
		// The custom downloader and disk cache let image addresses be resource ids or file
		// expressions, not only ordinary URLs.
		builder.imageDownloader(new BpImageDownloader(ContextUtil.getContext()));
		// The cache root is the framework file directory. File-expression addresses are placed
		// elsewhere by BpDiskCache.getFile.
		builder.diskCache(new BpDiskCache(LantuFileLocationConfig.newInstance().getFileDir()));
		BpImageLoader.init(builder.build());
	}

	public static FrameworkInstance instance;

	/**
	 * The image loader calls getStreamFromOtherSource for addresses whose scheme it does not
	 * handle itself, and this override resolves those to local files.
	 */
	public static class BpImageDownloader extends BaseImageDownloader {

		public BpImageDownloader(Context context) {
			super(context);
		}

		/*
		 * 处理资源id参数、文件表达式和纯资源id，本地不存在时先下载；其他地址交给默认实现
		 */
		@Override
		public InputStream getStreamFromOtherSource(String imageUri, Object extra)
			throws IOException {
			// The address is first tried as a JSON map. A map with a non-empty resourceId takes
			// the final branch at the bottom; an empty result or a missing resourceId goes through
			// the expression and bare-id checks.
			Map<String, String> paraMap = JsonUtil.parseMap(imageUri);
			if (CollectionUtil.isEmpty(paraMap) || TextUtils.isEmpty(paraMap.get("resourceId"))) {
				IExpression exp = ExpressionFactory.getInstance().parseExpression(imageUri);
				if (null != exp && exp instanceof FExpression) {
					FExpression fe = (FExpression) exp;
					File imageFile = fe.getFile();
					String type = fe.getType();
					// The expression's type serves as the resource id to download.
					String resourceId = type;
					if (!imageFile.exists()) {
						String userId = AccountManager.getInstance().getCurrentUserId();
						// Unlike the JSON branch, the server id is not taken from the address, and
						// the current account's user id is used.
						String serverId = "";
						ResourceDownloadTask task = new ResourceDownloadTask(userId, serverId, resourceId, imageFile.getAbsolutePath());
						// run() is called directly, so the download happens on the calling thread
						// and blocks until it ends. The file is then checked again instead of
						// relying on the task.
						task.run();
					}
					if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
						return getStream(Uri.fromFile(imageFile).toString(), extra);
					}
					// Reached when the download left no regular file at the expected path.
					throw new IOException("文件下载失败 : " + imageFile.getAbsolutePath());
				}
				// An address with no slash is treated as a bare resource id; for example "abc123"
				// maps to the image file for that id. Addresses with a slash that are not file
				// expressions go to the default handling.
				if (!imageUri.contains("/")) {
					File imageFile = LantuFileLocationConfig.newInstance().getImageFile(imageUri);
					if (imageFile.exists()) {
						return getStream(Uri.fromFile(imageFile).toString(),
								extra);
					}
					String resourceId = imageUri;
					String userId = AccountManager.getInstance().getCurrentUserId();
					String serverId = "";
					ResourceDownloadTask task = new ResourceDownloadTask(userId, serverId, resourceId, imageFile.getAbsolutePath());
					task.run();
					if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
						return getStream(Uri.fromFile(imageFile).toString(), extra);
					}
					throw new IOException("文件下载失败 : " + imageFile.getAbsolutePath());
				}
				return super.getStreamFromOtherSource(imageUri, extra);
			}
			// For example, {"resourceId":"r1","serverId":"s1","userId":"u1"} uses r1 to locate the
			// local file and, if that file is missing, downloads it with s1 and u1.
			String resourceId = paraMap.get("resourceId");
			File imageFile = LantuFileLocationConfig.newInstance().getImageFile(resourceId);
            if (imageFile.exists()) {
                return getStream(Uri.fromFile(imageFile).toString(),
                        extra);
            }
            String serverId = paraMap.get("serverId");
            String userId = paraMap.get("userId");
            ResourceDownloadTask task = new ResourceDownloadTask(userId, serverId, resourceId, imageFile.getAbsolutePath());
            task.run();
            if(imageFile != null && imageFile.exists() && imageFile.isFile()){
                return getStream(Uri.fromFile(imageFile).toString(), extra);
            }else{
                throw new IOException("文件下载失败 : " + imageFile.getAbsolutePath());
            }

		}
	}

	/**
	 * Disk cache that places file-expression images by their type and path instead of by the
	 * cache's own naming.
	 */
	public static class BpDiskCache extends BaseDiskCache {

		public BpDiskCache(File cacheDir) {
			super(cacheDir);
		}

		/*
		 * 文件表达式映射到本地图片文件，其他地址交给默认实现
		 */
		@Override
		public File getFile(String imageUri) {
			IExpression exp = ExpressionFactory.getInstance().parseExpression(imageUri);
			if (null != exp && exp instanceof FExpression) {
				FExpression fe = (FExpression) exp;
				LantuFileLocationConfig fileLocation = LantuFileLocationConfig.newInstance();
				return fileLocation.getImageFile(fe.getType(), fe.getPath());
			}
			// Every other address keeps BaseDiskCache's file naming under the cache directory.
			return super.getFile(imageUri);
		}

	}

}
