/*
 * exec checks the page's arguments, then runs print on a background thread and turns its return
 * value into the callback: null means success, and any other string is the failure text. print
 * picks the first bonded device that matches and opens an RFCOMM socket to SPP_UUID. It writes the
 * whole content in one go and closes the socket on every path.
 */
package com.zalderia.blueprint.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.inter.Consumer;
import com.zalderia.blueprint.util.inter.Producer;

import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 蓝牙打印机: sends the page's "content" text (GBK, as Chinese receipt printers read it) to a paired
 * Bluetooth printer, chosen by its "address" or else its "name", over the serial port profile.
 */
public class H5BluetoothPrinterDriver extends AbsDriver {

    /**
     * The serial port profile that Bluetooth printers offer.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    public void exec(IPageContext context, JSONObject jobj, final DriverCallback callback) {
        // Without a context or arguments, the failure carries no message.
        if (context == null || jobj == null) {
            callback.onFailed((String) null);
            return;
        }
        final String address = jobj.optString("address");
        final String name = jobj.optString("name");
        final String content = jobj.optString("content");
        // optString yields "" for a missing key, so absent and empty values are treated alike; the
        // call needs content plus either an address or a name.
        if (TextUtils.isEmpty(content) || (TextUtils.isEmpty(address) && TextUtils.isEmpty(name))) {
            callback.onFailed("参数为空！");
            return;
        }
        // Connecting blocks, so printing runs in the background; the error text (null on success)
        // comes back on the main thread.
        ThreadUtil.runAsync(new Producer<String>() {
            @Override
            public String produce() {
                return print(address, name, content);
            }
        }, new Consumer<String>() {
            @Override
            public void accept(String error) {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(error);
                }
            }
        });
    }

    public final String print(String address, String name, String content) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter gets the same message as one with Bluetooth switched
        // off.
        if (adapter == null || !adapter.isEnabled()) {
            return "蓝牙没有打开";
        }
        BluetoothDevice printer = null;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // A non-empty address decides alone and is compared ignoring case, so
            // "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF". Only when there is no address is
            // the name compared, exactly and null-safely. Only bonded devices are searched.
            if (TextUtils.isEmpty(address) ? TextUtils.equals(name, device.getName())
                    : address.equalsIgnoreCase(device.getAddress())) {
                printer = device;
                break;
            }
        }
        if (printer == null) {
            return "未找到打印机";
        }
        BluetoothSocket socket = null;
        try {
            // Discovery is stopped first because it slows down a connection attempt.
            adapter.cancelDiscovery();
            socket = printer.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            OutputStream out = socket.getOutputStream();
            // An unsupported charset, a failed connect or a failed write all land in the catch and
            // return 打印失败.
            out.write(content.getBytes("GBK"));
            out.flush();
            return null;
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
            return "打印失败";
        } finally {
            // A failure while closing is only handled; it does not change the value already
            // returned.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
    }

    @Override
    public String getSign() {
        return "h5BluetoothPrinter";
    }
}
