/*
 * Shows a RecyclerView list that mixes header rows and preset rows. Each row is a PresetData
 * carrying its view type, header text, preset and selection flag. onCreateViewHolder picks a
 * layout and holder from the view type, and onBindViewHolder casts the holder back by that same
 * type. Tapping a preset row makes it the single selected row and reports the preset to the
 * hosting context. A long press on rows past the fixed range reports an edit index instead. Both
 * callbacks require the context to implement OnPresetInteractionListener.
 */
package jp.co.zenratix.neplayer.equalizer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.zenratix.neplayer.equalizer.Utils.Constant;
import jp.co.zenratix.neplayer.equalizer.models.Preset;
import jp.co.zenratix.neplayer_ver2.R;

public class PresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The list is held by reference, so selection changes made here are visible to the list's
     * owner, and the owner's edits show after a notify call.
     */
    private List<PresetData> presetList;

    public PresetAdapter(Context context, List<PresetData> presetList) {
        this.context = context;
        this.presetList = presetList;
    }

    @Override
    public int getItemCount() {
        return presetList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return presetList.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        PresetData presetData = presetList.get(position);
        // Only data rows use the preset; header rows show presetData.header instead.
        Preset preset = presetData.data;
        if (viewType == PresetData.VIEWTYPE_HEADER) {
            ((HeaderViewHolder) holder).textViewHeader.setText(presetData.header);
        } else {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.title.setText(preset.getEqSettings().getEqualizerName());

            if (presetData.isSelected()) {
                // Level 1 marks a selected row and level 0 an unselected one; the switch drawable
                // maps each level to its image.
                myViewHolder.imageViewSwitch.setImageLevel(1);
            } else {
                myViewHolder.imageViewSwitch.setImageLevel(0);
            }

            myViewHolder.rlPresetItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every data row is cleared first so that at most one stays selected; header
                    // rows are skipped because their flag is never read.
                    for (int i = 0; i < presetList.size(); i++) {
                        if (presetList.get(i).viewType == PresetData.VIEWTYPE_DATA) {
                            presetList.get(i).setSelected(false);
                        }
                    }

                    presetData.setSelected(true);
                    // Rebinds every row, since the previously selected row may sit anywhere in the
                    // list.
                    notifyDataSetChanged();

                    // The cast throws ClassCastException if the constructor's context does not
                    // implement OnPresetInteractionListener.
                    OnPresetInteractionListener listener = (OnPresetInteractionListener) context;
                    Log.v("mytesting7070", "custom data er arraysize during click: " + preset.getEqSettings().getBandData().length);

                    listener.onPresetSelected(preset);
                }
            });

            myViewHolder.rlPresetItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // only entries past the fixed part of the list can be edited
                    if(position>Constant.EQ_NONSWIPABLE_INDEX_LIMIT) {
                        // position is the value captured when this row was bound; with the limit
                        // of 11, position 15 gives edit index 4.
                        int tempPos = position - Constant.EQ_NONSWIPABLE_INDEX_LIMIT;
                        OnPresetInteractionListener listener = (OnPresetInteractionListener) context;
                        listener.onEditSelected(tempPos);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PresetData.VIEWTYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header, parent, false);
            return new HeaderViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.preset_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public static class PresetData {
        public static final int VIEWTYPE_HEADER = 1;
        public static final int VIEWTYPE_DATA = 2;
        private int viewType;
        private String header;
        private Preset data;
        private boolean isDefault;
        private boolean selected;

        /**
         * Used for header rows; isDefault keeps its false default here.
         */
        public PresetData(int viewType, String header, Preset data) {
            this.viewType = viewType;
            this.header = header;
            this.data = data;
            selected = false;
        }

        /**
         * Builds a data row and copies the preset's default flag once, so later changes to the
         * preset do not update it.
         */
        public PresetData(Preset data) {
            this.viewType = VIEWTYPE_DATA;
            this.header = "";
            this.data = data;
            isDefault = data.isDefault();
            selected = false;
        }

        public Preset getData() {
            return data;
        }

        public String getHeader() {
            return header;
        }

        public int getViewType() {
            return viewType;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        private ImageView imageViewSwitch;
        public RelativeLayout rlPresetItem;
        private TextView tvEdit;

        public MyViewHolder(final View view)
        {
            super(view);
            title=view.findViewById(R.id.tvName);
            imageViewSwitch=view.findViewById(R.id.imageViewSwitch);
            rlPresetItem=view.findViewById(R.id.rlPresetItem);
            tvEdit=view.findViewById(R.id.tvEdit);
        }
    }

    /**
     * Implemented by the hosting context. onPresetSelected receives the tapped preset, and
     * onEditSelected receives the row position minus EQ_NONSWIPABLE_INDEX_LIMIT.
     */
    public interface OnPresetInteractionListener {
        void onPresetSelected(Preset preset);
        void onEditSelected(int position);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        public TextView textViewHeader;

        public HeaderViewHolder(View view)
        {
            super(view);
            this.textViewHeader=view.findViewById(R.id.textViewHeader);
        }
    }
}
