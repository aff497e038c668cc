package com.evvirex.wallpapers.smartgallery.qhd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvirex.wallpapers.smartgallery.qhd.activity.DialogListener;

public class PickerDialogFragment extends DialogFragment {

    private String[] array;
    private DialogListener dialogListener;

    public void setArray(String[] array) {
        this.array = array;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogListener.onPicked(which);
                dismiss();
            }
        });
        return builder.create();
    }
}
