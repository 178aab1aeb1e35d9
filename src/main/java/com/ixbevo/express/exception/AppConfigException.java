/*
 * Exception for a failed system configuration; it passes a fixed user-facing message to
 * HKEJException and leaves the alert to the base class.
 */
package com.ixbevo.express.exception;

import android.content.Context;

public class AppConfigException extends HKEJException
{
    public AppConfigException()
    {
        super("系統設定錯誤！");
    }

    private static final long serialVersionUID = 3804926800381746638L;

    @Override
    public void alertDialog(Context ctx)
    {
        super.alertDialog(ctx);
    }
}
