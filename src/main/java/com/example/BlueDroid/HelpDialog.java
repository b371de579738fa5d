/*
 * Displays help and privacy-policy text, stored as HTML string resources, in a full-screen dialog
 * without a title, and closes it from a back button. The views are inflated and filled in
 * onCreateView, while onCreateDialog creates the dialog window that the back button and onStart
 * later use.
 */
package com.example.BlueDroid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

public class HelpDialog extends DialogFragment
{
    private TextView tvAbout;
    private TextView tvPrivacyPolicy;
    private Dialog dialog;
    private MainActivity mainActivity;
    private ImageButton imageButtonBack;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.popup_help,container,false);

        imageButtonBack = view.findViewById(R.id.btBack);

        tvAbout = view.findViewById(R.id.tvAbout);
        tvPrivacyPolicy = view.findViewById(R.id.tvPrivacyPolicy);

        imageButtonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the dialog created in onCreateDialog, which the fragment runs before
                // onCreateView, so the field is set by the time the button can be pressed.
                dialog.dismiss();
            }
        });
        // Compact mode parses the resource's HTML tags into styled text with minimal blank lines
        // between blocks; the scrolling movement method lets long help text scroll inside its
        // view.
        tvAbout.setText(HtmlCompat.fromHtml(getString(R.string.help),HtmlCompat.FROM_HTML_MODE_COMPACT));
        tvAbout.setMovementMethod(new ScrollingMovementMethod());

        tvPrivacyPolicy.setText(HtmlCompat.fromHtml(getString(R.string.PrivacePolicy),HtmlCompat.FROM_HTML_MODE_COMPACT));
        // LinkMovementMethod makes links in the parsed policy text respond to taps.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());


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
        // The dialog is shown inside super.onStart, so its window is resized to fill the screen
        // only after that call.
        super.onStart();
        // make the dialog fullscreen
        if (dialog != null && dialog.getWindow() != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

}
