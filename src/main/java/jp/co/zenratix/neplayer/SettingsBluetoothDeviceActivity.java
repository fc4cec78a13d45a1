package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;

import jp.co.zenratix.neplayer.adapter.BluetoothDeviceAdapter;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * Bluetooth機器設定用アクティビティクラス.<br>
 * Lists the Bluetooth devices whose transfer quality can be set. A tap opens
 * SettingsBluetoothQualityActivity for that device.
 */
public class SettingsBluetoothDeviceActivity extends AppBaseActivity {

    /**
     * The quality setting is stored per device name, and the players read it under these names.
     */
    private static final String[] DEVICE_NAMES = {"HP-H100BT"};

    private final AdapterView.OnItemClickListener listenerItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent i = new Intent(getApplicationContext(), SettingsBluetoothQualityActivity.class);
            i.putExtra(SettingsBluetoothQualityActivity.EXTRAS_DACNAME, (String) parent.getItemAtPosition(position));
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_bluetooth_device);
        ListView listView = (ListView) findViewById(R.id.listViewBluetoothDevice);
        listView.setAdapter(new BluetoothDeviceAdapter(this, Arrays.asList(DEVICE_NAMES)));
        listView.setOnItemClickListener(listenerItemClicked);
    }
}
