/*
 * Runs down-sync for one account on one server: it reads the locally stored per-table sync
 * positions, sends them to the server, writes the returned updates and deletes into the app
 * database in one transaction, and repeats until no table reports more data. downSyncAll and
 * downSyncApp build the pipeline, which lists controls, then runs the fetch transformer and then
 * the merge transformer. The fetch transformer calls requestDownSync, whose doOnNext applies each
 * response through applyDownSyncData. The merge transformer repeats the rounds and folds all
 * responses into one DataChangedCustomResponse. getInstance caches one controller per
 * account/server key. The class also sends command queries and starts the uploader.
 */
package com.zalderia.blueprint.syncmanager;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalderia.blueprint.appmanager.db.AppInfoDB;
import com.zalderia.blueprint.appmanager.db.AppInitDB;
import com.zalderia.blueprint.database.AppDBUtil;
import com.zalderia.blueprint.database.AppDataChangeAction;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.database.DownSyncControl;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.datamanager.db.DownSyncControlDB;
import com.zalderia.blueprint.datamanager.protocol.model.DownSynchDataRequest;
import com.zalderia.blueprint.datamanager.protocol.model.DownSynchDataResponse;
import com.zalderia.blueprint.datamanager.protocol.model.QueryDataByCommandRequest;
import com.zalderia.blueprint.datamanager.protocol.model.QueryDataByCommandResponse;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.net.message.Protocol;
import com.zalderia.blueprint.net.message.core.MessageSendHelper;
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.RxBus;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.inter.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LantuController {

  /**
   * Passed as the count of every down-sync request the fetch transformer builds; it is read when
   * each request is made, so a change applies to later rounds.
   */
  public static int batchSize = 200;
  /**
   * Holds one controller per account/server key and is filled only inside the synchronized
   * getInstance.
   */
  public static Map<String, LantuController> controllerCache = new HashMap<>();

  public String accountId;
  public String serverId;
  public UploaderController uploader;

  public Protocol protocol;

  /**
   * Built on an executor created per controller; downSyncAll and downSyncApp both subscribe and
   * observe on it, so their database work runs off the caller's thread.
   */
  public Scheduler downSyncScheduler;

  public LantuController(String accountId, String serverId, UploaderController uploader,
      Protocol protocol) {
    this.downSyncScheduler =
            Schedulers.from(ThreadUtil.createExecutor("bp-downSync"));
    this.accountId = accountId;
    this.serverId = serverId;
    this.uploader = uploader;
    this.protocol = protocol;
  }

  /**
   * Returns the cached controller for the pair, creating it with a fresh uploader and protocol on
   * first use; later calls with the same pair get the same object.
   */
  public static synchronized LantuController getInstance(String accountId, String serverId) {
    String controllerKey = GDChannelMaintainer.buildComplexServerKey(accountId, serverId);
    LantuController controller = controllerCache.get(controllerKey);
    if (controller == null) {
      controller = new LantuController(
          accountId, serverId,
          new UploaderController(ContextUtil.getContext(), accountId, serverId, LantuFileLocationConfig.newInstance()),
          new Protocol());
      controllerCache.put(controllerKey, controller);
    }
    return controller;
  }

  /**
   * Empty or null controls return a successful response with an empty data list and make no
   * network call; the merge step treats that as finished. Otherwise the response is applied to the
   * database before it is emitted downstream.
   */
  public final Observable<NetResponse> requestDownSync(final String accountId, final String serverId,
      List<DownSyncControl> synControls, int count) {
    if (CollectionUtil.isEmpty(synControls)) {
      DownSynchDataResponse downSynchDataResponse = new DownSynchDataResponse();
      downSynchDataResponse.setStateCode(0);
      downSynchDataResponse.setData(new ArrayList<DownSynchDataResponse.DataInfo>());
      return Observable.just(downSynchDataResponse);
    }
    // sortByDependency reorders synControls itself and returns it; list keeps the unstripped table
    // names, which applyDownSyncData uses to look up the positions that were sent.
    final List<DownSyncControl> list = sortByDependency(synControls);
    final DownSynchDataRequest request = new DownSynchDataRequest();
    request.setAccountId(accountId);
    request.setServerId(serverId);
    request.setSynControl(encodeControls(list));
    request.setUserUniId(accountId);
    request.setCount(count);
    // Emits the one response handed to the callback, then completes; this source never calls
    // onError itself.
    return Observable.create(new Observable.OnSubscribe<NetResponse>() {
      @Override
      public void call(final Subscriber<? super NetResponse> subscriber) {
        MessageSendHelper.sendRequest(request, DownSynchDataResponse.class,
                new Consumer<NetResponse>() {
                  @Override
                  public void accept(NetResponse netResponse) {
                    subscriber.onNext(netResponse);
                    subscriber.onCompleted();
                  }
                });
      }
    }).doOnNext(new Action1<NetResponse>() {
      @Override
      public void call(NetResponse netResponse) {
        // Any failure, such as a failed cast or a per-table error rethrown by applyDownSyncData,
        // is reported and rethrown, so the stream ends with onError instead of emitting the
        // response.
        try {
          DownSynchDataResponse response = (DownSynchDataResponse) netResponse;
          LinkedList<DownSyncControl> newSyncControls = new LinkedList<>();
          applyDownSyncData(list, serverId, response, newSyncControls);
        } catch (Exception e) {
          ExceptionHandler.getInstance().handle(e);
          throw Exceptions.propagate(e);
        }
      }
    });
  }

  public class NeedNextDownSyncExcption extends RuntimeException {

  }

  public final Observable.Transformer<List<DownSyncControl>, NetResponse> createFetchTransformer() {
    return new Observable.Transformer<List<DownSyncControl>, NetResponse>() {
      @Override
      public Observable<NetResponse> call(Observable<List<DownSyncControl>> observable) {
        // Each emitted control list becomes one down-sync request for this controller's account
        // and server.
        return observable.flatMap(new Func1<List<DownSyncControl>, Observable<NetResponse>>() {
          @Override
          public Observable<NetResponse> call(List<DownSyncControl> downSyncControls) {
            return startDownSync(LantuController.this, accountId, serverId, downSyncControls, batchSize);
          }
        });
      }
    };
  }

  public final Observable.Transformer<NetResponse, NetResponse> createMergeTransformer() {
    return new Observable.Transformer<NetResponse, NetResponse>() {
      @Override
      public Observable<NetResponse> call(Observable<NetResponse> observable) {
        // repeat resubscribes to the whole upstream, so each round reads the control list from the
        // database again and picks up the positions the previous round saved. takeUntil passes on
        // the response that meets it and then stops, so a failed response, or one where no table
        // has hasData set, ends the loop.
        return observable.repeat().takeUntil(new Func1<NetResponse, Boolean>() {
          @Override
          public Boolean call(NetResponse netResponse) {
            if (netResponse.isSuccess()) {
              DownSynchDataResponse protoRsp = (DownSynchDataResponse) netResponse;
              List<DownSynchDataResponse.DataInfo> dataInfoList = protoRsp.getData();
              if (dataInfoList != null) {
                for (DownSynchDataResponse.DataInfo dataInfo : dataInfoList) {
                  if (dataInfo.isHasData()) {
                    return Boolean.FALSE;
                  }
                }
              }
            }
            return Boolean.TRUE;
          }
        }).toList().map(new Func1<List<NetResponse>, NetResponse>() {
          @Override
          public NetResponse call(List<NetResponse> netResponses) {
            // toList always holds at least one response, because takeUntil passes the stopping one
            // through, so index 0 exists. State code and description come from the first round
            // only, while a table name goes into changedTables for each round in which that table
            // had updates or deletes, in the form the server returned it.
            DataChangedCustomResponse dataChangedCustomResponse = new DataChangedCustomResponse();
            dataChangedCustomResponse.setStateCode(netResponses.get(0).getStateCode());
            dataChangedCustomResponse.setStateDesc(netResponses.get(0).getStateDesc());
            for (int i = 0; i < netResponses.size(); i++) {
              NetResponse netResponse = netResponses.get(i);
              if (netResponse instanceof DownSynchDataResponse) {
                DownSynchDataResponse protoRsp = (DownSynchDataResponse) netResponse;
                if (protoRsp.getData() != null) {
                  for (int j = 0; j < protoRsp.getData().size(); j++) {

                    DownSynchDataResponse.DataInfo dataInfo = protoRsp.getData().get(j);

                    if (!CollectionUtil.isEmpty(dataInfo.getUpdates())
                        || !CollectionUtil.isEmpty(dataInfo.getDeletes())) {
                      dataChangedCustomResponse.changedTables.add(dataInfo.getTableName());
                    }
                  }
                }
              }
            }

            return dataChangedCustomResponse;
          }
        });
      }
    };
  }

  /**
   * 同步该帐号所有数据
   */
  public Observable<NetResponse> downSyncAll() {
    // Upgrades all apps once, then runs the list, fetch and merge loop over every stored control
    // of this server and emits one merged response.
    return Observable.just(accountId)
        .subscribeOn(downSyncScheduler)
        .observeOn(downSyncScheduler)
        .doOnNext(new Action1<String>() {
          @Override
          public void call(String s) {
            LogUtil.debugTagged("BLUEPRINT_NET", "downSync");
            AppInitDB initDB = new AppInitDB(LantuController.this.accountId,
                DBController.getInstance().getAppDatabase(LantuController.this.accountId));
            initDB.upgradeAllApps();
          }
        })
        .flatMap(new Func1<String, Observable<? extends NetResponse>>() {//开始列出downSyncControl表，先获取本地的SyncControl
          @Override
          public Observable<? extends NetResponse> call(String s) {
            // Listing sits inside this inner chain, so the merge step's repeat lists the controls
            // again without rerunning the upgrade of all apps.
            return Observable.just(s)
                .subscribeOn(downSyncScheduler)
                .observeOn(downSyncScheduler)
                .map(new Func1<String, List<DownSyncControl>>() {
                  @Override
                  public List<DownSyncControl> call(String s) {
                    DownSyncControlDB downSyncControlDB =
                        new DownSyncControlDB(DBController.getInstance()
                            .getAppDatabase(LantuController.this.accountId));
                    return downSyncControlDB.listByServerId(LantuController.this.serverId);
                  }
                })
                .compose(fetchTransformerOf(LantuController.this))
                .compose(mergeTransformerOf(LantuController.this));
          }
        });
  }

  public Observable<NetResponse> downSyncApp(final String appId) {
    // Only controls whose table name ends with appId are synced. The app upgrade sits upstream of
    // the merge step here, so each repeated round runs upgradeApp again before it lists the
    // controls.
    return Observable.just(accountId).subscribeOn(downSyncScheduler).observeOn(downSyncScheduler)
        .doOnNext(createAppInitAction(appId))
        .map(new Func1<String, List<DownSyncControl>>() {
          @Override
          public List<DownSyncControl> call(String s) {
            DownSyncControlDB downSyncControlDB =
                new DownSyncControlDB(DBController.getInstance()
                    .getAppDatabase(LantuController.this.accountId));
            return downSyncControlDB.listByTableNameSuffix(appId);
          }
        })
        .compose(createFetchTransformer())
        .compose(createMergeTransformer());
  }

  /**
   * Raw Action1, so it fits doOnNext on a stream of any type; the emitted value is ignored.
   */
  public final Action1 createAppInitAction(final String appId) {
    return new Action1() {
      @Override
      public void call(Object o) {
        com.zalderia.blueprint.appmanager.db.AppInitDB initDB =
            new com.zalderia.blueprint.appmanager.db.AppInitDB(
                LantuController.this.accountId, DBController.getInstance()
                    .getAppDatabase(LantuController.this.accountId));
        initDB.upgradeApp(appId);
      }
    };
  }

  /**
   * 根据从服务端拉取的数据填充数据库
   */
  public void applyDownSyncData(List<DownSyncControl> curControls,
      String serverId,
      DownSynchDataResponse response,
      List<DownSyncControl> newSyncControls)
      throws SQLException, JSONException {
    List<DownSynchDataResponse.DataInfo> dataInfos = response.getData();
    //如果为空，说明没有数据，返回
    if (CollectionUtil.isEmpty(dataInfos)) {
      return;
    }
    // Every helper below shares this database, so all their reads and writes fall inside the
    // single transaction opened next.
    ISQLiteDatabase2 db = DBController.getInstance().getAppDatabase(this.accountId);
    AppInfoDB appInfoDb = new AppInfoDB(db);
    DownSyncControlDB scDb = new DownSyncControlDB(db);
    AppDB appDb = new AppDB(this.accountId, db);
    AppDataChangeAction undeterminedDataChange = new AppDataChangeAction();
    undeterminedDataChange.setUserUniId(accountId);

    // Updates set this flag as well as deletes, and after the transaction it decides whether the
    // host is notified.
    boolean noGidApp_isContainsDelete = false;
    try {
      db.beginTransaction();
      Map<String, Long> map = new HashMap<>();//根据这个判断下行同步是否成功
      // Holds the positions as they were when the request was built, keyed by the unstripped table
      // name.
      for (DownSyncControl downSyncControl : curControls) {
        map.put(downSyncControl.getTableName(), downSyncControl.getPLogId());
      }
      for (DownSynchDataResponse.DataInfo info : dataInfos) {
        try {
          if (info == null || TextUtils.isEmpty(info.getTableName())) {
            continue;
          }

          String modelName = AppDBUtil.beforeAmp(info.getTableName());//print_records*
          String modelId = AppDBUtil.afterAmp(info.getTableName());
          // The server's table name is split at the ampersand into a model name and a model id;
          // the id is resolved against serverId to an app id, and the local key is rebuilt from
          // the app id and the model name.
          String appId = AppID.fromStringAndServer(modelId, serverId).getAppIdWithDomainServer();
          String serverTableName = AppDBUtil.joinWithAmp(appId, modelName);
          // Data is applied only while the stored position still equals the one sent. If another
          // run has saved a newer position in the meantime, for example 150 stored against 100
          // sent, the table is skipped and its position is left alone.
          DownSyncControl curControl = scDb.findByTableName(serverTableName);
          // The map lookup unboxes, so a table name missing from the map throws here. The
          // per-table catch then logs it and skips that table, unless more data is flagged for it.
          if (curControl != null && curControl.getPLogId() == map.get(serverTableName).longValue()) {
            //删除的数据仅仅依据gid，如果存在gid为null就无法删掉
            if (!CollectionUtil.isEmpty(info.getDeletes())) {
              noGidApp_isContainsDelete = true;
              for (String gid : info.getDeletes()) {
                appDb.deleteByGuid(appId, modelName, gid);
              }
            }

            //判断应用是否有同步（appview）
            AppInfo appInfo = appInfoDb.getAppInfo(appId);
            // Set to 0 when the app already has synced data, otherwise 1; it is written into the
            // _read column of each updated row, so rows from an app's first sync get 1.
            int subStatus = (appInfo != null && appInfo.isHasSync()) ? 0 : 1;
            if (!CollectionUtil.isEmpty(info.getUpdates())) {
              noGidApp_isContainsDelete = true;
              List<String> columns = appDb.getColumnNames(appId, modelName);
              for (JSONObject jsonObject : info.getUpdates()) {
                // Keys the local table has no column for are dropped before the insert; for
                // example, keys id, name and extra against columns id and name leave id and name.
                List<String> columnList = CollectionUtil.toList(jsonObject.keys());
                columnList.removeAll(columns);
                for (String col : columnList) {
                  jsonObject.remove(col);
                }
                jsonObject.put("_read", subStatus);
                // CONFLICT_REPLACE overwrites a local row that holds the same key, so a row sent
                // again replaces the stored copy.
                appDb.insertWithConflict(appId, modelName, jsonObject,
                    SQLiteDatabase.CONFLICT_REPLACE);
              }
            }

            //保证downsynccontrol的操作一定是在其他操作之后的，有一个失败就不更新最新的downsynccontrol
            scDb.save(new DownSyncControl(serverTableName, info.getPLogId()));
            //记录proto是否已经被遍历完
            if (info.isHasData()) {
              // The position was just saved as well, so a fresh listing of the controls also sees
              // it.
              DownSyncControl nextControl1 = new DownSyncControl();
              nextControl1.setPLogId(info.getPLogId());
              nextControl1.setTableName(serverTableName);
              newSyncControls.add(nextControl1);
            }
            if (!CollectionUtil.isEmpty(info.getUpdates())
                || !CollectionUtil.isEmpty(info.getDeletes())) {
              undeterminedDataChange.addTable(serverTableName);
            }
          }
        } catch (Exception e) {
          // A per-table failure is logged. If that table has more data, the error is rethrown,
          // which skips setTransactionSuccessful, so endTransaction rolls back every table in this
          // response. Otherwise the loop goes on, and any writes already made for that table stay
          // in the transaction.
          LogUtil.warnTaggedWithThrowable("BLUEPRINT", "\u540c\u6b65\u6570\u636e\u9519\u8bef", e);
          if (info != null && info.isHasData()) {
            throw Exceptions.propagate(e);
          }
        }
      }
      // Runs only after the whole loop has finished, inside the same transaction.
      appInfoDb.markAllSynced();//遍历后，把所有的应用标为has_sync
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    // Events are sent only after endTransaction; a rethrown per-table error leaves the method
    // before this point, so neither event is sent.
    if (!undeterminedDataChange.isEmpty()) {
      RxBus.getInstance().post(undeterminedDataChange);
    }
    if (noGidApp_isContainsDelete) {
      Hoster.notifyDataChanged(accountId);
    }
  }

  /**
   * 用于指令查询data
   */
  public Observable<NetResponse> queryDataByCommand(String accountId, String serverId, String collectionName, String command,
            String limitId, JSONArray columns, JSONArray sortColumns, JSONArray groupColumns, JSONArray calcColumns,
            int limit, final int offset) {
    // Copies every argument into one request and sends it on the io scheduler; it emits the single
    // response and then completes.
    final QueryDataByCommandRequest request = new QueryDataByCommandRequest();
    request.setAccountId(accountId);
    request.setServerId(serverId);
    request.setCollectionName(collectionName);
    request.setCommand(command);
    request.setLimitId(limitId);
    request.setColumns(columns);
    request.setSortColumns(sortColumns);
    request.setGroupColumns(groupColumns);
    request.setCalcColumns(calcColumns);
    request.setLimit(limit);
    request.setOffset(offset);
    return Observable.create(new Observable.OnSubscribe<NetResponse>() {
      @Override
      public void call(final Subscriber<? super NetResponse> subscriber) {
        MessageSendHelper.sendRequest(request, QueryDataByCommandResponse.class,
                new Consumer<NetResponse>() {
                  @Override
                  public void accept(NetResponse netResponse) {
                    subscriber.onNext(netResponse);
                    subscriber.onCompleted();
                  }
                });
      }
    }).subscribeOn(Schedulers.io());
  }

  //将syncControl排序，重排序成最底层在result前边，这样可以优先删除底层的数据
  public final List<DownSyncControl> sortByDependency(List<DownSyncControl> downSyncControls) {
    // Orders the controls by levels: first roots with no parent, then the children of the previous
    // level, and it stops once a pass places nothing. Controls whose parent never appeared are
    // appended, then the whole list is reversed so children come before parents. For example, with
    // A as root, B under A, C under B and D under a missing X, passes place A, B and C, the fourth
    // places nothing, and A,B,C,D reverses to D,C,B,A.
    int nextCount = downSyncControls.size(), preCount = 0;
    //如果参照的依赖没有减少，就停止了
    List<String> pre = new ArrayList<>();
    List<String> cur = new ArrayList<>();
    List<DownSyncControl> result = new ArrayList<>();
    // An empty input skips the loop; an input with no root stops after one pass and is only
    // reversed.
    while (nextCount != preCount) {
      if (pre.size() == 0) {
        for (DownSyncControl downSyncControl : downSyncControls) {
          //找到null用来作为拓扑排序的初始
          if (TextUtils.isEmpty(downSyncControl.getParentTableName())) {
            result.add(downSyncControl);
            //用来寻找下一批次的参照
            cur.add(downSyncControl.getTableName());
          }
        }
      } else {
        for (DownSyncControl downSyncControl : downSyncControls) {
          if (pre.contains(downSyncControl.getParentTableName())) {
            result.add(downSyncControl);
            cur.add(downSyncControl.getTableName());
          }
        }
      }
      downSyncControls.removeAll(result);
      pre.clear();
      pre.addAll(cur);
      cur.clear();
      preCount = nextCount;
      nextCount = downSyncControls.size();
    }
    result.addAll(downSyncControls);
    Collections.reverse(result);
    // The input list is emptied as tables are placed and then refilled in sorted order, so the
    // caller's own list comes back reordered.
    downSyncControls.clear();
    downSyncControls.addAll(result);
    return downSyncControls;
  }

  //将表名的特殊符号删掉
  public final List<DownSyncControl> encodeControls(List<DownSyncControl> controls) {
    // Builds new controls with the trailing star stripped from both the table name and the parent
    // name; the input list is not changed.
    List<DownSyncControl> result = new ArrayList<>();
    for (DownSyncControl ctrl : controls) {
      result.add(new DownSyncControl(
          AppDBUtil.stripLastStar(ctrl.getTableName()),
          ctrl.getPLogId(),
          AppDBUtil.stripLastStar(ctrl.getParentTableName())));
    }
    return result;
  }

  /**
   * 人为触发uploader的任务执行
   */
  public void triggerUpload() {
    // Runs the upload on a ThreadUtil worker, so the caller returns at once.
    ThreadUtil.execute(new Runnable() {
      @Override
      public void run() {
        uploader.startUpload();
      }
    });
  }

  /**
   * This and the two transformer factories below forward to the instance methods that the fetch
   * and merge steps use.
   */
  public static Observable<NetResponse> startDownSync(LantuController controller,
      String accountId, String serverId,
      List<DownSyncControl> curControls, int n) {
    return controller.requestDownSync(accountId, serverId, curControls, n);
  }

  public static Observable.Transformer<List<DownSyncControl>, NetResponse> fetchTransformerOf(
      LantuController controller) {
    return controller.createFetchTransformer();
  }

  public static Observable.Transformer<NetResponse, NetResponse> mergeTransformerOf(
      LantuController controller) {
    return controller.createMergeTransformer();
  }

  public static String getServerId(LantuController controller) {
    return controller.serverId;
  }

  public static Scheduler getDownSyncScheduler(LantuController controller) {
    return controller.downSyncScheduler;
  }

  public static String getAccountId(LantuController controller) {
    return controller.accountId;
  }

  public static int getBatchSize() {
    return batchSize;
  }
}
