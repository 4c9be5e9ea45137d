/*
 * Converts a list of JSON records into spinner items for the F2 text input. Each record supplies
 * the item's id and label, and the record itself becomes the item's value.
 */
package com.dalbeto.esalesmustika.app.engine.view;

import android.util.Log;

import com.dalbeto.esalesmustika.scope.data.JsonRecord;

import java.util.ArrayList;

public class TextInputF2Util {

    /**
     * A null record fails the instanceof check and yields an empty item. Any exception or error
     * while copying fields is logged, and the item is returned with whatever was set before the
     * failure.
     */
    private static TextInputF2.SpinnerItem toItem(JsonRecord data, int width) {
        TextInputF2.SpinnerItem item = new TextInputF2.SpinnerItem();
        try {
            if (data instanceof JsonRecord) {
                item.setId(data.getId());
                item.setLabel(data.getLabel());
                item.setValue(data);
            }
        } catch (Exception | Error e) {
            Log.e("TextInputF2Util", Log.getStackTraceString(e));
        }
        return item;
    }

    public static ArrayList<TextInputF2.SpinnerItem> toItems(ArrayList<JsonRecord> dataSet) {
        ArrayList<TextInputF2.SpinnerItem> items = new ArrayList<>();
        // A null data set gives an empty list, not null. Otherwise there is one item per record,
        // in the same order, null records included.
        if (dataSet != null) {
            for (JsonRecord jsonRecord : dataSet) {
                TextInputF2.SpinnerItem item = toItem(jsonRecord, -1);
                items.add(item);
            }
        }
        return items;
    }
}
