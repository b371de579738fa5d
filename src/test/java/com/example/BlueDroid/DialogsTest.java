package com.example.BlueDroid;

import static android.Manifest.permission.BLUETOOTH_ADVERTISE;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
    static final String[] PERMISSIONS = {BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE};
    BluetoothSocket socket;
    BluetoothAdapter adapter;
    MainActivity activity;

    @Before
    public void Open() throws IOException
    {
        socket = Start.Host();
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    DialogFragment Click(int menuItem, String dialog)
    {
        shadowOf(activity).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialog);
    }

    @Test
    public void ConnectAsksForPermissionsThenNeedsTheAdapterOn()
    {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        assertNull(Click(R.id.connect_ic, "Paired Devices"));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Required premissions have not been granted", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pairedDevicesDialog.isAdded());
        activity.pairedDevicesDialog.dismiss();

        shadowOf(adapter).setEnabled(false);
        assertNull(Click(R.id.connect_ic, "Paired Devices"));
        assertEquals("Bluetooth adpater is not active !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void PairedDevicesListReloadsScansAndCloses()
    {
        BluetoothDevice second = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(second).setName("Second droid");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice("00:11:22:33:44:55"), second)));
        DialogFragment dialog = Click(R.id.connect_ic, "Paired Devices");
        ListView list = dialog.getView().findViewById(R.id.lvDevices);
        assertEquals(2, list.getAdapter().getCount());
        HashSet<String> rows = new HashSet<>();
        for (int i = 0; i < 2; i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.device_name)).getText() + " " + ((TextView) row.findViewById(R.id.device_mac_address)).getText());
        }
        assertEquals(new HashSet<>(Arrays.asList("Droid 00:11:22:33:44:55", "Second droid 66:77:88:99:AA:BB")), rows);

        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(second)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        dialog.getView().findViewById(R.id.buttonScanForNewDev).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        dialog.getView().findViewById(R.id.ibDismisShowDevices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void PickingTheDroidConnectsAndClosesTheList()
    {
        DialogFragment dialog = Click(R.id.connect_ic, "Paired Devices");
        ListView list = dialog.getView().findViewById(R.id.lvDevices);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connection successful", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.blueConnection.GetConnetionStatus());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void AFailedConnectEnablesTheListAgain() throws IOException
    {
        socket.close();
        shadowOf(socket).setConnectException(new IOException("droid out of reach"));
        DialogFragment dialog = Click(R.id.connect_ic, "Paired Devices");
        ListView list = dialog.getView().findViewById(R.id.lvDevices);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Can`t connect to droid!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.blueConnection.GetConnetionStatus());
        assertTrue(list.isEnabled());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void DebugDialogShowsClearsReloadsAndCloses()
    {
        activity.blueConnection.IsAdapterActive();
        DialogFragment dialog = Click(R.id.log_ic, "Debug dialog");
        TextView log = dialog.getView().findViewById(R.id.tvDebugBlueConn);
        assertTrue(log.getText().toString().contains("Bluetooth adpater is enabled."));

        dialog.getView().findViewById(R.id.ibClearDebugConsole).performClick();
        assertEquals("", log.getText().toString());
        assertEquals("", activity.blueConnection.GetInnerLog());

        activity.blueConnection.GetConnetionStatus();
        dialog.getView().findViewById(R.id.ibReloadDebugConnsole).performClick();
        assertEquals("\nSocket is NULL !!!", log.getText().toString());

        dialog.getView().findViewById(R.id.ibDissmisDebugDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void HelpDialogRendersHelpAndPolicyAndGoesBack()
    {
        DialogFragment dialog = Click(R.id.help_ic, "Help dialog");
        String help = ((TextView) dialog.getView().findViewById(R.id.tvAbout)).getText().toString();
        String policy = ((TextView) dialog.getView().findViewById(R.id.tvPrivacyPolicy)).getText().toString();
        assertTrue(help.startsWith("How to drive the droid") && help.contains("release it and the droid stops"));
        assertTrue(policy.startsWith("Privacy policy") && policy.contains("keeps no data"));

        dialog.getView().findViewById(R.id.btBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
