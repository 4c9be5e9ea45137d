/*
 * Provides a non-cancelable spinner progress dialog whose message text is always parsed as HTML,
 * starting with a bold wait message.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;

public class HtmlProgressDialog extends ProgressDialog{
    private String htmlMessage;

    public HtmlProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setCancelable(false);
        setHtmlMessage(getDefaultMessage());
    }

    public final String getDefaultMessage(){
        return "<b>Please wait . . . </b>";
    }

    /**
     * Passes the parsed text to super.setMessage so the override below does not parse it a second
     * time.
     */
    public final void setHtmlMessage(String htmlMessage){
        this.htmlMessage = htmlMessage;
        super.setMessage(Html.fromHtml(this.htmlMessage));
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(Html.fromHtml(message.toString()));
    }
}
