/*
 * Gives typed, final references to the views of the R.layout.school_leaving_add_activity layout,
 * whose root is a RelativeLayout. Callers can inflate the layout through either inflate method,
 * which both end in bind, or call bind on a view tree they already have. bind looks up each view
 * by id in a fixed order and wraps the included toolbar in its own ToolbarBinding. Only after that
 * does it call the private constructor, so an instance exists only when every lookup has
 * succeeded. An instance holds nothing but these references, and they never change after
 * construction.
 */
package com.oblaro.academiarru.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Widgets.ExpandedListView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Every view reference
 * is a public final field, assigned once in the constructor and never reassigned.
 */
public final class SchoolLeavingAddActivityBinding implements ViewBinding {
    /**
     * Private root of the bound tree, exposed only through getRoot, which narrows ViewBinding's
     * View return type to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final Button btnSubmit;

    @NonNull
    public final CardView cardBasicDetails;

    @NonNull
    public final CardView cardDocDetails;

    @NonNull
    public final EditText etRemark;

    @NonNull
    public final EditText etSchoolLeavingTo;

    /**
     * Holds a nested binding rather than a View. bind finds the included layout's root by
     * R.id.includeTB and passes it to ToolbarBinding.bind, so the toolbar's own views are reached
     * as fields of includeTB.
     */
    @NonNull
    public final ToolbarBinding includeTB;

    @NonNull
    public final AppCompatImageView ivAdd;

    @NonNull
    public final AppCompatImageView ivHeaderIndicator;

    /**
     * The same object as rootView: bind fills it by casting the root instead of looking up an id,
     * so this field and getRoot() return the identical view.
     */
    @NonNull
    public final RelativeLayout linearLayout;

    @NonNull
    public final LinearLayout llMandatoryDoc;

    @NonNull
    public final LinearLayout llVoluntary;

    @NonNull
    public final LinearLayout llVoluntoryDoc;

    @NonNull
    public final ExpandedListView lvMandatory;

    @NonNull
    public final ExpandedListView lvVoluntary;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final RadioButton radioPrivateSchool;

    @NonNull
    public final RadioButton radioPublicSchool;

    @NonNull
    public final RadioButton radioUnknown;

    @NonNull
    public final RelativeLayout rlRequesterDetails;

    @NonNull
    public final Spinner spnNoticeTerm;

    @NonNull
    public final Spinner spnProgram;

    @NonNull
    public final Spinner spnReasonForLeaving;

    @NonNull
    public final TextView tvArrow;

    @NonNull
    public final TextView tvDOT;

    @NonNull
    public final TextView tvDOT1;

    @NonNull
    public final TextView tvMandatory;

    @NonNull
    public final TextView tvNoticeTerm1;

    @NonNull
    public final TextView tvProgram1;

    @NonNull
    public final TextView tvReasonForLeaving1;

    @NonNull
    public final TextView tvRequestAssignedTo;

    @NonNull
    public final TextView tvRequestAssignedTo1;

    @NonNull
    public final TextView tvRequestReason1;

    @NonNull
    public final TextView tvRequesterDetails1;

    @NonNull
    public final TextView tvRequesterName;

    @NonNull
    public final TextView tvSchoolLeavingTo1;

    @NonNull
    public final TextView tvTermEndDate;

    @NonNull
    public final TextView tvTermEndDate1;

    @NonNull
    public final TextView tvVoluntory;

    /**
     * Private, so the only way to create an instance is bind, which has already ruled out null for
     * every argument; the constructor stores each argument unchanged and checks nothing itself.
     */
    private SchoolLeavingAddActivityBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull Button btnSubmit, @NonNull CardView cardBasicDetails, @NonNull CardView cardDocDetails,
            @NonNull EditText etRemark, @NonNull EditText etSchoolLeavingTo, @NonNull ToolbarBinding includeTB,
            @NonNull AppCompatImageView ivAdd, @NonNull AppCompatImageView ivHeaderIndicator,
            @NonNull RelativeLayout linearLayout, @NonNull LinearLayout llMandatoryDoc,
            @NonNull LinearLayout llVoluntary, @NonNull LinearLayout llVoluntoryDoc,
            @NonNull ExpandedListView lvMandatory, @NonNull ExpandedListView lvVoluntary,
            @NonNull RadioGroup radioGroup, @NonNull RadioButton radioPrivateSchool,
            @NonNull RadioButton radioPublicSchool, @NonNull RadioButton radioUnknown,
            @NonNull RelativeLayout rlRequesterDetails, @NonNull Spinner spnNoticeTerm, @NonNull Spinner spnProgram,
            @NonNull Spinner spnReasonForLeaving, @NonNull TextView tvArrow, @NonNull TextView tvDOT,
            @NonNull TextView tvDOT1, @NonNull TextView tvMandatory, @NonNull TextView tvNoticeTerm1,
            @NonNull TextView tvProgram1, @NonNull TextView tvReasonForLeaving1,
            @NonNull TextView tvRequestAssignedTo, @NonNull TextView tvRequestAssignedTo1,
            @NonNull TextView tvRequestReason1, @NonNull TextView tvRequesterDetails1,
            @NonNull TextView tvRequesterName, @NonNull TextView tvSchoolLeavingTo1, @NonNull TextView tvTermEndDate,
            @NonNull TextView tvTermEndDate1, @NonNull TextView tvVoluntory) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.btnSubmit = btnSubmit;
        this.cardBasicDetails = cardBasicDetails;
        this.cardDocDetails = cardDocDetails;
        this.etRemark = etRemark;
        this.etSchoolLeavingTo = etSchoolLeavingTo;
        this.includeTB = includeTB;
        this.ivAdd = ivAdd;
        this.ivHeaderIndicator = ivHeaderIndicator;
        this.linearLayout = linearLayout;
        this.llMandatoryDoc = llMandatoryDoc;
        this.llVoluntary = llVoluntary;
        this.llVoluntoryDoc = llVoluntoryDoc;
        this.lvMandatory = lvMandatory;
        this.lvVoluntary = lvVoluntary;
        this.radioGroup = radioGroup;
        this.radioPrivateSchool = radioPrivateSchool;
        this.radioPublicSchool = radioPublicSchool;
        this.radioUnknown = radioUnknown;
        this.rlRequesterDetails = rlRequesterDetails;
        this.spnNoticeTerm = spnNoticeTerm;
        this.spnProgram = spnProgram;
        this.spnReasonForLeaving = spnReasonForLeaving;
        this.tvArrow = tvArrow;
        this.tvDOT = tvDOT;
        this.tvDOT1 = tvDOT1;
        this.tvMandatory = tvMandatory;
        this.tvNoticeTerm1 = tvNoticeTerm1;
        this.tvProgram1 = tvProgram1;
        this.tvReasonForLeaving1 = tvReasonForLeaving1;
        this.tvRequestAssignedTo = tvRequestAssignedTo;
        this.tvRequestAssignedTo1 = tvRequestAssignedTo1;
        this.tvRequestReason1 = tvRequestReason1;
        this.tvRequesterDetails1 = tvRequesterDetails1;
        this.tvRequesterName = tvRequesterName;
        this.tvSchoolLeavingTo1 = tvSchoolLeavingTo1;
        this.tvTermEndDate = tvTermEndDate;
        this.tvTermEndDate1 = tvTermEndDate1;
        this.tvVoluntory = tvVoluntory;
    }

    /**
     * Returns the view that was inflated or passed to bind, typed as RelativeLayout through a
     * covariant override of ViewBinding.getRoot.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so LayoutInflater ignores the root's own layout
     * params. Use the three-argument form when the root must be sized for a known container.
     */
    @NonNull
    public static SchoolLeavingAddActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent to LayoutInflater only so the root's layout params are generated from it,
     * always with attachToRoot false, so the returned view is the layout root rather than parent.
     * Attaching is done here with addView instead. When attachToParent is true, parent must be
     * non-null, because it is dereferenced directly.
     */
    @NonNull
    public static SchoolLeavingAddActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.school_leaving_add_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not the root was attached, so a missing view throws after the root
        // may already have been added to parent.
        return bind(root);
    }

    /**
     * Works on any view tree whose root is a RelativeLayout and contains all the ids below, such
     * as one inflated elsewhere from the same layout. The labeled block gives a single exit: a
     * null lookup breaks out to the throw at the end, and the success path returns from inside the
     * block, so the code after the block runs only on failure.
     */
    @NonNull
    public static SchoolLeavingAddActivityBinding bind(@NonNull View rootView) {
        // Each id is recorded before its lookup so the first missing view can be named in the exception.
        int id;
        missingId: {
            // Lookups run in field order. If both btnSubmit and etRemark were absent, id would
            // hold R.id.btnSubmit at the break, and only that name would be reported; the ids
            // after it are never checked.
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.btnSubmit;
            Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmit == null) {
                break missingId;
            }

            id = R.id.cardBasicDetails;
            CardView cardBasicDetails = ViewBindings.findChildViewById(rootView, id);
            if (cardBasicDetails == null) {
                break missingId;
            }

            id = R.id.cardDocDetails;
            CardView cardDocDetails = ViewBindings.findChildViewById(rootView, id);
            if (cardDocDetails == null) {
                break missingId;
            }

            id = R.id.etRemark;
            EditText etRemark = ViewBindings.findChildViewById(rootView, id);
            if (etRemark == null) {
                break missingId;
            }

            id = R.id.etSchoolLeavingTo;
            EditText etSchoolLeavingTo = ViewBindings.findChildViewById(rootView, id);
            if (etSchoolLeavingTo == null) {
                break missingId;
            }

            id = R.id.includeTB;
            // Looked up as a plain View because only its presence is checked here; the typed
            // children of the included layout are resolved by ToolbarBinding.bind on the next
            // step.
            View includeTB = ViewBindings.findChildViewById(rootView, id);
            if (includeTB == null) {
                break missingId;
            }
            // The include is bound before the remaining lookups, so anything ToolbarBinding.bind
            // throws surfaces before a later missing id in this method is checked.
            ToolbarBinding binding_includeTB = ToolbarBinding.bind(includeTB);

            id = R.id.ivAdd;
            AppCompatImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
            if (ivAdd == null) {
                break missingId;
            }

            id = R.id.ivHeaderIndicator;
            AppCompatImageView ivHeaderIndicator = ViewBindings.findChildViewById(rootView, id);
            if (ivHeaderIndicator == null) {
                break missingId;
            }

            // Takes the root itself rather than a child, so id is not updated and no null check
            // applies. A root that is not a RelativeLayout fails here with ClassCastException
            // instead of the missing-view message, but only after the earlier lookups have passed.
            RelativeLayout linearLayout = (RelativeLayout) rootView;

            id = R.id.llMandatoryDoc;
            LinearLayout llMandatoryDoc = ViewBindings.findChildViewById(rootView, id);
            if (llMandatoryDoc == null) {
                break missingId;
            }

            id = R.id.llVoluntary;
            LinearLayout llVoluntary = ViewBindings.findChildViewById(rootView, id);
            if (llVoluntary == null) {
                break missingId;
            }

            id = R.id.llVoluntoryDoc;
            LinearLayout llVoluntoryDoc = ViewBindings.findChildViewById(rootView, id);
            if (llVoluntoryDoc == null) {
                break missingId;
            }

            id = R.id.lvMandatory;
            ExpandedListView lvMandatory = ViewBindings.findChildViewById(rootView, id);
            if (lvMandatory == null) {
                break missingId;
            }

            id = R.id.lvVoluntary;
            ExpandedListView lvVoluntary = ViewBindings.findChildViewById(rootView, id);
            if (lvVoluntary == null) {
                break missingId;
            }

            // The radio ids use underscores in the layout (radio_group) while the fields use camel
            // case; lookups go by the R.id name, not by the field name.
            id = R.id.radio_group;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = R.id.radio_private_school;
            RadioButton radioPrivateSchool = ViewBindings.findChildViewById(rootView, id);
            if (radioPrivateSchool == null) {
                break missingId;
            }

            id = R.id.radio_public_school;
            RadioButton radioPublicSchool = ViewBindings.findChildViewById(rootView, id);
            if (radioPublicSchool == null) {
                break missingId;
            }

            id = R.id.radio_unknown;
            RadioButton radioUnknown = ViewBindings.findChildViewById(rootView, id);
            if (radioUnknown == null) {
                break missingId;
            }

            id = R.id.rlRequesterDetails;
            RelativeLayout rlRequesterDetails = ViewBindings.findChildViewById(rootView, id);
            if (rlRequesterDetails == null) {
                break missingId;
            }

            id = R.id.spnNoticeTerm;
            Spinner spnNoticeTerm = ViewBindings.findChildViewById(rootView, id);
            if (spnNoticeTerm == null) {
                break missingId;
            }

            id = R.id.spnProgram;
            Spinner spnProgram = ViewBindings.findChildViewById(rootView, id);
            if (spnProgram == null) {
                break missingId;
            }

            id = R.id.spnReasonForLeaving;
            Spinner spnReasonForLeaving = ViewBindings.findChildViewById(rootView, id);
            if (spnReasonForLeaving == null) {
                break missingId;
            }

            id = R.id.tvArrow;
            TextView tvArrow = ViewBindings.findChildViewById(rootView, id);
            if (tvArrow == null) {
                break missingId;
            }

            id = R.id.tvDOT;
            TextView tvDOT = ViewBindings.findChildViewById(rootView, id);
            if (tvDOT == null) {
                break missingId;
            }

            id = R.id.tvDOT1;
            TextView tvDOT1 = ViewBindings.findChildViewById(rootView, id);
            if (tvDOT1 == null) {
                break missingId;
            }

            id = R.id.tvMandatory;
            TextView tvMandatory = ViewBindings.findChildViewById(rootView, id);
            if (tvMandatory == null) {
                break missingId;
            }

            id = R.id.tvNoticeTerm1;
            TextView tvNoticeTerm1 = ViewBindings.findChildViewById(rootView, id);
            if (tvNoticeTerm1 == null) {
                break missingId;
            }

            id = R.id.tvProgram1;
            TextView tvProgram1 = ViewBindings.findChildViewById(rootView, id);
            if (tvProgram1 == null) {
                break missingId;
            }

            id = R.id.tvReasonForLeaving1;
            TextView tvReasonForLeaving1 = ViewBindings.findChildViewById(rootView, id);
            if (tvReasonForLeaving1 == null) {
                break missingId;
            }

            id = R.id.tvRequestAssignedTo;
            TextView tvRequestAssignedTo = ViewBindings.findChildViewById(rootView, id);
            if (tvRequestAssignedTo == null) {
                break missingId;
            }

            id = R.id.tvRequestAssignedTo1;
            TextView tvRequestAssignedTo1 = ViewBindings.findChildViewById(rootView, id);
            if (tvRequestAssignedTo1 == null) {
                break missingId;
            }

            id = R.id.tvRequestReason1;
            TextView tvRequestReason1 = ViewBindings.findChildViewById(rootView, id);
            if (tvRequestReason1 == null) {
                break missingId;
            }

            id = R.id.tvRequesterDetails1;
            TextView tvRequesterDetails1 = ViewBindings.findChildViewById(rootView, id);
            if (tvRequesterDetails1 == null) {
                break missingId;
            }

            id = R.id.tvRequesterName;
            TextView tvRequesterName = ViewBindings.findChildViewById(rootView, id);
            if (tvRequesterName == null) {
                break missingId;
            }

            id = R.id.tvSchoolLeavingTo1;
            TextView tvSchoolLeavingTo1 = ViewBindings.findChildViewById(rootView, id);
            if (tvSchoolLeavingTo1 == null) {
                break missingId;
            }

            id = R.id.tvTermEndDate;
            TextView tvTermEndDate = ViewBindings.findChildViewById(rootView, id);
            if (tvTermEndDate == null) {
                break missingId;
            }

            id = R.id.tvTermEndDate1;
            TextView tvTermEndDate1 = ViewBindings.findChildViewById(rootView, id);
            if (tvTermEndDate1 == null) {
                break missingId;
            }

            id = R.id.tvVoluntory;
            TextView tvVoluntory = ViewBindings.findChildViewById(rootView, id);
            if (tvVoluntory == null) {
                break missingId;
            }

            // Reached only when every lookup above returned non-null. rootView is cast again here
            // for the rootView field, so rootView and linearLayout refer to the one object.
            return new SchoolLeavingAddActivityBinding((RelativeLayout) rootView, appBarLayout, btnSubmit,
                    cardBasicDetails, cardDocDetails, etRemark, etSchoolLeavingTo, binding_includeTB, ivAdd,
                    ivHeaderIndicator, linearLayout, llMandatoryDoc, llVoluntary, llVoluntoryDoc, lvMandatory,
                    lvVoluntary, radioGroup, radioPrivateSchool, radioPublicSchool, radioUnknown, rlRequesterDetails,
                    spnNoticeTerm, spnProgram, spnReasonForLeaving, tvArrow, tvDOT, tvDOT1, tvMandatory, tvNoticeTerm1,
                    tvProgram1, tvReasonForLeaving1, tvRequestAssignedTo, tvRequestAssignedTo1, tvRequestReason1,
                    tvRequesterDetails1, tvRequesterName, tvSchoolLeavingTo1, tvTermEndDate, tvTermEndDate1,
                    tvVoluntory);
        }
        // Runs only after a break, with id still holding the id whose lookup failed.
        // getResourceName returns the full package:type/entry form, so a missing tvVoluntory is
        // reported ending in id/tvVoluntory.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means callers never receive a partly bound object; concat joins the fixed
        // prefix and the resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
