package com.galvizo.surveyrewards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvizo.surveyrewards.adapter.CustomRecyclePlanListAdapter;
import com.galvizo.surveyrewards.model.Plan;

import java.util.ArrayList;

/**
 * Shows a list of plans passed in by the caller; the list is held in a field, not in the arguments
 * bundle, so PlansActivity gives it again to a fragment the system recreates.
 */
public class FragmentPlan extends Fragment {

    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    RecyclerView listView;
    CustomRecyclePlanListAdapter adapter;
    ArrayList<Plan> data;


    public static FragmentPlan newInstance(String position, ArrayList<Plan> data) {
        FragmentPlan fragment = new FragmentPlan();
        Bundle args = new Bundle();
        args.putString(TEXT_FRAGMENT,position);
        fragment.setArguments(args);
        // The list is kept only on this instance (plans do not go in a Bundle), so a fragment
        // recreated by the system through the empty constructor gets it from PlansActivity.
        fragment.data=data;
        return fragment;
    }
    
    public FragmentPlan() {        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The extra layout space of 150 pixels lays out rows beyond the visible area ahead of
        // scrolling.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 150;
            }
        };
        View rootView = inflater.inflate(R.layout.info_fragment, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.list);
        listView.setLayoutManager(mLayoutManager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, so each return to the screen rebinds the current
        // contents of data.
        adapter = new CustomRecyclePlanListAdapter(getActivity(), data);
        listView.setAdapter(adapter);
    }
}
