/*
 * Shows the scenes passed in through newInstance as a two-column grid, plus a custom link, and
 * passes each choice to WorkModeActivity.applyMode as a mode number. A tap on the scene at
 * position p applies mode p + 2, and the custom link applies mode 1. readArguments runs before
 * initViews because the adapter binds from the name and icon arrays. The fragment holds no rules
 * of its own, so updateView does nothing and its scene type is -1.
 */
package com.jaltatia.ipc.ui.device.mode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.widget.SpacingItemDecoration;
import com.jaltatia.tphome.R;

public class WorkModeEmptyFragment extends ModeBaseFragment implements View.OnClickListener {

    /**
     * Mode number applied by the custom link.
     */
    private static final int DEFAULT_MODE = 1;

    /**
     * Null when the host is not a WorkModeActivity; the custom link then does nothing.
     */
    private WorkModeActivity activity;

    private String[] sceneNames;
    private int[] sceneIcons;

    private TextView customTextView;
    private RecyclerView recyclerView;

    static class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        SceneViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iv_scene);
            nameView = itemView.findViewById(R.id.tv_scene);
        }
    }

    class SceneAdapter extends RecyclerView.Adapter<SceneViewHolder> {

        @Override
        public void onBindViewHolder(SceneViewHolder holder, int position) {
            holder.nameView.setText(sceneNames[position]);
            holder.iconView.setImageResource(sceneIcons[position]);
        }

        @Override
        public int getItemCount() {
            // Reports one fewer item than there are names, so the last entry in sceneNames is
            // never shown; with three names, only positions 0 and 1 are bound.
            return sceneNames == null ? 0 : sceneNames.length - 1;
        }

        @Override
        public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_mode_empty_scene, parent, false);
            final SceneViewHolder holder = new SceneViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Layout position 0 applies mode 2, position 1 applies mode 3, and so on.
                    activity.applyMode(holder.getLayoutPosition() + 2);
                }
            });
            return holder;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_empty, container, false);
        readArguments();
        initViews(view);
        return view;
    }

    @Override
    void updateView() {}

    @Override
    int getSceneType() {
        return -1;
    }

    public static WorkModeEmptyFragment newInstance(String[] sceneNames, int[] sceneIcons) {
        Bundle args = new Bundle();

        // readArguments reads the arrays back under these same keys.
        args.putStringArray("args_scene_name", sceneNames);
        args.putIntArray("args_scene_icon", sceneIcons);

        WorkModeEmptyFragment fragment = new WorkModeEmptyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void readArguments() {
        if (getArguments() != null) {
            sceneNames = getArguments().getStringArray("args_scene_name");
            sceneIcons = getArguments().getIntArray("args_scene_icon");
        }

        if (getActivity() instanceof WorkModeActivity) {
            activity = (WorkModeActivity) getActivity();
        }
    }

    private void initViews(View view) {
        customTextView = view.findViewById(R.id.tv_custom);
        customTextView.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.rv_work_mode);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), false)
                .setSpacing(32, 0, 32, 16, 16).setSpanCount(2));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(new SceneAdapter());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_custom && activity != null) {
            activity.applyMode(DEFAULT_MODE);
        }
    }
}
