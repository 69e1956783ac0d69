/*
 * Scans for Bluetooth devices and reports which names from a requested set were seen.
 * captureBluetooth checks the permission and that the adapter is on; then a new receiver starts
 * discovery, shows a progress dialog on the UI thread, and blocks the caller for up to 13 seconds.
 * The receiver collects matching names and wakes the waiting thread when every target has been
 * found or discovery has finished. The dialog is then dismissed and the found names are returned.
 */
package com.zalderia.blueprint.capture.capture;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.PermissionUtil;
import com.zalderia.blueprint.util.ProgressDialogHelper;
import com.zalderia.blueprint.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultBluetoothCapture implements IBluetoothCapture {


    /**
     * The method is synchronized, so only one scan runs per instance and a second caller waits
     * until the first returns.
     */
    @Override
    public synchronized List<String> captureBluetooth(Context context, List<String> deviceNames) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }

        // Only the BLUETOOTH permission is checked. If it is missing, the caller gets a
        // SecurityException.
        boolean hasPermission = (context.getPackageManager().checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            throw new SecurityException("没有蓝牙权限");
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no adapter and a device with Bluetooth turned off both produce the same
        // SecurityException.
        if (adapter == null || !adapter.isEnabled()){
            throw new SecurityException("蓝牙没有打开");
        }
        CheckBlueToothReceiver bluetoothReceiver = new CheckBlueToothReceiver(context, adapter, deviceNames);
        List<String> result = bluetoothReceiver.discover();
        return result;

    }


    /**
     * 蓝牙检测返回
     *
     */
    public class CheckBlueToothReceiver extends BroadcastReceiver {

        public Context context;
        public BluetoothAdapter adapter;
        public Set<String> targetNames;
        public Set<String> foundNames;
        public ProgressDialogHelper progressDialog;

        public CheckBlueToothReceiver(Context context, BluetoothAdapter adapter, List<String> targetNames) {
            this.context = context;
            this.adapter = adapter;
            if (targetNames == null) {
                this.targetNames = new HashSet<String>();
            } else {
                // Names are copied into a set, so duplicates count once: for ["A","A"], seeing A
                // alone is enough.
                this.targetNames = new HashSet<String>(targetNames);
            }
            this.foundNames = new HashSet<String>();
        }

        public List<String> discover() throws Exception {
            // If the scan cannot start, the method throws before any dialog or receiver is set up.
            boolean result = adapter.startDiscovery();
            if (!result) {
                LogUtil.warnTagged("BLUEPRINT_JS", "打开蓝牙搜索失败！");
                throw new Exception("打开蓝牙搜索失败！");
            }


            // The dialog must be created on the UI thread, because this method blocks the caller's
            // thread.
            ThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new ProgressDialogHelper(context);
                    progressDialog.showAlertDialog();
                }
            });

            // The receiver is registered while this thread holds the monitor. finishDiscovery
            // cannot notify until wait has released the monitor, so an early finish is not missed.
            synchronized(this) {
                registerDiscoveryReceiver();
                try {
                    // If nothing calls notifyAll, the wait ends after 13000 ms. An interrupt is
                    // logged, and the names found so far are returned.
                    this.wait(13 * 1000);
                } catch (InterruptedException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
            ThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
            // Returns a copy of the found names in no particular order. It can hold fewer names
            // than the targets if the timeout or the end of discovery came first.
            return new ArrayList<String>(foundNames);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = device.getName();
                // A device with a null name matches only when null was one of the targets.
                if (targetNames.contains(deviceName)) {
                    foundNames.add(deviceName);
                }
                // Comparing sizes works because foundNames only ever holds target names. For
                // targets {A,B}, the scan ends when the second of them arrives. With no targets,
                // both sizes are 0, so the first device found ends the scan.
                if (targetNames.size() == foundNames.size()) {
                    finishDiscovery();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                finishDiscovery();
            }
        }

        /**
         * 完成蓝牙检测
         */
        public final void finishDiscovery() {
            // If cancelling or unregistering throws, the error is only logged and notifyAll is
            // skipped, so the waiting thread runs until its 13-second timeout.
            try {
                adapter.cancelDiscovery();
                unregisterDiscoveryReceiver();
                synchronized (this) {
                    this.notifyAll();
                }
            } catch (Exception e) {
                LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "", e);
            }
        }

        public void registerDiscoveryReceiver() {
            IntentFilter blueToothFilter = new IntentFilter();
            blueToothFilter.addAction(BluetoothDevice.ACTION_FOUND);
            blueToothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // Only broadcasters that hold the permission from PermissionUtil.getDefaultTag are
            // delivered. A null handler means onReceive runs on the main thread.
            context.registerReceiver(this, blueToothFilter, PermissionUtil.getDefaultTag(), null);

        }


        public void unregisterDiscoveryReceiver() {
            context.unregisterReceiver(this);
        }

    }
}
