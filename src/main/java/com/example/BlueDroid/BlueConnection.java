/*
 * Wraps an RFCOMM client connection to a paired Bluetooth device. The caller lists bonded devices,
 * picks one with SetBluetoothDevice, connects, then exchanges newline-terminated text through
 * SendLine and a polling ReadLine. The socket and its two streams are shared state set by
 * ConnectToDevice and used by every send and read, so those calls need a prior successful connect.
 * Each step appends a status or error message to innerLog rather than throwing, and the debug
 * dialog displays that text.
 */
package com.example.BlueDroid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

public class BlueConnection
{
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private Set<BluetoothDevice> pairedDevices;
    /**
     * Fixed service UUID handed to createRfcommSocketToServiceRecord; the remote device must offer
     * a service record with this same UUID for the connection to succeed.
     */
    private final UUID myUUID;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    /**
     * Growing diagnostic text. Methods append newline-prefixed messages and only CleanInnerLog
     * empties it, so it keeps growing for the life of the object.
     */
    private String innerLog = "";
    private BluetoothDevice bluetoothDevice = null;
    private Context context;

    private BluetoothSocket socket = null;

    /**
     * Holds the bytes of a line whose "\n" has not arrived yet, one char per byte, so a character
     * of several bytes is decoded whole once the line is complete. It persists across ReadLine
     * calls, so a partial line is kept until its newline comes in.
     */
    private String commandBuffer = "";

    public BlueConnection(Context context)
    {
        // getAdapter can yield null on hardware without Bluetooth, which IsAdapterActive checks
        // for before any scan.
        this.bluetoothManager = context.getSystemService(BluetoothManager.class);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        this.context = context;
    }

    /**
     * Reports true only when a socket exists and isConnected says it is connected. Both false
     * outcomes are logged, so each SendData call on a dead link adds two log lines.
     */
    public boolean GetConnetionStatus()
    {
        if (socket == null)
        {
            innerLog += "\nSocket is NULL !!!";
            return false;
        }

        if (socket.isConnected())
        {
            return true;
        }

        innerLog += "\nIs socket connected? No, socket is disconnected";
        return false;
    }
    public String GetInnerLog()
    {
        return innerLog;
    }
    public void CleanInnerLog()
    {
        innerLog = "";
    }
    /**
     * Rescans bonded devices on each call. When the adapter is off or missing, the scan leaves
     * pairedDevices untouched, so this returns the previous set, or null if no scan has ever
     * succeeded.
     */
    public Set<BluetoothDevice> GetPairedDevices()
    {
        ScanForPairedDevices();
        return pairedDevices;
    }
    public void SetBluetoothDevice(BluetoothDevice device)
    {
        this.bluetoothDevice = device;
    }
    public boolean ConnectToDevice()
    {
        if (bluetoothDevice == null)
        {
            return false;
        }

        return ConnectToDevice(bluetoothDevice);
    }
    /**
     * Creates a fresh socket for the given device, blocks in connect, and on success stores its
     * streams for SendData and ReadLine. Returns false if creation or connection fails, and closes
     * the socket in the latter case.
     */
    public boolean ConnectToDevice(BluetoothDevice bluetoothDevice)
    {
        // Discovery is stopped first because an ongoing discovery scan slows down or disrupts a
        // connection attempt.
        bluetoothAdapter.cancelDiscovery();

        try
        {
            // get a BluetoothSocket to connect with the given BluetoothDevice
            socket = bluetoothDevice.createRfcommSocketToServiceRecord(myUUID);
            innerLog += "\nSocket's create() method successfull";
        }
        catch (IOException e)
        {
            innerLog += "\nSocket's create() method failed: "+ e.toString();
            return false;
        }

        try
        {
            innerLog += "\nConnecting to: "+socket.getRemoteDevice().getName();
            // Connect to the remote device through the socket. This call blocks
            // until it succeeds or throws an exception.
            socket.connect();

            innerLog += "\nConnected";

            // Stream errors here are only logged, so the method can still return true with a
            // stream left at its previous value.
            try
            {
                outputStream = socket.getOutputStream();
                innerLog += "Successfull creating output stream";
            }
            catch (IOException e)
            {
                innerLog += "Error occurred when creating output stream: " + e.toString();
            }

            try
            {
                inputStream = socket.getInputStream();
            }
            catch (IOException e)
            {
                innerLog += "Error occurred when creating input stream: " + e.toString();
            }
            return true;
        }
        catch (IOException connectException)
        {
            // Unable to connect; close the socket and return.
            innerLog +="\nUnable to connect: "+ connectException.toString()+ "close the socket and return.";

            try
            {
                socket.close();
            }
            catch (IOException closeException)
            {
                innerLog += "\nCould not close the client socket";
            }
            return false;
        }
    }
    /**
     * Closing the socket also ends its streams, so afterwards isConnected reports false and
     * SendData logs a lost connection instead of writing.
     */
    public boolean DisconnectFromDevice()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            innerLog += "\nCould not close the client socket";
            return false;
        }

        innerLog += "\nConnection closed successful";
        return true;
    }
    /**
     * Returns true only when an adapter exists and is switched on, logging which check decided the
     * result.
     */
    public boolean IsAdapterActive()
    {
        if(this.bluetoothAdapter == null)
        {
            innerLog += "\nDevice doesn't support Bluetooth";
            return false;
        }
        else
        {
            innerLog += "\nDevice support Bluetooth";
        }

        //Check whether bluetooth is enabled
        if (!this.bluetoothAdapter.isEnabled())
        {
            innerLog += "\nBluetooth adpater is disabled. Please enable bluetooth";
            return false;
        }

        innerLog += "\nBluetooth adpater is enabled.";
        return true;
    }
    /**
     * Refreshes pairedDevices from the adapter's bonded set and logs each name and hardware
     * address. Returns the device count, or -1 without touching pairedDevices when the adapter is
     * missing or disabled.
     */
    private int ScanForPairedDevices()
    {
        if(IsAdapterActive() == false)
        {
            innerLog += "\nERROR: You try scan for devices but your adpter is inactive";
            return -1;
        }

        // Get a set of currently paired devices
        pairedDevices = this.bluetoothAdapter.getBondedDevices();

        // There are paired devices. Get the name and address of each paired device.
        if (pairedDevices.size() > 0)
        {
            innerLog += "\n\nDevice list:";

            for (BluetoothDevice device : pairedDevices)
            {
                String deviceName = device.getName();
                String deviceHardwareAddress = device.getAddress(); // MAC address

                innerLog += "\n"+deviceName+" - "+deviceHardwareAddress;
            }
        }
        return pairedDevices.size();
    }
    /**
     * Writes the whole array in one call when the socket reports connected. A write failure closes
     * the socket, so the next status check reports false.
     */
    public void SendData(byte[] data)
    {
        if(GetConnetionStatus())
        {
            try
            {
                outputStream.write(data);
                innerLog += "\nData sent";
            }
            catch (IOException e)
            {
                innerLog += "\nCould not send data: " + e.toString();
                DisconnectFromDevice();
            }
        }
        else
        {
            innerLog += "\nConnection lost!";
        }

    }
    public void SendLine(String data)
    {
        // Appends a single "\n" as the line terminator, the same delimiter ReadLine splits on. The
        // text is encoded with the platform default charset.
        SendData((data+"\n").getBytes());
    }
    /**
     * Returns the byte count the input stream reports as readable without blocking, or -1 after
     * logging when that query fails. ReadLine loops only while this is positive.
     */
    public int CheckRcvBuffor()
    {
        // Check how many bytes are available in the receive buffer
        try
        {
            return inputStream.available();
        }
        catch (IOException e) //Can`t check buffor ?!
        {
            innerLog += "\nCan`t check input buffor for availble data";
            return -1;
        }
    }

    /**
     * Polls without blocking: it reads one byte at a time while bytes are available and returns as
     * soon as commandBuffer holds a newline, including that "\n". If input runs out first, it
     * returns an empty string and keeps the partial line. Example: with "OK" available, the call
     * returns "" and leaves "OK" buffered; a later call that reads "\n" returns "OK\n". Bytes
     * after the newline stay in the stream for the next call.
     */
    public String ReadLine()
    {
        byte[] buffer = new byte[1];
        String singleChar;
        String receivedLine = new String();

        //If is anything inside input stream
        while(CheckRcvBuffor() > 0)
        {
            try
            {
                inputStream.read(buffer, 0, 1);
                // ISO-8859-1 maps each byte to exactly one char, so the byte can be recovered
                // unchanged when the line is re-encoded below.
                singleChar = new String(buffer, StandardCharsets.ISO_8859_1);
                commandBuffer += singleChar;

                if (commandBuffer.contains("\n"))
                {
                    // Converting back with ISO-8859-1 restores the original bytes, then new String
                    // decodes them with the platform default charset as one complete line.
                    receivedLine = new String(commandBuffer.getBytes(StandardCharsets.ISO_8859_1));
                    commandBuffer = "";
                    innerLog += "\nRecived line";
                    return receivedLine;
                }
            }
            catch (IOException e)
            {
                innerLog += "\nInput stream was disconnected"+e.toString();
            }
        }
        return receivedLine;
    }


}
