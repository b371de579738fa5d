/*
 * Shows the phone's paired Bluetooth devices in a full-screen dialog and lets the user pick the
 * one MainActivity connects to. It uses the hosting activity's BlueConnection, fills listBlue from
 * GetPairedDevices, and refills it on each bond-state broadcast while the dialog exists. A tap
 * freezes the list, hands the chosen device to BlueConnection and calls ConnectToDroid.
 * MainActivity then dismisses the dialog on success or calls ActvieListOfDevices to unfreeze the
 * list on failure. The scan button opens the system Bluetooth settings, where new devices get
 * paired.
 */
package com.example.BlueDroid;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class PairedDevicesDialog extends DialogFragment{
    /*---------- PRIVATE FIELDS-------- */
    private Context appContext;
    /**
     * The same list object the adapter wraps, so refreshes edit it in place and item-click
     * positions index straight into it.
     */
    private ArrayList <BluetoothDevice> listBlue = new ArrayList<BluetoothDevice>();
    private AdapterBlueDevices adapter;
    private ListView lvDevices;
    private Dialog dialog;
    private MainActivity mainActivity;
    private BlueConnection blueConnection;

    /**
     * Public so ConnectThread in MainActivity can show and hide it; null until onCreateView runs.
     */
    public ProgressBar progressConnecting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The cast requires the host to be MainActivity, whose blueConnection and ConnectToDroid
        // this dialog uses.
        mainActivity = (MainActivity) getActivity();
        appContext = getContext();
        blueConnection = mainActivity.blueConnection;
        View layout = inflater.inflate(R.layout.popup_select_device, container, false);

        /* ACCESS TO ALL VIEW ELEMENTS */
        progressConnecting = layout.findViewById(R.id.progressConnecting);

        /* DISMISS XML BUTTON */
        ImageButton ibDismiss = layout.findViewById(R.id.ibDismisShowDevices); // axcess to dismiss this dialog button
        ibDismiss.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){  dismiss();}});

        /* BUTTON TO TURN ON SYSTEM SCAN BLUETOOTH DEVICE */
        Button scanButton = layout.findViewById(R.id.buttonScanForNewDev);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { appContext.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));  }
        });

        lvDevices = layout.findViewById(R.id.lvDevices);
        adapter = new AdapterBlueDevices(appContext,R.layout.item_bluedevice, listBlue);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A disabled ListView delivers no item clicks, so a second tap cannot start
                // another connection while one is running.
                lvDevices.setEnabled(false);            //freeze listview while connecting
                blueConnection.SetBluetoothDevice(listBlue.get(position));
                mainActivity.ConnectToDroid();
            }
        });

        /* SUBSCRIBE TO BLUETOOTH EVENTS WHEN DEVICES CHANGE STATUS */
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED); //REGISTER THIS TO NOTIFY ABOUT EVENTS
        // Registered here and unregistered in onDismiss, so the list follows bond changes only
        // while the dialog exists.
        appContext.registerReceiver(mPairReceiver, filter);
        // Runs after lvDevices and adapter are assigned, which RefreshPairedDevices needs.
        RefreshPairedDevices();
        return layout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Requested here, before the content from onCreateView is attached, because a window
        // feature must be set before content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /* SETTING UP SIZE OF DIALOG WINDOW */
    @Override
    public void onStart(){
        super.onStart();
        // Done in onStart, once the dialog's window exists, making the dialog fill the screen in
        // both directions.
        if (dialog != null && dialog.getWindow() != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        appContext.unregisterReceiver(mPairReceiver);
    }

    /*--------PRIVATE PAIR DEVICES METHOD-------------*/

    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        //CALL IF DETECTED PAIRED DEVICES EVENTS
        @Override
        public void onReceive(Context context, Intent intent) { RefreshPairedDevices(); }
    };

    private void RefreshPairedDevices(){
        listBlue.clear();  //clear array list
        listBlue.addAll(blueConnection.GetPairedDevices());  //add devices to list
        // ArrayAdapter keeps a reference to listBlue, and edits made straight to the list send no
        // change notice, so setting the adapter again makes the ListView redraw from the new
        // contents.
        lvDevices.setAdapter(adapter); //set updated list
    }

    /**
     * Undoes the freeze set by an item click.
     */
    public void ActvieListOfDevices(){lvDevices.setEnabled(true);}


    class AdapterBlueDevices extends ArrayAdapter<BluetoothDevice> {
        Context context;
        int resource;
        ArrayList<BluetoothDevice> devices;


        public AdapterBlueDevices(Context context, int resource, ArrayList<BluetoothDevice> list){
            super(context, resource, list);
            this.context = context;
            this.devices = list;
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one and inflates a new row only
            // otherwise.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(resource, parent, false);
            }
            TextView deviceName = convertView.findViewById(R.id.device_name);
            TextView deviceMac = convertView.findViewById(R.id.device_mac_address);

            // Reads from listBlue, the list the adapter was built with.
            BluetoothDevice currentDev = getItem(position);

            deviceName.setText(currentDev.getName());
            deviceMac.setText(currentDev.getAddress());

            return convertView;
        }
    }
}
