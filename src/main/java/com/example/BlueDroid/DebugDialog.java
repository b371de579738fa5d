/*
 * Shows the connection's accumulated diagnostic log from MainActivity's blueConnection in a
 * full-screen dialog without a title. The host activity is captured in onCreateDialog. The log is
 * copied into the text view each time the dialog starts and whenever the reload button is pressed.
 * The clear button empties the log itself, not just the view, then redisplays it.
 */
package com.example.BlueDroid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class DebugDialog extends DialogFragment
{
    private TextView tvDebugConn;
    private Dialog dialog;
    /**
     * Taken from getActivity in onCreateDialog, which the fragment runs before onCreateView, so
     * the button handlers can rely on it; the cast requires the host to be MainActivity.
     */
    private MainActivity mainActivity;
    private ImageButton ibDissmisDebugDialog;
    private ImageButton ibReloadDebugConnsole;
    private ImageButton ibClearDebugConsole;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.popup_debug_bluettoth,container,false);

        tvDebugConn =view.findViewById(R.id.tvDebugBlueConn);
        ibDissmisDebugDialog = view.findViewById(R.id.ibDissmisDebugDialog);
        ibReloadDebugConnsole = view.findViewById(R.id.ibReloadDebugConnsole);
        ibClearDebugConsole = view.findViewById(R.id.ibClearDebugConsole);

        ibReloadDebugConnsole.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RefreshTVDebugConn();
            }
        });

        ibClearDebugConsole.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClearDebug();
            }
        });

        ibDissmisDebugDialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });


        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainActivity = (MainActivity) getActivity();
        return dialog;
    }

    @Override
    public void onStart()
    {
        // super.onStart shows the dialog, after which its window exists and can be resized below.
        super.onStart();
        // make the dialog fullscreen
        if (dialog != null && dialog.getWindow() != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }

        // Refreshing here means the text includes log entries added while the dialog was hidden or
        // before it first appeared.
        RefreshTVDebugConn();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    private void RefreshTVDebugConn()
    {
        tvDebugConn.setText(mainActivity.blueConnection.GetInnerLog());
    }
    /**
     * Reads the log back after clearing so the view shows exactly what the connection now holds,
     * an empty string.
     */
    private void ClearDebug()
    {
        mainActivity.blueConnection.CleanInnerLog();
        tvDebugConn.setText(mainActivity.blueConnection.GetInnerLog());
    }
}
