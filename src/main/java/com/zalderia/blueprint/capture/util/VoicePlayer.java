/*
 * Wraps one shared MediaPlayerCenter so voice clips play one at a time, each tagged with a caller
 * id and extras. Registered listeners receive every player state change together with the id and
 * extras of the clip last passed to play.
 */
package com.zalderia.blueprint.capture.util;

import android.os.Bundle;

import com.zalderia.blueprint.capture.util.MediaPlayerCenter.PlayState;
import com.zalderia.blueprint.util.ExceptionHandler;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 语音消息播放管理
 *
 */
public class VoicePlayer {
  
  public static VoicePlayer instance;
  
  /**
   * Created lazily on the first call; synchronized so concurrent callers get the same instance.
   */
  public synchronized static VoicePlayer getInstance()
  {
    if(instance == null)
    {
      instance = new VoicePlayer();            
    }
    return instance;
  }
  
  
  public final MediaPlayerCenter player = new MediaPlayerCenter();
	public List<IVoicePlayerListener> listeners = new LinkedList<>();
	public Bean currentBean;
	
	public VoicePlayer(){
	  player.setListener(new MediaPlayerCenter.OnMediaPlayerListener() {
      
      @Override
      public void onStateChanged(PlayState currentState) {
        // The listeners and the current clip are snapshotted under the lock and called outside it,
        // so a listener may add or remove listeners without disturbing the loop.
        List<IVoicePlayerListener> cache = new LinkedList<>();
        Bean bean = null;
        synchronized (VoicePlayer.this) {
          cache.addAll(listeners);
          bean = currentBean;//先存一下
        }
        // State changes before the first play have no clip and are not reported.
        if(bean != null){
          for (IVoicePlayerListener l : cache) {
            l.onPlayStateChanged(bean.id, bean.extras, currentState);
          }
        }
      }
    });
	}
	
	/**
	 * 播放一个语音文件
	 * 
	 * @param location 本地文件
	 */
	public synchronized void play(final long id, final File location, final Bundle extras) {
	  // A clip that is still playing is stopped first, so starting a new clip ends the old one.
	  if(player.getState() == PlayState.Playing){
      stop();
    }
		try {
		  // Set before playback starts so state callbacks from this play already report the new
		  // id.
		  currentBean = new Bean(id, extras);
			player.play(location);
		} catch (Exception e) {
		  ExceptionHandler.getInstance().handle(e);
		}
	}
	
	/**
	 * 暂停播放
	 */
	public synchronized void pause(){
	  // Acts only while playing; paused or idle states are left as they are.
	  if(player.getState() != PlayState.Playing){
	    return;
	  }
    player.pause();
  }
	
	/**
	 * 停止播放
	 */
	public synchronized void stop() {
	  if(player.getState() != PlayState.Playing){
      return;
    }
	  player.stop();
	}
	
	/**
	 * 添加播放的监听器
	 */
	public synchronized void addListener(IVoicePlayerListener l){
	  // Null listeners and listeners already registered are ignored.
	  if(l != null && !listeners.contains(l)){
	    listeners.add(l);
	  }
	}
	
	/**
   * 移除播放的监听器
   */
	public synchronized void removeListener(IVoicePlayerListener l){
	  if(l != null && listeners.contains(l)){
      listeners.remove(l);
    }
	}
  
  public class Bean {
    public final long id;
    public final Bundle extras;
    
    public Bean(long id, Bundle extras) {
      super();
      this.id = id;
      this.extras = extras;
    }
  }
  
  /**
   * 语音播放监听器
   */
  public interface IVoicePlayerListener{
    /**
     * 播放状态变化
     * @param audioID 播放的唯一标识
     * @param state 播放状态
     */
    void onPlayStateChanged(long audioID, Bundle extra, PlayState state);
  }

  
}
