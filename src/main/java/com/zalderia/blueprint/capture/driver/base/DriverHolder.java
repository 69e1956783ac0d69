/*
 * Registry that maps sign strings to drivers, shared through a lazily created singleton.
 * defaultDrivers builds one instance of each built-in driver when the holder is constructed. The
 * map stays empty until registerDefaults passes them to register. Handlers then look drivers up by
 * sign or take a copy of all of them for activity results. Registering a sign again replaces the
 * earlier driver.
 */
package com.zalderia.blueprint.capture.driver.base;

import android.text.TextUtils;

import com.zalderia.blueprint.capture.driver.impl.BadgeDriver;
import com.zalderia.blueprint.capture.driver.impl.CallDriver;
import com.zalderia.blueprint.capture.driver.impl.CheckBlueToothDriver;
import com.zalderia.blueprint.capture.driver.impl.ChooseImageDriverV2;
import com.zalderia.blueprint.capture.driver.impl.ChooseVideoDriver;
import com.zalderia.blueprint.capture.driver.impl.CreateQRCodeDriver;
import com.zalderia.blueprint.capture.driver.impl.DisplayLocationDriver;
import com.zalderia.blueprint.capture.driver.impl.ExploreFileDriver;
import com.zalderia.blueprint.capture.driver.impl.FileExistDriver;
import com.zalderia.blueprint.capture.driver.impl.GetAltitudeDriver;
import com.zalderia.blueprint.capture.driver.impl.GetGlobalDataDriver;
import com.zalderia.blueprint.capture.driver.impl.GetLocationDriver;
import com.zalderia.blueprint.capture.driver.impl.HandWriteDriver;
import com.zalderia.blueprint.capture.driver.impl.LogDriver;
import com.zalderia.blueprint.capture.driver.impl.NFCDriver;
import com.zalderia.blueprint.capture.driver.impl.NavDriver;
import com.zalderia.blueprint.capture.driver.impl.NotifyDriver;
import com.zalderia.blueprint.capture.driver.impl.OpenAudioDriver;
import com.zalderia.blueprint.capture.driver.impl.OpenFileDriver;
import com.zalderia.blueprint.capture.driver.impl.OpenVideoDriver;
import com.zalderia.blueprint.capture.driver.impl.PreviewImageDriver;
import com.zalderia.blueprint.capture.driver.impl.PreviewImageDriver2;
import com.zalderia.blueprint.capture.driver.impl.RecordAudioDriver;
import com.zalderia.blueprint.capture.driver.impl.RecordVideoDriver;
import com.zalderia.blueprint.capture.driver.impl.SaveDataURLDriver;
import com.zalderia.blueprint.capture.driver.impl.ScanQRCodeDriver;
import com.zalderia.blueprint.capture.driver.impl.SelectLocationDriver;
import com.zalderia.blueprint.capture.driver.impl.SendSMSDriver;
import com.zalderia.blueprint.capture.driver.impl.SendWXDriver;
import com.zalderia.blueprint.capture.driver.impl.SetGlobalDataDriver;
import com.zalderia.blueprint.capture.driver.impl.ShareMessageDriver;
import com.zalderia.blueprint.capture.driver.impl.WifiDeviceInfoDriver;
import com.zalderia.blueprint.printer.H5BluetoothPrinterDriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverHolder {

    /**
     * Wrapped by Collections.synchronizedMap, so single get and put calls lock the map.
     */
    public Map<String, IDriver> driverMap;

    /**
     * Array order is the order register sees, so if two drivers shared a sign the later one would
     * win.
     */
    public IDriver[] defaultDrivers = new IDriver[] {
            // 系统信息
            new LogDriver(),
            new NotifyDriver(),
            new WifiDeviceInfoDriver(),
            new CheckBlueToothDriver(),

            // 手写板
            new HandWriteDriver(),


            new NFCDriver(),   // NFC

            // 视频
            new OpenVideoDriver(),
            new RecordVideoDriver(),
            new ChooseVideoDriver(),
            new PreviewImageDriver(),
            new PreviewImageDriver2(),
            // 图片
            new ChooseImageDriverV2(),

            // 音频
            new RecordAudioDriver(), // 录音
            new OpenAudioDriver(), // 打开音频

            // 二维码
            new ScanQRCodeDriver(),
            new CreateQRCodeDriver(),
            new SendWXDriver(),

            new DisplayLocationDriver(),
            new GetAltitudeDriver(),
            new GetLocationDriver(),
            new SelectLocationDriver(),

            new ShareMessageDriver(),
            new FileExistDriver(),

            new CallDriver(),
            new SendSMSDriver(),

            //文件系统
            new ExploreFileDriver(),
            new OpenFileDriver(),

            //应用属性
            new GetGlobalDataDriver(),
            new SetGlobalDataDriver(),
            new SaveDataURLDriver(),

            //蓝牙打印机
            new H5BluetoothPrinterDriver(),
            //应用角标
            new BadgeDriver(),

            new NavDriver()
    };

    /**
     * Set on the first getInstance call and reused afterwards.
     */
    public static DriverHolder instance;

    /**
     * Synchronized so that first calls arriving together create only one holder.
     */
    public static synchronized DriverHolder getInstance() {
        if (instance == null) {
            instance = new DriverHolder();
        }
        return instance;
    }

    public DriverHolder() {
        driverMap = Collections.synchronizedMap(new HashMap<String, IDriver>());
    }

    /**
     * Returns a new list, so adding to it does not change the registry; order is that of the hash
     * map.
     */
    public List<IDriver> getDrivers(){
        List<IDriver> results = new ArrayList<>();
        results.addAll(driverMap.values());
        return results;
    }

    public IDriver getDriver(String sign) {
        // Null or empty signs return null without a map lookup, the same answer as an unknown
        // sign.
        if (TextUtils.isEmpty(sign)) {
            return null;
        }
        return driverMap.get(sign);
    }

    /**
     * Can be called more than once; each call re-puts the same driver objects under their signs.
     */
    public void registerDefaults() {
        for (IDriver jsExecutor : defaultDrivers) {
            register(jsExecutor);
        }
    }

    /**
     * Returns false for a null driver or empty sign, true otherwise even when replacing.
     * Registering two drivers with sign "x" returns true both times and keeps the second.
     */
    public boolean register(IDriver driver) {
        boolean result = false;
        if (driver != null && !TextUtils.isEmpty(driver.getSign())) {
            driverMap.put(driver.getSign(), driver);
            result = true;
        }
        return result;
    }

}
