/*
 * Exercises MainActivity under Robolectric against the Bluetooth host that Start.Host builds: one
 * enabled adapter, one paired droid and one shadow RFCOMM socket. Each test gets a fresh activity
 * with all permissions granted. It then drives the activity through toolbar clicks, dialog
 * fragments, arrow touches and bytes pushed through the socket's shadow streams. The helpers share
 * the fields set in Open. Connect must run before Sent or Droid see any traffic, because nothing
 * is written to the socket until the droid is picked. Most actions are followed by idling the main
 * looper so that posted fragment transactions and the app's polling run before the asserts.
 */
package com.example.BlueDroid;

import static android.Manifest.permission.BLUETOOTH_ADVERTISE;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The order matters: the grant-result arrays passed to onRequestPermissionsResult line up with
     * it, so the middle DENIED at 128 belongs to BLUETOOTH_SCAN.
     */
    static final String[] PERMISSIONS = {BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE};
    /**
     * The one shadow socket from Start.Host: its output sink collects what the app writes, and its
     * input feeder supplies what the droid sends.
     */
    BluetoothSocket socket;
    BluetoothAdapter adapter;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void Open() throws IOException
    {
        // Must run before the activity is built, so the adapter is already enabled and a bonded
        // device exists when MainActivity starts.
        socket = Start.Host();
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        // AsyncTask work runs inline on the calling thread, so a connect attempt started by a
        // click has finished, toast included, before the test reads the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Full permission is the starting state for every test; the permission test revokes it
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The controller is kept so a test can later pause, stop and destroy the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
    }

    /**
     * Idling lets the dialog's fragment transaction commit before the lookup by tag. The result is
     * null when the click did not show that dialog, as in the permission and adapter-off cases.
     */
    DialogFragment Click(int menuItem, String dialog)
    {
        shadowOf(activity).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialog);
    }

    /** Picks the first paired device in the connect item's list. */
    DialogFragment Connect()
    {
        // Row 0 is the droid whenever only Host's single bonded device is listed; the item click
        // passes a null view. The idle lets the connect result and the dialog's dismissal be
        // posted.
        DialogFragment dialog = Click(R.id.connect_ic, "Paired Devices");
        ((ListView) dialog.getView().findViewById(R.id.lvDevices)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** What the app wrote to the droid since the last call. */
    String Sent() throws IOException
    {
        // available() counts only bytes already in the pipe, so the read never blocks and gives ""
        // when nothing was written.
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    void Touch(int arrow, int action)
    {
        // Times and coordinates are all zero; the tests vary only the action, ACTION_DOWN or
        // ACTION_UP.
        activity.findViewById(arrow).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** The droid sends, then the app polls for eight ticks. */
    void Droid(String text) throws IOException
    {
        // Droid("") writes nothing and only advances the clock. At 256 ms for eight ticks, each
        // tick is 32 ms.
        shadowOf(socket).getInputStreamFeeder().write(text.getBytes());
        ShadowLooper.idleMainLooper(256, TimeUnit.MILLISECONDS);
    }

    @Test
    public void OpensWithArrowsReadoutsConsoleAndMenu()
    {
        // Same order as the arrows and commands in ArrowsSendTheirCommandOnPressAndStopOnRelease.
        for (int id : new int[]{R.id.ibutton_forward, R.id.ibutton_left, R.id.ibutton_back, R.id.ibutton_right})
            assertTrue(activity.findViewById(id) instanceof ImageButton);
        for (int id : new int[]{R.id.tvReciveConsole, R.id.tvBatVolt, R.id.tvBatCurrent, R.id.tvBatPower})
            assertTrue(activity.findViewById(id) instanceof TextView);

        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.connect_ic).getIcon());
        assertNotNull(menu.findItem(R.id.log_ic));
        assertNotNull(menu.findItem(R.id.help_ic));
        // Three items exactly, so no other item may be added to the menu without changing this
        // count.
        assertEquals(3, menu.size());
    }

    @Test
    public void ConnectAsksForPermissionsThenNeedsTheAdapterOn()
    {
        // With permissions denied, the connect item requests them with request code 2 instead of
        // opening the list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        assertNull(Click(R.id.connect_ic, "Paired Devices"));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // One DENIED among three results is enough for the app to refuse and show the toast.
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Required premissions have not been granted", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Zero is PERMISSION_GRANTED. Replaying the callback with all grants opens the
        // paired-devices dialog without another menu click.
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pairedDevicesDialog.isAdded());
        // Dismissed so that the adapter-off case starts with no dialog shown.
        activity.pairedDevicesDialog.dismiss();

        // Permissions stay granted here, so the toast can only come from the adapter check.
        shadowOf(adapter).setEnabled(false);
        assertNull(Click(R.id.connect_ic, "Paired Devices"));
        assertEquals("Bluetooth adpater is not active !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void PairedDevicesListReloadsScansAndCloses()
    {
        // Host's device is already named "Droid"; a second named device makes two rows.
        BluetoothDevice second = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(second).setName("Second droid");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice("00:11:22:33:44:55"), second)));
        DialogFragment dialog = Click(R.id.connect_ic, "Paired Devices");
        ListView list = dialog.getView().findViewById(R.id.lvDevices);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are compared as a set because the bonded devices come from a HashSet, whose order
        // is not fixed.
        HashSet<String> rows = new HashSet<>();
        for (int i = 0; i < 2; i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.device_name)).getText() + " " + ((TextView) row.findViewById(R.id.device_mac_address)).getText());
        }
        assertEquals(new HashSet<>(Arrays.asList("Droid 00:11:22:33:44:55", "Second droid 66:77:88:99:AA:BB")), rows);

        // The list drops to one row only after ACTION_BOND_STATE_CHANGED is broadcast, so the open
        // dialog reloads on that broadcast.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(second)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        // Scanning is handed to the system Bluetooth settings screen.
        dialog.getView().findViewById(R.id.buttonScanForNewDev).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        dialog.getView().findViewById(R.id.ibDismisShowDevices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void PickingTheDroidConnectsAndClosesTheList()
    {
        // A paired device may have no known name.
        shadowOf(socket.getRemoteDevice()).setName(null);
        // Connecting must still succeed when the device's name is null.
        DialogFragment dialog = Connect();
        assertEquals("Connection successful", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.blueConnection.GetConnetionStatus());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void AFailedConnectEnablesTheListAgain() throws IOException
    {
        // With the socket closed and a connect exception set, connect() throws. The list must then
        // be enabled again and the dialog stay open for another pick.
        socket.close();
        shadowOf(socket).setConnectException(new IOException("droid out of reach"));
        DialogFragment dialog = Connect();
        ListView list = dialog.getView().findViewById(R.id.lvDevices);
        assertEquals("Can`t connect to droid!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.blueConnection.GetConnetionStatus());
        assertTrue(list.isEnabled());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void DebugDialogShowsClearsReloadsAndCloses()
    {
        // Writes the adapter-enabled line into the app's inner log, which the debug dialog shows
        // when it opens.
        activity.blueConnection.IsAdapterActive();
        DialogFragment dialog = Click(R.id.log_ic, "Debug dialog");
        TextView log = dialog.getView().findViewById(R.id.tvDebugBlueConn);
        assertTrue(log.getText().toString().contains("Bluetooth adpater is enabled."));

        // Clearing empties both the text view and the connection's own log.
        dialog.getView().findViewById(R.id.ibClearDebugConsole).performClick();
        assertEquals("", log.getText().toString());
        assertEquals("", activity.blueConnection.GetInnerLog());

        // With no socket this logs "\nSocket is NULL !!!". The reload shows exactly that, so
        // nothing from before the clear comes back.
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

    @Test
    public void ArrowsSendTheirCommandOnPressAndStopOnRelease() throws IOException
    {
        // Before connecting, a press only toasts, and neither the press nor the release writes
        // anything.
        Touch(R.id.ibutton_forward, MotionEvent.ACTION_DOWN);
        assertEquals("Please connect to droid!", ShadowToast.getTextOfLatestToast());
        Touch(R.id.ibutton_forward, MotionEvent.ACTION_UP);
        assertEquals("", Sent());

        Connect();
        TextView console = activity.findViewById(R.id.tvReciveConsole);
        int[] arrows = {R.id.ibutton_forward, R.id.ibutton_left, R.id.ibutton_back, R.id.ibutton_right};
        String[] commands = {"GoForward", "TurnLeft", "GoBackward", "TurnRight"};
        // Each press sends its command plus a newline and each release sends "Stop\n". The console
        // echoes both with a "Sent: " prefix.
        for (int i = 0; i < 4; i++)
        {
            Touch(arrows[i], MotionEvent.ACTION_DOWN);
            assertEquals(commands[i] + "\n", Sent());
            Touch(arrows[i], MotionEvent.ACTION_UP);
            assertEquals("Stop\n", Sent());
            assertTrue(console.getText().toString().endsWith("Sent: " + commands[i] + "\nSent: Stop\n"));
        }
    }

    @Test
    public void DroidLinesShowInTheConsoleAndSetTheReadouts() throws Exception
    {
        Connect();
        TextView console = activity.findViewById(R.id.tvReciveConsole);
        // Reads are joined until a newline: "Hal" then "f\n" make a single "Half" line.
        Droid("Hello\n");
        Droid("Hal");
        Droid("f\n");
        assertEquals("Recived: Hello\nRecived: Half\n", console.getText().toString());

        // Each header line routes the next line to its readout, and the newline is kept, so
        // "12.1\n" lands in tvBatVolt.
        Droid("BatteryVoltage:\n12.1\nBatteryCurrent:\n0.5\nBatteryPower:\n6.05\n");
        assertEquals("12.1\n", ((TextView) activity.findViewById(R.id.tvBatVolt)).getText().toString());
        assertEquals("0.5\n", ((TextView) activity.findViewById(R.id.tvBatCurrent)).getText().toString());
        assertEquals("6.05\n", ((TextView) activity.findViewById(R.id.tvBatPower)).getText().toString());

        // A value line that comes a second after its header leaves the screen free meanwhile.
        Thread late = new Thread(() -> {
            try
            {
                Thread.sleep(1000);
                shadowOf(socket).getInputStreamFeeder().write("0.7\n".getBytes());
            }
            catch (Exception e) { }
        });
        late.start();
        long start = System.currentTimeMillis();
        Droid("BatteryCurrent:\n");
        assertTrue(System.currentTimeMillis() - start < 1000);
        // Once the value is in the pipe, an empty Droid call gives the poll a chance to read it as
        // the current reading rather than as a console line.
        late.join();
        Droid("");
        assertEquals("0.7\n", ((TextView) activity.findViewById(R.id.tvBatCurrent)).getText().toString());
        assertFalse(console.getText().toString().contains("Recived: 0.7"));
    }

    @Test
    public void ConnectItemDisconnectsAndPollingStops() throws IOException
    {
        Connect();
        // A second click on the connect item while connected disconnects.
        shadowOf(activity).clickMenuItem(R.id.connect_ic);
        assertEquals("Disconnected from droid", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.blueConnection.GetConnetionStatus());
        // A further poll window raises no new toast, so a deliberate disconnect is not reported as
        // a lost link.
        Droid("");
        assertEquals("Disconnected from droid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ClosingTheScreenStopsPollingAndReleasesTheLink() throws IOException
    {
        Connect();
        TextView console = activity.findViewById(R.id.tvReciveConsole);
        // Destroying the activity unregisters the ACL receiver and closes the socket, so bytes fed
        // afterwards never reach the console.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)));
        assertFalse(socket.isConnected());
        Droid("Hello\n");
        assertEquals("", console.getText().toString());
    }

    @Test
    public void AclDisconnectClosesALinkWhoseWriteFailsAndPollingReportsItLost() throws IOException
    {
        Connect();
        // A closed sink makes the app's writes fail. The ACL broadcast then closes the link.
        shadowOf(socket).getOutputStreamSink().close();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.blueConnection.GetConnetionStatus());

        // The first poll after that reports the loss once; the second poll adds no toast, so
        // polling has stopped.
        Droid("");
        assertEquals("Lost connection with droid!!!", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        Droid("");
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
