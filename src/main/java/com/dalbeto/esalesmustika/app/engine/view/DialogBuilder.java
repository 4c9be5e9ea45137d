/*
 * Wraps AlertDialog.Builder in a fluent builder. The setters only record values; build copies them
 * onto the platform builder and creates the dialog, and show displays that dialog, so build must
 * run before show. Button presses are routed to onPositiveClick and onNegativeClick, which are
 * empty here so a subclass can override them, and each receives callbackTarget.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogBuilder{
    private AlertDialog.Builder builder;
    private int iconRes;
    private String title, message, positiveLabel,negativeLabel;
    private boolean cancelable;
    private Object callbackTarget;
    private AlertDialog dialog;
    private View customView;

    /**
     * Empty strings stand for not set. cancelable starts false, so the back key or an outside
     * touch cannot dismiss the dialog unless setCancelable(true) is called.
     */
    public DialogBuilder(Context context){
        builder = new AlertDialog.Builder(context);
        title = "";
        message = "";
        cancelable = false;
        positiveLabel = "";
        negativeLabel = "";
        callbackTarget = null;
    }

    public final DialogBuilder setCustomView(View v){
        this.customView=v;
        return this;
    }
    public final DialogBuilder setMessage(String message){
        this.message = message==null?"":message;
        return this;
    }
    public final DialogBuilder setCancelable(boolean cancelable){
        this.cancelable=cancelable;
        return this;
    }
    /**
     * null is stored as an empty string, which makes build leave this button out.
     */
    public final DialogBuilder setPositiveButton(String label){
        this.positiveLabel=label==null?"":label;
        return this;
    }
    public final DialogBuilder setNegativeButton(String label){
        this.negativeLabel=label==null?"":label;
        return this;
    }


    /**
     * Calling build again reuses the same platform builder and replaces dialog with a newly
     * created instance.
     */
    public final DialogBuilder build(){
        if (!title.equals("")) builder.setTitle(title);
        builder.setIcon(iconRes);
        if (!message.equals("")) builder.setMessage(message);
        builder.setCancelable(cancelable);

        if(!positiveLabel.equals("")) builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Any exception or error from the hook is caught and dropped, and the AlertDialog
                // still closes on the button press.
                try{onPositiveClick(callbackTarget);}catch(Exception | Error x){}
            }
        });

        if(!negativeLabel.equals("")) builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                try{onNegativeClick(callbackTarget);}catch(Exception | Error x){}
            }
        });
        if(customView!=null) builder.setView(customView);

        dialog = builder.create();
        return this;
    }
    public final void show(){
        dialog.show();
    }

    public void onPositiveClick(Object target){

    }
    public void onNegativeClick(Object target){

    }
}
