/*
 * Reads an NFC tag while this screen is in the foreground and returns the tag ID and, for NDEF
 * tags, the first record's payload as the activity result. onCreate builds a PendingIntent that
 * relaunches this same single-top activity. onResume enables foreground dispatch with that intent
 * and onPause disables it, so tags scanned while the screen is visible arrive through onNewIntent.
 * handleIntent then fills nfcId and nfcData, shows one of them, and finishes with the result. On a
 * device with no NFC adapter, a toast is shown and the activity closes.
 */
package com.zalderia.blueprint.capture.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.OsVersionUtils;

/**
 * NFC扫描结果界面
 *
 */
public class NFCActivity extends FragmentActivity {

    /**
     * NFC ID数据key
     */
    public static final String KEY_NFC_ID = "nfcid";
    /**
     * NFC内容数据key
     */
    public static final String KEY_NFC_DATA = "nfcdata";

    //NFC ID
    public String nfcId;
    /**
     * Stays null for tags dispatched without the NDEF action, so the result then carries only the
     * ID.
     */
    public String nfcData;

    //NFC适配器
    public NfcAdapter nfcAdapter;

    //事件
    public PendingIntent pendingIntent;

    public TextView resultText;

    public TitleBarView titleBar;

    //得到id
    public final String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        //逆序输出各字节，并以空格分隔
        for (int i = src.length - 1; i >= 0; i--) {
            // Masking removes the sign, so a byte above 0x7F becomes a value from 128 to 255
            // instead of a negative number.
            int v = src[i] & 0xFF;
            //如果小于16，则进行1个前缀的0
            if (v < 16) {
                // Pads each value to two digits; for example, the bytes {0x04, 0xA1} become "a1
                // 04", in reverse order and lower case.
                stringBuilder.append('0');
            }
            stringBuilder.append(Integer.toHexString(v));
            //如果不对最后一个分隔则追加一个空格
            if (i > 0) {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    //读取NFC内容
    public final String readNdefPayload(Intent intent){
        //只获取第一条数据
        //TODO:这里只获取了第一条，可能还有更多数据
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        NdefRecord[] records = msg.getRecords();
        // The payload bytes are decoded with the platform default charset.
        return new String(records[0].getPayload());
    }

    //读取内容
    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            //读取ID
            byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            nfcId = bytesToHex(tagId);
            //读取数据
            nfcData = readNdefPayload(intent);
            resultText.setText(nfcData);
        } else { //默认也把所有内容当做ID
            byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            nfcId = bytesToHex(tagId);
            resultText.setText(nfcId);
        }

        // Each handled tag ends the activity at once, so only the first scan is returned.
        returnResult();
    }

    public final void returnResult(){
        Intent intent = new Intent();
        intent.putExtra(KEY_NFC_ID, nfcId);
        intent.putExtra(KEY_NFC_DATA, nfcData);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void showNfcDisabledDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.bp_nfc_disabled);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent;
                // OK opens the system NFC settings; when the user comes back, onResume runs the
                // enabled check again.
                intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_activity_nfc);

        resultText = (TextView) findViewById(R.id.resultText);

        //初始化NFC设备
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        titleBar = (TitleBarView) findViewById(R.id.bp_titlebarview);
        titleBar.setTitle("NFC");
        if (nfcAdapter == null) {
            //设备不支持NFC
            Toast.makeText(this, getResources().getString(R.string.bp_no_nfc),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            //通过此api设置的属性，可以让系统把nfc扫描出来的结果集直接传给本Activity处理
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Disabling here pairs with the enable in onResume, so dispatch is active only while
            // the activity is in the foreground.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // The dialog appears only when NFC is off and OsVersionUtils allows it; dispatch is
            // enabled in either case.
            if(!nfcAdapter.isEnabled() && OsVersionUtils.isVersionSupported()){
                showNfcDisabledDialog();
            }
            // With null filters and tech lists, every discovered tag is routed to this activity
            // while it is in the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        //更新当前Intent
        setIntent(intent);
        //处理扫描结果
        handleIntent(intent);
    }
}
