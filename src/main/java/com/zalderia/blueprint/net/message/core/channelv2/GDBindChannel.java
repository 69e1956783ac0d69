/*
 * Wraps an inner channel and inserts a login step between that channel connecting and this wrapper
 * reporting itself connected. When the inner channel reports ChannelConnected, an OAuth request
 * built from the ServerInfo's app key and auth token is sent through it. Only a successful
 * response marks the wrapper connected, stores the session id in ServerInfo and notifies the outer
 * listener. Other inner state changes pass straight through, and a rejected or unreadable response
 * is reported as ChannelConnectFail before the inner channel is closed. Sending, closing,
 * connecting and address queries delegate to the inner channel, so setInnerChannel must be called
 * before any of them.
 */
package com.zalderia.blueprint.net.message.core.channelv2;

import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.ServerInfo;
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage;
import com.zalderia.blueprint.net.message.model.OAuthOperationRequest;
import com.zalderia.blueprint.net.message.model.OAuthOperationResponse;
import com.zalderia.blueprint.util.JsonUtil;

import java.net.InetSocketAddress;

public class GDBindChannel implements IChannel, IChannelListener, IProtocolListener {
    
    /********************************************************/
    /***********************对外接口*************************/
    /********************************************************/

    public GDBindChannel(IChannelListener listener) {
        this.listener = listener;
    }
    
    public void setInnerChannel(IChannel channel) {
        this.innerChannel = channel;
    }
    
    public IChannel getInnerChannel() {
        return this.innerChannel;
    }
    
    public void connect(InetSocketAddress address, ServerInfo serverInfo) {
        // serverInfo has to be stored before connecting, because the connected callback reads its
        // key and token to build the login request and onResponse writes the session id into it.
        this.serverInfo = serverInfo;
        connect(address);
    }
    
    /********************************************************/
    /***********************实现IChannelListener*************/
    /********************************************************/
    
    @Override
    public void onChannelStateChanged(IChannel channel,
            int stateCode, String stateDesc, State state) {
        
        // An inner ChannelConnected is not forwarded and does not change this.state; the wrapper
        // keeps its previous state until onResponse accepts the login.
        if (State.ChannelConnected == state) {
            // 登陆
            GdpPackage gpdPackage = buildOAuthOperationRequest();
            innerChannel.sendPackage(gpdPackage, this, null);
        } else {
            // Any other state is mirrored and forwarded as is. For example, an inner
            // ChannelConnectFail reaches the listener directly, and close() is not called on this
            // path.
            this.state = state;
            listener.onChannelStateChanged(this, stateCode, stateDesc, state);
        }
        
    }

    @Override
    public void onReceive(IChannel channel, GdpPackage gdpPackage) {
        // Packages are forwarded with this wrapper as the source, so the outer listener never sees
        // the inner channel.
        listener.onReceive(this, gdpPackage);
    }
    
    @Override
    public State state() {
        return state;
    }
    
    /*****************************************************/
    /******************实现IProtocolListener**************/
    /*****************************************************/
    
    @Override
    public void onReceiveProgress(int cmd, double progress) {
        // do nothing!
    }

    @Override
    public void onDisconnected() {
        // do nothing!
    }

    @Override
    public void onError(GdpPackage requestPackage, int error, String description) {
        // The failure is reported with the given code and description, and this.state is left
        // unchanged here.
        listener.onChannelStateChanged(this, error, description, State.ChannelConnectFail);
        close();
    }

    @Override
    public void onProcess(GdpPackage requestPackage, double process) {
        // do nothing!
    }

    @Override
    public void onReceivePackage(GdpPackage responsePackage) {
        // do nothing!
    }

    @Override
    public void onResponse(GdpPackage requestPackage,
            GdpPackage responsePackage) {
        
        try {
            OAuthOperationResponse bean = JsonUtil.parseBean(responsePackage.getBodyText(), OAuthOperationResponse.class);
            if(bean.isSuccess()){
                // The state field is updated and the listener is told about this successful
                // connection once the session id is stored.
                state = State.ChannelConnected;
                serverInfo.setSessionId(bean.getSessionId());
                listener.onChannelStateChanged(this, bean.getStateCode(), bean.getStateDesc(), state);
            }else{
                // A response that parses but reports no success is turned into a
                // ChannelConnectFail carrying the server's own state code and description.
                onError(requestPackage, bean.getStateCode(), bean.getStateDesc());
            }
        } catch (Exception e) {
            // Any exception in either branch, such as a malformed or null body or a null
            // serverInfo, is reported with code -10 and the exception message.
            onError(requestPackage, -10, e.getMessage());
        }
            
    }

    /***********************************************/
    /*********************IChannel******************/
    /***********************************************/
    
    @Override
    public void close() {
        innerChannel.close();
    }

    @Override
    public InetSocketAddress connectAddress() {
        return innerChannel.connectAddress();
    }

    @Override
    public int getSendingTaskCount() {
        return innerChannel.getSendingTaskCount();
    }

    @Override
    public ISendTask sendPackage(GdpPackage gpdPackage,
            IProtocolListener listener, int[] progressCmds) {
        return innerChannel.sendPackage(gpdPackage, listener, progressCmds);
    }

    @Override
    public void connect(InetSocketAddress address) {
        innerChannel.connect(address);
    }
    
    /*********************************************************/
    /**********************私有函数***************************/
    /*********************************************************/
    
    private GdpPackage buildOAuthOperationRequest(){
        OAuthOperationRequest oAuthBean = new OAuthOperationRequest();
        oAuthBean.setAppKey(serverInfo.getAppKey());
        oAuthBean.setAuthToken(serverInfo.getAuthToken());
        // The request is sent under the operation code that the request bean itself supplies.
        return MessageSendHelper.buildJsonPackage(oAuthBean.operationCode(), JsonUtil.toJsonObjectFrom(oAuthBean));
    }
    
    /*********************************************************/
    /**********************私有变量***************************/
    /*********************************************************/
    
    private IChannelListener listener;
    private IChannel innerChannel;
    private ServerInfo serverInfo;
    /**
     * Starts at ChannelInit and becomes ChannelConnected only after a successful login response.
     */
    private State state = State.ChannelInit;

}
