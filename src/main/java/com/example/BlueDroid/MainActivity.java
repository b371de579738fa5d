/*
 * Drives a remote robot over a Bluetooth link. Each of four arrow buttons sends a movement command
 * on touch-down and "Stop" on release. While linked, a 32 ms timer polls the link for incoming
 * lines, logs them to a console, and routes battery readings into three readouts. The menu's
 * connect item checks runtime permissions, then disconnects if already linked or otherwise opens
 * PairedDevicesDialog. A tap in that dialog sets the device and calls ConnectToDroid, whose
 * ConnectThread runs ConnectToDevice off the UI thread and reports the result. The connect icon is
 * tinted yellow during an attempt, blue while linked and white otherwise.
 */
package com.example.BlueDroid;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class MainActivity extends AppCompatActivity {
    /** ACTIVITY OBJECTS **/
    BlueConnection blueConnection;
    /**
     * Replaced on each connect attempt from the menu; ConnectThread reaches the dialog's progress
     * bar and device list through this field, so it must be set before ConnectToDroid runs.
     */
    PairedDevicesDialog pairedDevicesDialog;
    HelpDialog helpDialog;
    DebugDialog debugDialog;
    /**
     * Holds the activity itself so the timer and ConnectThread, where this names an inner object,
     * can still show toasts.
     */
    Context context;
    CountDownTimer timer;
    /**
     * Null until onCreateOptionsMenu runs, which is why both color helpers return early on null.
     */
    Drawable blueMenuIcon;

    /** XML VIEW OBJECTS **/
    ImageButton ibutton_forward, ibutton_left, ibutton_backawrd, ibutton_right;
    TextView tvConsole, tvBatVolt, tvBatCurrent, tvBatPower;
    TextView tvBatWaiting; // readout whose header came and whose value line has not

    /* COLORS */
    int color_of_arrows = Color.argb(255,18,99,29), color_of_pressed_arrows = Color.GREEN;

    // The request code must match the case in onRequestPermissionsResult, which reruns
    // ConnectionPrepare once everything is granted.
    private static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 2;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);

        // One BlueConnection per activity; PairedDevicesDialog reads this same field, so the
        // device it sets is the one ConnectThread connects.
        blueConnection = new BlueConnection(getApplicationContext());

        /* ACCESS TO ALL BUTTONS AND SET THE COLORS */
        ibutton_forward  = findViewById(R.id.ibutton_forward);  ibutton_forward.setColorFilter(color_of_arrows);
        ibutton_left     = findViewById(R.id.ibutton_left);     ibutton_left.setColorFilter(color_of_arrows);
        ibutton_backawrd = findViewById(R.id.ibutton_back);     ibutton_backawrd.setColorFilter(color_of_arrows);
        ibutton_right    = findViewById(R.id.ibutton_right);    ibutton_right.setColorFilter(color_of_arrows);
        tvConsole = findViewById(R.id.tvReciveConsole);
        // Lets the console scroll once appended lines outgrow its height.
        tvConsole.setMovementMethod(new ScrollingMovementMethod());
        tvConsole.setText("");

        tvBatVolt = findViewById(R.id.tvBatVolt);
        tvBatCurrent = findViewById(R.id.tvBatCurrent);
        tvBatPower = findViewById(R.id.tvBatPower);

        /* TIMER FOR CYCLIC REFRESH OF DATA AND CHECK OF CONNECTION STATUS */
        timer = new CountDownTimer(Long.MAX_VALUE, 32) {
            // Long.MAX_VALUE as total time with a 32 ms interval makes the timer tick about 31
            // times a second until cancelled, so onFinish is in practice never reached. Each tick
            // reads at most one line, so a burst of lines drains over several ticks.
            @Override
            public void onTick(long l) {
                // Cancel comes before unregisterReceiver so no later tick unregisters the receiver
                // a second time, which would throw; the early return skips ReadLine on a dead
                // link.
                if(!blueConnection.GetConnetionStatus()){
                    timer.cancel();
                    unregisterReceiver(mReceiver);
                    AutoColorBlueIcon(blueMenuIcon);
                    Toast.makeText(context, "Lost connection with droid!!!", Toast.LENGTH_LONG).show();
                    return;
                }

                String recivedTxt = blueConnection.ReadLine();
                // An empty read means nothing arrived on this tick.
                if(recivedTxt.isEmpty()) return;

                // A battery value comes as a header line, then the value on the next non-empty
                // line, which may come on a later tick. The header's readout waits for that line,
                // so the header is never shown as a value.
                if(tvBatWaiting != null){
                    // Example: with the lines BatteryVoltage:\n then 12.1\n, the first tick logs
                    // the header and points tvBatWaiting at tvBatVolt. The next non-empty line
                    // lands in tvBatVolt and not in the console. Clearing the field sends the line
                    // after that back to the console.
                    tvBatWaiting.setText(recivedTxt);
                    tvBatWaiting = null;
                    return;
                }
                tvConsole.append("Recived: " + recivedTxt);

                // Received lines keep their trailing '\n', so the header match includes it.
                if(recivedTxt.equals("BatteryVoltage:\n")){
                    tvBatWaiting = tvBatVolt;
                }

                if(recivedTxt.equals("BatteryCurrent:\n")){
                    tvBatWaiting = tvBatCurrent;
                }

                if(recivedTxt.equals("BatteryPower:\n")){
                    tvBatWaiting = tvBatPower;
                }
            }
            @Override
            public void onFinish() { }
        };

        /* SETUP BUTTON LISTENERS TO CONTROL THE ROBOT */
        ibutton_forward.setOnTouchListener((view, motionEvent) -> {
            // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener,
            // so the matching ACTION_UP arrives. Other actions such as moves return false and
            // change nothing. The other three arrows follow the same pattern.
            int actionType = motionEvent.getAction();
            switch (actionType) {
                case MotionEvent.ACTION_DOWN:
                    IbuttonForwardPresed();
                    return true;

                case MotionEvent.ACTION_UP:
                    IbuttonForwardReleased();
                    return true;
            }
            return false;
        });

        ibutton_left.setOnTouchListener((view, motionEvent) -> {
            int actionType = motionEvent.getAction();
            switch (actionType) {
                case MotionEvent.ACTION_DOWN:
                    IbuttonLeftPresed();
                    return true;

                case MotionEvent.ACTION_UP:
                    IbuttonLeftReleased();
                    return true;
            }
            return false;
        });

        ibutton_backawrd.setOnTouchListener((view, motionEvent) -> {
            int actionType = motionEvent.getAction();
            switch (actionType) {
                case MotionEvent.ACTION_DOWN:
                    IbuttonBackwardPresed();
                    return true;

                case MotionEvent.ACTION_UP:
                    IbuttonBackwardReleased();
                    return true;
            }
            return false;
        });

        ibutton_right.setOnTouchListener((view, motionEvent) -> {
            int actionType = motionEvent.getAction();
            switch (actionType) {
                case MotionEvent.ACTION_DOWN:
                    IbuttonRightPresed();
                    return true;

                case MotionEvent.ACTION_UP:
                    IbuttonRightReleased();
                    return true;
            }
            return false;
        });
    }



    @Override
    /* CREATE TOP MENU */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_file, menu);
        // Kept so the connect item's icon can be recolored later as the link state changes.
        blueMenuIcon = menu.findItem(R.id.connect_ic).getIcon();
        return true;
    }

    @Override
    /* INTERACTION WITH TOP MENU */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.connect_ic:
                // The connect item toggles: ConnectionPrepare disconnects when already linked.
                ConnectionPrepare();
                return true;

            case R.id.log_ic:
                // A new dialog object on each selection; the tag names the fragment in the
                // manager.
                debugDialog = new DebugDialog();
                debugDialog.show(getSupportFragmentManager(), "Debug dialog");
                return true;

            case R.id.help_ic:
                helpDialog = new HelpDialog();
                helpDialog.show(getSupportFragmentManager(), "Help dialog");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** button forward methods **/
    private void IbuttonForwardPresed(){
        // Without a link the press only shows a hint; nothing is sent and the arrow keeps its idle
        // color.
        if (!blueConnection.GetConnetionStatus()) {
            Toast.makeText(this, "Please connect to droid!", Toast.LENGTH_SHORT).show();
            return;
        }
        blueConnection.SendLine("GoForward");
        ibutton_forward.setColorFilter(color_of_pressed_arrows);
        tvConsole.append("Sent: GoForward" + '\n');
    }
    private void IbuttonForwardReleased(){
        // Release is silent when unlinked, so a refused press gets no second toast. Stop is sent
        // on every release, whichever arrow started the motion.
        if (!blueConnection.GetConnetionStatus()) return;
        blueConnection.SendLine("Stop");
        ibutton_forward.setColorFilter(color_of_arrows);
        tvConsole.append("Sent: Stop" + '\n');
    }

    /** button LEFT methods **/
    private void IbuttonLeftPresed(){
        if (!blueConnection.GetConnetionStatus()) {
            Toast.makeText(this, "Please connect to droid!", Toast.LENGTH_SHORT).show();
            return;
        }
        blueConnection.SendLine("TurnLeft");
        ibutton_left.setColorFilter(color_of_pressed_arrows);
        tvConsole.append("Sent: TurnLeft" + '\n');
    }
    private void IbuttonLeftReleased(){
        if (!blueConnection.GetConnetionStatus()) return;
        blueConnection.SendLine("Stop");
        ibutton_left.setColorFilter(color_of_arrows);
        tvConsole.append("Sent: Stop" + '\n');
    }

    /** button BACKWARD methods **/
    private void IbuttonBackwardPresed(){
        if (!blueConnection.GetConnetionStatus()) {
            Toast.makeText(this, "Please connect to droid!", Toast.LENGTH_SHORT).show();
            return;
        }
        blueConnection.SendLine("GoBackward");
        ibutton_backawrd.setColorFilter(color_of_pressed_arrows);
        tvConsole.append("Sent: GoBackward" + '\n');
    }
    private void IbuttonBackwardReleased(){
        if (!blueConnection.GetConnetionStatus()) return;
        blueConnection.SendLine("Stop");
        ibutton_backawrd.setColorFilter(color_of_arrows);
        tvConsole.append("Sent: Stop" + '\n');
    }

    /** button RIGHT methods **/
    private void IbuttonRightPresed(){
        if (!blueConnection.GetConnetionStatus()) {
            Toast.makeText(this, "Please connect to droid!", Toast.LENGTH_SHORT).show();
            return;
        }
        blueConnection.SendLine("TurnRight");
        ibutton_right.setColorFilter(color_of_pressed_arrows);
        tvConsole.append("Sent: TurnRight" + '\n');
    }
    private void IbuttonRightReleased(){
        if (!blueConnection.GetConnetionStatus()) return;
        blueConnection.SendLine("Stop");
        ibutton_right.setColorFilter(color_of_arrows);
        tvConsole.append("Sent: Stop" + '\n');
    }

    /* METHOD TO PREPARE CONNECTION. IT SEEK FOR NECESSERY PERMISSIONS THEN CHECK BLUETOOTH STATUS, AND OPEN DIALOG */
    private boolean ConnectionPrepare(){
        // From API 31 (S) Bluetooth needs the runtime SCAN, CONNECT and ADVERTISE permissions,
        // while earlier levels use BLUETOOTH, BLUETOOTH_ADMIN and fine location. A request returns
        // false at once, and onRequestPermissionsResult calls this method again after the user
        // answers.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                Toast toast = Toast.makeText(getApplicationContext(), "Please allow to use  bluetooth", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE}, MY_PERMISSIONS_REQUEST_BLUETOOTH);
                return false;
            }
        }
        else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast toast = Toast.makeText(getApplicationContext(), "Please allow to use  bluetooth", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_BLUETOOTH);
                return false;
            }
        }

        // Already linked, so the connect item acts as disconnect. The timer and receiver are torn
        // down only when DisconnectFromDevice reports success, as onTick does on a lost link.
        if(blueConnection.GetConnetionStatus()){
            boolean disconnect = blueConnection.DisconnectFromDevice();
            if(disconnect){
                timer.cancel();
                unregisterReceiver(mReceiver);
                AutoColorBlueIcon(blueMenuIcon);
                Toast.makeText(this, "Disconnected from droid", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "Can`t disconnected from droid", Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        // Stops before showing the device list when the adapter check fails.
        if(!blueConnection.IsAdapterActive()){
            Toast.makeText(this, "Bluetooth adpater is not active !", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The connection itself starts later from the dialog's item click through ConnectToDroid,
        // not from here.
        pairedDevicesDialog = new PairedDevicesDialog();
        pairedDevicesDialog.show(getSupportFragmentManager(), "Paired Devices");
        return blueConnection.GetConnetionStatus();
    }

    /* METHOD TO START ASYNC CONNECTION TO THE DEVICE */
    public void ConnectToDroid(){
        // A fresh task on every call, since an AsyncTask instance can be executed only once.
        ConnectThread connectThread = new ConnectThread();
        connectThread.execute();
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so only ConnectToDevice leaves the UI thread. Both UI steps use pairedDevicesDialog, which
     * is set and showing when the call comes from that dialog.
     */
    class ConnectThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Yellow marks an attempt in progress; onPostExecute replaces it with blue or white by
            // result.
            SetColorOfIcon(blueMenuIcon,Color.YELLOW);
            pairedDevicesDialog.progressConnecting.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            blueConnection.ConnectToDevice();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            AutoColorBlueIcon(blueMenuIcon);
            pairedDevicesDialog.progressConnecting.setVisibility(View.INVISIBLE);
            // On success the dialog closes, the console clears, polling starts and the ACL
            // disconnect receiver is registered. onTick undoes the last two once the status turns
            // false, as do a disconnect from the menu and onDestroy.
            if(blueConnection.GetConnetionStatus()){
                pairedDevicesDialog.dismiss();
                Toast.makeText(context,"Connection successful", Toast.LENGTH_SHORT).show();
                tvConsole.setText("");
                tvBatWaiting = null; // a header from an earlier link gets no value from this one
                timer.start();
                final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED); //REGISTER TO BE NOTIFIED WHEN DEVICE IS DISCONNECT
                registerReceiver(mReceiver, filter);
            }
            else {
                // Re-enables the list that the item click froze, so the user can pick again.
                pairedDevicesDialog.ActvieListOfDevices();
                Toast.makeText(context,"Can`t connect to droid!", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Blue when the status check says linked, white otherwise.
     */
    private void AutoColorBlueIcon(Drawable drawable){
        if(drawable == null) return;

        if(blueConnection.GetConnetionStatus()) SetColorOfIcon(drawable, Color.BLUE);
        else SetColorOfIcon(drawable, Color.WHITE);
    }

    private void SetColorOfIcon(Drawable drawable , int color){
        if(drawable == null) return;

        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource; SRC_ATOP paints the color over the icon's opaque pixels
        // only.
        drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /* METHOD SEND EMPTY LINE- THEN THREAD IN ASYN METHOD CLOSE CONNECTION-> THEN CHANGE COLOR ICON */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // The intent is not inspected, so an ACL disconnect of any device triggers the send.
        @Override
        public void onReceive(Context context, Intent intent) {
            blueConnection.SendLine("");
        }
    };

    /* THE TIMER AND THE RECEIVER HOLD THIS ACTIVITY, SO THEY GO WITH IT, AND SO DOES A LINK THAT NO NEW ACTIVITY CAN REACH */
    @Override
    protected void onDestroy() {
        // Cancelling a timer that never started or has already stopped does nothing. The receiver
        // is unregistered only while the status is true, matching the registration made on a
        // successful connect.
        timer.cancel();
        if(blueConnection.GetConnetionStatus()){
            unregisterReceiver(mReceiver);
            blueConnection.DisconnectFromDevice();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_BLUETOOTH: {
                // If request is cancelled, the result arrays are empty.
                for(int result : grantResults){
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Required premissions have not been granted", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                ConnectionPrepare();
            }
        }
    }
}
