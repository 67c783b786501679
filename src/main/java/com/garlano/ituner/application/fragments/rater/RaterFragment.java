/*
 * Shows one of two yes/no questions, chosen by a type stored in its arguments, and reports the
 * tapped answer to the host activity. newInstance writes the type, and onCreateView and onClick
 * read it back through getType. The listener is held only between onAttach and onDetach.
 */
package com.garlano.ituner.application.fragments.rater;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlano.itunerlib.R;

public class RaterFragment extends Fragment implements View.OnClickListener {

    public static final int TYPE_ENJOY = 0;
    public static final int TYPE_RATE = 1;

    private static final String ARG_TYPE = "ARG_TYPE";

    private RaterFragmentListener mListener;

    public RaterFragment() {
        // Required empty public constructor
    }

    /**
     * The type travels in the argument bundle, so a fragment rebuilt by the system keeps it.
     */
    public static RaterFragment newInstance(final int type) {
        final Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);

        final RaterFragment fragment = new RaterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The host must implement RaterFragmentListener; any other host fails here with a
        // RuntimeException.
        if (context instanceof RaterFragmentListener) {
            mListener = (RaterFragmentListener) context;
        } else {
            throw new RuntimeException("Context must be of type RaterFragmentListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final int layoutId;
        // Any type other than TYPE_ENJOY, including unknown values, gets the rate layout.
        if (getType() == TYPE_ENJOY) {
            layoutId = R.layout.fragment_rater_enjoy;
        } else {
            layoutId = R.layout.fragment_rater_rate;
        }

        final View rootView = inflater.inflate(layoutId, container, false);

        final View yes = rootView.findViewById(R.id.tv_rater_yes);
        // Either button may be absent from a layout, and a missing one just gets no click handler.
        if (yes != null) {
            yes.setOnClickListener(this);
        }

        final View no = rootView.findViewById(R.id.tv_rater_no);
        if (no != null) {
            no.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        final int type = getType();

        if (viewId == R.id.tv_rater_yes) {
            // The listener is null after onDetach, so clicks that arrive then are ignored.
            if (mListener != null) {
                if (type == TYPE_ENJOY) {
                    mListener.onEnjoyResult(true);
                } else {
                    mListener.onRateResult(true);
                }
            }
        } else if (viewId == R.id.tv_rater_no) {
            if (mListener != null) {
                if (type == TYPE_ENJOY) {
                    mListener.onEnjoyResult(false);
                } else {
                    mListener.onRateResult(false);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    private int getType() {
        // Without arguments, or without the key, the type falls back to TYPE_ENJOY.
        int type = TYPE_ENJOY;

        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE, TYPE_ENJOY);
        }

        return type;
    }

    public interface RaterFragmentListener {
        void onEnjoyResult(boolean enough);

        void onRateResult(boolean canRate);
    }
}
