/*
 * Defines the connection manager callers use for one GD server: sending packages over a chosen
 * connection type, heartbeats, session lookup, the encryption key and closing.
 */
package com.zalderia.blueprint.net.message.core.channelv2.buz;

import com.zalderia.blueprint.net.message.core.channelv2.IChannel;
import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener;
import com.zalderia.blueprint.net.message.core.channelv2.ISendTask;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;

import rx.Single;

/**
 * In GDServerNetMaintainer, isSessionChannelConnected reports channel state only, before login
 * completes; sendHeartBeat returns a lazy Single that emits true on any reply and false on error.
 */
public interface IGDServerNetMaintainer {

	/**
	 * 关闭当前与GD服务器的连接管理，关闭后该接口所对应的任何连接操作对象都将不可用。
	 */
	public void close();

	/**
	 *
	 * @return 服务器IP
	 */
	public String getServerIp();

	/**
	 * 
	 * @return 服务器端口
	 */
	public int getServerPort();

	/**
	 * 
	 * @return 会话id
	 */
	public String getSessionId();

	/**
	 * 
	 * @return 长连接是否已经连接，并且准备好了
	 */
	public boolean isSessionChannelConnected();

	/**
	 * 发送心跳包
	 */
	public Single<Boolean> sendHeartBeat();
	
	/**
	 * 发送消息接口
	 * 
	 * @param outPackage
	 *            要发送的数据
	 * @param listener
	 *            发送监听者
	 * @param reTryIntervals
	 *            重试时间间隔
	 * @param connectionType
	 *            制定网络连接类型发送
	 * @return 当前的发送任务
	 */
	public ISendTask sendPackage(GdpPackage outPackage,
			IProtocolListener listener, int[] reTryIntervals, IChannel.Type connectionType);

	/**
	 * 设置连接的数据加密密钥，
	 * 
	 * @param serKey
	 *            密钥
	 */
	public void setSerKey(String serKey);

}
