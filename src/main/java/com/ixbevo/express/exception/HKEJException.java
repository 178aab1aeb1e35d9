package com.ixbevo.express.exception;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An error with a message for the user, shown by alertDialog.
 */
public class HKEJException extends Exception
{
    private static final long serialVersionUID = 1L;

    public HKEJException(String message)
    {
        super(message);
    }

    public void alertDialog(Context ctx)
    {
        new AlertDialog.Builder(ctx).setMessage(getMessage()).setPositiveButton(android.R.string.ok, null).show();
    }
}
