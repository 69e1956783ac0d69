/*
 * Writes each piece of behaviour data to the local database before sending it, so anything not yet
 * sent survives and can be sent again by startUpload. upload stores the data at once and returns a
 * cold observable that submits the upload only when subscribed. Both paths end in submit, which
 * hands one BpUploadResTask per store to FileUploadCenter, keyed by the store's server and guid.
 * The listener, when there is one, turns the task's first message into the observable's single
 * result.
 */
package com.zalderia.blueprint.syncmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.zalderia.blueprint.database.DataModelStore;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.RateTaskListener;

import rx.Observable;
import rx.Subscriber;

/**
 * 上行同步: behaviour data (DataModelStore) of one user is kept in the _dataModelStore table until
 * it is uploaded, and uploaded through FileUploadCenter (BpUploadResTask: files 1103/1101/1102,
 * then the data 6101).
 */
public class UploaderController {
    public Context context;
    public String userId;
    public String serverId;
    public LantuFileLocationConfig fileLocationConfig;

    public UploaderController(Context context, String userId, String serverId, LantuFileLocationConfig fileLocationConfig) {
        this.context = context;
        this.userId = userId;
        this.serverId = serverId;
        this.fileLocationConfig = fileLocationConfig;
    }

    /**
     * 上传所有未提交的数据缓存
     */
    public void startUpload() {
        // Re-submits every stored row with a null listener, so the outcome of these uploads is not
        // reported to any caller.
        for (DataModelStore store : AppDB.create(userId).listStores()) {
            submit(store, null);
        }
    }

    /**
     * Stores the data locally (the pending row, and the model row unless noCache), then uploads it.
     * The observable emits the server's response once the upload has ended.
     *
     * @throws SQLException when the data cannot be stored, e.g. its model table does not exist
     */
    public Observable<NetResponse> upload(final DataModelStore store) throws SQLException {
        AppDB appDB = AppDB.create(userId);
        ContentValues values = new ContentValues();
        DataModelStore.EasyIO.toContentValues(values, store);
        // CONFLICT_REPLACE makes storing the same data again overwrite the pending row instead of
        // failing on a duplicate key; the pending row is written before the model row.
        appDB.getDatabase().insert("_dataModelStore", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        appDB.saveDataModel(store.getAppIdWithDomainServer(), store.getData(), store);
        // Storing has already happened by this point, but nothing is submitted until subscription,
        // and each further subscription submits the same store again.
        return Observable.create(new Observable.OnSubscribe<NetResponse>() {
            @Override
            public void call(final Subscriber<? super NetResponse> subscriber) {
                submit(store, new RateTaskListener() {
                    @Override
                    public void onProgress(String tag, int progress) {
                    }

                    @Override
                    public void onMessage(String tag, Message msg) {
                        // The first message completes the stream, so each subscription emits
                        // exactly one response; a message without a NetResponse object is
                        // converted through NetResponse.newInstant.
                        subscriber.onNext(msg.obj instanceof NetResponse ? (NetResponse) msg.obj : NetResponse.newInstant(msg));
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    public final void submit(DataModelStore store, RateTaskListener listener) {
        BpUploadResTask task = BpUploadResTask.create(store, userId);
        task.setListener(listener);
        // The key uses the store's own server id, not this controller's serverId field.
        FileUploadCenter.getInstance().submitUpload(store.getServerId(), store.getGuid(), task);
    }
}
