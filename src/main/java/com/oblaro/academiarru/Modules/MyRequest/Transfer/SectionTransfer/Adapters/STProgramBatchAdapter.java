package com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Adapters;

import android.content.Context;

import com.oblaro.academiarru.CommonClass.DropDownAdapter;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Models.ProgramBatch_Dto;

import java.util.ArrayList;

/** A drop-down list of the student's programs (with their batch and section), each shown by the program's name. */
public class STProgramBatchAdapter extends DropDownAdapter<ProgramBatch_Dto> {
    public STProgramBatchAdapter(Context context, ArrayList<ProgramBatch_Dto> list) {
        super(context, list);
    }

    /**
     * Only the program name is shown. The batch and section stay on the selected item for the
     * caller.
     */
    @Override
    protected String text(ProgramBatch_Dto item) {
        return item.getProgramName();
    }
}
