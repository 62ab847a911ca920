/*
 * Shows a bottom-anchored dialog with a horizontal list of scenes, a custom option and a close
 * button, and reports the choice through OnSceneSelectListener as a result code. The constructor
 * stores the scene names and icons and builds the CommonDialogBuilder. Its view listener wires the
 * custom and close buttons and sets up the list with SceneAdapter, which reads the same two
 * arrays. Item clicks and the custom button pass the builder and a code to the listener, leaving
 * dismissal to it; only the close button dismisses the dialog here.
 */
package com.jaltatia.ipc.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.tphome.R;

public class WorkModeScenePopup {
    /**
     * Codes 0 and 1 are fixed. List items other than the last report position + 2, so they never
     * collide with these.
     */
    public static final int RESULT_LAST_SCENE = 0;
    public static final int RESULT_CUSTOM = 1;

    private BaseActivity activity;
    private OnSceneSelectListener listener;
    private CommonDialogBuilder dialog;

    private String[] sceneNames;
    /**
     * Must have at least as many entries as sceneNames, since both arrays are read at the same
     * position.
     */
    private int[] sceneIcons;

    public WorkModeScenePopup(final BaseActivity activity, String[] sceneNames, int[] sceneIcons, OnSceneSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.sceneNames = sceneNames;
        this.sceneIcons = sceneIcons;
        dialog = CommonDialogBuilder.newInstance().setLayoutId(R.layout.dialog_choose_work_scene).setViewListener(new DialogViewListener() {
            @Override
            public void convertView(DialogViewHolder holder, CommonDialog commonDialog) {
                holder.getView(R.id.tv_custom).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WorkModeScenePopup.this.listener.onSceneSelected(WorkModeScenePopup.this.dialog, RESULT_CUSTOM);
                    }
                });

                holder.getView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WorkModeScenePopup.this.dialog.dismiss();
                    }
                });
                RecyclerView rvScenes = (RecyclerView) holder.getView(R.id.rv_scenes);
                // With HORIZONTAL orientation, this decoration draws a vertical divider to the
                // right of each scene except the last.
                rvScenes.addItemDecoration(new LinearDividerItemDecoration(WorkModeScenePopup.this.activity, WorkModeScenePopup.this.activity.getResources().getDrawable(R.drawable.divider_6_white_vertical), RecyclerView.HORIZONTAL));
                rvScenes.setLayoutManager(new LinearLayoutManager(WorkModeScenePopup.this.activity, RecyclerView.HORIZONTAL, false));
                rvScenes.setAdapter(new SceneAdapter());
            }
        });
    }

    public CommonDialogBuilder getDialog() {
        return dialog;
    }

    public void show() {
        dialog.setDimAmount(0.3f).setShowBottom(true).show(activity.getSupportFragmentManager());
    }

    public interface OnSceneSelectListener {
        void onSceneSelected(CommonDialogBuilder dialog, int result);
    }

    static class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        SceneViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_scene);
            name = (TextView) itemView.findViewById(R.id.tv_scene);
        }
    }

    class SceneAdapter extends RecyclerView.Adapter<SceneViewHolder> {

        @Override
        public void onBindViewHolder(SceneViewHolder holder, int position) {
            holder.name.setText(sceneNames[position]);
            holder.icon.setImageResource(sceneIcons[position]);
        }

        @Override
        public int getItemCount() {
            // The item count follows sceneNames only; a null array gives an empty list.
            return sceneNames == null ? 0 : sceneNames.length;
        }

        @Override
        public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final SceneViewHolder holder = new SceneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_mode_scene, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last item always maps to RESULT_LAST_SCENE, and the others map by
                    // position. For example, with four scenes, positions 0, 1 and 2 give 2, 3 and
                    // 4, and position 3 gives 0. The position is read at click time, so the code
                    // stays right when the holder is rebound.
                    if (holder.getLayoutPosition() == getItemCount() - 1) {
                        listener.onSceneSelected(dialog, RESULT_LAST_SCENE);
                    } else {
                        listener.onSceneSelected(dialog, holder.getLayoutPosition() + 2);
                    }
                }
            });
            return holder;
        }
    }

}
