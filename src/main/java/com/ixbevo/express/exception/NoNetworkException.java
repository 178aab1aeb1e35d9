/*
 * Exception for a missing internet connection; it passes a fixed user-facing message to
 * HKEJException and leaves the alert to the base class.
 */
package com.ixbevo.express.exception;

import android.content.Context;

public class NoNetworkException extends HKEJException
{
    public NoNetworkException()
    {
        super("尚未連接互聯網");
    }

    @Override
    public void alertDialog(Context ctx)
    {
        super.alertDialog(ctx);
    }

    private static final long serialVersionUID = 335112771021080395L;

}
