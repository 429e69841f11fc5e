/*
 * Subclass of the shared DropDownAdapter typed to FromToProgram_Dto; it supplies only the text
 * hook.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Adapters;

import android.content.Context;

import com.oblaro.academiarru.CommonClass.DropDownAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto;

import java.util.ArrayList;

/** A drop-down list of programs, each shown by its name. */
public class FromToProgramAdapter extends DropDownAdapter<FromToProgram_Dto> {
    public FromToProgramAdapter(Context context, ArrayList<FromToProgram_Dto> list) {
        super(context, list);
    }

    /**
     * Returns the value field alone, so code and id never reach the text, and two programs with
     * equal values read the same.
     */
    @Override
    protected String text(FromToProgram_Dto item) {
        return item.getValue();
    }
}
